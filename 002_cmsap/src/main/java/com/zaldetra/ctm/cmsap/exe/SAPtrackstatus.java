/*
 * Reports whether the tracker is running by probing data/sap_tracker.LOCK. A missing file means
 * not running. Otherwise the file is opened and a non-blocking exclusive lock is tried.
 */
package com.zaldetra.ctm.cmsap.exe;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class SAPtrackstatus {
    private static final String DATA_SAP_TRACKER_LOCK = "data/sap_tracker.LOCK";

    public static void main(String[] args) {
        File file = new File(DATA_SAP_TRACKER_LOCK);
        if (!file.exists()) {
            System.out.println("SAP_Plugin Tracker   : Not running");
            return;
        }
        try {
            try (RandomAccessFile raf = new RandomAccessFile(DATA_SAP_TRACKER_LOCK, "rw")) {
                FileChannel channel = raf.getChannel();
                try {
                    // Getting the lock, which is then released, means no one else holds it.
                    // tryLock returns null when another process holds it, so release throws, and
                    // any exception prints Running.
                    FileLock lock = channel.tryLock();
                    lock.release();
                    System.out.println("SAP_Plugin Tracker   : Not running");
                } catch (Exception e) {
                    System.out.println("SAP_Plugin Tracker   : Running");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("SAP_Plugin Tracker   : Running");
        }
    }

}

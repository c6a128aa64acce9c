/*
 * Prints a notice when data/sap_tracker.LOCK is absent, then in every case tries to create the
 * file data/stop_sap_tracker. An IOException prints its stack trace and a failure message.
 */
package com.zaldetra.ctm.cmsap.exe;

import java.io.File;
import java.io.IOException;

public class SAPtrackstop {
    public static void main(String[] args) {
        try {
            File file = new File("data/sap_tracker.LOCK");
            if (!file.exists()) {
                System.out.println("Stop: SAP_Plugin Tracker is not running");
            }
            file = new File("data/stop_sap_tracker");
            // createNewFile returns false when the file already exists, and that is handled the
            // same as success.
            if (file.createNewFile())
            {
                // done
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("Failed to stop SAP_Plugin Tracker");
        }
    }
}

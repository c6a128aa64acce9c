/*
 * Passes the command-line arguments straight to the tracker's main routine.
 */
package com.zaldetra.ctm.cmsap.exe;

import com.zaldetra.ctm.cmsap.tracker.TrackMain;

public class SAPtrackstart {
    public static void main(String[] args) {
        TrackMain.trackMain(args);
    }
}

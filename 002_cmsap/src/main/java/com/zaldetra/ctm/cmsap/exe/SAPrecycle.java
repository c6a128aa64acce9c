/*
 * Asks Client to recycle and exits 0 on true, 1 otherwise, after closing Tracer with that code.
 */
package com.zaldetra.ctm.cmsap.exe;

import com.zaldetra.ctm.cmsap.util.Tracer;

public class SAPrecycle {
    public static void main(String[] args) {
        Configuration.initDebug(args);
        int ret = (Client.recycle() == true) ? 0 : 1;
        Tracer.close(ret);
        System.exit(ret);
    }
}

/*
 * Exits 0 when Client.isShutDown returns true, 1 otherwise, closing Tracer first.
 */
package com.zaldetra.ctm.cmsap.exe;

import com.zaldetra.ctm.cmsap.util.Tracer;

public class SAPstop {
	public static void main(String[] args) {
        Configuration.initDebug(args);
		int ret = (Client.isShutDown() == true) ?0 : 1;
		Tracer.close(ret);
		System.exit(ret);
	}
}

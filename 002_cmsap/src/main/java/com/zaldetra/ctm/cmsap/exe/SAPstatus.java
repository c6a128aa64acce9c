/*
 * Exits 0 when Client reports the container up, 1 otherwise, closing Tracer with the same code.
 */
package com.zaldetra.ctm.cmsap.exe;

import com.zaldetra.ctm.cmsap.util.Tracer;

public class SAPstatus {
	public static void main(String[] args) {
        Configuration.initDebug(args);
		int ret = (Client.isContainerUp(true) == true) ? 0 : 1;
		Tracer.close(ret);
		System.exit(ret);
	}
}

/*
 * Entry point: applies debug settings from the arguments, then runs Configuration's port change.
 */
package com.zaldetra.ctm.cmsap.exe;

public class SAPchange_port {
    public static void main(String[] args) {
		Configuration.initDebug(args);
		Configuration.changePort();
	}
}

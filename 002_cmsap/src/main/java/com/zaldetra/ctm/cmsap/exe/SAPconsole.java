/*
 * If the container is already up, asks it to switch to console debug mode; otherwise sets console
 * mode and starts the server here.
 */
package com.zaldetra.ctm.cmsap.exe;

import com.zaldetra.ctm.cmsap.exe.Debug.Debugger;

public class SAPconsole {
	public static void main(String[] args) {
		if (Client.isContainerUp(false)) {
			Client.startDebugMode(Debugger.Mode.CONSOLE.name());
		} else {
			Debugger.setMode(Debugger.Mode.CONSOLE);
			SAPstart.manageServer(args);
		}
	}
}

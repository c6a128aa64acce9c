/*
 * If the container is already up, asks it to switch to window debug mode; otherwise sets window
 * mode and starts the server here.
 */
package com.zaldetra.ctm.cmsap.exe;

import com.zaldetra.ctm.cmsap.exe.Debug.Debugger;

public class SAPwindow {
    public static void main(String[] args) {
    	if (Client.isContainerUp(false)) {
    		Client.startDebugMode(Debugger.Mode.WINDOW.name());
    	} else {
        	Debugger.setMode(Debugger.Mode.WINDOW);
        	SAPstart.manageServer(args);
    	}
    }
}

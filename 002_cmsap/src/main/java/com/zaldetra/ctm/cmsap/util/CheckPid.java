package com.zaldetra.ctm.cmsap.util;

import com.zaldetra.ctm.cmsap.exe.CTMAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * Lists all processes once and matches the name as a substring and the pid as a whole field of one
 * output line. A line only counts as a hit when the name and the pid appear on the same line.
 */
public class CheckPid {
	public static boolean isPidRunning(String pid, String name) throws IOException {
		Tracer.info("Check for process id '" + pid + "', process name '" + name + "'");
		Process proc = null;
		Runtime runtime = Runtime.getRuntime();
		
		if ( CTMAgent.whichOS() == CTMAgent.OS_WINDOWS ) {
			String[] cmds = { "cmd", "/c", "tasklist" };
			proc = runtime.exec(cmds);
		}
		else {
			String[] cmds = { "ps", "-ef" };
			proc = runtime.exec(cmds);
		}
		
		InputStream inputstream = proc.getInputStream();
		InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
		BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
		String line;

		/* read the list of running processes and look for the name and the whole pid in the same line */
		try {
			while ((line = bufferedreader.readLine()) != null) {
				if (line.contains(name) && Arrays.asList(line.trim().split("\\s+")).contains(pid)) {
					// found - process is running
					return true;
				}
			}
		} finally {
			// also closes the process's streams
			proc.destroy();
		}
		
		return false;
	}
}

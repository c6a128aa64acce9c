/*
 * Reports this process's resident memory in whole megabytes. It runs wmic on Windows or ps
 * elsewhere for the current pid and reads the first numeric line of output. If that yields 0 or
 * fails, it falls back to the total heap plus used non-heap memory from the JVM.
 */
package com.zaldetra.ctm.saas.metrics.collectors;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemoryUsage extends AbstractMetricCollector {

	private final static long MB_FACTOR = 1024L * 1024L;
	private final static long KB_FACTOR = 1024L;
	private static Logger logger = LoggerFactory.getLogger(MemoryUsage.class);

	@Override
	public String collect() {
		long memoryUsageInMB = 0;
		boolean isWindowsOS = System.getProperty("os.name").startsWith("Windows");

		BufferedReader reader = null;
		try {
			String commandPattern = isWindowsOS ? "wmic process where processid=%s get WorkingSetSize"
					: "ps -o rss -q %s";
			String vmName = ManagementFactory.getRuntimeMXBean().getName();
			int p = vmName.indexOf("@");
			// The runtime name is read as pid@host, and the text before @ is taken as the pid.
			String pid = vmName.substring(0, p);
			String command = String.format(commandPattern, pid);
			Process getMemoryUsageProcess = new ProcessBuilder(command.split(" ")).start();
			// Output is read only if the command exits within 15 seconds; otherwise the value
			// stays 0 and the fallback applies.
			if (getMemoryUsageProcess.waitFor(15, TimeUnit.SECONDS)) {
				reader = new BufferedReader(new InputStreamReader(getMemoryUsageProcess.getInputStream()));
				String line = null;
				boolean isFirstLine = true;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					// Skips the header line and any blank lines; a line that fails to parse is
					// ignored and the loop moves on.
					if (isFirstLine || line.isEmpty())
						isFirstLine = false;
					else {
						// ps reports kilobytes, so 524288 becomes 512 MB; wmic reports bytes,
						// which are divided by 1048576.
						try {
							// No KB on Windows
							memoryUsageInMB = Long.parseLong(line) / (isWindowsOS ? MB_FACTOR : KB_FACTOR);
							logger.debug("Memory Usage result through process is " + line);
							logger.debug("Memory Usage in MB through process is " + memoryUsageInMB);
							break;
						} catch (Exception e) {
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("Error running get memory usage", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}

		if (memoryUsageInMB == 0) {
			memoryUsageInMB = (getUsedNonHeapMemoryIfPossible() + Runtime.getRuntime().totalMemory()) / MB_FACTOR;
			logger.debug("Memory Usage in MB through memory calculation of totalMemory + nonHeapUsed is "
					+ memoryUsageInMB);
		}

		return String.valueOf(memoryUsageInMB);
	}
	

	private long getUsedNonHeapMemoryIfPossible() {
	    try {
	        return ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage().getUsed();
	    } catch (Throwable ex) {
	        // Any failure counts as zero non-heap use, so the fallback still returns a heap-based
	        // figure.
	        return 0;
	    }
	}

}

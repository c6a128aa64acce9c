/*
 * Decides whether the Extractor process is running and reads its settings from property files in
 * the data directory under the working directory. checkXtStat first reads START_EXTRACTOR through
 * getSapStartExtractor, and a value of N ends the check with 0. Otherwise it reads the pid from
 * the first line of xt_pid.dat and asks CheckPid to find that pid on a process line that also
 * contains p_ctmxt. The three getSapXt accessors each read one key from xt_cfg.dat through
 * getXTConfigParameter, which returns null on any failure.
 */
package com.zaldetra.ctm.cmsap.util;

import com.zaldetra.ctm.cmsap.exe.CTMAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

public class CheckXtProc {
	public static final String XT_PID_FILENAME = "xt_pid.dat";
	public static final String XT_SYNC_FILENAME = "xt_sync";
	public static final String XT_CFG_FILENAME = "xt_cfg.dat";
	public static final String XT_CHECK_RUN_ALERT = "XT_CHECK_RUN_ALERT";
	public static final String XT_CHECK_RUN_INTERVAL = "XT_CHECK_RUN_INTERVAL";
	public static final String XT_CHECK_RUN_ALERT_SEV = "XT_CHECK_RUN_ALERT_SEV";
	public static final String SAP_XT_START_EXTRACTOR = "START_EXTRACTOR";

	/**
	 * 
	 * @return XT's PID if running, otherwise 0.
	 * @throws Exception
	 */
	public static int checkXtStat() throws Exception {
		// Assigned only on the path that reaches the final parse; every other path returns 0 or
		// throws first.
		String pid;
		
		try {
			// Null when the value cannot be read; the compareToIgnoreCase below then throws, and
			// the outer catch reports it as the generic failure.
			String startXt = CheckXtProc.getSapStartExtractor();
			
			Tracer.info("XTSTAT: got from SAP config START_EXTRACTOR = '" + startXt + "'");
			
			// if START_EXTRACTOR = N then there is no need to check if the process is running
			if (startXt.compareToIgnoreCase("N") == 0) {
				return 0;
			}
			
			Tracer.info("XTSTAT: Checking if xt_pid.dat file exists under the sap/data directory");

			File currDir = new File("./data");
			String isXtPidFileName = null;
			
			try {
				// Resolves ./data against the working directory, so a run from /work/sap looks for
				// /work/sap/data/xt_pid.dat.
				isXtPidFileName = currDir.getCanonicalPath() + File.separator + XT_PID_FILENAME;
				File isXtPidFileHandle = new File(isXtPidFileName);
				
				Tracer.info("XTSTAT: searching for XT pid file: " + isXtPidFileName);
				
				if (! isXtPidFileHandle.exists()) {
					// the file doesn't exists - exit the check
					Tracer.info("XTSTAT: START_EXTRACTOR is set to 'Y' while no XT pid file exists");
					return 0;
				}
				
				Tracer.info("XTSTAT: found xt_pid.dat: " + isXtPidFileName);

				BufferedReader br = new BufferedReader(new FileReader(isXtPidFileName));
				
				try {
				    // Only the first line is read; an empty file leaves pid null, which CheckPid
				    // never matches as a field, so the method returns 0.
				    pid = br.readLine();
				    Tracer.info("XTSTAT: got pid from file: '" + pid + "'");
				} finally {
				    br.close();
				}
				
				if (! CheckPid.isPidRunning(pid, "p_ctmxt")) {
					Tracer.info("XTSTAT: START_EXTRACTOR is set to 'Y' while pid '" + pid + "' was not found running");
					return 0;
				}
				else {
					Tracer.info("XTSTAT: XT process was found running, pid '" + pid + "'");
				}
			}
			catch (IOException e) {
				Tracer.error("XTCHECK: Failed to check if file xt_pid.dat exists: " + e.getMessage());
				// The outer catch below catches this one too and throws a new exception with the
				// same text, so callers see only the generic message and the details go to the
				// log.
				throw new Exception("Cannot determine if SAP_Plugin Extractor process is running, check logs for error messages.");
			}
		}
		catch (Exception e) {
			Tracer.debug("XTSTAT: Failed to check START_EXTRACTOR value: " + e.getMessage());
			throw new Exception("Cannot determine if SAP_Plugin Extractor process is running, check logs for error messages.");
		}
		
		// Runs outside both try blocks, so a pid that was found running but is not a plain int
		// surfaces as NumberFormatException rather than the generic exception.
		return Integer.parseInt(pid); 
	}
	
	public static String getSapXtCheckRunAlert() {
		return CheckXtProc.getXTConfigParameter(XT_CHECK_RUN_ALERT);
	}
	
	public static String getSapXtCheckRunInterval() {
		return CheckXtProc.getXTConfigParameter(XT_CHECK_RUN_INTERVAL);
	}
	
	public static String getSapXtCheckAlertSev() {
		return CheckXtProc.getXTConfigParameter(XT_CHECK_RUN_ALERT_SEV);
	}

	public static String getXTConfigParameter(String parameter) {
		String path = null;
		try {
			Properties xtConfigFile = new Properties();
			
			// The parent of the absolute "." drops only the trailing dot, so from /work/sap this
			// yields /work/sap/data/xt_cfg.dat, the same data directory the other readers use.
			path = new File(".").getAbsoluteFile().getParentFile().getAbsolutePath() + File.separator + "data" + File.separator + XT_CFG_FILENAME;
			
			try (FileInputStream in = new FileInputStream(path)) {
				xtConfigFile.load(in);
			}

			// Copying the lookup makes a missing key throw a NullPointerException, so absent keys,
			// like unreadable files, end in the catch and return null.
			String value = new String(xtConfigFile.getProperty(parameter));
			Tracer.debug("Read from file: " + path + "\\" + parameter + "=" + value);
			return value;

		}
		catch (Exception ex) {
			Tracer.warn("Failed to get '" + parameter + "' from file:" + path);
			return null;
		}
	}

	public static String getSapStartExtractor() {
		// On Windows the flag comes from the agent configuration; elsewhere it comes from the
		// START_EXTRACTOR key of data/xt_stat.dat.
		if (CTMAgent.whichOS() == CTMAgent.OS_WINDOWS) {
			return CTMAgent.getConfigParameter(SAP_XT_START_EXTRACTOR, false);			
		}
		else {	
			String path = null;
			try {
				Properties xtStatFile = new Properties();
				
				path = new File("./data").getCanonicalPath() + File.separator + "xt_stat.dat";
	 			
				try (FileInputStream in = new FileInputStream(path)) {
					xtStatFile.load(in);
				}
	
				String value = new String(xtStatFile.getProperty(SAP_XT_START_EXTRACTOR));
				Tracer.debug("Read from file: " + path + "\\" + SAP_XT_START_EXTRACTOR + "=" + value);
				return value;
	
			}
			catch (Exception ex) {
				Tracer.warn("Failed to get '" + SAP_XT_START_EXTRACTOR + "' from file:" + path);
				return null;
			}
		}
	}
}

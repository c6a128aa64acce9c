/*
 * Runs as a TimerTask that watches the Extractor process and raises one alert when it disappears.
 * Each run stops early while data/xt_sync exists or START_EXTRACTOR is N. Otherwise it looks for
 * data/xt_pid.dat and then for the pid from its first line among processes containing p_ctmxt. A
 * missing file or a pid that is not found triggers sendXtShout, which runs ctmshout toward EM with
 * the severity read from xt_cfg.dat. The static shoutSent flag, shared by every instance, stops
 * later runs from alerting again until the process is seen running.
 */
package com.zaldetra.ctm.cmsap.util;

import com.zaldetra.ctm.cmsap.domain.command.CommandManagerImpl;
import com.zaldetra.ctm.cmsap.exe.CTMAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.TimerTask;

public class CheckXtTimerTask extends TimerTask {
	/**
	 * Set once a shout command has been started and cleared only when the pid is seen running, so
	 * one outage yields one shout; it stays false when starting the command fails, so the next run
	 * tries again.
	 */
	private static Boolean shoutSent = false;
	
	@Override
	public void run() {
		Tracer.info("XTCHECK: Timer started for checking the Extractor process status");
		
		File currDir = new File("./data");

		try {
			String xtSyncFileName = currDir.getCanonicalPath() + File.separator + CheckXtProc.XT_SYNC_FILENAME;
			File isXtSyncFileHandle = new File(xtSyncFileName);
			// Per the log text, this file means XT is shutting down; its presence ends the run
			// before any START_EXTRACTOR or pid checks, so that stop raises no alert.
			if (isXtSyncFileHandle.exists()) {
				Tracer.info("XTCHECK: file '" + xtSyncFileName + "' exists, XT is shutting down, skipping the check");
				return;
			}
		}
		catch (Exception e) {
			// A failure here is only logged; the run goes on to the normal check.
			Tracer.error("XTCHECK: Failed to check xt_sync file: " + e.getMessage());
		}
		
		try {
			// A null value throws in the comparison below and is logged by the outer catch without
			// sending a shout.
			String startXt = CheckXtProc.getSapStartExtractor();
			
			Tracer.info("XTCHECK: got from SAP config START_EXTRACTOR = '" + startXt + "'");
			
			// if START_EXTRACTOR = N then there is no need to check if the process is running
			if (startXt.compareToIgnoreCase("N") == 0) {
				return;
			}
			
			Tracer.info("XTCHECK: Checking if xt_pid.dat file exists under the sap/data directory");
			
			String isXtPidFileName = null;
			
			try {
				isXtPidFileName = currDir.getCanonicalPath() + File.separator + CheckXtProc.XT_PID_FILENAME;
				File isXtPidFileHandle = new File(isXtPidFileName);
				
				Tracer.info("XTCHECK: searching for XT pid file: " + isXtPidFileName);
				
				if (isXtPidFileHandle.exists()) {
					Tracer.info("XTCHECK: found xt_pid.dat: " + isXtPidFileName);

					BufferedReader br = new BufferedReader(new FileReader(isXtPidFileName));
					String pid;
					
					try {
					    pid = br.readLine();
					    Tracer.info("XTCHECK: got pid from file: '" + pid + "'");
					} finally {
					    br.close();
					}
					
					if (CheckPid.isPidRunning(pid, "p_ctmxt")) {
						// Re-arms the alert so that a later stop is reported again.
						shoutSent = false;
						Tracer.info("XTCHECK: XT process was found running, pid '" + pid + "'");
					}
					else {
						Tracer.info("XTCHECK: START_EXTRACTOR is set to 'Y' while pid '" + pid + "' was not found running");
						
						if (!shoutSent) {
							Tracer.error("XTCHECK: START_EXTRACTOR is set to 'Y' while pid was not found running, sending shout to EM");
							sendXtShout();
						}
					}
				}
				else {
					Tracer.info("XTCHECK: START_EXTRACTOR is set to 'Y' while no XT pid file exists");
					
					if (!shoutSent) {
						Tracer.error("XTCHECK: START_EXTRACTOR is set to 'Y' while no XT pid file exists, sending shout to EM");
						sendXtShout();
					}
				}
			}
			catch (IOException e) {
				Tracer.error("XTCHECK: Failed to check if file xt_pid.dat exists: " + e.getMessage());
			}
		}
		catch (Exception e) {
			Tracer.error("XTCHECK: Failed to check START_EXTRACTOR value: " + e.getMessage());
		}
	}

	private static void sendXtShout() {
		
		Tracer.info("sendXtShout");

		try {
			String agentLogicalName = CTMAgent.getAgentLogicalName();

			Tracer.info("agent logical name = '" + agentLogicalName + "'");
			
			// When the key is absent from xt_cfg.dat the severity is null and this call throws;
			// the catch logs it and shoutSent stays false, so each following run tries again.
			String shoutSev = CheckXtProc.getSapXtCheckAlertSev().toLowerCase();

			Tracer.info("shout severity = '" + shoutSev + "'");
			
			InputStream inputstream = null;
			Process proc;
			
			// SaaS agents append -TOKEN with the agent utilities token; otherwise the command line
			// is identical.
			if( CTMAgent.getIsAgentSaaS() )
	        {
	            String[] commandWithToken = new String[]{"ctmshout","-DEST", "EM","-SEVERITY",shoutSev,"-MESSAGE","Agent "+agentLogicalName+": SAP Plugin Extractor process has stopped unexpectedly.","-TOKEN",CommandManagerImpl.getENC_AGENT_UTILS_TOKEN()};
	            
	            proc = Runtime.getRuntime().exec(commandWithToken);
				
	        }
			else
			{
				String[] command = {"ctmshout","-DEST", "EM","-SEVERITY",shoutSev,"-MESSAGE","Agent "+agentLogicalName+": SAP Plugin Extractor process has stopped unexpectedly."};
	            proc = Runtime.getRuntime().exec(command);
			}		
						
			// Set as soon as the process starts, before its output is read, so a failure while
			// reading the output still counts as sent.
			shoutSent = true;
			inputstream = proc.getInputStream();

			InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
			BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
			String line;

			/* copy the output of ctmshout to the trace log */
			while ((line = bufferedreader.readLine()) != null) {
				// Reading to end of output keeps this timer run busy until the command closes its
				// output.
				Tracer.info(line);
			}
		}	
		catch (Exception e) {
			Tracer.error("failed to send \'XT not running\' shout message: " + e.getMessage());
		}
	}
}

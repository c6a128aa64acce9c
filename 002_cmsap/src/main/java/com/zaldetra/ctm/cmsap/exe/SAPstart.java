/*
 * Runs the plugin server in the foreground. manageServer checks the working folder and applies
 * configuration, then refuses to start, exiting 1, if the container is already up or the port is
 * busy. It then writes the process id to data/pid, may start timers for periodic stack dumps and
 * XT checks, and creates TEMP. startServer runs the server, and when it returns the process
 * reports a shutdown and exits 0. Callers choose the debug mode before calling manageServer.
 */
package com.zaldetra.ctm.cmsap.exe;

import com.zaldetra.ctm.cmsap.cm_internal_communication_handler.CmServer;
import com.zaldetra.ctm.cmsap.exe.Debug.Debugger;
import com.zaldetra.ctm.cmsap.jco_layer.ConnectionHelper;
import com.zaldetra.ctm.cmsap.util.CheckXtProc;
import com.zaldetra.ctm.cmsap.util.CheckXtTimerTask;
import com.zaldetra.ctm.cmsap.util.FindFreePort;
import com.zaldetra.ctm.cmsap.util.RecycleService;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SAPstart {
	/**
	 * Name of a marker file in the working directory; if it exists at startup, periodic thread
	 * dumps begin.
	 */
	protected static final String PSTACK_INDICATOR = "print_stack";	
	
    public static void main(String[] args) {
    	// The console and window launchers set their own modes and call manageServer directly.
    	Debugger.setMode(Debugger.Mode.NO_DEBUG);
    	manageServer(args);
    }
    
	public static void manageServer(String[] args) {
		CTMAgent.AssertCurrentFolderForSAP();
	
		Configuration.initDebug(args);
		Configuration.silent3rdParties();
	
	    // An instance that is already running ends this start with exit code 1.
	    if (Client.isContainerUp(false)) {
	    	Tracer.info("Got a 'start' request, SAP_Plugin is already running, exiting...");
			Tracer.close(1);
			System.exit(1); 	
	    }
	    
		int port = Configuration.getPort();	
		// A busy port prints the error to the console and the trace, naming the XML elements to
		// edit, then exits 1.
		if (!FindFreePort.freePort(port)) {
	    	String fullPath = CTMAgent.getPathFromSAPData("CTMSAP_container_conf.xml");
	    	
	    	String message = "Could not start SAP_Plugin: Port " + port + " is busy, please change the port. "
	                + "\nOpen the configuartion flie:\n" + fullPath 
	                + "\nand update the following xml elements with the new port number: " 
	                + "\n<Port>, <ProposedPort>"
	                + "\nthen save the file and try again.";
	    	
	    	System.out.println(message);
	    	Tracer.error(message);
	    	
	    	Tracer.close(1);
			System.exit(1); 	
		}
			    
		try {
			String pid = java.lang.management.ManagementFactory.getRuntimeMXBean().getName();
			// Keeps the part before '@'; a name without '@' is used whole.
			String[] Ids = pid.split("@");
			String osProcessId = Ids[0];
			Tracer.info("Process ID: " + osProcessId);					    
			try{
				// Create file 
				FileWriter fstream = new FileWriter("data/pid");
				BufferedWriter out = new BufferedWriter(fstream);
				out.write(osProcessId);
				//Close the output stream
				out.close();
				Tracer.info("pid file craeted with value: " + osProcessId);
				}
			catch (Exception e){
				Tracer.error(e.getLocalizedMessage());
				}

			// Get the handle for the PrintStack file
			File currDir = new File(".");
			String isGenerateThreadTracesFileName = null;
			try {
				isGenerateThreadTracesFileName = currDir.getCanonicalPath() + File.separator + PSTACK_INDICATOR;
				File isGenerateThreadTracesFileHandle = new File(isGenerateThreadTracesFileName);		
				// The marker is checked only here. If it is created after startup, nothing happens
				// until the next start.
				if (isGenerateThreadTracesFileHandle.exists()) {
					TracePStackInfo();
				}	
			} catch (IOException e) {
				Tracer.debug("Failed to get path for file: " + PSTACK_INDICATOR);	
			}
			try {
				String checkXtVal = CheckXtProc.getSapXtCheckRunAlert();
				Tracer.info("XT_CHECK_RUN_ALERT = '" + checkXtVal + "'");
				// Only "Y", in any case, enables the XT check; null or any other value skips it.
				// Failures are logged and startup continues.
				if (checkXtVal != null && checkXtVal.compareToIgnoreCase("Y") == 0) {
					checkXt();
				}
				
			} catch (Exception e) {
				Tracer.error("Failed to start XT check timer: " + e.getMessage());
			}	
			
			try {
				 Tracer.info("creating ctm/cm/SAP/TEMP folder for CALLBACK");
				    File f = new File("TEMP");
			        // When a plain file named TEMP exists, the error is logged and startup still
			        // continues.
			        if (f.exists() && !f.isDirectory()) {
			        	Tracer.error("Error while trying to create TEMP folder for request callback.");
			        } else {					        	
			        	new File("TEMP").mkdirs();
			        }
			}catch (Exception e) {
					Tracer.error("Error while trying to create TEMP folder for request callback.");	
	        }     

		} catch (Exception ex) {
			// Only exceptions not handled by the inner blocks reach here, and they stop startup
			// with exit 1.
			Tracer.error("Error while starting server:", ex);
			System.out.println("SAP_Plugin did not start successfully");
			Tracer.close(1);
			System.exit(1);
		}
	    	    
	    startServer();
	    System.out.println("SAP_Plugin has shutdown successfully");	    
	    Tracer.info("SAP_Plugin has shutdown successfully");
	    Tracer.close(0);
		// The Timer threads are not daemons, so System.exit is what ends them along with the
		// process.
		System.exit(0);
	}
	
	/**
	 * Starts after 30 s and repeats every 5 minutes unless configured otherwise. The interval is
	 * in minutes, so "10" gives 600000 ms. A value that does not parse keeps the default. A value
	 * of 0 or less makes scheduleAtFixedRate throw IllegalArgumentException, which manageServer
	 * logs.
	 */
	private static void checkXt() {
	 	int delay = 30000;   // wait 30 seconds before starting
	    int period = 5 * 60000;  // run every 5 minutes (300 seconds)
	    Timer timer = new Timer();	    
	    // get interval
	    try {
	    	String interval = CheckXtProc.getSapXtCheckRunInterval();
	    	Tracer.info("XTCHECK: got XT check interval = " + interval);
	    	if (interval != null) {
	    		int num = Integer.parseInt(interval);
	    		period = num * 60 * 1000;
	    	}
	    } catch (Exception e) {
	    	Tracer.info("XTCHECK: Failed ot get XT check interval from SAP configuartion, will use default of 5 minutes");
	    }
	    
	    timer.scheduleAtFixedRate(new CheckXtTimerTask(), delay, period);
	}
	
	/**
	 * First run after 5 s, then every minute. Each run looks for the marker again, so deleting it
	 * stops the dumps but not the timer.
	 */
	private static void TracePStackInfo()
	{
		int delay = 5000;
	    int period = 60000;
	    Timer timer = new Timer();
	    timer.scheduleAtFixedRate(new TimerTask() {
	      public void run() {
	    	  Tracer.info("Stack trace all threads");
	        	// Get the handle for the PrintStack file
				File currDir = new File(".");
				String isGenerateThreadTracesFileName = null;
				try {
					isGenerateThreadTracesFileName = currDir.getCanonicalPath() + File.separator + PSTACK_INDICATOR;
				} catch (IOException e) {
					Tracer.info("Failed to get path for file: " + PSTACK_INDICATOR);	
					return;
				}
				File isGenerateThreadTracesFileHandle = new File(isGenerateThreadTracesFileName);					
			
				if (isGenerateThreadTracesFileHandle.exists()) {
					Tracer.info("Found file '" + isGenerateThreadTracesFileName + "'. Starting to dump threads stack.");
			        JmxInternalClient.JmxDumpPstack();
				} else {
					Tracer.debug("No need for print stack");
				}
	      }
	    }, delay, period);
	}

	private static void startServer() {
		// Runs connection startup, the recycle service and then CmServer.start. A start failure
		// exits 1 directly.
		ConnectionHelper.StartUp(true);
		new RecycleService();
		try {
			CmServer.start();
		} catch (Exception ex) {
			Tracer.error("Start: Error while starting server:", ex);	
			System.out.println("SAP_Plugin did not start successfully");					  
			System.exit(1); 
		}
	}	
}

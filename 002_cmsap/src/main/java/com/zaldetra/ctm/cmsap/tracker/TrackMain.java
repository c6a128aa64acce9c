/*
 * Runs the tracker's main loop. It exits at once if tracking is disabled or the lock file shows
 * another instance; otherwise it loads the accounts and starts ThreadManager. Every half second it
 * then scans the procid directory and parses each new procid file into name/value properties. By
 * its job mode, each file becomes an R3, PC or IP job, which is recorded as unfinished in
 * _assignedJobsMap and queued for ThreadManager. WorkerThread requeues running jobs and marks
 * ended ones as finished; a finished key is dropped once its procid file is gone, and a stop file
 * in data ends the loop.
 */
package com.zaldetra.ctm.cmsap.tracker;

import com.zaldetra.ctm.cmsap.exe.CTMAgent;
import com.zaldetra.ctm.cmsap.exe.Configuration;
import com.zaldetra.ctm.cmsap.jco_layer.ConnectionHelper;
import com.zaldetra.ctm.cmsap.util.LockFile;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TrackMain 
{
	/**
	 * Keyed by procid file name. The value is false while the job is tracked and true once
	 * WorkerThread reports that it ended. Any key present stops its file from being parsed again,
	 * so a finished job is not queued twice while its file still exists.
	 */
	private static ConcurrentHashMap<String,Boolean> _assignedJobsMap = new ConcurrentHashMap<String,Boolean>(); // map of all added job objects

	/**
	 * Unbounded and non-blocking; the main loop and WorkerThread add to it, and ThreadManager
	 * polls it.
	 */
	private static ConcurrentLinkedQueue<JobWrapper> _jobStatusQueue = new ConcurrentLinkedQueue<>(); // job object job status queue	

	/**
	 * Last-modified time of the accounts file as of startup or the last reload; each pass compares
	 * against it.
	 */
	private static long _accFileModified;

	private static String _accFileName;

	/**
	 * Read once, when the class is initialized; a non-numeric value makes parseInt throw at that
	 * point.
	 */
	private static int port = Integer.parseInt(CTMAgent.getConfigParameter("TRACKER_EVENT_PORT", true));

	public static int getAgentTrackerPort()
	{
		return port;
	}
	
	public static void putJobWrapperInQueue(JobWrapper job)
	{
		_jobStatusQueue.add(job);		
	}

	/**
	 * Returns null when the queue is empty, which ThreadManager treats as idle.
	 */
	public static JobWrapper getJobWrapperFromQueue()
	{
		return _jobStatusQueue.poll();		
	}
	
	/**
	 * Overwrites the false that was stored when the job was queued; only keys holding true are
	 * removed by the cleanup pass.
	 */
	public static void markJobAsFinished(String key)
	{
		_assignedJobsMap.put(key, true);
	}
	
	
	public static void trackMain(String args[]) 
	{
		// Exceptions from reading the setting are ignored, so a failed lookup leaves tracking
		// enabled.
		try
		{
			// any non-empty DISABLE_TRACK value disables the tracker
			String disableTrack = CTMAgent.getConfigParameter("DISABLE_TRACK",false);
			if (disableTrack != null && disableTrack.length() > 0) 
	        {
	        	System.out.println("SAP_Plugin Tracker is ** disabled **");
	        	System.exit(0);
	        }
		}
		catch (Exception e)
		{
			//do nothing
		}
		
		String dbglvl = null;
        try 
        {
        	dbglvl = CTMAgent.getDebugLevel();
        	// A null or empty level falls back to "0"; dbglvl is kept so that each pass dumps the
        	// queue and map only when it equals "5".
        	if (dbglvl != null && dbglvl.length() > 0) 
        		Configuration.setDebug(dbglvl);
        	else 
        		Configuration.setDebug("0");
        } 
        catch (Exception e) 
        {
        	Tracer.info("failed to set dbglvl: " + e.getMessage());
        }
        
		Tracer.createTraceLog("cmsap_tracker_");
		
        LockFile lockFile = new LockFile("data/sap_tracker.LOCK");
		if (lockFile.isAppActive()) 
		{
			System.out.println("SAP_Plugin Tracker is already running");
			Tracer.info("SAP_Plugin Tracker is already running");
			System.exit(1); // exit the application
		}
		File stopFile = new File("data/stop_sap_tracker");
		// A stop file left from an earlier shutdown is removed here; otherwise the first pass
		// would shut down at once.
		if (stopFile.exists() && !stopFile.isDirectory() ) {
			stopFile.delete();
		}
		System.out.println("SAP_Plugin Tracker has started successfully");
		Tracer.info("SAP_Plugin Tracker has started successfully");
		
		try
		{
			// If this fails, _accFileName stays null, and new File(null) in the loop throws a
			// NullPointerException that is logged on every pass.
			_accFileName = CTMAgent.getAccountFile();
			File file = new File(_accFileName);
			_accFileModified = file.lastModified();
		}
		catch (Exception e1)
		{
			Tracer.error("Failed to get accounts file: " + e1.getMessage());
		}
        
        Tracer.info("setting up accounts");
		AccountsHandler.setAccounts();

		ConnectionHelper.StartUp(true);
		ConnectionHelper.JCO_RETRIES = 1;
		ConnectionHelper.JCO_RETRY_INTERVAL = 0;

		// start the thread manager
		ThreadManager threadManager = new ThreadManager();
		// Started before the loop, so ThreadManager polls the queue while the first scan fills it.
		threadManager.start();

		while (true)
		{
			try
			{
				// check if the account files were changed
				try 
				{
					File file = new File(_accFileName);
					long accFileModified = file.lastModified();
					// Any change in the timestamp, earlier or later, triggers a reload.
					if (accFileModified != _accFileModified) 
					{
						_accFileModified = accFileModified;
						Tracer.info("Accounts file changed, update accounts");
						AccountsHandler.updateAccounts();
					}
				} 
				catch (Exception e1) 
				{
					Tracer.error("Failed to update accounts file: " + e1.getMessage());
				}
				
				File folder = new File("../../procid");
				File[] listOfFiles = folder.listFiles();
				
				String procidFileName = "";
				
				// listFiles returns null when the directory is missing or unreadable; the pass
				// then skips the scan but still runs the cleanup and the stop check.
				if(listOfFiles==null){
					Tracer.info("Could not get list of files from procid directory");
					
				}
				for (int i = 0; listOfFiles != null && i < listOfFiles.length; i++)
				{
					HashMap<String,String> jobPropertiesMap = new HashMap<String,String>();
					if (listOfFiles[i].isFile()) 
					{
						procidFileName = listOfFiles[i].getName();
						Tracer.debug("found file: " + procidFileName);
					}
					
					//if the file is in Assigned jobs map document, it means it was added before
					if(_assignedJobsMap.containsKey(procidFileName)){				
						Tracer.debug(procidFileName + "already exists in assigned jobs map (_assignedJobsMap), getting next file");
						
					}
					else
					{
					 
						//read the procid file into proprties
						try (
								BufferedReader in = new BufferedReader(new FileReader("../../procid/" + procidFileName));
								) 
						{
							String line = "";
							//for each file get properties
							while ((line = in.readLine()) != null) 
							{
								//protect against strange lines
								String name = "";
								String value = "";
								
								//get rid of any tabs in the prop line
								line = line.replace('\t', ' ');

								// Splits at the first space after tabs become spaces: "abc\tx y"
								// gives name "abc" and value "x y". A line with no space is
								// skipped, and a repeated name keeps its last value.
								int firstSpace = line.indexOf(' ');
								if (firstSpace == -1)
								{
									continue; // no space found
								}

								try
								{
									name = line.substring(0, firstSpace);
									value = line.substring(firstSpace);
									value = value.trim();					
									// A line that starts with a space or tab gives an empty name
									// and is dropped.
									if (name != null && name.length() > 0)
									{
										jobPropertiesMap.put(name, value);
									}
								}
								catch(Exception e)
								{
									//do nothing
								}
							}
							Tracer.info("Got " + jobPropertiesMap.size() + " properties from procid file: " + procidFileName);
							jobPropertiesMap.forEach((key ,value) -> Tracer.info(key + " --> " + value));
						}
						catch (Exception e)
						{
							Tracer.error("Error reading file " + procidFileName);
						}

						JobWrapper job = null;
						
						//if get the job type properties is not null
						String jobMode = jobPropertiesMap.get(JobWrapper.SAPR3_JOB_MODE);		
						// Without a job mode, job stays null and nothing is put in the map, so the
						// file is read again on every pass.
						if (jobMode != null)
						{
							//strip suffix from procid
							String fileNameParts[]= procidFileName.split("\\."); //1_1.0
							// For "ab12_3.0", fileNameParts[0] is "ab12_3" and orderRunNo is
							// ["ab12","3"]. A name without "_" makes orderRunNo[1] throw; the
							// outer catch logs it and the rest of this pass's scan is abandoned.
							String orderRunNo[] = fileNameParts[0].split("_"); //1_1

							//add run and order No from procid file to properties array
							jobPropertiesMap.put(JobWrapper.ORDER_NO, orderRunNo[0]);
							jobPropertiesMap.put(JobWrapper.RUN_NO, orderRunNo[1]);
							jobPropertiesMap.put(JobWrapper.KEY, procidFileName);

							// compareTo == 0 is exact string equality. All four R3 modes build an
							// R3 object, and the two BW modes build PC and IP.
							if (jobMode.compareTo(JobWrapper.R3_JOB_MODE_CREATE) == 0)
							{
								job = new R3(jobPropertiesMap);
							}
							else if (jobMode.compareTo(JobWrapper.R3_JOB_MODE_COPY) == 0) 
							{
								job = new R3(jobPropertiesMap);
							}
							else if (jobMode.compareTo(JobWrapper.R3_JOB_MODE_EXTERNAL) == 0)
							{
								job = new R3(jobPropertiesMap);
							}
							else if (jobMode.compareTo(JobWrapper.R3_JOB_MODE_ORIG) == 0)
							{
								job = new R3(jobPropertiesMap);
							}
							else if (jobMode.compareTo(JobWrapper.BW_JOB_MODE_BW_PC) == 0)
							{
								job = new PC(jobPropertiesMap);
							}
							else if (jobMode.compareTo(JobWrapper.BW_JOB_MODE_BW_IP) == 0)
							{
								job = new IP(jobPropertiesMap);
							}
							else
							{
								// An unknown mode leaves the file out of the map, so it is parsed
								// again on the next pass.
								continue; //goes to next file in for loop
							}
						}
						// now that we have our Job, add our job to the map
						
						if(job != null && procidFileName != null)
						{
						   Tracer.info("procid file " + procidFileName + " was not found in _assignedJobsMap and will be added");
					       // The false entry is written before the job is queued, so it can never
					       // overwrite a true set by a worker that has already finished the job.
					       _assignedJobsMap.put(procidFileName, false); //set as not done
						   Tracer.info("procid file " + procidFileName + " was added successfully to _assignedJobsMap");
						   
					       _jobStatusQueue.add(job);
						   Tracer.info("job object for " + procidFileName +" was added successfully to _jobStatusQueue");
						}
					}
					
				}//for each file

			}//try
		
			catch (Exception ex)
			{
	           StringWriter errors = new StringWriter();
	           ex.printStackTrace(new PrintWriter(errors));
	           Tracer.error(errors.toString());
			}

			
			// Go through the _assignedJobsMap and check if there were any related job status files removed
				
			for (String key : _assignedJobsMap.keySet()) {
				String value = _assignedJobsMap.get(key).toString();
						
				if (value.compareToIgnoreCase("true") == 0){
					String filename = "../../procid/"+key;
			        File procIdFile = new File(filename);
			        if (!procIdFile.exists()){
				        _assignedJobsMap.remove(key);
				        Tracer.info(key + " removed from _assignedJobsMap");
			        }					
				}
			}	
				
			int countJobsInQueue = _jobStatusQueue.size();
			int countJobsinAssigned =_assignedJobsMap.size();
				
			if (countJobsInQueue + countJobsinAssigned > 0)
				Tracer.info("_jobStatusQueue contains " + countJobsInQueue + " item(s), _assignedJobsMap contains " + countJobsinAssigned + " item(s)");
			
			if (dbglvl != null && dbglvl.equals("5"))
			{
				Tracer.debug("items in _jobStatusQueue");
				for (JobWrapper jobObj : _jobStatusQueue) 
				{
					Tracer.debug(jobObj.get_orderNo() + " " + jobObj.get_runNo());
				}
				
				Tracer.debug("items in _assignedJobsMap");
				for (String key: _assignedJobsMap.keySet()) {
				String value = _assignedJobsMap.get(key).toString();
				Tracer.debug(key+"="+value);
				}	
			}
		
			// check if we were asked to stop
			stopFile = new File("data/stop_sap_tracker");
			if (stopFile.exists() && !stopFile.isDirectory() ) 
			{
				if(stopFile.delete()) 
				{
					//do nothing, stopFile is deleted then 
				}
				Tracer.info("SAP_Plugin Tracker is shutting down...");
				threadManager.requestStop();
				
				// wait for threadManager to stop
				try
				{
					Tracer.info("Waiting for ThreadManager to stop...");
					// Waits at most 10 seconds for the dispatcher, then exits whether or not
					// workers are still running.
					threadManager.join(10000);
				}
				catch (InterruptedException e)
				{
				}
				Tracer.info("Exiting...");
				System.exit(0);
			}
			
			try
			{
				// Sets the 500 ms interval between passes.
				Thread.sleep(1 * 500);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		
		} //while
		
	}
	
}

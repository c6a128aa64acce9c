/*
 * Checks one tracked job per run. A job that is still running goes back on TrackMain's queue after
 * half a second. An ended job, or one whose status check throws, is reported to the local agent
 * port as the line "SAP <order> <run>". Every run ends by lowering ThreadManager's worker count.
 */
package com.zaldetra.ctm.cmsap.tracker;

import com.zaldetra.ctm.cmsap.util.Tracer;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

/** run status job on a different thread */
public class WorkerThread implements Runnable 
{
	JobWrapper _job = null;
    
    public WorkerThread(JobWrapper job)
	{
		_job = job;
	}

    @Override
    public void run() 
    {
		boolean jobIsRunning = false;
		try
		{
			// A failed status check counts as ended, so the job is reported rather than retried.
			jobIsRunning = _job.isJobRunning();
		}
		catch (Exception e)
		{
			Tracer.error("*** failed to get status for job '"+ _job.get_orderNo() + "_" + _job.get_runNo()+"', job is removed from tracking queue: " + e.getMessage());
			jobIsRunning = false;
		}
    	
	    if (!jobIsRunning) 
	    {
			Tracer.info("Job ended, preparing event");
			String addr = "127.0.0.1";
			int port = TrackMain.getAgentTrackerPort();
			 
			try (Socket sock = new Socket(addr, port))
			{ 
				Tracer.info("removing job " +  _job.get_key() + " from _JobStatusQueue");
				// Marked only after the socket connects. If the connection fails, the job is
				// requeued below, to be checked and reported again.
				TrackMain.markJobAsFinished(_job.get_key());

				String orderNo = _job.get_orderNo();
				String runNo = _job.get_runNo();
				
				Tracer.info("runNo: "+ runNo);
				
				// Order "AB1" with run "007" gives "SAP ab1 7". A non-numeric run number throws
				// NumberFormatException, which the outer catch only logs, because only an
				// IOException puts the job back on the queue.
				String event = "SAP "+ orderNo.toLowerCase() + " "+ Integer.parseInt(runNo);
	 
				Tracer.info("EventWriter : sending '" + event + "' to " + addr + ":" + port);
	
				try (PrintWriter pout = new PrintWriter(sock.getOutputStream(),true))
				{
					pout.println(event);
				}
				catch(Exception ex)
				{
					Tracer.error("PrintWriter Exception: " + ex.getMessage());
				}
	 
			} 
			catch (Exception e) 
			{
				Tracer.error(e.getMessage());
				if (e instanceof IOException)
				{
					TrackMain.putJobWrapperInQueue(_job);
				}
			}
	    }
	    else 
	    {
	    	try
			{
				Thread.sleep(1 * 500);
			}
			catch (InterruptedException e)
			{
		    	Tracer.error("sleep Exception: " + e.getMessage());
			}
			//put the job back in the queue
			TrackMain.putJobWrapperInQueue(_job);
		}
	    
	    ThreadManager.decThreadsCount();
	}
	
}

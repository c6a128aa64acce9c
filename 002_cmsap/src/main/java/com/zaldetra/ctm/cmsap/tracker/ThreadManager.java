/*
 * Runs a dispatcher thread that takes jobs from TrackMain's shared queue and hands each one to a
 * WorkerThread on a cached thread pool. A static counter, guarded by one lock, counts the workers
 * in flight: it rises after each submission and falls when WorkerThread calls decThreadsCount as
 * it finishes. requestStop ends the loop from another thread.
 */
package com.zaldetra.ctm.cmsap.tracker;

import com.zaldetra.ctm.cmsap.util.Tracer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager extends Thread
{
	/**
	 * Volatile so that the flag set by requestStop on the main thread is seen by this loop.
	 */
	private volatile boolean _stop = false;
	
	private ExecutorService _executor = null;
	
	private static Object _lock = new Object();

	private static int _threadCount = 0;
	
	private static void incThreadsCount()
	{
		synchronized (_lock) 
		{
			_threadCount++;
		}
	}
	
	public static void decThreadsCount()
	{
		synchronized (_lock) 
		{
			_threadCount--;
		}
	}

	private static int getThreadsCount()
	{
		int ts = 0;
		synchronized (_lock) 
		{
			ts = _threadCount;
		}
		return ts;
	}

	@Override
	public void run()
	{
		Tracer.info("Starting thread manager");
		_executor = Executors.newCachedThreadPool();

		while (!_stop)
		{
			int ts = getThreadsCount();
			if (ts > 0)
				Tracer.info("Number of active threads: " + ts);
			
			// ts > 49 means 50 or more workers are counted, so the loop waits 2 seconds and checks
			// again without taking a job.
			if (ts > 49)
			{
				Tracer.info("Number of active threead > 50, sleeping for 1 second waiting for a free spot");
				try
				{
					Thread.sleep(2000);
				}
				catch (InterruptedException e)
				{
				}
				continue;
			}
			JobWrapper job = TrackMain.getJobWrapperFromQueue();
			if (job != null)
			{
				Tracer.info("got job from queue :"+job.get_key());
				Runnable worker = new WorkerThread(job);
				
				// execute the worker thread
				_executor.execute(worker);

				incThreadsCount();
			}
			else
			{
				Tracer.debug("job queue is empty, sleeping for 1 second");
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public void requestStop()
	{
		Tracer.info("ThreadManager interrupted...");
		_executor.shutdown();
		_stop = true;
	}
}

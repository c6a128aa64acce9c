/*
 * Runs a SAP submit as a cancellable task. call looks up the account, checks the cancel flag, then
 * asks the subclass for its submit statement. interrupt may run on another thread and sets the
 * cancel flag. A one-permit semaphore guards every read and write of that flag, so call and
 * interrupt see the same value.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.job.submit;

import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.exception.JobCanceledException;
import com.zaldetra.ctm.cmsap.util.Tracer;
import com.zaldetra.ctm.cmsap.util.concurrent.Interruptible;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseSubmitSAPCommand extends BaseSubmitCommand implements Interruptible 
{
	private long _affectedRows = 0;
	/**
	 * One permit makes the semaphore a mutual-exclusion lock around _cancel.
	 */
	private Semaphore _lock = new Semaphore(1);
	private boolean _cancel = false;
	private AtomicBoolean _interruptedSuccessfuly = new AtomicBoolean();
	
	public BaseSubmitSAPCommand(Map<BaseCMCommand.RequestServices, Object> context) 
	{
		super(context);
	}

	@Override
	public String call() throws Exception 
	{
		Properties p = getRequestDsect();
		
		this.getCommandId();
		String accountName = p.getProperty(AccountName);
		// The account named by AccountName is looked up before any cancellation check runs.
		getAccountManager().getAccountWrapper(accountName);
		
		Tracer.info("Connection created successfully");
		
		try
		{
			p.getProperty(FormatTypeKey);
			
			// Checks if a call to interrupt was made up to this point
			checkCanceled();				
			checkCanceled();				
						
			this.getSubmitStatement();
		}
		catch (Exception e)
		{
			Tracer.error("Error during open query submission", e);
			// The exception is logged and rethrown unchanged, so the caller still sees the
			// failure.
			throw e;
		}
		finally
		{
			Tracer.info("Connection closed successfully");
		}
		
		System.gc();
		return "";
	}

	@Override
	public void interrupt() 
	{
		Tracer.info("Interrupt requested");
		
		try
		{
			_lock.acquire();
			
			// Setting the flag is idempotent: repeated interrupts leave it true.
			if (!_cancel)
			{
				_cancel = true;
			}
		}
		catch (Exception e)
		{
			Tracer.error("Error while trying to cancel statement", e);
		}
		finally
		{
			_lock.release();
		}
	}

	@Override
	public boolean wasSuccessfullyInterrupted() 
	{
		return _interruptedSuccessfuly.get();
	}
	
	public long getNumberOfAffectedRows()
	{
		return _affectedRows;
	}
	
	private boolean checkCanceled() throws JobCanceledException
	{
		// Starts as true, so a failed acquire counts as canceled. The catch returns true, but the
		// throw in finally replaces that return.
		boolean canceled = true;
		
		try
		{
			_lock.acquire();
			canceled = _cancel;
		}
		catch (Exception e)
		{
			Tracer.error("Error while attempting to cancel job", e);
			return canceled;
		}
		finally
		{
			_lock.release();
			// Because the throw sits in finally, the method either throws JobCanceledException or
			// returns false.
			if (canceled)
			{
				throw new JobCanceledException();
			}
		}
		return canceled;
	}
}

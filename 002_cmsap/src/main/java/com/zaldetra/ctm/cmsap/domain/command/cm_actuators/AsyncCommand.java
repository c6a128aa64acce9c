/*
 * Runs a wrapped command on the thread pool of the account named by the request's destination, and
 * waits for its result. The constructor looks up that account wrapper and stores it in the context
 * under ACCOUNT_WRAPPER. call() then submits an AsyncTaskWrapper to the account's pool. If the
 * submit throws OutOfMemoryError, it retries. If it throws NullPointerException, it rebuilds the
 * account wrapper from the accounts file. Once the task is submitted, call() polls the wrapper's
 * started flag every 100 ms, waits up to _timeout seconds for the result, and cancels the task on
 * timeout.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators;

import com.zaldetra.ctm.cmsap.data.Account;
import com.zaldetra.ctm.cmsap.domain.account.read.IniReaderHelper;
import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.RequestContext;
import com.zaldetra.ctm.cmsap.exception.CmSapException;
import com.zaldetra.ctm.cmsap.exe.Configuration;
import com.zaldetra.ctm.cmsap.util.TimeElapsed;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AsyncCommand extends BaseCMCommand
{
	/**
	 * Default for _timeout, copied at construction. It is static and non-final, so changing it
	 * affects only commands created afterwards.
	 */
	static int TIMEOUT_SECONDS = 180;
	
	protected int _timeout = TIMEOUT_SECONDS; 
	/**
	 * Suffix appended to the OutOfMemoryError message in the CmSapException thrown once submit
	 * retries run out.
	 */
	static String msg = ". This error means that the Java was not able to execute the request due to insufficient memory, " +
			   "try increasing the limits on the OS level or submit less jobs at the same time.";
	
	/**
	 * The callable handed to the pool. It holds this command and the wrapped task, and call()
	 * polls its started flag.
	 */
	protected AsyncTaskWrapper _asynTaskWrapper;
	
	public AsyncCommand(BaseCMCommand asyncTask)
	{
        super(asyncTask.getContext());
        // Set account wrapper to context only when applicable, so not ALL needs to have it.
        RequestContext requestContext = getRequestContext();
        if(requestContext!=null){
            String destination = getRequestContext().getRequestHeader().getDESTINATION();
            // A null or empty destination skips the lookup, so no wrapper is stored. A destination
            // the account manager does not know fails construction with CmSapException.
            if(destination!=null&&destination.length()>0){
            		AccountWrapper wrapper = getAccountManager().getAccountWrapper(destination);
            		if(wrapper==null){
            			throw new CmSapException("Connection profile "+destination+" is not defined well");
            		}
                context.put(RequestServices.ACCOUNT_WRAPPER,wrapper);
            }
        }
		_asynTaskWrapper = new AsyncTaskWrapper(this, asyncTask);
	}

	@Override
	public Object call() throws Exception
	{
		// A configuration that is not loaded falls back to 10 retries and a 5 sleep;
		// Thread.sleep reads that as milliseconds.
		int RECOVERY_MAX_RETRY = 0;
		int RECOVERY_RETRY_SLEEP_TIME = 0;
			try
				{RECOVERY_MAX_RETRY = Configuration.getConfiguration().getRecoveryMaxRetry();}
			catch (Exception e)
				{RECOVERY_MAX_RETRY = 10;}
			// Zero or fewer retries still make the one submit that the command needs.
			if (RECOVERY_MAX_RETRY < 1)
				{RECOVERY_MAX_RETRY = 1;}
			try
				{RECOVERY_RETRY_SLEEP_TIME = Configuration.getConfiguration().getRecoveryRetrySleepTime();}
			catch (Exception e)
				{RECOVERY_RETRY_SLEEP_TIME = 5;}
			
		String orderRunMsg;
		try
			{
			// If orderno is "00A1" and runno is "3", the prefix is "[00A1_3] ". A missing or empty
			// value, or any exception while reading, gives an empty prefix.
			String orderno = getRequestDsect().getProperty("orderno","");
			String runno = getRequestDsect().getProperty("runno","");
			if (orderno != null && runno != null &&
				orderno.length() > 0 && runno.length() > 0)
					{
					orderRunMsg = String.format("[%s_%s] ", orderno, runno);
					}
				else
					{ orderRunMsg = ""; }
			}
		catch (Exception e)
			{orderRunMsg = "";}
		
		AccountWrapper account= null;
		Future<Object> future = null;
		long start = 0;
			// Each pass starts with account and future cleared, and a successful submit breaks
			// out. With 10 retries and a 5 ms sleep there are at most 10 submits, and an
			// OutOfMemoryError on the tenth throws.
			for (int i = 1; i <= RECOVERY_MAX_RETRY; i++) {
				account= null;
				future = null;
				try
					{
					account = getAccountWrapper();
					Tracer.info(orderRunMsg + "Command start for '" + _asynTaskWrapper + "' on "+account.getName());
					start = System.currentTimeMillis();
					future = account.getThreadPool().submit(_asynTaskWrapper);
					Tracer.info("Task thread was submitted to the pool and will now wait for a free thread");
					break;
					}
				catch (OutOfMemoryError e)
					{
					// Before the last try, log the failure, sleep and loop. On the last try (i ==
					// RECOVERY_MAX_RETRY), throw instead.
					Tracer.error("Try: " + i + ", got exception: " + e.getLocalizedMessage());
					if (i == RECOVERY_MAX_RETRY) {
						Tracer.error("Maximum, retries reached: " + RECOVERY_MAX_RETRY);
						throw new CmSapException(e.getLocalizedMessage() + msg);
					}
					Tracer.error("sleeping for (ms): " + RECOVERY_RETRY_SLEEP_TIME);
					Thread.sleep(RECOVERY_RETRY_SLEEP_TIME);
					}
				catch (NullPointerException e)
					{
					// Reached when the context wrapper or something it returns is null. The stale
					// entry is dropped and the accounts file is reloaded, and the entry whose name
					// equals the destination becomes the new wrapper. The lock is on this command
					// only.
					Tracer.error(orderRunMsg + "Catched NullPointerException, trying to recreate account wrapper");
					synchronized (this) {
						context.remove(RequestServices.ACCOUNT_WRAPPER);
						String accountName = getRequestContext().getRequestHeader().getDESTINATION();
						Tracer.info(orderRunMsg + "Renewing account wrapper in context for +'" + accountName + "'");
		
						ConcurrentHashMap<String, Account> accountsOnFile = IniReaderHelper.load();
						for (Map.Entry<String, Account> entryFromFile : accountsOnFile.entrySet()) {
							AccountWrapper wrapperFromAccountsFile = new AccountWrapper(entryFromFile.getValue());
							if (wrapperFromAccountsFile.getName().equals(accountName)) {
								Tracer.info(orderRunMsg + "Found matching account from the accounts file for +'" + accountName + "'");
								context.put(RequestServices.ACCOUNT_WRAPPER, wrapperFromAccountsFile);
								account = wrapperFromAccountsFile;
								break;
							}
						}
						// If no entry matched, account stays null. The resubmit below then throws
						// NullPointerException, which the generic catch turns into CmSapException.
						if (account == null)
							Tracer.error(orderRunMsg + "Failed to recreate account wrapper for'" + accountName);
							else
							Tracer.error(orderRunMsg + "Successfully recreated account '" + account.getName() + "' from AccountManager.");
					}

					// Let's try again
					try
						{
						// One immediate resubmit with the recovered account, counted under the
						// same i. An OutOfMemoryError follows the same sleep-or-throw rule, and
						// any other exception ends the command.
						start = System.currentTimeMillis();
						future = account.getThreadPool().submit(_asynTaskWrapper);
						Tracer.info("(after account recovery) Task thread was submitted to the pool and will now wait for a free thread");
						break;
						}
					catch (OutOfMemoryError ex)
					{
						Tracer.error("Try: " + i + ", got exception: " + ex.getLocalizedMessage());
						if (i == RECOVERY_MAX_RETRY) {
							Tracer.error("Maximum, retries reached: " + RECOVERY_MAX_RETRY);
							throw new CmSapException(ex.getLocalizedMessage() + msg);
						}
						Tracer.error("sleeping for (ms): " + RECOVERY_RETRY_SLEEP_TIME);
						Thread.sleep(RECOVERY_RETRY_SLEEP_TIME);
					}
					catch (Exception ex) {
						Tracer.error("Failed in future submit.",ex);
						throw new CmSapException(ex);
					}
					}
			}
		try {
			int exeFlag = 0;
			int counter = 0;
		    // The flag becomes 1 only once a pool thread enters AsyncTaskWrapper.call(), so this
		    // loop spans the time the task waits in the pool's queue.
		    exeFlag = this._asynTaskWrapper.get_executionStarted();
		    while (exeFlag == 0)
		    	{
		    	Tracer.info("sleeping for 100 ms waiting for a free thread");
		    	Thread.sleep(100);
		    	counter ++;
		    	exeFlag = this._asynTaskWrapper.get_executionStarted();
		    	Tracer.info("Task thread execution started-status is: " + exeFlag + 
		    			" ("+ (exeFlag == 1?"running":"not running") + ")");
		    	}
		    // Integer division: 25 polls of 100 ms report 2 seconds, and fewer than 10 polls
		    // report 0.
		    Tracer.info("Task execution waited for a free thread for about " + counter / 10 + " seconds");
			// The timeout starts only after the task has begun, so time spent queued does not
			// count against _timeout. ExecutionException and InterruptedException are not caught
			// here and leave call() unchanged.
			Object respond = future.get(_timeout, TimeUnit.SECONDS);
			
			Tracer.info(orderRunMsg + "Command end for '" + _asynTaskWrapper + "' on "+ account.getName()
					+ ", run on task-thread:" + this.taskThreadID );
			return respond;
		} catch (TimeoutException ex) {
			// start was set at submission, so the reported time includes the queue wait as well as
			// the _timeout.
			long timeOver = System.currentTimeMillis() - start;
			Tracer.error(orderRunMsg + "Command timeout after "+ TimeElapsed.hhmmssmmm(timeOver) +" for '" + _asynTaskWrapper + "' on "+ account.getName()
					+ ", run on task-thread:" + this.taskThreadID );
			// cancel(true) interrupts the task thread if it is still running. CmSapException is
			// thrown whether or not the cancel succeeds.
			if(future.cancel(true)){
				Tracer.debug(String.format("Thread %d successfully canceled.", this.taskThreadID));
			}
			throw new CmSapException(ex);
		}
	}

}

/*
 * Holds one process-wide AccountManager in a static field and resolves the account that a tracker
 * job polls with. setAccounts must run before getAcoountWrapperForTracker, because
 * get_accountManager returns null until then.
 */
package com.zaldetra.ctm.cmsap.tracker;

import com.zaldetra.ctm.cmsap.domain.account.AccountManager;
import com.zaldetra.ctm.cmsap.domain.account.ccp.CcpBase;
import com.zaldetra.ctm.cmsap.domain.account.read.IniReaderHelper;
import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;
import com.zaldetra.ctm.cmsap.exe.CTMAgent;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.io.File;

public class AccountsHandler
{

	private static AccountManager _accountManager = null;

	public static void setAccounts()
	{
	     set_accountManager(new AccountManager());
	}

	public static AccountManager get_accountManager()
	{
		return _accountManager;
	}

	private static void set_accountManager(AccountManager accountManager)
	{
		_accountManager = accountManager;
	}

	public static void updateAccounts()
	{
		//refresh the accounts
		AccountManager.refreshAccountsTask();
	}


	/**
	 * If a ccp file exists for <orderNo>_<runNo>, it is loaded through IniReaderHelper before the
	 * lookup; otherwise the lookup uses whatever the manager already holds. A name the manager
	 * does not know ends in a plain Exception, which the tracker classes pass up from
	 * isJobRunning.
	 */
	public static AccountWrapper getAcoountWrapperForTracker(String accountName, String orderNo, String runNo) throws Exception
	{
		Tracer.info("Strating getAcoount");
		// a job-specific ccp account file takes precedence over the lcp account file
		String accountFileName = CcpBase.getCcpFileName(orderNo + "_" + runNo);
		File accountsFilehandle = new File(accountFileName);

		if(accountsFilehandle.exists())
		{
			Tracer.info("Loading ccp account from file: " + accountFileName);
			IniReaderHelper.loadAccountFile(accountFileName);

		}
		else
		{
			Tracer.info("Looking for lcp account in file: " + CTMAgent.getAccountFile());
		}


		AccountWrapper accountWrapper = AccountsHandler.get_accountManager().getAccountWrapper(accountName);

		if (null == accountWrapper)
		{
			throw new Exception("tracker error - could not find account " + accountName + " in cache file " + accountFileName);
		}

		return accountWrapper;
	}

}

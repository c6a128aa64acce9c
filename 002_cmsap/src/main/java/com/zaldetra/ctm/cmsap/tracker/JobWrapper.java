/*
 * Common base for tracked SAP jobs: the constructor takes the order number, run number, job mode,
 * account name and key from a job property map. Each subclass reads its own extra keys and
 * implements isJobRunning, where true means the job is still running. The public static strings
 * are the key and value texts that the subclasses share.
 */
package com.zaldetra.ctm.cmsap.tracker;

import com.zaldetra.ctm.cmsap.util.StringUtility;

import java.util.HashMap;

public abstract class JobWrapper {

	public static String JOBNAME 					= "JOBNAME";
	public static String SAPR3_ACCOUNT 				= "SAPR3-ACCOUNT";
	public static String SAPR3_JOB_MODE 			= "SAPR3-JOB_MODE";
	public static String EXTERNAL_USER_NAME			= "EXTERNAL_USER_NAME";
	public static String ORDER_NO		 			= "ORDER_NO";
	public static String RUN_NO			 			= "RUN_NO";
	public static String RUNNO			 			= "RUNNO";
	public static String KEY			 			= "KEY";

	private String _orderNo 						= null;
	private String _runNo 							= null;
	private String _jobMode 						= null;
	private String _accountName 					= null;
	private String _key 							= null;

	//pc
	public static String BW_JOB_MODE_BW_PC 	= "PC_RUN_ORG";
	public static String BW_PC_DESC	= "NESTED_PC";
	public static String BW_PC_CHAIN_ID		= "PC_CHAIN_ID";
	public static String BW_PC_LOG_ID		= "PC_LOG_ID";

	// ip
	public static String BW_JOB_MODE_BW_IP 	= "IP_RUN_ORG";
	public static String BW_IP_REQUEST_ID	= "IP_RNR";
	
	//r3
	public static String R3_JOBCOUNT				= "JOBCOUNT";
	public static String R3_JOB_MODE_CREATE			= "CREATE";
	public static String R3_JOB_MODE_COPY			= "RUN_COPY";
	public static String R3_JOB_MODE_ORIG			= "RUN_ORG";
	public static String R3_JOB_MODE_EXTERNAL		= "EXTERNAL";
	public static String R3_PARENT					= "SAPR3-DETECT_CHILD_JOBNAME"; //non-empty when the job may have children




	public JobWrapper(HashMap<String, String> jobPropertis) {
		this._orderNo 		= jobPropertis.get(ORDER_NO);
		this._runNo 		= jobPropertis.get(RUNNO);
		// RUNNO is preferred, and RUN_NO is read only when RUNNO is missing or empty. The order
		// number comes from ORDER_NO alone.
		if (StringUtility.isNullOrEmpty(this._runNo))
			{this._runNo 		= jobPropertis.get(RUN_NO);}
		this._jobMode 		= jobPropertis.get(SAPR3_JOB_MODE);
		this._accountName 	= jobPropertis.get(SAPR3_ACCOUNT);
		this._key 			= jobPropertis.get(KEY);
	}

	/**
	 * Implementations make blocking SAP calls and can throw, including from the account lookup in
	 * AccountsHandler.
	 */
	public abstract boolean isJobRunning() throws Exception;

	public String get_key() {
		return _key;
	}

	public String get_accountName() {
		return _accountName;
	}

	public String get_orderNo() {
		return _orderNo;
	}

	public String get_runNo() {
		return _runNo;
	}

	public String get_jobMode() {
		return _jobMode;
	}
}

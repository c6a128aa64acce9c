/*
 * Checks whether a BW IP request is still running by calling BAPI_ISREQUEST_GETSTATUS for the
 * request id held in the job properties under IP_RNR. Each try gets the function through
 * GetJCoFunctionTask with the job's account and sets REQUESTID. It then puts the function into the
 * same context and runs it with ExecuteJCoFunctionTask. The call repeats until it yields a
 * TECHSTATUS, and the final status letter decides the result.
 */
package com.zaldetra.ctm.cmsap.tracker;

import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.AsyncCommand;
import com.zaldetra.ctm.cmsap.jco_layer.ExecuteJCoFunctionTask;
import com.zaldetra.ctm.cmsap.jco_layer.GetJCoFunctionTask;
import com.zaldetra.ctm.cmsap.util.Tracer;
import com.sap.conn.jco.JCoFunction;

import java.util.HashMap;
import java.util.Map;

public class IP extends JobWrapper
{
	private String 		_IpRequestId		= null;
	/**
	 * Names of the export parameters read back from the status function.
	 */
	private final String TECHSTATUS= "TECHSTATUS";
	private final String QUALSTATUS= "QUALSTATUS";

	public IP(HashMap<String, String> jobProperties)
	{
		super(jobProperties);
		_IpRequestId	= jobProperties.get(BW_IP_REQUEST_ID);
	}

	@Override
	public boolean isJobRunning() throws Exception
	{
		String orderNo= super.get_orderNo(); //for debugging
		String runNo= super.get_runNo(); //for debugging
		AccountWrapper wrapper = AccountsHandler.getAcoountWrapperForTracker(super.get_accountName(), orderNo, runNo);
		Tracer.info("getting job status for account '" + wrapper.getName() + "' SAP IP REQUESTID '" + _IpRequestId + "' order no. '" + orderNo + "' run no. '" + runNo + "'");
		JCoFunction function = null;
		String status = null;
		String TechStatus = null;
		String QualStatus = null;
		//get status
		int retry = 1;
		// Up to 10 tries with a 10-second sleep between them, so at most 90 seconds of waiting. A
		// blank TECHSTATUS and an exception are both retried. After the tenth failure the method
		// returns false, so the job counts as ended instead of raising an error.
		while (retry <= 10) {
		    try
			{
				Tracer.info("BAPI_ISREQUEST_GETSTATUS try number: " + retry);
			Map<BaseCMCommand.RequestServices, Object> context = new HashMap<BaseCMCommand.RequestServices, Object>();
			context.put(BaseCMCommand.RequestServices.ACCOUNT_WRAPPER, wrapper);

			AsyncCommand command = new AsyncCommand(new GetJCoFunctionTask(context, "BAPI_ISREQUEST_GETSTATUS"));
			function = (JCoFunction) command.call();

			function.getImportParameterList().setValue("REQUESTID", _IpRequestId);

			context.put(BaseCMCommand.RequestServices.JCO_FUNCTION, function);

			command = new AsyncCommand(new ExecuteJCoFunctionTask(context));
			function = (JCoFunction) command.call();

			TechStatus = function.getExportParameterList().getString(TECHSTATUS);
			QualStatus = function.getExportParameterList().getString(QUALSTATUS);
			if(TechStatus == null || TechStatus.compareTo(" ") == 0 || TechStatus.isEmpty())
			{
				Tracer.info("got empty TECHSTATUS in try: " + retry);
				if(retry == 10)
				{
					Tracer.error("Failed to get IP status, TECHSTATUS is empty");
					Tracer.info("giving up on getting the status, reporting back as ended so job is not polled again by SAP tracker");
					return false;
				}
				Tracer.info("Sleeping for 10 seconds... ");
				Thread.sleep(10*1000);
				retry++;
			}
			else
			{
				break;//got TECHSTATUS break from loop
			}
			}
			catch(Exception e)
			{
				Tracer.info("BAPI_ISREQUEST_GETSTATUS failed in try: " + retry + ". " + e.getMessage());
				if(retry == 10)
				{
					Tracer.error("Failed to get IP status: "+e.getMessage());
					Tracer.info("giving up on getting the status, reporting back as ended so job is not polled again by SAP tracker");
					return false;
				}
				Tracer.info("Sleeping for 10 seconds... ");
				Thread.sleep(10*1000);
				retry++;
			}
		}

		Tracer.info("got TECHSTATUS '" + TechStatus + "' and QUALSTATUS '" + QualStatus + "' for SAP IP REQUESTID '" + _IpRequestId + "' order no. '" + orderNo + "' run no. '" + runNo + "'");


		// QUALSTATUS wins whenever it is not blank. TECHSTATUS is used only when QUALSTATUS is
		// null, empty or blank. For example, QUALSTATUS G with TECHSTATUS Y gives G.
		if (QualStatus != null && !QualStatus.trim().isEmpty() && QualStatus.length()>0)
		{
			status = QualStatus;
		}
		else
		{
			status = TechStatus;
		}
		// The loop is left only with a non-blank TECHSTATUS, so status is not null here. R or G
		// mean ended; any other letter means still running. For example, a blank QUALSTATUS with
		// TECHSTATUS Y gives Y, which returns true.
		if (status.equalsIgnoreCase("R") || status.equalsIgnoreCase("G"))
		{
			return false;
		}


		return true;
	}
}

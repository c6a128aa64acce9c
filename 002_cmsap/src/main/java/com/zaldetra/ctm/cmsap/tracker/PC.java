/*
 * Checks whether a BW process chain run is still going by calling RSPC_API_CHAIN_GET_STATUS with
 * the chain id and log id from the job properties. The function is fetched through
 * GetJCoFunctionTask with the job's account, filled in, stored in the same context and run by
 * ExecuteJCoFunctionTask. Unlike IP there is no retry, so any failure to find the account or call
 * SAP goes straight to the caller.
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

public class PC extends JobWrapper
{

	private String _PcChainId = null;
	private String _PcLogId = null;

	public PC(HashMap<String, String> jobProperties)
	{
		super(jobProperties);
		this._PcChainId	= jobProperties.get(BW_PC_CHAIN_ID);
		this._PcLogId	= jobProperties.get(BW_PC_LOG_ID);
	}

	@Override
	public boolean isJobRunning() throws Exception
	{
		String orderNo= super.get_orderNo(); //for debugging
		String runNo= super.get_runNo(); //for debugging
		AccountWrapper wrapper = AccountsHandler.getAcoountWrapperForTracker(super.get_accountName(), orderNo, runNo);
		Tracer.info("getting job status for account '" + wrapper.getName() + "' SAP PC Chain ID '" + _PcChainId + "' Log ID '" + _PcLogId + "' order no. '" + orderNo + "' run no. '" + runNo + "'");
		Map<BaseCMCommand.RequestServices, Object> context = new HashMap<BaseCMCommand.RequestServices, Object>();
		context.put(BaseCMCommand.RequestServices.ACCOUNT_WRAPPER, wrapper);

		AsyncCommand command = new AsyncCommand(new GetJCoFunctionTask(context, "RSPC_API_CHAIN_GET_STATUS"));
		JCoFunction function = (JCoFunction) command.call();

		function.getImportParameterList().setValue("I_CHAIN", _PcChainId);
		function.getImportParameterList().setValue("I_LOGID", _PcLogId);
		//for avoiding long polling, CMA does it's own polling (if possible)
		try
		{function.getImportParameterList().setValue("I_DONT_POLL", "X");}
		catch (Exception e)//the parameter is not available on every SAP release
		{}

		// The filled function goes into the shared context that ExecuteJCoFunctionTask is built
		// with.
		context.put(BaseCMCommand.RequestServices.JCO_FUNCTION, function);

		command = new AsyncCommand(new ExecuteJCoFunctionTask(context));
		function = (JCoFunction) command.call();

		String status = function.getExportParameterList().getString("E_STATUS");
		Tracer.info("got status '" + status + "' for SAP PC Chain ID '" + _PcChainId + "' Log ID '" + _PcLogId + "' order no. '" + orderNo + "' run no. '" + runNo + "'");
		// SAP Process Status(Starting: X,Active: A,Completed: F,"Ended or Terminated: T,Canceled/Deleted: C,Not Fired:E,SAP Error:R" Not completed: G, Broken: B
		if (status.equalsIgnoreCase("R") || status.equalsIgnoreCase("G")  ||  status.equalsIgnoreCase("X"))
		{
			return false;
		}

		return true;
	}
}

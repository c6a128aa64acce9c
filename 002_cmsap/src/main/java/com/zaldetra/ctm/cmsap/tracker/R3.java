package com.zaldetra.ctm.cmsap.tracker;

import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.AsyncCommand;
import com.zaldetra.ctm.cmsap.jco_layer.ExecuteJCoFunctionTask;
import com.zaldetra.ctm.cmsap.jco_layer.GetJCoFunctionTask;
import com.zaldetra.ctm.cmsap.util.Tracer;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks an SAP background job through XBP. If the job may be a parent, it stays running until no
 * unconfirmed children remain.
 */
public class R3 extends JobWrapper
{

	private String _jobName 			= null;
	private String _jobCount 			= null;
	private String _externalUserName 	= null;
	/**
	 * Any non-empty value marks the job as a possible parent.
	 */
	private String _isParent			= null;

	public R3(HashMap<String, String> jobProperis)
	{
		super(jobProperis);
		this._jobName			= jobProperis.get(JOBNAME);
		this._jobCount			= jobProperis.get(R3_JOBCOUNT);
		this._externalUserName	= jobProperis.get(EXTERNAL_USER_NAME);
		this._isParent			= jobProperis.get(R3_PARENT);
	}

	@Override
	public boolean isJobRunning() throws Exception
	{
		String orderNo= super.get_orderNo(); //for debugging
		String runNo= super.get_runNo(); //for debugging
		AccountWrapper wrapper = AccountsHandler.getAcoountWrapperForTracker(super.get_accountName(), orderNo, runNo);
		Tracer.info("getting job status for account '" + wrapper.getName() + "' SAP job name '" + _jobName + "' job count '" + _jobCount + "' order no. '" + orderNo + "' run no. '" + runNo + "'");
		// The job mode is not relied on: an ended job may be a parent job with running children,
		// so if it may be a parent, wait until its children end
		Map<BaseCMCommand.RequestServices, Object> context = new HashMap<BaseCMCommand.RequestServices, Object>();
		context.put(BaseCMCommand.RequestServices.ACCOUNT_WRAPPER, wrapper);

		AsyncCommand command = new AsyncCommand(new GetJCoFunctionTask(context, "BAPI_XBP_JOB_STATUS_GET"));
		JCoFunction function = (JCoFunction) command.call();

		function.getImportParameterList().setValue("EXTERNAL_USER_NAME", _externalUserName);
		function.getImportParameterList().setValue("JOBNAME", _jobName);
		function.getImportParameterList().setValue("JOBCOUNT", _jobCount);

		context.put(BaseCMCommand.RequestServices.JCO_FUNCTION, function);

		command = new AsyncCommand(new ExecuteJCoFunctionTask(context));
		function = (JCoFunction) command.call();

		String status = function.getExportParameterList().getString("STATUS");
		Tracer.info("got status '" + status + "' for SAP R3 job name '" + _jobName + "' job count '" + _jobCount + "' order no. '" + orderNo + "' run no. '" + runNo + "'");
		// SAP job status (Scheduls: 'Z',Released: 'S',Ready: 'Y',Active: 'R',Finished: 'F',Aborted: 'A')
		if (status.equalsIgnoreCase("F") || status.equalsIgnoreCase("A"))
		{
			// the job ended, may have been a parent job.
			// need to look for children of this job...
			if (_isParent != null  &&  _isParent.length() > 0)
			{
				Tracer.info("SAP R3 job name '" + _jobName + "' job count '" + _jobCount + "' is a parent job");
				// if has children, let's check if all they are completed
				command = new AsyncCommand(new GetJCoFunctionTask(context, "BAPI_XBP_JOB_CHILDREN_GET"));
				function = (JCoFunction) command.call();

				function.getImportParameterList().setValue("EXTERNAL_USER_NAME", _externalUserName);
				function.getImportParameterList().setValue("JOBNAME", _jobName);
				function.getImportParameterList().setValue("SELECTION", "NC");// search for unconfirmed children
				function.getImportParameterList().setValue("JOBCOUNT", _jobCount);

				context.put(BaseCMCommand.RequestServices.JCO_FUNCTION, function);

				command = new AsyncCommand(new ExecuteJCoFunctionTask(context));
				function = (JCoFunction) command.call();

				JCoTable table = function.getTableParameterList().getTable("JOB_CHILDREN");
				int nc = table.getNumRows();
				Tracer.info("SAP R3 job name '" + _jobName + "' job count '" + _jobCount + "' has " + nc + " unconfirmed child jobs");
				// For example, 2 unconfirmed children keep the parent running, while 0 lets it
				// report ended.
				if (nc > 0)
				{
					// has running, unconfirmed children...
					return true;
				}
			}
			return false;

		}

		return true;
	}
}

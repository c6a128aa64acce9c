/*
 * Base for agent submit commands. The constructor reads the order and run numbers from the request
 * properties once. Those values and the command id form the agent message, and the destination
 * port is parsed from the request. A sysout output handler is created on first use. Cleanup
 * removes the persisted command status. Subclasses supply the submit statement.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.job.submit;

import com.zaldetra.ctm.cmsap.agent_communication.AgentMessage;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.job.SubmitRequestField;
import com.zaldetra.ctm.cmsap.output.OutputHandler;
import com.zaldetra.ctm.cmsap.output.SysoutOutputHandler;
import com.zaldetra.ctm.cmsap.util.concurrent.Cleanable;

import java.util.Map;
import java.util.Properties;

public abstract class BaseSubmitCommand extends BaseCMCommand implements Cleanable,  AgentMessage, SubmitRequestField
{
	public final static String Action = "SUBMIT";
	public final static String SubmitTypeKey = "BAPI";
	
	private String _runNo = null;
	private String _orderNo = null;
	
	private OutputHandler _outputHandler;
	
	/**
	 * Reads the properties only at construction; if OrderNo or RunNo is absent, the field stays
	 * null and the message shows "null" in its place.
	 */
	public BaseSubmitCommand(Map<RequestServices, Object> context)
	{
		super(context);
		
		Properties p = this.getRequestDsect();
		_orderNo = p.getProperty(OrderNo);
		_runNo = p.getProperty(RunNo);
	}
	
	@Override
	public OutputHandler getOutputHandler() 
	{
		// The first call creates the handler and later calls reuse the same instance.
		if (_outputHandler == null)
		{
			_outputHandler = new SysoutOutputHandler(this, this.getContext());
		}
		return _outputHandler;
	}

	@Override
	public String getMessage() 
	{
		// For order "0001", run "02" and command id "77" this gives "SAP 0001 02 77".
		return "SAP " + _orderNo + " " + _runNo + " " + this.getCommandId();
	}

	@Override
	public int getDestinationPort() 
	{
		// Integer.parseInt throws NumberFormatException when TRACKER_EVENT_PORT is missing or not
		// numeric.
		return Integer.parseInt(this.getRequestDsect().getProperty("TRACKER_EVENT_PORT"));
	}

	public abstract String getSubmitStatement() throws Exception;
	
	@Override
	public boolean cleanup() 
	{
		// Reports whatever the persistence handler returns for deleting this request's status.
		return this.getPersistanceHandler().deleteCommandStatus(this.getRequestDsect());
	}
	
	
}

/*
 * On call, this command notifies the agent through an AgentNotifier built around it. The command
 * id is taken from the request's ProcId, so the inherited agent message carries that id.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.job.submit;

import com.zaldetra.ctm.cmsap.agent_communication.AgentNotifier;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;

import java.util.Map;

public class RevivedSubmitCommand extends BaseSubmitCommand  {

	public RevivedSubmitCommand(Map<BaseCMCommand.RequestServices, Object> context) {
		super(context);
	}

	@Override
	public String getSubmitStatement() throws Exception   {
		return "";
	}
	
	@Override
	public String call() throws Exception 
	{
		AgentNotifier agentNotifier = new AgentNotifier(this);
		agentNotifier.notifyAgent();		
		return "";
	}
	
	@Override
	public String getCommandId()
	{
		// This override also changes the id that the base getMessage puts at the end of the
		// message.
		return this.getRequestDsect().getProperty(ProcId);
	}

}

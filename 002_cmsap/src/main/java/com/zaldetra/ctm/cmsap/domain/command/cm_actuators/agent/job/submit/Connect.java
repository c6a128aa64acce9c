/*
 * Registered for the SUBMIT action with BAPI value CONNECT. It answers "Connecting" from call and
 * "Connected" as its submit statement, without using the account or the request properties.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.job.submit;

import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;

import java.util.Map;

@CommandAnnotation(action = BaseSubmitCommand.Action, additionalFieldName = BaseSubmitCommand.SubmitTypeKey, additionalFieldValue="CONNECT")
public class Connect extends BaseSubmitCommand
{

	public Connect(Map<BaseCMCommand.RequestServices, Object> context)
	{
		super(context);
	}

	@Override
	public String getSubmitStatement()
	{
		return "Connected";
	}

	@Override
	public String call() throws Exception 
	{
		return "Connecting";
	}

}

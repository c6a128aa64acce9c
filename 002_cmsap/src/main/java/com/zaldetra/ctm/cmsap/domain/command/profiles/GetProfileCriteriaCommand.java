/*
 * Registers the get-criteria request under its action name. It wraps a GetProfileCriteriaTask,
 * built from the same request context, in an AsyncCommand.
 */
package com.zaldetra.ctm.cmsap.domain.command.profiles;

import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.AsyncCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;

import java.util.Map;

@CommandAnnotation(action = "CTMSAP_GET_PROFILE_CRITERIA_REQUEST")
public class GetProfileCriteriaCommand extends AsyncCommand {
	public static final String Action = "CTMSAP_GET_PROFILE_CRITERIA_REQUEST";

	public GetProfileCriteriaCommand(
			Map<BaseCMCommand.RequestServices, Object> context)
			throws Exception {
		// Any exception from the task constructor propagates out of this constructor.
		super(new GetProfileCriteriaTask(context));
	}

	@Override
	public String toString() {
		return "Get profile criteria xml";
	}
}

/*
 * Registers the create-profile request under its action name. It wraps a
 * CreateProfileCriteriaTask, built from the same request context, in an AsyncCommand.
 */
package com.zaldetra.ctm.cmsap.domain.command.profiles;

import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.AsyncCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;

import java.util.Map;

@CommandAnnotation(action = "CTMSAP_CREATE_PROFILE_REQUEST")
public class CreateProfileCriteriaCommand extends AsyncCommand {
	public static final String Action = "CTMSAP_CREATE_PROFILE_REQUEST";

	public CreateProfileCriteriaCommand(
			Map<BaseCMCommand.RequestServices, Object> context)
			throws Exception {
		// Any exception from the task constructor propagates out of this constructor.
		super(new CreateProfileCriteriaTask(context));
	}

	@Override
	public String toString() {
		return "Create profile criteria";
	}
}

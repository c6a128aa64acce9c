/*
 * Registers the profile activate/deactivate request under its action name. It wraps an
 * ActivateProfileTask, built from the same request context, in an AsyncCommand.
 */
package com.zaldetra.ctm.cmsap.domain.command.profiles;

import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.AsyncCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;

import java.util.Map;

@CommandAnnotation(action = "CTMSAP_ACTIVATE_PROFILE_REQUEST")
public class ActivateProfileCommand extends AsyncCommand {
	public static final String Action = "CTMSAP_ACTIVATE_PROFILE_REQUEST";

	public ActivateProfileCommand(
			Map<BaseCMCommand.RequestServices, Object> context)
			throws Exception {
		// Any exception from the task constructor propagates out of this constructor.
		super(new ActivateProfileTask(context));
	}

	@Override
	public String toString() {
		return "activae deactivate a profile";
	}
}

/*
 * Registers the get-profiles request under its action name. It wraps a GetProfilesTask, built from
 * the same request context, in an AsyncCommand.
 */
package com.zaldetra.ctm.cmsap.domain.command.profiles;

import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.AsyncCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;

import java.util.Map;

@CommandAnnotation(action = "CTMSAP_GET_PROFILES_REQUEST")
public class GetProfilesCommand extends AsyncCommand {
	public static final String Action = "CTMSAP_GET_PROFILES_REQUEST";

	public GetProfilesCommand(Map<BaseCMCommand.RequestServices, Object> context)
			throws Exception {
		// Any exception from the task constructor propagates out of this constructor.
		super(new GetProfilesTask(context));
	}

	@Override
	public String toString() {
		return "Get profiles";
	}
}

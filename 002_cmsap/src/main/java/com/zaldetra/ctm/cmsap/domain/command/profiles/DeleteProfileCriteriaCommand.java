/*
 * Registers the delete-profile request under its action name. It wraps a
 * DeleteProfileCriteriaTask, built from the same request context, in an AsyncCommand.
 */
package com.zaldetra.ctm.cmsap.domain.command.profiles;

import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.AsyncCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;

import java.util.Map;

@CommandAnnotation(action = "CTMSAP_DELETE_PROFILE_REQUEST")
public class DeleteProfileCriteriaCommand extends AsyncCommand {
	public static final String Action = "CTMSAP_DELETE_PROFILE_REQUEST";

	public DeleteProfileCriteriaCommand(
			Map<BaseCMCommand.RequestServices, Object> context)
			throws Exception {
		// Any exception from the task constructor propagates out of this constructor.
		super(new DeleteProfileCriteriaTask(context));
	}

	@Override
	public String toString() {
		return "Delete SAP profile";
	}
}

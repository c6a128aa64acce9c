/*
 * Registers the CTMSAP_SET_PROFILE_REQUEST action and hands a SetProfileTask, built from the same
 * request context, to the AsyncCommand base to run.
 */
package com.zaldetra.ctm.cmsap.domain.command.profiles;

import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.AsyncCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;

import java.util.Map;

@CommandAnnotation (action = SetProfileCommand.Action)
public class SetProfileCommand extends AsyncCommand {

    // Referenced by the annotation, so the registered action name is defined in one place.
    public final static String Action = "CTMSAP_SET_PROFILE_REQUEST";

    public SetProfileCommand(Map<BaseCMCommand.RequestServices, Object> context) throws Exception {
        super(new SetProfileTask(context));
    }

    @Override
    public String toString()
    {
        return "Set SAP profile";
    }
}

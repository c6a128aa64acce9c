/*
 * Binds the action name CTMSAP_GET_SAP_CALENDARS_REQUEST, through CommandAnnotation, to an
 * AsyncCommand whose work is a GetCalendarsTask built from the same request services map; toString
 * gives a fixed label.
 */
package com.zaldetra.ctm.cmsap.domain.command.calendars;

import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.AsyncCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;

import java.util.Map;

@CommandAnnotation( action = GetCalendarsCommand.Action )
public class GetCalendarsCommand extends AsyncCommand {

	public static final String Action = "CTMSAP_GET_SAP_CALENDARS_REQUEST";

	public GetCalendarsCommand(Map<BaseCMCommand.RequestServices, Object> requestServices) throws Exception  {
		super( new GetCalendarsTask(requestServices));
	}

	@Override
	public String toString(){
		return "Get calendars";
	}
}

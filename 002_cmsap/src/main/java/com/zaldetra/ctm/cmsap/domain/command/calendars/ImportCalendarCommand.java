/*
 * Binds the action name CTMSAP_IMPORT_SAP_CALENDAR_REQUEST, through CommandAnnotation, to an
 * AsyncCommand that runs an ImportCalendarTask built from the given request services map; toString
 * gives a fixed label.
 */
package com.zaldetra.ctm.cmsap.domain.command.calendars;

import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.AsyncCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;

import java.util.Map;

/*
Import calendar 



*/
@CommandAnnotation( action = ImportCalendarCommand.Action )
public class ImportCalendarCommand extends AsyncCommand {

	public static final String Action = "CTMSAP_IMPORT_SAP_CALENDAR_REQUEST";

	public ImportCalendarCommand(Map<BaseCMCommand.RequestServices, Object> requestServices) throws Exception  {
		super( new ImportCalendarTask(requestServices));
	}

	@Override
	public String toString(){
		return "Import calendar";
	}
}

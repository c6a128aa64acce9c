/*
 * Handles the TRACK_INIT action by answering with an empty response; it reads no request fields
 * and changes no stored state.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.job;

import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;

import java.util.Map;

@CommandAnnotation(action = TrackInitCommand.Action)
public class TrackInitCommand extends BaseCMCommand {
	
	public static final String Action = "TRACK_INIT";

    public TrackInitCommand(Map<RequestServices, Object> context) {
        super(context);
    }

	@Override
	public String call() throws Exception
    {
        // createNewResponse supplies the reply frame that the other job commands fill with
        // elements.
        ECSCM response = createNewResponse();
        return this.getResponseMarshaller().marshalResponse(response);
    }

}

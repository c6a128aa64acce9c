/*
 * Handles the DELETE action by deleting the stored status of the job named by the request's
 * PROCID, then answering with an empty response. call runs cleanup first. A failed deletion
 * becomes an exception instead of a response.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.job;

import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.JobRequestField;
import com.zaldetra.ctm.cmsap.exception.CmSapException;
import com.zaldetra.ctm.cmsap.util.Tracer;
import com.zaldetra.ctm.cmsap.util.concurrent.Cleanable;

import java.util.Map;
import java.util.Properties;

@CommandAnnotation(action = DeleteCommand.Action)
public class DeleteCommand extends BaseCMCommand implements JobRequestField, Cleanable {
    public static final String Action = "DELETE";

    public DeleteCommand(Map<RequestServices, Object> context) {
        super(context);
    }

    @Override
    public String call() throws Exception {
        // A false result becomes a CmSapException with code 12 that names the PROCID, so the
        // caller never gets a success response while the status is still there.
        if (!this.cleanup()) {
            throw new CmSapException(12, String.format("Error while attempting to cleanup <%s>. Refer the logs for additional details", this.getRequestDsect().getProperty(ProcId)));
        }
        ECSCM response = createNewResponse();
        return this.getResponseMarshaller().marshalResponse(response);
    }
    
    @Override
	public boolean cleanup() {
		boolean rc = true;
		Properties requestDsect = getRequestDsect();
		String id = requestDsect.getProperty(ProcId);
		// The whole request is passed, not just the id; the id is read only for the log lines.
		if (this.getPersistanceHandler().deleteCommandStatus(requestDsect)) {
			Tracer.info(String.format("PROCID file deleted for <%s>", id));
    	} else {
    		Tracer.error(String.format("Failed to delete PROCID file for <%s>", id));
    		rc = false;
    	}
		
		return rc;
	}

}

package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.job;

import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.FutureInformation;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.JobRequestField;
import com.zaldetra.ctm.cmsap.exception.CmSapException;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Future;

@CommandAnnotation(action = KillCommand.Action)
public class KillCommand extends BaseCMCommand implements JobRequestField {

    public static final String Action = "KILL";

    public KillCommand(Map<RequestServices, Object> context) {
        super(context);
    }

    @Override
    public String call() throws Exception {
    	boolean successfulyInterrupted = false;
        Properties requestDsect = getRequestDsect();
        // A running job is kept by its PROCID until it ends
        FutureInformation futureInfo = getCommandManager().getRunningJobs().get(requestDsect.getProperty(ProcId));
        if (futureInfo != null) {
        	Future<String> future = futureInfo.getFuture();
        	// cancel(true) interrupts a running task, and the job's end writes its status and tells
        	// the agent. It returns false if the task had already finished or been cancelled.
        	successfulyInterrupted = future.cancel(true);
        	
        	//Create the response
            ECSCM response = createNewResponse();
            
            //We don't have any specific kill command implementation just kill the underlying task
            if(!successfulyInterrupted){
            	 throw new CmSapException("Unable to kill job");
            } else {
                return this.getResponseMarshaller().marshalResponse(response);
            }        
        } 
        else 
        {
			// No job with this PROCID runs (it has ended or was never submitted here)
			throw new CmSapException("Job is currently not running");        	
        }
    }
}

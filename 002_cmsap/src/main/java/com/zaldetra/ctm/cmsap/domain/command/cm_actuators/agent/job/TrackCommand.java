package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.job;

import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.CommandStatus;
import com.zaldetra.ctm.cmsap.domain.command.FutureInformation;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.JobRequestField;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

@CommandAnnotation(action = TrackCommand.Action)
public class TrackCommand extends BaseCMCommand implements JobRequestField {
	public static final String Action = "TRACK";

	public TrackCommand(Map<RequestServices, Object> context) {
		super(context);
	}

	/**
	 * Returns the job status and, for orphaned running jobs, updates the persisted
	 * information (job status, job attributes) in the PROC file 
	 */
	@Override
	public String call() throws Exception {
		Properties requestDsect = getRequestDsect();
        final String jobStatusKey = CommandStatus.StatusKey.JobStatus.toString();
        final String cmRuntimePropertiesKey = CommandStatus.StatusKey.CmRuntimeProperties.toString();
        
        // This snapshot is read before the update below. The response is built from local values,
        // not from a re-read of the status.
        Properties commandStatus = this.getPersistanceHandler().getStatusProperties(requestDsect);

        // A running job is kept by its PROCID until it ends
        FutureInformation futureInfo = getCommandManager().getRunningJobs().get(requestDsect.getProperty(ProcId));
        
        // jobStatus is null when the status has no JobStatus entry. cmRtProp falls back to an
        // empty string.
        String jobStatus = commandStatus.getProperty(jobStatusKey);
        String cmRtProp = commandStatus.getProperty(cmRuntimePropertiesKey, "");

        // 1. Check if the command is known to be running
        // 2. Jobs in the PROC file with 'Running' status but not known to be running - mark as 'Exited'
        // 3. Jobs in the PROC file with other status, just leave it as is
        if (futureInfo != null) {
        	futureInfo.statusCheckRequested();
        	if (commandStatus.isEmpty()) {
        		jobStatus = "4";
        		cmRtProp = CommandStatus.CommandPhase.RUNNING.toString();
        	}
        } else if (jobStatus == null || jobStatus.equals("4")) {
        	CommandStatus failedStatus = new CommandStatus();
    		jobStatus = "5";
    		cmRtProp = CommandStatus.CommandPhase.COMPLETE.toString();
    		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
    		Date endTime = new Date();
    		String endTimeStr = dateFormatter.format(endTime);
    		// Without a stored StartTime, the end time string is parsed back. The start then
    		// precedes the end by under 1000 ms, the milliseconds lost to second precision. A
    		// stored StartTime not in yyyyMMddHHmmss form makes parse throw.
    		Date startTime = dateFormatter.parse(
    				commandStatus.getProperty(CommandStatus.StatusKey.StartTime.toString(), endTimeStr)
    		);
    		// For Orphaned Jobs "crash" the exit code is set as 1.
    		failedStatus.addExitCode(1)
    			.addExitMessage("Job has terminated when the CM functionality provider became unavailable")
    			.addExitStatus("N")
    			.addJobStatus(jobStatus)
    			.addCmRuntimeProperties(cmRtProp)
    			.addCpuTime(0L)
    			.addEndTimeAndDuration(startTime.getTime(), endTime.getTime())
    		;
    		// Persisting status "5" means the next TRACK skips this branch and keeps the first
    		// recorded end time.
    		this.getPersistanceHandler().updateCommandStatus(requestDsect, failedStatus);
        }

        List<Object> attrList = new ArrayList<Object>();
        JAXBElement<String> element = new JAXBElement<String>(
        		new QName(jobStatusKey),
        		String.class, jobStatus
        );
        attrList.add(element);
        
        element = new JAXBElement<String>(
        		new QName(cmRuntimePropertiesKey),
        		String.class, cmRtProp
        );
        attrList.add(element);
        
        // jobStatus is not null here: a running job's status file holds JobStatus from its
        // submission (an empty one gave "4"), and any other null status was replaced by "5" above.
        if (jobStatus.equals("5")) {
        	int index = 0;
        	// Properties iterate in hash order, so output names are numbered 1..n in that order,
        	// not by their stored suffixes. For example, stored AUTOEDITOUT7 and AUTOEDITOUT3 may
        	// come back as AUTOEDITOUT1 and AUTOEDITOUT2 in either order.
        	for (Map.Entry<Object,Object> autoedit : commandStatus.entrySet()) {
        		if (autoedit.getKey().toString().startsWith(AutoEditPrefix)) {
        			String value = String.format("%s%d", AutoEditPrefix, ++index);
        			element = new JAXBElement<String>(
        					new QName(value),
        					String.class, autoedit.getValue().toString()
        			);
        			attrList.add(element);
        		}
        	}
        }
        
        ECSCM response = createNewResponse();
        response.getBODY().getAny().addAll(attrList);

        return this.getResponseMarshaller().marshalResponse(response);
	}

}

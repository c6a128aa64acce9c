/*
 * Handles the STATISTICS action by reading the job's stored status properties for the request and
 * returning a fixed set of exit and run figures as named elements in the response body. Each key
 * in RESPONSE_KEY_LIST becomes one element, in the array's order.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.job;

import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.CommandStatus;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.JobRequestField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

@CommandAnnotation(action = StatsCommand.Action)
public class StatsCommand extends BaseCMCommand implements JobRequestField {
	
    public static final String Action = "STATISTICS";
    /**
     * The order here is the order of the elements in the response, and a key added here appears in
     * every STATISTICS reply.
     */
    private static final CommandStatus.StatusKey[] RESPONSE_KEY_LIST = {
    	CommandStatus.StatusKey.ExitStatus, CommandStatus.StatusKey.ExitCode, CommandStatus.StatusKey.ExitMessage,
    	CommandStatus.StatusKey.SysoutSize, CommandStatus.StatusKey.CpuUsed, CommandStatus.StatusKey.ElapsedTime, CommandStatus.StatusKey.EndTime
    };
    
    public StatsCommand(Map<RequestServices, Object> context) {
        super(context);
    }

    @Override
    public String call() throws Exception {
    	Properties requestDsect = getRequestDsect();
        Properties statusProp = getPersistanceHandler().getStatusProperties(requestDsect);
        
        List<Object> attrList = new ArrayList<Object>();

        for (CommandStatus.StatusKey key : RESPONSE_KEY_LIST) {
        	// A key missing from the status file gives a null value, but the element is still
        	// added, so the reply always holds seven elements.
        	String value = statusProp.getProperty(key.toString());
            JAXBElement<String> element = new JAXBElement<String>(
            		new QName(key.toString()), 
            		String.class, value
            );
            attrList.add(element);
        }
    
        ECSCM response = createNewResponse();
        response.getBODY().getAny().addAll(attrList);

        return this.getResponseMarshaller().marshalResponse(response);
    }
}

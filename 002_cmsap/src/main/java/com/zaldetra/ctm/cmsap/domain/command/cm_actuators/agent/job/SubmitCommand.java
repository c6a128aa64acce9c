package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.job;

import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.FutureInformation;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

@CommandAnnotation(action = "SUBMIT")
public class SubmitCommand extends BaseCMCommand implements SubmitRequestField {

	
    public SubmitCommand(Map<RequestServices, Object> context) {
        super(context);
    }

    /*
     * The response contains the ProcId of the submitted command.
     */
    @Override
    public String call() throws Exception {
    
    	// don't use pid, use PROCID
	    Properties requestDsect = getRequestDsect();
    	// The command manager supplies the SUBMIT command instance. Its command id is what the
    	// response returns as PROCID.
    	BaseCMCommand command = getCommandManager().getCommand("SUBMIT", requestDsect, getContext()).getCommandInstance();
        
        try {
            new FutureInformation();
        } catch (Exception e) {
            throw new Exception("Error while trying to execute the job submit command asynchronously", e);
        }
		
        List<Object> attrList = new ArrayList<Object>();
        
		// PROCID is the only element in the body. Later job requests identify the run by this
		// value.
		JAXBElement<String> element = new JAXBElement<String>(
				new QName(ProcId), 
				String.class, command.getCommandId()
		);
		attrList.add(element);

        ECSCM response = createNewResponse();
        response.getBODY().getAny().addAll(attrList);

        String responseStr = this.getResponseMarshaller().marshalResponse(response);
        return responseStr;
    }

    private ExecutorService getExecutorService() {
        return null;
    }
}

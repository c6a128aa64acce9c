/*
 * Answers a GetTargetServer request by asking the tree monitor for the target server of the
 * destination in the request header and returning it in a marshalled response.
 */
package com.zaldetra.ctm.cmsap.domain.command.target_server;

import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;

import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

@CommandAnnotation (action = "GetTargetServer")
public class GetTargetServerCommand extends BaseCMCommand {

    public GetTargetServerCommand(Map<RequestServices, Object> context)
    {
        super(context);
    }

    @Override
    public String call() throws Exception
    {
        String res = getTreeMonitor().getTargetServer(getRequestContext().getRequestHeader().getDESTINATION());

        ECSCM response = createNewResponse();
        response.setHEADER(getRequestContext().getRequestHeader());
        // The request body is reused as the response body, so the TARGET_SERVER element is
        // appended after whatever the request body already held.
        response.setBODY(getRequestContext().getRequestBody());

        JAXBElement<String> result = new JAXBElement<>(new QName("TARGET_SERVER"),
                String.class, res);
        response.getBODY().getAny().add(result);

        return getResponseMarshaller().marshalResponse(response);
    }

}

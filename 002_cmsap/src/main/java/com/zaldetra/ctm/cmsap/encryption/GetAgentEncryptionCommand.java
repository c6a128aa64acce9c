/*
 * Handles the GetAgentEncryptionCommand action by reporting the agent's encryption type in a
 * marshalled response that echoes the request header.
 */
package com.zaldetra.ctm.cmsap.encryption;

import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

/**
 * Returns the agent's encryption type ("AES" or "Blowfish") as the request result.
 */

@CommandAnnotation(action = GetAgentEncryptionCommand.Action)
public class GetAgentEncryptionCommand extends BaseCMCommand {

    public static final String Action = "GetAgentEncryptionCommand";

    /**
     * @param context The CM request context.
     */
    public GetAgentEncryptionCommand(final Map<RequestServices, Object> context) {
        super(context);
    }

    @Override
    public String call() throws Exception {
        Tracer.info("Starting: GetAgentEncryptionCommand");

        // The static getter never runs the agent utility; an undefined type is reported as AES256
        // and stored as AES256.
        AgentEncryptionType encType = EncryptionManager.getAgentEncryptionStatic();
        // Any type other than AES256 is reported as Blowfish.
        String res = encType.equals(AgentEncryptionType.AES256) ? "AES" : "Blowfish";
        Tracer.debug("Agent's encyption type is " + res);

        final ECSCM response = createNewResponse();
        response.setHEADER(super.getRequestContext().getRequestHeader());
        // The result text goes into the response body as a REQUEST_RESULT element.
        response.getBODY().getAny().add(new JAXBElement<>(new QName("REQUEST_RESULT"), String.class, res));

        Tracer.info("Ended: GetAgentEncryptionCommand");
        return getResponseMarshaller().marshalResponse(response);
    }

    @Override
    public String toString() {
        return "GetAgentEncryptionCommand";
    }
}

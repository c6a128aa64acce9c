/*
 * Converts a password between its network and local AES forms with the encryption manager, as
 * chosen by the request's CONVERSION_TYPE property. The PASSWD value is masked when the request
 * properties are logged. An unknown type or an empty converted result raises an exception. A
 * successful result is returned in a marshalled REQUEST_RESULT element alongside the request
 * header.
 */
package com.zaldetra.ctm.cmsap.encryption;

import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;
import com.zaldetra.ctm.cmsap.util.StringUtility;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

@CommandAnnotation(action = ConvertPasswordEncryptionCommand.Action)
public class ConvertPasswordEncryptionCommand extends BaseCMCommand {

    public static final String Action = "ConvertPasswordEncryptionCommand";
    /**
     * Field initialisers run after super(context) completes, so getEncryptionManager is called on
     * an already constructed base object.
     */
    EncryptionManager em = getEncryptionManager();


    public ConvertPasswordEncryptionCommand(Map<RequestServices, Object> context)  {
        super(context);
    }

    @Override
    public String call() throws Exception {

        Tracer.info("Starting: " + Action);

        String res = ""; // Converted password

        //Printing the request body elements in log file, without the password value.
        Tracer.debug("Requests body properties:");
        // Only the exact key PASSWD is masked as ****; all other values are logged unchanged at
        // debug level.
        getRequestDsect().forEach((key, value) -> Tracer.debug("Key: " + key + ", Val: " + ("PASSWD".equals(key) ? "****" : value)));

        //Parameter for the request
        String password2convert = getRequestDsect().getProperty("PASSWD");
        String conversionType = getRequestDsect().getProperty("CONVERSION_TYPE");

        // A missing CONVERSION_TYPE is switched on as "null" and gets the invalid-type exception.
        switch (String.valueOf(conversionType)) {
            case "AES_NETWORK_2_LOCAL":
                res = em.convertNetworkToLocalPassword(password2convert);
                break;

            case "AES_LOCAL_2_NETWORK":
                res = em.convertLocalToNetworkPassword(password2convert);
                break;

            default:
                throw new Exception("Invalid password conversion type: " + conversionType);
        }

        // A null or empty conversion result counts as a failure, so an empty REQUEST_RESULT is
        // never returned.
        if(StringUtility.isNullOrEmpty(res))
        {
            throw new Exception("Empty response");
        }

        // Send the converted password back as the request result.
        ECSCM response = createNewResponse();
        response.setHEADER(getRequestContext().getRequestHeader());
        response.getBODY().getAny().add(new JAXBElement<>(new QName("REQUEST_RESULT"), String.class, res));

        Tracer.info("Ended: " + Action);

        return getResponseMarshaller().marshalResponse(response);
    }


    @Override
    public String toString() {
        return Action;
    }

}

/*
 * Handles the CTMSAP_MANAGE_SAP_PROFILE request by activating or deactivating an SAP profile
 * through a BAPI call on the account named by the request header's destination. It reads the
 * profile type and ID, plus optional order and run numbers, from the request properties. The sign
 * of the ID picks BAPI_CM_PROFILE_ACTIVATE or BAPI_CM_PROFILE_DEACTIVATE, and the connection is
 * released in a finally block. A marshalled response holding REQUEST_RESULT OK is returned only
 * when the call completes; otherwise the exception propagates.
 */
package com.zaldetra.ctm.cmsap.domain.command.profiles;

import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.domain.account.LiveConnection;
import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;
import com.zaldetra.ctm.cmsap.jco_layer.BAPIHelper;
import com.zaldetra.ctm.cmsap.util.Tracer;
import com.sap.conn.jco.JCoFunction;

import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

@CommandAnnotation(action = "CTMSAP_MANAGE_SAP_PROFILE")
public class ManageSapProfileCommand extends BaseCMCommand {

    /**
     * Same text as the annotation's action, and used to label the start and end trace lines.
     */
    public static final String Action = "CTMSAP_MANAGE_SAP_PROFILE";

    private static final String REQUEST_RESULT = "REQUEST_RESULT";

    public ManageSapProfileCommand(Map<RequestServices, Object> context) throws Exception
    {
        super(context);
    }

    @Override
    public String toString()
    {
        return "Activate/Deactivate SAP Profile";
    }


    @Override
    public String call() throws Exception
    {
        Tracer.info("Starting: " + Action);

        // Fixed value that is only sent once the BAPI call has returned without throwing.
        String res = "OK";

        String account = getRequestContext().getRequestHeader().getDESTINATION();
        AccountWrapper wrapper = getAccountManager().getAccountWrapper(account);

        String profileType = getRequestDsect().getProperty("PROFILE_TYPE");
        String profileAction = getRequestDsect().getProperty("PROFILE_ACTION");
        String profileId = getRequestDsect().getProperty("PROFILE_ID");
        // Order and run numbers default to empty strings and are passed to every BAPIHelper call
        // in this method.
        String orderno = getRequestDsect().getProperty("orderno", "");
        String runno = getRequestDsect().getProperty("runno", "");

        int profileIdInt = -1; // Activate Profile => profileId > -1 else Deactivate Profile

        try {
            // A missing or non-numeric PROFILE_ID, such as null or "abc", fails here and is
            // reported as "Invalid profile ID" before any connection is opened.
            profileIdInt = Integer.parseInt(profileId);
        }
        catch(Exception ex)
        {
            Tracer.error("Can't pars 'profileId'",  ex);
            throw new Exception("Invalid profile ID");
        }

        Tracer.info("PROFILE_TYPE: " + profileType);
        Tracer.info("PROFILE_ACTION: " + profileAction);
        Tracer.info("PROFILE_ID: " + profileIdInt);

        LiveConnection liveConnection = null;
        try {
            liveConnection = wrapper.connect();

            // The ID alone picks the branch: "0" or "7" activates that profile, while "-1"
            // deactivates for the profile type and sends no ID.
            if(profileIdInt > -1)
            {
                JCoFunction function = BAPIHelper.getFunction(liveConnection.getDestination(), "BAPI_CM_PROFILE_ACTIVATE", orderno, runno);
                function.getImportParameterList().setValue("I_EXTERNAL_USER_NAME", wrapper.getAccount().getSAPR3USER());
                function.getImportParameterList().setValue("I_PROFILETYPE", profileType);
                function.getImportParameterList().setValue("I_PROFILEID", profileIdInt);
                BAPIHelper.callBAPI(liveConnection.getDestination(), function, orderno, runno);
            }
            else
            {
                JCoFunction function = BAPIHelper.getFunction(liveConnection.getDestination(), "BAPI_CM_PROFILE_DEACTIVATE", orderno, runno);
                function.getImportParameterList().setValue("I_EXTERNAL_USER_NAME", wrapper.getAccount().getSAPR3USER());
                function.getImportParameterList().setValue("I_PROFILETYPE", profileType);
                BAPIHelper.callBAPI(liveConnection.getDestination(), function, orderno, runno);
            }
        }
        finally {
            // Runs whether the BAPI call succeeded or threw, so the connection is handed back
            // before any exception leaves the method.
            wrapper.disconnect(liveConnection);
            liveConnection = null;
        }

        ECSCM response = createNewResponse();
        response.setHEADER(getRequestContext().getRequestHeader());
        // The result goes into the new response body as a REQUEST_RESULT element, alongside the
        // echoed request header.
        response.getBODY().getAny().add(new JAXBElement(new QName(REQUEST_RESULT), String.class, res));

        Tracer.info("Ended: " + Action);
        return getResponseMarshaller().marshalResponse(response);
    }
}

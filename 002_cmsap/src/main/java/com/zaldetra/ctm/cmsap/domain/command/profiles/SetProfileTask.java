/*
 * Sets the criteria of an SAP profile by calling BAPI_CM_CRITERIA_SET on the account named by the
 * request header's destination. The profile type, ID and criteria XML are read from the nodes that
 * follow the inner action node and sent with the account's SAP user. The connection is released in
 * a finally block. On success the task calls the base cleanUp for the account and returns an empty
 * Ctmsap_set_profile_response element created in the response document.
 */
package com.zaldetra.ctm.cmsap.domain.command.profiles;

import com.zaldetra.ctm.cmsap.domain.account.LiveConnection;
import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.InnerXMlTask;
import com.zaldetra.ctm.cmsap.jco_layer.BAPIHelper;
import com.sap.conn.jco.JCoFunction;

import java.util.Map;

import org.w3c.dom.Node;

public class SetProfileTask extends InnerXMlTask {

    public SetProfileTask(Map<BaseCMCommand.RequestServices, Object> _requestServices) throws Exception {
        super(_requestServices);
    }

    @Override
    public String toString()
    {
        return "Set SAP profile";
    }

    @Override
    public String call() throws Exception {
        String account = getRequestContext().getRequestHeader().getDESTINATION();
        AccountWrapper wrapper = getAccountManager().getAccountWrapper(account);

        LiveConnection liveConnection = null;

        try {
            liveConnection = wrapper.connect();
            JCoFunction function = BAPIHelper.getFunction(liveConnection.getDestination(), "BAPI_CM_CRITERIA_SET");

            // Values are taken by position: the first, second and third siblings after the inner
            // action node must hold the type, ID and criteria, each with a first child carrying
            // the text. A missing node throws here, before the BAPI is called.
            Node profileTypeNode = _innerAction.getNextSibling();
            String profileType = profileTypeNode.getFirstChild().getTextContent();

            Node profileIDNode = profileTypeNode.getNextSibling();
            String profileID = profileIDNode.getFirstChild().getTextContent();

            Node profileCriteriaNode = profileIDNode.getNextSibling();
            String newProfileXml = profileCriteriaNode.getFirstChild().getTextContent();

            function.getImportParameterList().setValue("I_EXTERNAL_USER_NAME", wrapper.getAccount().getSAPR3USER());
            function.getImportParameterList().setValue("I_PROFILETYPE", profileType);
            // Unlike the activate path in ManageSapProfileCommand, the ID is passed as the raw
            // string rather than as a parsed integer.
            function.getImportParameterList().setValue("I_PROFILEID", profileID);
            function.getImportParameterList().setValue("I_CRITERIA_XML", newProfileXml);

            BAPIHelper.callBAPI(liveConnection.getDestination(), function);
        } finally {
            wrapper.disconnect(liveConnection);
            liveConnection = null;
        }

        Node response = _responseDoc.createElement("Ctmsap_set_profile_response");

        // Reached only when the BAPI call returned normally; an exception leaves before cleanUp
        // and before the response is built.
        super.cleanUp(account);
        return createResponse(response);
    }
}

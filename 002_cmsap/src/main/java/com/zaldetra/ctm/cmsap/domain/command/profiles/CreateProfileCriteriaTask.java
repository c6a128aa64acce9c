/*
 * Creates a profile on the SAP system named by the request header's destination. The profile XML
 * comes from the text of the element after the inner action node. It calls BAPI_CM_PROFILE_CREATE
 * for the account's SAP user and answers with the ProfileID and ProfileType that the call exports.
 */
package com.zaldetra.ctm.cmsap.domain.command.profiles;

import com.zaldetra.ctm.cmsap.domain.account.LiveConnection;
import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.InnerXMlTask;
import com.zaldetra.ctm.cmsap.jco_layer.BAPIHelper;
import com.sap.conn.jco.JCoFunction;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CreateProfileCriteriaTask extends InnerXMlTask {

	public CreateProfileCriteriaTask(
			Map<BaseCMCommand.RequestServices, Object> context)

			throws Exception {

		super(context);

	}

	@Override
	public String toString() {
		return "Create profile criteria";
	}

	@Override
	public String call() throws Exception {

		String account = getRequestContext().getRequestHeader().getDESTINATION();
		AccountWrapper wrapper = getAccountManager().getAccountWrapper(account);

		LiveConnection liveConnection = null;
		// Declared outside the try so its export parameters can still be read after the finally
		// block has disconnected.
		JCoFunction function;

		try {
			liveConnection = wrapper.connect();

			function = BAPIHelper.getFunction(liveConnection.getDestination(),
					"BAPI_CM_PROFILE_CREATE");

			// The node is read after connecting. A missing element or child therefore throws
			// inside the try, and the connection is still released.
			Node profileTypeXmlNode = _innerAction.getNextSibling();
			String newProfileXml = profileTypeXmlNode.getFirstChild()
					.getTextContent();

			function.getImportParameterList().setValue("I_EXTERNAL_USER_NAME",
					wrapper.getAccount().getSAPR3USER());
			function.getImportParameterList().setValue("I_PROFILE_XML",
					newProfileXml);

			BAPIHelper.callBAPI(liveConnection.getDestination(), function);
		} finally {
			wrapper.disconnect(liveConnection);
			liveConnection = null;
		}

		Node response = _responseDoc
				.createElement("Ctmsap_create_profile_response");

		// Both values are read from the finished call. cleanUp runs only if everything above
		// succeeded.
		String profileID = function.getExportParameterList().getString(
				"E_PROFILEID");
		String profileType = function.getExportParameterList().getString(
				"E_PROFILETYPE");

		Element profileIDNode = _responseDoc.createElement("ProfileID");
		profileIDNode
				.appendChild(_responseDoc.createTextNode(profileID));
		response.appendChild(profileIDNode);

		Element profileTypeNode = _responseDoc.createElement("ProfileType");
		profileTypeNode
				.appendChild(_responseDoc.createTextNode(profileType));
		response.appendChild(profileTypeNode);

		super.cleanUp(account);
		return createResponse(response);
	}

}

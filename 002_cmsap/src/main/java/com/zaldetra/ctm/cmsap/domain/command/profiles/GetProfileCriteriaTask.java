/*
 * Fetches a profile's criteria XML from the SAP system named by the request header's destination.
 * It reads the profile type and ID from the two elements after the inner action node and calls
 * BAPI_CM_CRITERIA_GET for the account's SAP user. The exported E_CRITERIA_XML is returned as the
 * text of a CriteriaXml element.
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

public class GetProfileCriteriaTask extends InnerXMlTask {

	public GetProfileCriteriaTask(
			Map<BaseCMCommand.RequestServices, Object> context)
			throws Exception {

		super(context);

	}

	@Override
	public String toString() {
		return "Get profile criteria xml";
	}

	@Override
	public String call() throws Exception {
		String account = getRequestContext().getRequestHeader().getDESTINATION();
		AccountWrapper wrapper = getAccountManager().getAccountWrapper(account);

		LiveConnection liveConnection = null;
		// Kept outside the try so the export parameter can be read after the finally block
		// disconnects.
		JCoFunction function;

		try {
			liveConnection = wrapper.connect();

			function = BAPIHelper.getFunction(liveConnection.getDestination(),
					"BAPI_CM_CRITERIA_GET");

			// Same layout as the delete request: the type comes first, then the ID, each taken
			// from its first child.
			Node profileTypeXmlNode = _innerAction.getNextSibling();
			String profileType = profileTypeXmlNode.getFirstChild()
					.getTextContent();

			Node profileIDXmlNode = profileTypeXmlNode.getNextSibling();
			String profileID = profileIDXmlNode.getFirstChild()
					.getTextContent();

			function.getImportParameterList().setValue("I_EXTERNAL_USER_NAME",
					wrapper.getAccount().getSAPR3USER());
			function.getImportParameterList().setValue("I_PROFILETYPE",
					profileType);
			function.getImportParameterList().setValue("I_PROFILEID",
					profileID);

			BAPIHelper.callBAPI(liveConnection.getDestination(), function);
		} finally {
			wrapper.disconnect(liveConnection);
			liveConnection = null;
		}

		Node response = _responseDoc
				.createElement("Ctmsap_get_profile_criteria_response");

		String CriteriaXml = function.getExportParameterList().getString(
				"E_CRITERIA_XML");

		// The XML is added as a text node, so its markup is escaped when the document is
		// serialized rather than becoming child elements.
		Element CriteriaXmlNode = _responseDoc.createElement("CriteriaXml");
		CriteriaXmlNode
				.appendChild(_responseDoc.createTextNode(CriteriaXml));
		response.appendChild(CriteriaXmlNode);

		super.cleanUp(account);
		return createResponse(response);
	}

}

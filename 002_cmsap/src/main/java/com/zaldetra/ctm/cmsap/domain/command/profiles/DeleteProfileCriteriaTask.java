/*
 * Deletes a profile on the SAP system named by the request header's destination through
 * BAPI_CM_PROFILE_DELETE. The profile type and profile ID come from the two elements that follow
 * the inner action node. It answers with an empty response element.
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

public class DeleteProfileCriteriaTask extends InnerXMlTask {

	public DeleteProfileCriteriaTask(
			Map<BaseCMCommand.RequestServices, Object> context)

			throws Exception {

		super(context);

	}

	@Override
	public String toString() {
		return "Delete SAP profile";
	}

	@Override
	public String call() throws Exception {
		String account = getRequestContext().getRequestHeader().getDESTINATION();
		AccountWrapper wrapper = getAccountManager().getAccountWrapper(account);

		LiveConnection liveConnection = null;

		try {
			liveConnection = wrapper.connect();

			JCoFunction function = BAPIHelper.getFunction(
					liveConnection.getDestination(), "BAPI_CM_PROFILE_DELETE");

			// The order is fixed: the first sibling is the type and the next is the ID, each read
			// from its first child. A missing node or child throws a NullPointerException inside
			// the try, so the connection is still released.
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
			// The ID is sent as the request text, without parsing.
			function.getImportParameterList().setValue("I_PROFILEID",
					profileID);

			BAPIHelper.callBAPI(liveConnection.getDestination(), function);
		} finally {
			wrapper.disconnect(liveConnection);
			liveConnection = null;
		}

		// The response has no content beyond its element name.
		Node response = _responseDoc
				.createElement("Ctmsap_delete_profile_response");

		super.cleanUp(account);
		return createResponse(response);
	}

}

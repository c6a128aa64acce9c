/*
 * Swaps a user's active profile on the SAP system named by the request header's destination. The
 * request carries OldProfileID, NewProfileID and ProfileType as consecutive siblings after the
 * inner action node. Each is checked by name and the two IDs are parsed as integers. Then, on one
 * connection, the old profile type is deactivated and the new ID activated, and the response
 * echoes the NewProfileID text.
 */
package com.zaldetra.ctm.cmsap.domain.command.profiles;

import com.zaldetra.ctm.cmsap.domain.account.LiveConnection;
import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.InnerXMlTask;
import com.zaldetra.ctm.cmsap.jco_layer.BAPIHelper;
import com.zaldetra.ctm.cmsap.util.Tracer;
import com.sap.conn.jco.JCoFunction;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ActivateProfileTask extends InnerXMlTask {

	public ActivateProfileTask(
			Map<BaseCMCommand.RequestServices, Object> context)
			throws Exception {
		super(context);
	}

	@Override
	public String toString() {
		return "activae deactivate a profile";
	}

	@Override
	public String call() throws Exception
	{
		String account = getRequestContext().getRequestHeader().getDESTINATION();

		AccountWrapper wrapper = getAccountManager().getAccountWrapper(account);

		// getNextSibling returns whatever node comes next, so the three elements must sit directly
		// after one another. Any other node in between fails the name check and the request is
		// rejected.
		Node oldProfile = _innerAction.getNextSibling();

		// OldProfileID sanity
		if (oldProfile == null
				|| !oldProfile.getNodeName().equals(
						"OldProfileID")) {
			Tracer.error("Can't find 'OldProfileID'");
			throw new Exception("Invalid activate/deactivate profile request");
		}

		Node newProfile = oldProfile.getNextSibling();

		// NewProfileID sanity
		if (newProfile == null
				|| !newProfile.getNodeName().equals(
						"NewProfileID")) {
			Tracer.error("Can't find 'NewProfileID'");
			throw new Exception("Invalid activate/deactivate profile request");
		}

		Node profileTypeNode = newProfile.getNextSibling();

		// ProfileType sanity
		if (profileTypeNode == null
				|| !profileTypeNode.getNodeName().equals(
						"ProfileType")) {
			Tracer.error("Can't find 'ProfileType'");
			throw new Exception("Invalid activate/deactivate profile request");
		}
		int oldProfileID;
		int newProfileID;
		String profileType;
		LiveConnection liveConnection = null;
		// Integer.parseInt rejects surrounding spaces, so "7" parses and " 7" does not. A
		// ProfileType with no child gives a NullPointerException. Both cases become the same
		// invalid-request exception.
		try {
			oldProfileID = Integer.parseInt(oldProfile.getTextContent());
			newProfileID = Integer.parseInt(newProfile.getTextContent());
			profileType = profileTypeNode.getFirstChild().getTextContent();
		} catch (Exception ex) {
			Tracer.error(
					"Can't pars 'OldProfileID' or 'NewProfileID' parameters",
					ex);
			throw new Exception("Invalid activate/deactivate profile request");
		}

		try {
			liveConnection = wrapper.connect();

			JCoFunction function;

			// A negative ID skips its step. OldProfileID -1 with NewProfileID 5 only activates 5,
			// and -1 for both makes no call but still answers. The deactivate call sends only the
			// user and the profile type, not the old ID.
			if (oldProfileID > -1) {

				function = BAPIHelper.getFunction(
						liveConnection.getDestination(),
						"BAPI_CM_PROFILE_DEACTIVATE");
				function.getImportParameterList().setValue("I_EXTERNAL_USER_NAME",
						wrapper.getAccount().getSAPR3USER());
				function.getImportParameterList().setValue("I_PROFILETYPE",
						profileType);

				BAPIHelper.callBAPI(liveConnection.getDestination(), function);
			}
			if (newProfileID > -1) {
				function = BAPIHelper.getFunction(
						liveConnection.getDestination(),
						"BAPI_CM_PROFILE_ACTIVATE");

				function.getImportParameterList().setValue("I_EXTERNAL_USER_NAME",
						wrapper.getAccount().getSAPR3USER());
				function.getImportParameterList().setValue("I_PROFILETYPE",
						profileType);
				function.getImportParameterList().setValue("I_PROFILEID",
						newProfileID);
				BAPIHelper.callBAPI(liveConnection.getDestination(), function);
			}
		} finally {
			wrapper.disconnect(liveConnection);
			liveConnection = null;
		}

		Node response = _responseDoc
				.createElement("Ctmsap_activate_profile_response");

		Element item = _responseDoc.createElement(newProfile.getNodeName());
		item.appendChild(_responseDoc
				.createTextNode(newProfile.getTextContent()));
		response.appendChild(item);
		// cleanUp for the account runs only on the success path; any exception thrown above skips
		// it.
		super.cleanUp(account);
		return createResponse(response);
	}

}

/*
 * Lists a user's profiles of one type from the SAP system named by the request header's
 * destination. It reads the profile type from the element after the inner action node and calls
 * BAPI_CM_PROFILES_GET. Each row of the exported E_T_PROFILES table becomes a ProfileList element
 * with one child per field.
 */
package com.zaldetra.ctm.cmsap.domain.command.profiles;

import com.zaldetra.ctm.cmsap.domain.account.LiveConnection;
import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.InnerXMlTask;
import com.zaldetra.ctm.cmsap.jco_layer.BAPIHelper;
import com.zaldetra.ctm.cmsap.util.Tracer;
import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFieldIterator;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GetProfilesTask extends InnerXMlTask {

	public GetProfilesTask(Map<BaseCMCommand.RequestServices, Object> context)
			throws Exception {

		super(context);

	}

	@Override
	public String toString() {
		return "Get profiles";
	}

	@Override
	public String call() throws Exception {
		Tracer.info("GetProfilesTask");
		String account = getRequestContext().getRequestHeader().getDESTINATION();
		AccountWrapper wrapper = getAccountManager().getAccountWrapper(account);

		LiveConnection liveConnection = null;
		JCoFunction function;

		try {
			liveConnection = wrapper.connect();

			function = BAPIHelper.getFunction(liveConnection.getDestination(),
					"BAPI_CM_PROFILES_GET");

			// Needs an element with a child directly after the inner action node. Otherwise a
			// NullPointerException is thrown inside the try, and the connection is still released.
			String ProfileType = _innerAction.getNextSibling()
					.getFirstChild().getTextContent();

			function.getImportParameterList().setValue("I_EXTERNAL_USER_NAME",
					wrapper.getAccount().getSAPR3USER());
			function.getImportParameterList().setValue("I_PROFILETYPE",
					ProfileType);

			BAPIHelper.callBAPI(liveConnection.getDestination(), function);
		} finally {
			wrapper.disconnect(liveConnection);
			liveConnection = null;
		}

		Node profiles = _responseDoc
				.createElement("Ctmsap_get_profiles_response");

		JCoTable table = function.getExportParameterList().getTable(
				"E_T_PROFILES");

		for (int rowIndex = 0; rowIndex < table.getNumRows(); rowIndex++) {
			// The field iterator reads the table's current row, so the row must be selected first.
			table.setRow(rowIndex);
			JCoFieldIterator rowIterator = table.getFieldIterator();

			Element profile = _responseDoc.createElement("ProfileList");
			while (rowIterator.hasNextField()) {
				JCoField item = rowIterator.nextField();
				// Each child is named after its field and holds the field's value as text. A row
				// with fields A=3 and B=X becomes a ProfileList with children A "3" and B "X", and
				// a null value becomes "null". With no rows, the response element stays empty.
				Element itemElement = _responseDoc.createElement(item.getName());
				itemElement.appendChild(_responseDoc.createTextNode(""
						+ item.getValue()));
				profile.appendChild(itemElement);
				Tracer.debug("Added item: " + item.getName() + " --> "
						+ item.getValue());
			}
			profiles.appendChild(profile);
		}
		Tracer.info("GetProfilesTask done.");
		super.cleanUp(account);
		return createResponse(profiles);
	}
}

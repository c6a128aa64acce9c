/*
 * Runs the new-day cleanup of CCP accounts. It walks the accounts IniReaderHelper holds and, for
 * each one with no live connection, shuts its wrapper down, updates the Debugger and removes the
 * account from the account manager, IniReaderHelper and ConnectionHelper. The response reports how
 * many accounts were removed.
 */
package com.zaldetra.ctm.cmsap.domain.account.ccp;

import com.zaldetra.ctm.cmsap.data.Account;
import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.domain.account.read.IniReaderHelper;
import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;
import com.zaldetra.ctm.cmsap.exe.Debug.Debugger;
import com.zaldetra.ctm.cmsap.jco_layer.ConnectionHelper;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

@CommandAnnotation(action = NewDayCleanCcpAccountsCommand.Action)
public class NewDayCleanCcpAccountsCommand extends CcpBase {

	public static final String Action = "NewDayCleanCcpAccountsCommand";

	public NewDayCleanCcpAccountsCommand(Map<BaseCMCommand.RequestServices, Object> contex) {
		super(contex);
	}

	@Override
	public String call() throws Exception {
		Tracer.info("Starting: " + this);

		int removedAccountCount = 0;
		// Remove accounts if they are no longer open
		for (final Map.Entry<String, Account> entry : IniReaderHelper.getCcpAccounts().entrySet()) {
			
			String accountName = entry.getKey();

			// Get the account wrapper bean from account manager
			AccountWrapper wrapper = getAccountManager().getAccountWrapper(accountName);


			// Accounts that still have open connections stay registered and are checked again on
			// the next run.
			if (wrapper.getNoOfLiveConnection() == 0) {
				// The wrapper is shut down and the Debugger updated before the account leaves any
				// registry.
				wrapper.shutdown();
				Debugger.updateAccount(wrapper); // update Debugger
				// Remove from account manager by account general name
				getAccountManager().removeAccountWrapper(accountName);

				// Remove from reader helper
				IniReaderHelper.removeCcpAccount(accountName);

				// Remove destination from Connection helper
				ConnectionHelper.removeDestination(accountName);

				Tracer.info("Account '" + accountName + "' removed");
				removedAccountCount++;
			}else{
				Tracer.info("Can't remove account "+accountName+" because its still being used");
			}

		}

		final ECSCM response = createNewResponse();
		response.setHEADER(getRequestContext().getRequestHeader());

		// For example, two removed accounts give "Removed 2 ccp accounts".
		response.getBODY().getAny()
				.add(new JAXBElement(new QName("REQUEST_RESULT"), String.class, "Removed "+removedAccountCount+" ccp accounts"));

		return getResponseMarshaller().marshalResponse(response);
	}

	@Override
	public String toString() {
		return Action;
	}
}

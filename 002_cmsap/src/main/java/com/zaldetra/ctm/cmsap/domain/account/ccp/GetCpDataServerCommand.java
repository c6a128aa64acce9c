/*
 * Fetches the encrypted CP data of the account named by CP_NAME by running the ctmgetccp agent
 * utility and pulling the value from its output. It writes that value to a new cache file through
 * writeCpDataToCache and returns the file path in REQUEST_RESULT.
 */
package com.zaldetra.ctm.cmsap.domain.account.ccp;

import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;
import com.zaldetra.ctm.cmsap.exe.CTMAgent;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

@CommandAnnotation(action = GetCpDataServerCommand.Action)
public class GetCpDataServerCommand extends CcpBase {
	public static final String Action = "GetCpDataServerCommand";

	public GetCpDataServerCommand(Map<BaseCMCommand.RequestServices, Object> context) {
		super(context);
	}

	@Override
	public String call() throws Exception {

		Tracer.info("Starting: " + this);
		Tracer.debug("Requests body properties:");
		getRequestDsect().forEach((key, value) -> Tracer.debug("Key: " + key + ", Val: " + value));

		final String accountName = getRequestDsect().getProperty("CP_NAME");
		Tracer.info("accountName: "+accountName);
		
		final ECSCM response = createNewResponse();
		response.setHEADER(getRequestContext().getRequestHeader());

		final String encryptedCpData = getCpData(accountName);
		
		// create a unique cache file name for this account
		final String cacheFileName = getCcpFileName("GetCpDataServerCommand" + "_" + accountName + "_" + System.currentTimeMillis());
		Tracer.info("CCP cache file: " + cacheFileName);
				
		// If no data line was found, getCpData returns "", and writeCpDataToCache then throws
		// CmSapException.
		if (this.writeCpDataToCache(encryptedCpData, cacheFileName)) {
			Tracer.info("Succeeded getting CCP details"); 
			response.getBODY().getAny()
					.add(new JAXBElement(new QName("REQUEST_RESULT"), String.class, cacheFileName));
		} else {
			response.getBODY().getAny()
					.add(new JAXBElement(new QName("REQUEST_RESULT"), String.class, "Error getting CCP details"));
		} 
		return getResponseMarshaller().marshalResponse(response);
	}

	@Override
	public String toString() {
		return Action;
	}
	/**
	 * Call ctmgetccp to fetch encrypted CPData.
	 */
	public static String getCpData(String accountName) throws Exception {
		Tracer.info("Enter: " + "getCpData");

		String cpData = "";
			
		final String UTIL_NAME = "ctmgetccp";

		// Get the Control-M CP data
		Tracer.info("Call server utility " + UTIL_NAME);
		List<String> commandList = new ArrayList<>();
		commandList.add("-type");
		commandList.add("SAP");
		commandList.add("-name");
		commandList.add(accountName);
		// SaaS agents also pass an encrypted token, which needs the shared manager set by a
		// constructor.
		if ( CTMAgent.getIsAgentSaaS() ) {
			commandList.add("-TOKEN");
			Tracer.info("Call EncryptionManager to encrypt SaaSToken");
			commandList.add(getEm().encryptSaaSToken("SAAS_TOKEN_PLACEHOLDER"));
		}

		List<String> output = new ArrayList<>();
		final List<String> args = new ArrayList<>(commandList);

		// call shell/batch command
		CTMAgent.execAgentUtil(UTIL_NAME, args, output);

		// debug print the output		
		Tracer.debug("output:");
		output.forEach(outputLine -> Tracer.debug("line: " + outputLine));

		// The encrypted data is taken from the line starting with "data"
		for (String line : output) {
			Tracer.debug("line: " + line);
			
			// Only the first matching line is used, e.g. "data": "abc", splits into words, quotes
			// are stripped to abc, and the trailing comma is dropped to give abc; a line with no
			// value after "data" throws.
			if (line.trim().startsWith("\"data\"")) {

				String[] words = line.trim().split("\\s+");
				
				Tracer.debug("words[0]: \n " + words[0]);
				Tracer.debug("words[1]: \n " + words[1]);
				cpData = words[1].replaceAll("\"", ""); // replace " with empty string
				Tracer.debug("cpData after replace: \n " + cpData);
				
				if (cpData.endsWith(","))
					cpData = cpData.substring(0, cpData.length() - 1); // remove last char --> ,
				
				Tracer.debug("cpData final: \n " + cpData);
				
				break;
				
			}
		}
				
		Tracer.info("cpData: \n " + cpData);
	
		return cpData;
	}
}

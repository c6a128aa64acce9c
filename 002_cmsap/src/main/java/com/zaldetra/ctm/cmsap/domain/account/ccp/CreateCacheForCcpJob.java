/*
 * Handles the CreateCacheForCcpJob request by naming a cache file after ORDER_NO and RUN_NO and
 * writing the request's CP_DATA into it through writeCpDataToCache. The REQUEST_RESULT element
 * holds the file path, or "Error" when either property is missing.
 */
package com.zaldetra.ctm.cmsap.domain.account.ccp;

import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

@CommandAnnotation(action = CreateCacheForCcpJob.Action)
public class CreateCacheForCcpJob extends CcpBase {
	public static final String Action = "CreateCacheForCcpJob";

	public CreateCacheForCcpJob(Map<BaseCMCommand.RequestServices, Object> context) {
		super(context);
	}

	@Override
	public String call() throws Exception {
		Tracer.info("Starting: " + this);
		Tracer.debug("Requests body properties:");
		getRequestDsect().forEach((key, value) -> Tracer.debug("Key: " + key + ", Val: " + value));

		final ECSCM response = createNewResponse();
		response.setHEADER(getRequestContext().getRequestHeader());

		String orderNo = getRequestDsect().getProperty("ORDER_NO");
		String runNo = getRequestDsect().getProperty("RUN_NO");
		if (runNo != null) {
			// Strips leading zeros but keeps at least one digit: "00012" becomes "12" and "000"
			// becomes "0".
			runNo = runNo.replaceFirst("^0+(?!$)", "");
		}

		// Build ccp cache file name
		if (orderNo != null && runNo != null) {
			// For example, ORDER_NO "ab1" and RUN_NO "00012" give ab1_12.cache; a name that
			// escapes the cache folder throws out of call.
			final String cacheFileName = getCcpFileName(orderNo + "_" + runNo);

			String encryptedData = getRequestDsect().getProperty("CP_DATA");
						
			// A later request for the same order and run reuses the existing file; any write
			// failure propagates as CmSapException instead of producing "Error".
			if (writeCpDataToCache(encryptedData, cacheFileName)) {
				response.getBODY().getAny().add(new JAXBElement(new QName("REQUEST_RESULT"), String.class, cacheFileName));
			} else {
				response.getBODY().getAny().add(new JAXBElement(new QName("REQUEST_RESULT"), String.class, "Error"));
			} 
		} else {
			Tracer.info("Failed to get ORDER_NO/RUN_NO");
			response.getBODY().getAny().add(new JAXBElement(new QName("REQUEST_RESULT"), String.class, "Error"));
		}
		
		Tracer.info("Ended: " + this);
		return getResponseMarshaller().marshalResponse(response);
	}
	
	@Override
	public String toString() {
		return Action;
	}
}

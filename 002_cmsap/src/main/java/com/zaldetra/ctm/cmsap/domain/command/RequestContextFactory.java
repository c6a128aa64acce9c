/*
 * Turns raw request bytes into a RequestContext by unmarshalling an ECSCM document and copying out
 * its header and body; setUnMarshaller must be called first.
 */
package com.zaldetra.ctm.cmsap.domain.command;

import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.util.ResponseMarshaller;
import com.zaldetra.ctm.cmsap.util.SecurityUtils;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.springframework.oxm.Unmarshaller;

public class RequestContextFactory
{
	private Unmarshaller unMarshaller;

	public void setUnMarshaller(Unmarshaller unMarshaller)
	{
		this.unMarshaller = unMarshaller;
	}

	public RequestContext buildContextFromRequest(byte[] message) throws IOException
	{
		
		Tracer.info("buildContextFromRequest");

		ByteArrayInputStream bais = new ByteArrayInputStream(message);
		
		ECSCM request = null;
		
		try {
			request = (ECSCM) unMarshaller.unmarshal(SecurityUtils.getSecuredSource(bais));
		} catch (Exception e) {
			Tracer.info("Got exception: " + e.getMessage());
			Tracer.info("Using SAXSource with ByteArrayInputStream instead.");
			// A failure with the secured source leads to one retry, built from the original byte
			// array rather than the possibly consumed stream. A second failure propagates to the
			// caller.
			request = (ECSCM) unMarshaller.unmarshal(ResponseMarshaller.createNoExternalEntitySource(message));
		}
		
		RequestContext context = new RequestContext();
		context.setRequestBody(request.getBODY());
		context.setRequestHeader(request.getHEADER());

		return context;
	}

}

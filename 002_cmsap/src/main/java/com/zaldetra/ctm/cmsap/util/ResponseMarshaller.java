/*
 * Converts ECSCM messages to and from XML through an injected Spring OXM marshaller, which must be
 * set before any call and must also implement Unmarshaller for requests. Responses are written to
 * a byte buffer and decoded as UTF-8; requests are parsed first through
 * SecurityUtils.getSecuredSource and, on any exception, again through a SAX source with external
 * entities and external DTD loading turned off.
 */
package com.zaldetra.ctm.cmsap.util;

import com.zaldetra.ctm.cmsap.data.ECSCM;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import org.springframework.oxm.Marshaller;
import org.springframework.oxm.Unmarshaller;

public class ResponseMarshaller {
	private Marshaller marshaller;

	public void setMarshaller(Marshaller marshaller) {
		this.marshaller = marshaller;
	}

	public String marshalResponse(ECSCM response) throws IOException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		StreamResult result = new StreamResult(byteStream);
		marshaller.marshal(response, result);
		return byteStream.toString("UTF-8");

	}

	public ECSCM unmarshalRequest(byte[] message) throws IOException {
		ECSCM res = null;
		try {
			res = (ECSCM) ((Unmarshaller) marshaller)
					.unmarshal(SecurityUtils.getSecuredSource(new ByteArrayInputStream(message)));
		} catch (Exception e) {
			Tracer.info("Exception: " + e.getMessage());
			Tracer.info("Using SAXSource with ByteArrayInputStream instead.");
			// An exception from this fallback parse propagates to the caller.
			res = (ECSCM) ((Unmarshaller) marshaller).unmarshal(createNoExternalEntitySource(message));
		}

		return res;
	}

	public static Source createNoExternalEntitySource(byte[] message) throws IOException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// A feature the parser does not recognise fails here and, like configuration errors,
			// is wrapped as an IOException.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			return new SAXSource(reader, new InputSource(new ByteArrayInputStream(message)));
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException(e);
		}
	}

	public String marshalResponseWithBodyFiller(ECSCM response) {
		String strResponse = null;
		// The filler element is added to the caller's response, so each call adds one more; a
		// marshalling failure is logged and yields null.
		response.getBODY()
				.getAny()
				.add(new JAXBElement<String>(new QName("DUMMYFILLER"), String.class, "DUMMYFILLER"));
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		StreamResult result = new StreamResult(byteStream);
		try {
			marshaller.marshal(response, result);
			strResponse = byteStream.toString("UTF-8");
		} catch (Exception ex) {
			Tracer.error("Error while trying to marshall response:", ex);
		}
		return strResponse;
	}
}

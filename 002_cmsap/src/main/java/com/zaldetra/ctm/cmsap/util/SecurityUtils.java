package com.zaldetra.ctm.cmsap.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Builds SAX sources whose parser rejects DOCTYPE declarations and external entities.
 */
public class SecurityUtils {

	// --------------------------------- public static  ---------------------------------
	/**
	 * 
	 * @param file
	 * @return secured source
	 */
	public static Source getSecuredSource(final File file) {
		return getSecuredSourceFile(file);
	}

	/**
	 * 
	 * @param file
	 * @return secured source read from the file, or null if it is not found
	 */
	private static Source getSecuredSourceFile(File file) {
		Source secSrc = null;
		try {
			// Decoded as UTF-8, the encoding the XML files are written in. A missing file gives
			// null rather than an exception.
			secSrc = buildSecuredSource(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
		} catch (FileNotFoundException e) {
			Tracer.info("FileNotFoundException: " + e.getMessage());
			return null;
		}
		return secSrc;
	}

	/**
	 * 
	 * @param is
	 * @return secured source
	 */
	public static Source getSecuredSource(InputStream is) {
		return getSecuredSourceIS(is);
	}

	/**
	 * 
	 * @param is
	 * @return secured source read from the input stream
	 */
	private static Source getSecuredSourceIS(InputStream is) {
		// Decoded as UTF-8, the encoding the messages are sent in. Because a character stream is
		// supplied, the document's encoding declaration does not pick the charset.
		return buildSecuredSource(new InputStreamReader(is, StandardCharsets.UTF_8));
	}

	/**
	 * 
	 * @param reader
	 * @return the source secured
	 */
	private static Source buildSecuredSource(Reader reader) {
		Tracer.info("buildSecuredSource");
		Source xmlSource = null;
		try {
			// Returns null when the parser can't be configured or created, so callers must check
			// the result.
			xmlSource = new SAXSource(getSAXParserFactory().newSAXParser()
					.getXMLReader(), new InputSource(reader));
		} catch (ParserConfigurationException | SAXException e) {
			Tracer.info("Exception: " + e.getMessage());
			return null;
		} 
		Tracer.info("Source is successfully set");
		return xmlSource;
	}

	/**
	 * 
	 * @return SAX Parser secure
	 */
	private static SAXParserFactory getSAXParserFactory() {
		Tracer.info("getSAXParserFactory");
		// A new factory is built on every call, so feature settings are never shared between
		// sources.
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			Tracer.info("Disable XXE");
			// This may not be strictly required as DTDs are disallowed
			// below, but explicitly prevents
			// "resolving a external entity..." attacks
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// and these as well, for good measure
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// XXE	
			spf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Tracer.info("setNamespaceAware(true)");
			spf.setNamespaceAware(true);
		} catch (ParserConfigurationException | SAXNotRecognizedException
				| SAXNotSupportedException e) {
			// If the implementation rejects any one of the four features, null is returned instead
			// of a partly configured factory.
			Tracer.info("Exception SAXParserFactory: " + e.getMessage());
			return null;
		}

		Tracer.info("SAXParserFactory is successfully set");
		return spf;
	}
}

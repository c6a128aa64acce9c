/*
 * Builds XML parser and transformer factories that are hardened against external entities and
 * entity expansion, and parses documents with them. getSecuredDocumentFactory creates a new
 * DocumentBuilderFactory on each call and applies each feature in its own try, so a feature the
 * parser rejects is logged and the rest still apply. The String and Path overloads of
 * getSecuredDocument convert their argument to File. Both the File and InputStream forms build a
 * fresh factory and builder for each call before parsing. getSecuredTransformerFactory selects the
 * JDK's internal XSLTC implementation and caps entity expansion at one.
 */
package com.zaldetra.ctm.cmsap.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class DocSecureUtil {

	/**
	 * JAXP property name read by the JDK's internal processors; set on the transformer factory to
	 * cap how many entity expansions a document may need.
	 */
	private static final String ENTITY_EXPANSION_LIMIT = "http://www.oracle.com/xml/jaxp/properties/entityExpansionLimit";

	
	public TransformerFactory getSecuredTransformerFactory() {
		
		Tracer.info("get Secured Transformer Factory");

		// Setting this system property changes the implementation returned by every later
		// TransformerFactory.newInstance call in the JVM, not only this one.
		String tfProperty = "javax.xml.transform.TransformerFactory";

		// pick a factory with entityExpansionLimit support      
		System.setProperty(tfProperty, "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");
		
		Tracer.info("Set properties succeded");

		// get your factory, which will likely be com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl
		TransformerFactory tf = TransformerFactory.newInstance();
		 
		// must have FEATURE_SECURE_PROCESSING to get entityExpansionLimit, 
		// although this is automatically set when processing an XSLT
		
		try{
		// Failure to enable secure processing is only logged, so the returned factory may lack it;
		// the setAttribute call below is not wrapped, so a factory that rejects the limit throws
		// IllegalArgumentException to the caller.
		tf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		}catch(TransformerConfigurationException e){
			Tracer.warn("Skipping exception: \"" + e.getMessage() + "\"");
		}

		// set the entityExpansionLimit
		tf.setAttribute(ENTITY_EXPANSION_LIMIT, "1");
		
		Tracer.info("Set secure attributes and features");
		
		return tf;
	}

	public DocumentBuilderFactory getSecuredDocumentFactory() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		
		Tracer.info("Create DocumentBuilderFactory new Instance");
		
		  String feature = null;
		   try {
		       // Rejecting any DOCTYPE outright stops DTD-declared entities before the entity
		       // features below ever matter.
		       feature = "http://apache.org/xml/features/disallow-doctype-decl";
		       dbf.setFeature(feature, true);
		   } catch(ParserConfigurationException e){ 
			     Tracer.warn("Skipping exception: \"" + e.getMessage() + "\"");
			   }
		   
		   try {
		       feature = "http://xml.org/sax/features/external-general-entities";
		       dbf.setFeature(feature, false);
		   } catch(ParserConfigurationException e){
			   Tracer.warn("Skipping exception: \"" + e.getMessage() + "\"");
		   }
		   
		   try {
		       feature = "http://xml.org/sax/features/external-parameter-entities";
		       dbf.setFeature(feature, false); 
		   } catch(ParserConfigurationException e){
			   Tracer.warn("Skipping exception: \"" + e.getMessage() + "\"");
		   }
		   
		   try {
		       // Stops the parser from fetching an external DTD even though validation is off.
		       feature = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
		       dbf.setFeature(feature, false); 
		   } catch(ParserConfigurationException e){
			   Tracer.warn("Skipping exception: \"" + e.getMessage() + "\"");
		   }
		   
		   try {
		       dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		   } catch(ParserConfigurationException e){
			   Tracer.warn("Skipping exception: \"" + e.getMessage() + "\"");
		   }

		// These two setters declare no checked exception, so they sit outside the try blocks;
		// entity references are kept as nodes instead of being replaced by their text.
		dbf.setXIncludeAware(false);
		dbf.setExpandEntityReferences(false);
		
		Tracer.info("Set secure params and feature succeded");
		
		return dbf;
	}
	
	public Document getSecuredDocument(String xmlFileStr) throws ParserConfigurationException, SAXException, IOException{
		return getSecuredDocument(new File(xmlFileStr));
	}
	
    public Document getSecuredDocument(Path xmlFilePath) throws ParserConfigurationException, SAXException, IOException{
		return getSecuredDocument(xmlFilePath.toFile());
	}
	
    public Document getSecuredDocument(File xmlFile) throws ParserConfigurationException, SAXException, IOException{
    	
		DocumentBuilderFactory factory = getSecuredDocumentFactory();
		
		// A new builder for each call; DocumentBuilder instances are not thread-safe, so none is
		// kept between calls.
		DocumentBuilder builder = factory.newDocumentBuilder();
		
		Tracer.info("Create DocumentBuilder new Instance");
		
		//Create Document from file
		Document document = builder.parse(xmlFile);
		
		Tracer.info("Create Document from file");
		return document;
	}
	
    public Document getSecuredDocument(InputStream inStream) throws ParserConfigurationException, SAXException, IOException, JAXBException  {

          // Uses the same hardened factory as the File form, built anew for each stream.
          DocumentBuilder db = getSecuredDocumentFactory().newDocumentBuilder();
          
  		Tracer.info("Create DocumentBuilder new Instance");
          
          Document document = db.parse(inStream);
  		
  		Tracer.info("Create Document from stream");
  		
          return document;
  }
}

/*
 * Base for commands whose request body carries a nested XML request as text. The constructor
 * unmarshals that text to find the inner action element. It also parses the same text into a DOM
 * with DOCTYPEs and external entities disabled, and removes the first child of BODY so the DOM
 * becomes a response template. Subclasses pass their answer node to createResponse. That method
 * appends the node to the template's BODY, serializes the document into a Message element and
 * marshals a new response. cleanUp removes an account from the accounts file and from the account
 * manager, logging and ignoring failures.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators;

import com.zaldetra.ctm.cmsap.InitActions;
import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.domain.account.AccountManager;
import com.zaldetra.ctm.cmsap.domain.account.read.IniReaderHelper;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public abstract class InnerXMlTask extends BaseCMCommand {

	protected String _innerXml;
	protected Element _innerAction;
	protected Document _responseDoc; 
	public InnerXMlTask(Map<RequestServices, Object> context) throws Exception {
		super(context);
		try{
			// The first body element's text content is the inner XML document.
			_innerXml = ((Element)this.getRequestContext().getRequestBody().getAny().get(0)).getTextContent();
			Tracer.info("_innerXml: " + _innerXml);
			ECSCM ecscm = getResponseMarshaller().unmarshalRequest(_innerXml.getBytes(StandardCharsets.UTF_8));
			// The first child of the first element inside the inner BODY.
			_innerAction = (Element)((Element) ecscm.getBODY().getAny().get(0)).getFirstChild();
			InputSource inStream = new InputSource();
			inStream.setCharacterStream(new StringReader(_innerXml));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			 // XXE security preventions
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl" , true);
            dbf.setNamespaceAware(true);
            _responseDoc = dbf.newDocumentBuilder().parse(inStream);
            // Only the first child of the first BODY element is removed. A missing BODY makes
            // item(0) null, and the resulting exception is caught below.
            Node request = _responseDoc.getElementsByTagName("BODY").item(0).getFirstChild();
            _responseDoc.getElementsByTagName("BODY").item(0).removeChild(request);
		}
		catch (Exception ex){
			Tracer.error("Got exception: " + ex.getMessage());
			// The rethrown Exception carries only the message, without the original cause.
			throw new Exception(ex.getMessage());
		}
	}

	protected String createResponse(Node answer) throws Exception{
		Tracer.debug("createResponse");
		// DOM requires the answer node to belong to _responseDoc. Each call appends another node
		// to the same BODY.
		_responseDoc.getElementsByTagName("BODY").item(0).appendChild(answer);
        OutputStream out = new ByteArrayOutputStream();
        TransformerFactory tf = TransformerFactory.newInstance();
        // A feature the factory does not support raises TransformerConfigurationException, which
        // is logged and skipped so the transformation still runs.
        try {
        		// XXE security preventions
        		tf.setFeature("http://apache.org/xml/features/disallow-doctype-decl" , true);
        		tf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        		tf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (TransformerConfigurationException e) {
        	Tracer.info("Skipping exception: \""+e.getMessage()+"\"");
        }
        Transformer transformer = tf.newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"no");
        transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
        transformer.transform(new DOMSource(_responseDoc), new StreamResult(new OutputStreamWriter(out)));
        ECSCM response = createNewResponse();
        // The serialized document becomes the element's string value, placed between the literal
        // texts "![CDATA[" and "]]>".
        JAXBElement<String> message = new JAXBElement<String>(new QName("Message"),String.class,"![CDATA["+out.toString()+"]]>");
        System.out.println(message);
        response.getBODY().getAny().add(message);
		return this.getResponseMarshaller().marshalResponse(response);
	}

	protected void cleanUp(String account)
	{
		Tracer.info("cleanUp account - " + account);
			// The two removals are independent, so a failure in the first still lets the second
			// run.
			try
				{IniReaderHelper.removeCcpAccount(account);}
			catch (Exception e)
				{Tracer.info("Failed to removeCcpAccount. Skipping: " + e.getMessage());}
			try
				{
				AccountManager am= (AccountManager)InitActions.getSpringAppContext().getBean("accountManager");
				am.removeAccountWrapper(account);
				}
			catch (Exception e)
				{Tracer.info("Failed to removeAccountWrapper. Skipping: " + e.getMessage());}
	}
}

package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.tree_monitor;

import java.io.FileOutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

/**
 * This class is responsible for handling (writing) the XMLs with JAXB
 * technology
 * 
 */
public class JaxbXmlWriter {
	JAXBContext m_JaxbContext = null;
	Marshaller m_Marshaller = null;
	FileOutputStream m_OutputFileStream = null;
	String m_fileName = null;

	/**
	 * Constructor method for the class JaxbXmlWriter which saves an object into
	 * an XML
	 * 
	 * @param outputFileName
	 * @param xmlPackage
	 * @throws Exception
	 */
	public JaxbXmlWriter(String outputFileName, String xmlPackage) throws Exception {
		try {
			m_fileName = outputFileName;
			// Opening the stream creates or truncates the file right away, before anything is
			// written.
			m_OutputFileStream = new FileOutputStream(m_fileName);
			m_JaxbContext = JAXBContext.newInstance(xmlPackage);
			m_Marshaller = m_JaxbContext.createMarshaller();
			// Formatted output writes the XML indented and on separate lines.
			m_Marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Method for writing Object to XML
	 * 
	 * @param xmlObject
	 *            The XML object which is about to be written
	 * @throws Exception
	 *             If marshalling is not possible
	 */
	public void writeXml(Object xmlObject) throws Exception {
		// The stream is closed after the first write, so each writer can marshal only one object.
		m_Marshaller.marshal(xmlObject, m_OutputFileStream);
		m_OutputFileStream.close();
	}

}

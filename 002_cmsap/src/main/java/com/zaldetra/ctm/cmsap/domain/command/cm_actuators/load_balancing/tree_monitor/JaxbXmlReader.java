package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.tree_monitor;

import com.zaldetra.ctm.cmsap.util.SecurityUtils;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

/**
 * This class is responsible for handling (reading) the XMLs with JAXB
 * technology
 * 
 */
public class JaxbXmlReader {
	JAXBContext m_JaxbContext = null;
	Unmarshaller m_UnMarshaller = null;
	File m_InputFile = null;
	Object xmlObject = null;

	/**
	 * Constructor method for the class JaxbXmlReader which reads an XML and
	 * transforms it into an object
	 * 
	 * @param inputFileName
	 * @param xmlPackage
	 * @throws Exception
	 */
	public JaxbXmlReader(String inputFileName, String xmlPackage) throws Exception {
		// The package named by xmlPackage must supply an ObjectFactory or a jaxb.index file, or
		// the context fails to build.
		m_JaxbContext = JAXBContext.newInstance(xmlPackage);
		m_UnMarshaller = m_JaxbContext.createUnmarshaller();
		// The file is not opened or checked here, so a missing file shows up only when readXml
		// runs.
		m_InputFile = new File(inputFileName);
	}

	/**
	 * Method for reading the XML and transforming it to an object
	 * 
	 * @return xmlObject The resulted object read from XML
	 * @throws Exception
	 *             If unmarshalling is not possible
	 */
	public Object readXml() throws Exception {
		// Re-reads the file on every call and returns a new object each time.
		return m_UnMarshaller.unmarshal(SecurityUtils.getSecuredSource(m_InputFile));
	}

}

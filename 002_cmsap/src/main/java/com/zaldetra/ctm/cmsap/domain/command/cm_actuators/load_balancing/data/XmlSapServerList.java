/*
 * JAXB mapping of the XmlSapServerList element, keeping its repeated XmlSapServer children in one
 * list.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "xmlSapServer" })
@XmlRootElement(name = "XmlSapServerList")
/**
 * XmlSapServerList class is used to convert XML file content to Java object.
 * 
 * 
 */
public class XmlSapServerList {

	// JAXB fills this field directly because access is by field, and it stays null if no child
	// element was read.
	@XmlElement(name = "XmlSapServer", required = true)
	protected List<XmlSapServer> xmlSapServer;

	
	
	public List<XmlSapServer> getXmlSapServer() {
        // Creates an empty list on first use, so callers never get null and can add entries to the
        // returned live list; there is no setter.
        if (xmlSapServer == null) {
            xmlSapServer = new ArrayList<XmlSapServer>();
        }
        return this.xmlSapServer;
    }

}

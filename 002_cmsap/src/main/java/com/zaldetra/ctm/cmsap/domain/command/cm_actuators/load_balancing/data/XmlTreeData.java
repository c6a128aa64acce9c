/*
 * JAXB mapping of the XmlTreeData root element, which wraps a single XmlSapServerList child that
 * is read and replaced through the getter and setter.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * XmlTreeData class is used to convert XML file content to Java object.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "xmlSapServerList" })
@XmlRootElement(name = "XmlTreeData")
public class XmlTreeData {

	@XmlElement(name = "XmlSapServerList", required = true)
	protected XmlSapServerList xmlSapServerList;

	// Returns null when the element was absent, unlike the list's own getter, which never returns
	// null.
	public XmlSapServerList getXmlSapServerList() {
		return xmlSapServerList;
	}

	public void setXmlSapServerList(XmlSapServerList value) {
		this.xmlSapServerList = value;
	}

}

/*
 * JAXB record for one SAP server: its name followed by one XmlApplicationServerList child, written
 * in that order. The child's element name is set explicitly to XmlApplicationServerList.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "sapServerName",
    "xmlApplicationServerList"
})
@XmlRootElement(name = "XmlSapServer")
public class XmlSapServer {

    @XmlElement(required = true)
    protected String sapServerName;
    @XmlElement(name = "XmlApplicationServerList", required = true)
    protected XmlApplicationServerList xmlApplicationServerList;

    public String getSapServerName() {
        return sapServerName;
    }

    public void setSapServerName(String value) {
        this.sapServerName = value;
    }

    // Unlike the list's own lazy getter, this returns null until setXmlApplicationServerList has
    // been called. Callers must set a list before reading through it.
    public XmlApplicationServerList getXmlApplicationServerList() {
        return xmlApplicationServerList;
    }

    public void setXmlApplicationServerList(XmlApplicationServerList value) {
        this.xmlApplicationServerList = value;
    }

}

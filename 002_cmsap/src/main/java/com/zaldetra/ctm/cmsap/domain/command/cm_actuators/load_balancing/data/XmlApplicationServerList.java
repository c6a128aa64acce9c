/*
 * JAXB wrapper holding a repeated XmlApplicationServer element. XmlSapServer keeps one of these as
 * its child list.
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
@XmlType(name = "", propOrder = {
    "xmlApplicationServer"
})
@XmlRootElement(name = "XmlApplicationServerList")
public class XmlApplicationServerList {

    @XmlElement(name = "XmlApplicationServer", required = true)
    protected List<XmlApplicationServer> xmlApplicationServer;

    // Creates the list lazily on first access and returns that same live list; there is no setter.
    // Callers add servers by mutating the returned list. An empty list marshals no
    // XmlApplicationServer elements.
    public List<XmlApplicationServer> getXmlApplicationServer() {
        if (xmlApplicationServer == null) {
            xmlApplicationServer = new ArrayList<XmlApplicationServer>();
        }
        return this.xmlApplicationServer;
    }

}

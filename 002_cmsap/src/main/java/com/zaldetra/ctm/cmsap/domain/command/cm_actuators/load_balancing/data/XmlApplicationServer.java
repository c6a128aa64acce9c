/*
 * JAXB-bound record for one application server: a name, two int values for CPU and memory, and one
 * nested XmlCpuTid and XmlMemoryTid. With field access, JAXB reads and writes the fields directly
 * and emits them in the propOrder sequence.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "serverName",
    "cpuYellowToRed",
    "memYellowToRed",
    "xmlCpuTid",
    "xmlMemoryTid"
})
@XmlRootElement(name = "XmlApplicationServer")
public class XmlApplicationServer {

    @XmlElement(required = true)
    protected String serverName;
    // Primitive ints default to 0 and cannot be null, so these two elements are always written
    // even when never set. serverName and the child records can still be null despite required =
    // true.
    protected int cpuYellowToRed;
    protected int memYellowToRed;
    // The element name is given explicitly as XmlCpuTid, so the child is written under the class's
    // root element name rather than the field name.
    @XmlElement(name = "XmlCpuTid", required = true)
    protected XmlCpuTid xmlCpuTid;
    @XmlElement(name = "XmlMemoryTid", required = true)
    protected XmlMemoryTid xmlMemoryTid;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String value) {
        this.serverName = value;
    }

    public int getCpuYellowToRed() {
        return cpuYellowToRed;
    }

    public void setCpuYellowToRed(int value) {
        this.cpuYellowToRed = value;
    }

    public int getMemYellowToRed() {
        return memYellowToRed;
    }

    public void setMemYellowToRed(int value) {
        this.memYellowToRed = value;
    }

    public XmlCpuTid getXmlCpuTid() {
        return xmlCpuTid;
    }

    public void setXmlCpuTid(XmlCpuTid value) {
        this.xmlCpuTid = value;
    }

    public XmlMemoryTid getXmlMemoryTid() {
        return xmlMemoryTid;
    }

    public void setXmlMemoryTid(XmlMemoryTid value) {
        this.xmlMemoryTid = value;
    }

}

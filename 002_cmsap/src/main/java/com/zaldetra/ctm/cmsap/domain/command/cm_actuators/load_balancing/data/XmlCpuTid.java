/*
 * JAXB record of seven CPU-side string values, written as child elements in propOrder order under
 * the root name XmlCpuTid. XmlApplicationServer holds one instance under that same element name.
 * Each field is marked required for schema and validation purposes, but the class itself enforces
 * nothing: a new instance has every field null until its setter runs. XmlMemoryTid has the same
 * layout with mem-prefixed names.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The propOrder list must name every field. A field added to the class but not listed here makes
 * JAXB reject the class when the context is built.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "cpuMTSYSID",
    "cpuMTCLASS",
    "cpuMTNUMRANGE",
    "cpuMTMCNAME",
    "cpuMTUID",
    "cpuMTINDEX",
    "cpuEXTINDEX"
})
@XmlRootElement(name = "XmlCpuTid")
public class XmlCpuTid {

    // Element names come straight from the field names, such as cpuMTSYSID. These are the same
    // local names the ObjectFactory QNames declare.
    @XmlElement(required = true)
    protected String cpuMTSYSID;
    @XmlElement(required = true)
    protected String cpuMTCLASS;
    @XmlElement(required = true)
    protected String cpuMTNUMRANGE;
    @XmlElement(required = true)
    protected String cpuMTMCNAME;
    @XmlElement(required = true)
    protected String cpuMTUID;
    @XmlElement(required = true)
    protected String cpuMTINDEX;
    @XmlElement(required = true)
    protected String cpuEXTINDEX;

    // The accessors do no checking: any string, including null or empty, is stored and returned as
    // given.
    public String getCpuMTSYSID() {
        return cpuMTSYSID;
    }

    public void setCpuMTSYSID(String value) {
        this.cpuMTSYSID = value;
    }

    public String getCpuMTCLASS() {
        return cpuMTCLASS;
    }

    public void setCpuMTCLASS(String value) {
        this.cpuMTCLASS = value;
    }

    public String getCpuMTNUMRANGE() {
        return cpuMTNUMRANGE;
    }

    public void setCpuMTNUMRANGE(String value) {
        this.cpuMTNUMRANGE = value;
    }

    public String getCpuMTMCNAME() {
        return cpuMTMCNAME;
    }

    public void setCpuMTMCNAME(String value) {
        this.cpuMTMCNAME = value;
    }

    public String getCpuMTUID() {
        return cpuMTUID;
    }

    public void setCpuMTUID(String value) {
        this.cpuMTUID = value;
    }

    public String getCpuMTINDEX() {
        return cpuMTINDEX;
    }

    public void setCpuMTINDEX(String value) {
        this.cpuMTINDEX = value;
    }

    public String getCpuEXTINDEX() {
        return cpuEXTINDEX;
    }

    public void setCpuEXTINDEX(String value) {
        this.cpuEXTINDEX = value;
    }

}

/*
 * JAXB record of seven memory-side string values, written as child elements in propOrder order
 * under the root name XmlMemoryTid. XmlApplicationServer holds one instance under that same
 * element name. Each field is marked required, yet the class enforces nothing: a new instance has
 * every field null until its setter runs. The layout mirrors XmlCpuTid, with mem-prefixed names in
 * place of cpu ones.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Every field must appear in this propOrder list. Renaming a field means renaming it here too, and
 * the ObjectFactory QName should match the new name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "memMTSYSID",
    "memMTCLASS",
    "memMTNUMRANGE",
    "memMTMCNAME",
    "memMTUID",
    "memMTINDEX",
    "memEXTINDEX"
})
@XmlRootElement(name = "XmlMemoryTid")
public class XmlMemoryTid {

    // Element names are taken from the field names, such as memMTSYSID, because no explicit name
    // is given.
    @XmlElement(required = true)
    protected String memMTSYSID;
    @XmlElement(required = true)
    protected String memMTCLASS;
    @XmlElement(required = true)
    protected String memMTNUMRANGE;
    @XmlElement(required = true)
    protected String memMTMCNAME;
    @XmlElement(required = true)
    protected String memMTUID;
    @XmlElement(required = true)
    protected String memMTINDEX;
    @XmlElement(required = true)
    protected String memEXTINDEX;

    // The accessors do no checking: null or empty strings are stored as given, and the required
    // flag is not checked here.
    public String getMemMTSYSID() {
        return memMTSYSID;
    }

    public void setMemMTSYSID(String value) {
        this.memMTSYSID = value;
    }

    public String getMemMTCLASS() {
        return memMTCLASS;
    }

    public void setMemMTCLASS(String value) {
        this.memMTCLASS = value;
    }

    public String getMemMTNUMRANGE() {
        return memMTNUMRANGE;
    }

    public void setMemMTNUMRANGE(String value) {
        this.memMTNUMRANGE = value;
    }

    public String getMemMTMCNAME() {
        return memMTMCNAME;
    }

    public void setMemMTMCNAME(String value) {
        this.memMTMCNAME = value;
    }

    public String getMemMTUID() {
        return memMTUID;
    }

    public void setMemMTUID(String value) {
        this.memMTUID = value;
    }

    public String getMemMTINDEX() {
        return memMTINDEX;
    }

    public void setMemMTINDEX(String value) {
        this.memMTINDEX = value;
    }

    public String getMemEXTINDEX() {
        return memEXTINDEX;
    }

    public void setMemEXTINDEX(String value) {
        this.memEXTINDEX = value;
    }

}

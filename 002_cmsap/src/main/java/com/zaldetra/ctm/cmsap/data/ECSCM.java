package com.zaldetra.ctm.cmsap.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *     Root Element ECSCM
 * 
 * 
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "header",
    "instructions",
    "body",
    "cmError"
})
@XmlRootElement(name = "ECSCM")
public class ECSCM {

    // HEADER and BODY are marked required, while INSTRUCTIONS and CMError are optional and stay
    // null when their elements are missing. With field access, propOrder lists the Java field
    // names, so the upper-case accessor names play no part in binding.
    @XmlElement(name = "HEADER", required = true)
    protected HeaderType header;
    @XmlElement(name = "INSTRUCTIONS")
    protected InstructionsType instructions;
    @XmlElement(name = "BODY", required = true)
    protected BodyType body;
    // A null cmError is left out of the marshalled document rather than written as an empty
    // element.
    @XmlElement(name = "CMError")
    protected CMErrorType cmError;

    /**
     * Gets the value of the header property.
     * 
     * @return
     *     possible object is
     *     {@link HeaderType }
     *     
     */
    public HeaderType getHEADER() {
        return header;
    }

    /**
     * Sets the value of the header property.
     * 
     * @param value
     *     allowed object is
     *     {@link HeaderType }
     *     
     */
    public void setHEADER(HeaderType value) {
        this.header = value;
    }

    /**
     * Gets the value of the instructions property.
     * 
     * @return
     *     possible object is
     *     {@link InstructionsType }
     *     
     */
    public InstructionsType getINSTRUCTIONS() {
        return instructions;
    }

    /**
     * Sets the value of the instructions property.
     * 
     * @param value
     *     allowed object is
     *     {@link InstructionsType }
     *     
     */
    public void setINSTRUCTIONS(InstructionsType value) {
        this.instructions = value;
    }

    /**
     * Gets the value of the body property.
     * 
     * @return
     *     possible object is
     *     {@link BodyType }
     *     
     */
    public BodyType getBODY() {
        return body;
    }

    /**
     * Sets the value of the body property.
     * 
     * @param value
     *     allowed object is
     *     {@link BodyType }
     *     
     */
    public void setBODY(BodyType value) {
        this.body = value;
    }

    /**
     * Gets the value of the cmError property.
     * 
     * @return
     *     possible object is
     *     {@link CMErrorType }
     *     
     */
    public CMErrorType getCMError() {
        return cmError;
    }

    /**
     * Sets the value of the cmError property.
     * 
     * @param value
     *     allowed object is
     *     {@link CMErrorType }
     *     
     */
    public void setCMError(CMErrorType value) {
        this.cmError = value;
    }

}

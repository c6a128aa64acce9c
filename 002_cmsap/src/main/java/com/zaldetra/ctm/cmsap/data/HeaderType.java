package com.zaldetra.ctm.cmsap.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Header_type complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Header_type">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ACTION" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="EM_USER_NAME" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="INSTANCE_ID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="DESTINATION" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="XAL" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="APPLICATION_GROUP" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="APPLICATION_TYPE" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Header_type", propOrder = {
    "action",
    "emusername",
    "instanceid",
    "destination",
    "xal",
    "applicationgroup",
    "applicationtype"
})
public class HeaderType {

    // Only ACTION is required by the schema, and even that is checked only under schema
    // validation, so an unmarshalled header may still have a null action. With field access, the
    // names in propOrder must match these lower-case field names rather than the XML names or the
    // accessor names, and any rename must update both.
    @XmlElement(name = "ACTION", required = true)
    protected String action;
    // Every element from EM_USER_NAME onward has minOccurs="0". Its field is null whenever the
    // element is missing, and setting it to null drops the element when marshalling. An empty
    // element instead yields the empty string, so callers must tell null apart from "".
    @XmlElement(name = "EM_USER_NAME")
    protected String emusername;
    @XmlElement(name = "INSTANCE_ID")
    protected String instanceid;
    @XmlElement(name = "DESTINATION")
    protected String destination;
    @XmlElement(name = "XAL")
    protected String xal;
    @XmlElement(name = "APPLICATION_GROUP")
    protected String applicationgroup;
    @XmlElement(name = "APPLICATION_TYPE")
    protected String applicationtype;

    /**
     * Gets the value of the action property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getACTION() {
        return action;
    }

    /**
     * Sets the value of the action property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setACTION(String value) {
        // The value is stored unchecked, so null or an empty string is accepted even though ACTION
        // is required.
        this.action = value;
    }

    /**
     * Gets the value of the emusername property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEMUSERNAME() {
        return emusername;
    }

    /**
     * Sets the value of the emusername property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEMUSERNAME(String value) {
        this.emusername = value;
    }

    /**
     * Gets the value of the instanceid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getINSTANCEID() {
        return instanceid;
    }

    /**
     * Sets the value of the instanceid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setINSTANCEID(String value) {
        this.instanceid = value;
    }

    /**
     * Gets the value of the destination property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDESTINATION() {
        return destination;
    }

    /**
     * Sets the value of the destination property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDESTINATION(String value) {
        this.destination = value;
    }

    /**
     * Gets the value of the xal property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getXAL() {
        return xal;
    }

    /**
     * Sets the value of the xal property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setXAL(String value) {
        this.xal = value;
    }

    /**
     * Gets the value of the applicationgroup property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAPPLICATIONGROUP() {
        return applicationgroup;
    }

    /**
     * Sets the value of the applicationgroup property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAPPLICATIONGROUP(String value) {
        this.applicationgroup = value;
    }

    /**
     * Gets the value of the applicationtype property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAPPLICATIONTYPE() {
        return applicationtype;
    }

    /**
     * Sets the value of the applicationtype property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAPPLICATIONTYPE(String value) {
        this.applicationtype = value;
    }

}

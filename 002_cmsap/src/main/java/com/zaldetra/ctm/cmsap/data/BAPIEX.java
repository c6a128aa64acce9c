package com.zaldetra.ctm.cmsap.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for BAPIEX complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="BAPIEX">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="IgnoreCode" type="{http://www.w3.org/2001/XMLSchema}int" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="SilentException" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="SilentTextException" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="Name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Retries" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="SAP_RESPONSE_TIMEOUT" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BAPIEX", propOrder = {
    "ignoreCode",
    "silentException",
    "silentTextException"
})
public class BAPIEX {

    // type = Integer.class sets the item type of the list. Each IgnoreCode element adds one entry
    // in document order, and duplicates are kept.
    @XmlElement(name = "IgnoreCode", type = Integer.class)
    protected List<Integer> ignoreCode;
    // This is optional and repeated. If no SilentException element is present, the field stays
    // null until the getter creates an empty list.
    @XmlElement(name = "SilentException")
    protected List<String> silentException;
    // This works like SilentException: each element adds one string, and order and duplicates are
    // preserved.
    @XmlElement(name = "SilentTextException")
    protected List<String> silentTextException;
    // The attribute is spelled Name with a capital N, unlike the lowercase name attribute on BAPI.
    @XmlAttribute(name = "Name")
    protected String name;
    // This is an Integer, so a missing Retries attribute is null, which keeps "not set" apart from
    // zero retries.
    @XmlAttribute(name = "Retries")
    protected Integer retries;
    // This is the same name as Account's SAP_RESPONSE_TIMEOUT element, but here it is an attribute
    // typed as an Integer.
    @XmlAttribute(name = "SAP_RESPONSE_TIMEOUT")
    protected Integer sapresponsetimeout;

    /**
     * Gets the value of the ignoreCode property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the ignoreCode property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getIgnoreCode().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Integer }
     * 
     * 
     */
    public List<Integer> getIgnoreCode() {
        // With no IgnoreCode elements, this returns an empty list, never null.
        if (ignoreCode == null) {
            ignoreCode = new ArrayList<Integer>();
        }
        return this.ignoreCode;
    }

    /**
     * Gets the value of the silentException property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the silentException property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSilentException().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getSilentException() {
        // This list is created on demand like the others, so callers can add to it without a null
        // check.
        if (silentException == null) {
            silentException = new ArrayList<String>();
        }
        return this.silentException;
    }

    /**
     * Gets the value of the silentTextException property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the silentTextException property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSilentTextException().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getSilentTextException() {
        // The list is created on first access. Changes to the returned list change this object.
        if (silentTextException == null) {
            silentTextException = new ArrayList<String>();
        }
        return this.silentTextException;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the retries property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getRetries() {
        return retries;
    }

    /**
     * Sets the value of the retries property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setRetries(Integer value) {
        this.retries = value;
    }

    /**
     * Gets the value of the sapresponsetimeout property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getSAPRESPONSETIMEOUT() {
        return sapresponsetimeout;
    }

    /**
     * Sets the value of the sapresponsetimeout property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setSAPRESPONSETIMEOUT(Integer value) {
        this.sapresponsetimeout = value;
    }

}

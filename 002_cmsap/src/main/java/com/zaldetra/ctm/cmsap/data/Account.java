package com.zaldetra.ctm.cmsap.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "accountName",
    "sapr3ASHOST",
    "sapr3SYSNR",
    "sapr3CLIENT",
    "sapr3USER",
    "sapr3PASSWD",
    "sapr3LANG",
    "xbpversion",
    "appversion",
    "sapr3USELOGONGROUP",
    "sapr3R3NAME",
    "sapr3MSHOST",
    "sapr3GROUP",
    "useextended",
    "sncmode",
    "sncpartnername",
    "snclib",
    "sncqop",
    "sncmyname",
    "status",
    "sapr3VERSION",
    "sapresponsetimeout",
    "router"
})
@XmlRootElement(name = "Account")
public class Account {

    // Field access: JAXB reads and writes these fields directly and writes elements in propOrder
    // order. propOrder entries must match the field names exactly. No element is marked required,
    // so any missing element leaves its field null.
    @XmlElement(name = "AccountName")
    protected String accountName;
    // The element name comes from the annotation, not the field name. Renaming the field means
    // updating propOrder, but the XML name stays the same.
    @XmlElement(name = "SAPR3-ASHOST")
    protected String sapr3ASHOST;
    // This is kept as text, so a value such as 00 keeps its leading zero through a round trip.
    @XmlElement(name = "SAPR3-SYSNR")
    protected String sapr3SYSNR;
    // This is also text, so a value with leading zeros survives unmarshalling and marshalling
    // unchanged.
    @XmlElement(name = "SAPR3-CLIENT")
    protected String sapr3CLIENT;
    @XmlElement(name = "SAPR3-USER")
    protected String sapr3USER;
    // Like every field here, this value is written out exactly as stored when the object is
    // marshalled.
    @XmlElement(name = "SAPR3-PASSWD")
    protected String sapr3PASSWD;
    @XmlElement(name = "SAPR3-LANG")
    protected String sapr3LANG;
    @XmlElement(name = "XBP_VERSION")
    protected String xbpversion;
    @XmlElement(name = "APP_VERSION")
    protected String appversion;
    // This is a flag held as a String. Any text is accepted and no boolean conversion happens at
    // this level.
    @XmlElement(name = "SAPR3-USE_LOGON_GROUP")
    protected String sapr3USELOGONGROUP;
    @XmlElement(name = "SAPR3-R3NAME")
    protected String sapr3R3NAME;
    @XmlElement(name = "SAPR3-MSHOST")
    protected String sapr3MSHOST;
    @XmlElement(name = "SAPR3-GROUP")
    protected String sapr3GROUP;
    // This is text, not a boolean, so values are compared as whatever string the XML contained.
    @XmlElement(name = "USE_EXTENDED")
    protected String useextended;
    // The SNC_* elements are independent optional strings. Nothing here checks that they are set
    // together.
    @XmlElement(name = "SNC_MODE")
    protected String sncmode;
    @XmlElement(name = "SNC_PARTNERNAME")
    protected String sncpartnername;
    @XmlElement(name = "SNC_LIB")
    protected String snclib;
    @XmlElement(name = "SNC_QOP")
    protected String sncqop;
    @XmlElement(name = "SNC_MYNAME")
    protected String sncmyname;
    @XmlElement(name = "STATUS")
    protected String status;
    @XmlElement(name = "SAPR3-VERSION")
    protected String sapr3VERSION;
    // This is held as text here. BAPIEX carries SAP_RESPONSE_TIMEOUT as an Integer attribute, but
    // this element accepts any string without error.
    @XmlElement(name = "SAP_RESPONSE_TIMEOUT")
    protected String sapresponsetimeout;
    // This is the last element in propOrder, so it is written after SAP_RESPONSE_TIMEOUT on
    // output.
    @XmlElement(name = "ROUTER")
    protected String router;

    /**
     * Gets the value of the accountName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAccountName() {
        return accountName;
    }

    /**
     * Sets the value of the accountName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAccountName(String value) {
        this.accountName = value;
    }

    /**
     * Gets the value of the sapr3ASHOST property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSAPR3ASHOST() {
        // These getter names are upper-case forms of the fields. With field access, the names play
        // no part in the XML mapping.
        return sapr3ASHOST;
    }

    /**
     * Sets the value of the sapr3ASHOST property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSAPR3ASHOST(String value) {
        this.sapr3ASHOST = value;
    }

    /**
     * Gets the value of the sapr3SYSNR property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSAPR3SYSNR() {
        return sapr3SYSNR;
    }

    /**
     * Sets the value of the sapr3SYSNR property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSAPR3SYSNR(String value) {
        this.sapr3SYSNR = value;
    }

    /**
     * Gets the value of the sapr3CLIENT property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSAPR3CLIENT() {
        return sapr3CLIENT;
    }

    /**
     * Sets the value of the sapr3CLIENT property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSAPR3CLIENT(String value) {
        this.sapr3CLIENT = value;
    }

    /**
     * Gets the value of the sapr3USER property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSAPR3USER() {
        return sapr3USER;
    }

    /**
     * Sets the value of the sapr3USER property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSAPR3USER(String value) {
        this.sapr3USER = value;
    }

    /**
     * Gets the value of the sapr3PASSWD property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSAPR3PASSWD() {
        return sapr3PASSWD;
    }

    /**
     * Sets the value of the sapr3PASSWD property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSAPR3PASSWD(String value) {
        this.sapr3PASSWD = value;
    }

    /**
     * Gets the value of the sapr3LANG property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSAPR3LANG() {
        return sapr3LANG;
    }

    /**
     * Sets the value of the sapr3LANG property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSAPR3LANG(String value) {
        this.sapr3LANG = value;
    }

    /**
     * Gets the value of the xbpversion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getXBPVERSION() {
        return xbpversion;
    }

    /**
     * Sets the value of the xbpversion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setXBPVERSION(String value) {
        this.xbpversion = value;
    }

    /**
     * Gets the value of the appversion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAPPVERSION() {
        return appversion;
    }

    /**
     * Sets the value of the appversion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAPPVERSION(String value) {
        this.appversion = value;
    }

    /**
     * Gets the value of the sapr3USELOGONGROUP property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSAPR3USELOGONGROUP() {
        return sapr3USELOGONGROUP;
    }

    /**
     * Sets the value of the sapr3USELOGONGROUP property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSAPR3USELOGONGROUP(String value) {
        this.sapr3USELOGONGROUP = value;
    }

    /**
     * Gets the value of the sapr3R3NAME property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSAPR3R3NAME() {
        return sapr3R3NAME;
    }

    /**
     * Sets the value of the sapr3R3NAME property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSAPR3R3NAME(String value) {
        this.sapr3R3NAME = value;
    }

    /**
     * Gets the value of the sapr3MSHOST property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSAPR3MSHOST() {
        return sapr3MSHOST;
    }

    /**
     * Sets the value of the sapr3MSHOST property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSAPR3MSHOST(String value) {
        this.sapr3MSHOST = value;
    }

    /**
     * Gets the value of the sapr3GROUP property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSAPR3GROUP() {
        return sapr3GROUP;
    }

    /**
     * Sets the value of the sapr3GROUP property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSAPR3GROUP(String value) {
        this.sapr3GROUP = value;
    }

    /**
     * Gets the value of the useextended property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUSEEXTENDED() {
        return useextended;
    }

    /**
     * Sets the value of the useextended property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUSEEXTENDED(String value) {
        this.useextended = value;
    }

    /**
     * Gets the value of the sncmode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSNCMODE() {
        return sncmode;
    }

    /**
     * Sets the value of the sncmode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSNCMODE(String value) {
        this.sncmode = value;
    }

    /**
     * Gets the value of the sncpartnername property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSNCPARTNERNAME() {
        return sncpartnername;
    }

    /**
     * Sets the value of the sncpartnername property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSNCPARTNERNAME(String value) {
        this.sncpartnername = value;
    }

    /**
     * Gets the value of the snclib property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSNCLIB() {
        return snclib;
    }

    /**
     * Sets the value of the snclib property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSNCLIB(String value) {
        this.snclib = value;
    }

    /**
     * Gets the value of the sncqop property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSNCQOP() {
        return sncqop;
    }

    /**
     * Sets the value of the sncqop property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSNCQOP(String value) {
        this.sncqop = value;
    }

    /**
     * Gets the value of the sncmyname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSNCMYNAME() {
        return sncmyname;
    }

    /**
     * Sets the value of the sncmyname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSNCMYNAME(String value) {
        this.sncmyname = value;
    }

    /**
     * Gets the value of the status property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSTATUS() {
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSTATUS(String value) {
        this.status = value;
    }

    /**
     * Gets the value of the sapr3VERSION property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSAPR3VERSION() {
        return sapr3VERSION;
    }

    /**
     * Sets the value of the sapr3VERSION property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSAPR3VERSION(String value) {
        this.sapr3VERSION = value;
    }

    /**
     * Gets the value of the sapresponsetimeout property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSAPRESPONSETIMEOUT() {
        return sapresponsetimeout;
    }

    /**
     * Sets the value of the sapresponsetimeout property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSAPRESPONSETIMEOUT(String value) {
        this.sapresponsetimeout = value;
    }

    /**
     * Gets the value of the router property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getROUTER() {
        return router;
    }

    /**
     * Sets the value of the router property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setROUTER(String value) {
        this.router = value;
    }

}

package com.zaldetra.ctm.cmsap.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * 				ContainerConfiguration
 * 			
 * 
 * <p>Java class for ContainerConfiguration_type complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ContainerConfiguration_type">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ContainerHost" type="{http://www.w3.org/2001/XMLSchema}string" default="localhost"/>
 *         &lt;element name="Port" type="{http://www.w3.org/2001/XMLSchema}int" default="38080"/>
 *         &lt;element name="ProposedPort" type="{http://www.w3.org/2001/XMLSchema}int" default="38080"/>
 *         &lt;element name="LowestPort" type="{http://www.w3.org/2001/XMLSchema}int" default="38080"/>
 *         &lt;element name="HighestPort" type="{http://www.w3.org/2001/XMLSchema}int" default="39080"/>
 *         &lt;element name="Recycle" type="{http://www.w3.org/2001/XMLSchema}int" default="115"/>
 *         &lt;element name="MaxListEntries" type="{http://www.w3.org/2001/XMLSchema}int" default="150"/>
 *         &lt;element name="EnablePreview" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true"/>
 *         &lt;element name="MaxObjectBrowserEntries" type="{http://www.w3.org/2001/XMLSchema}int" default="1000"/>
 *         &lt;element name="EnableRecovery" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true"/>
 *         &lt;element name="RecoveryMaxRetry" type="{http://www.w3.org/2001/XMLSchema}int" default="3"/>
 *         &lt;element name="RecoveryRetrySleepTime" type="{http://www.w3.org/2001/XMLSchema}int" default="1000"/>
 *         &lt;element name="JettyMinThreads" type="{http://www.w3.org/2001/XMLSchema}int" default="1"/>
 *         &lt;element name="JettyMaxThreads" type="{http://www.w3.org/2001/XMLSchema}int" default="255"/>
 *         &lt;element name="JettyMaxIdleTime" type="{http://www.w3.org/2001/XMLSchema}int" default="2000"/>
 *         &lt;element name="LoadTTL" type="{http://www.w3.org/2001/XMLSchema}int" default="10"/>
 *         &lt;element name="CleanupTime" type="{http://www.w3.org/2001/XMLSchema}int" default="1"/>
 *         &lt;element name="JvmOption" type="{http://www.w3.org/2001/XMLSchema}string" default=""/>
 *         &lt;element name="AccountsTimer" type="{http://www.w3.org/2001/XMLSchema}int" default="60"/>
 *         &lt;element name="PoolCapacity" type="{http://www.w3.org/2001/XMLSchema}int" default="1"/>
 *         &lt;element name="PeakLimit" type="{http://www.w3.org/2001/XMLSchema}int" default="0"/>
 *         &lt;element name="PoolSessionTimeout" type="{http://www.w3.org/2001/XMLSchema}int" default="60000"/>
 *         &lt;element name="JcoClientConnectTimeout" type="{http://www.w3.org/2001/XMLSchema}int" default="30"/>
 *         &lt;element name="LogSizeMB" type="{http://www.w3.org/2001/XMLSchema}int" default="10"/>
 *         &lt;element name="JcoRetries" type="{http://www.w3.org/2001/XMLSchema}int" default="10"/>
 *         &lt;element name="JcoRetryInterval" type="{http://www.w3.org/2001/XMLSchema}int" default="5"/>
 *         &lt;element name="SncSso" type="{http://www.w3.org/2001/XMLSchema}string" default="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContainerConfiguration_type", propOrder = {
    "containerHost",
    "port",
    "proposedPort",
    "lowestPort",
    "highestPort",
    "recycle",
    "maxListEntries",
    "enablePreview",
    "maxObjectBrowserEntries",
    "enableRecovery",
    "recoveryMaxRetry",
    "recoveryRetrySleepTime",
    "jettyMinThreads",
    "jettyMaxThreads",
    "jettyMaxIdleTime",
    "loadTTL",
    "cleanupTime",
    "jvmOption",
    "accountsTimer",
    "poolCapacity",
    "peakLimit",
    "poolSessionTimeout",
    "jcoClientConnectTimeout",
    "logSizeMB",
    "jcoRetries",
    "jcoRetryInterval",
    "sncSso"
})
public class ContainerConfigurationType {

    // With field access, JAXB reads and writes these fields directly and the accessors below are
    // never used during binding, so each name in propOrder must match a field name exactly, and
    // renaming a field without updating propOrder makes JAXBContext creation fail. The
    // defaultValue applies only when the element is present but empty. When the element is
    // missing, the field keeps its Java initial value, which for this String is null rather than
    // "localhost". The required flag is checked only when a schema is set for validation.
    @XmlElement(name = "ContainerHost", required = true, defaultValue = "localhost")
    protected String containerHost;
    // Because port is a primitive int, a document without a Port element leaves it at 0 rather
    // than 38080. Marshalling always writes a Port element, since an int cannot be null. The same
    // holds for every int and boolean field in this class.
    @XmlElement(name = "Port", defaultValue = "38080")
    protected int port;
    // Nothing in this class ties proposedPort or port to the lowestPort..highestPort range. Any
    // int, including negative values or values above 65535, is stored and written back unchanged.
    @XmlElement(name = "ProposedPort", defaultValue = "38080")
    protected int proposedPort;
    @XmlElement(name = "LowestPort", defaultValue = "38080")
    protected int lowestPort;
    // The schema defaults span 39080 - 38080 = 1000 port numbers, but no check keeps highestPort
    // at or above lowestPort.
    @XmlElement(name = "HighestPort", defaultValue = "39080")
    protected int highestPort;
    @XmlElement(name = "Recycle", defaultValue = "115")
    protected int recycle;
    @XmlElement(name = "MaxListEntries", defaultValue = "150")
    protected int maxListEntries;
    // A missing EnablePreview element yields false, the opposite of the schema default of true, so
    // a reader cannot tell an absent element from an explicit false.
    @XmlElement(name = "EnablePreview", defaultValue = "true")
    protected boolean enablePreview;
    @XmlElement(name = "MaxObjectBrowserEntries", defaultValue = "1000")
    protected int maxObjectBrowserEntries;
    // As with EnablePreview, an absent element means false, not the declared default of true.
    @XmlElement(name = "EnableRecovery", defaultValue = "true")
    protected boolean enableRecovery;
    @XmlElement(name = "RecoveryMaxRetry", defaultValue = "3")
    protected int recoveryMaxRetry;
    @XmlElement(name = "RecoveryRetrySleepTime", defaultValue = "1000")
    protected int recoveryRetrySleepTime;
    // No check keeps jettyMinThreads at or below jettyMaxThreads; the schema defaults are 1 and
    // 255.
    @XmlElement(name = "JettyMinThreads", defaultValue = "1")
    protected int jettyMinThreads;
    @XmlElement(name = "JettyMaxThreads", defaultValue = "255")
    protected int jettyMaxThreads;
    @XmlElement(name = "JettyMaxIdleTime", defaultValue = "2000")
    protected int jettyMaxIdleTime;
    @XmlElement(name = "LoadTTL", defaultValue = "10")
    protected int loadTTL;
    @XmlElement(name = "CleanupTime", defaultValue = "1")
    protected int cleanupTime;
    // JvmOption is required with an empty default. An empty JvmOption element gives "", while a
    // missing one leaves null, so callers treating both as no option must check for both.
    @XmlElement(name = "JvmOption", required = true, defaultValue = "")
    protected String jvmOption;
    @XmlElement(name = "AccountsTimer", defaultValue = "60")
    protected int accountsTimer;
    @XmlElement(name = "PoolCapacity", defaultValue = "1")
    protected int poolCapacity;
    // PeakLimit is the only int here whose schema default, 0, equals the value a missing element
    // leaves behind.
    @XmlElement(name = "PeakLimit", defaultValue = "0")
    protected int peakLimit;
    @XmlElement(name = "PoolSessionTimeout", defaultValue = "60000")
    protected int poolSessionTimeout;
    @XmlElement(name = "JcoClientConnectTimeout", defaultValue = "30")
    protected int jcoClientConnectTimeout;
    @XmlElement(name = "LogSizeMB", defaultValue = "10")
    protected int logSizeMB;
    @XmlElement(name = "JcoRetries", defaultValue = "10")
    protected int jcoRetries;
    @XmlElement(name = "JcoRetryInterval", defaultValue = "5")
    protected int jcoRetryInterval;
    // SncSso is bound as a String even though its default "0" looks numeric, so any text is kept
    // as it is and no number parsing happens in this class. Like ContainerHost, it is null when
    // the element is missing.
    @XmlElement(name = "SncSso", required = true, defaultValue = "0")
    protected String sncSso;

    /**
     * Gets the value of the containerHost property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getContainerHost() {
        return containerHost;
    }

    /**
     * Sets the value of the containerHost property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setContainerHost(String value) {
        // The setter accepts null, and a null containerHost is left out when marshalling because
        // the element is not nillable.
        this.containerHost = value;
    }

    /**
     * Gets the value of the port property.
     * 
     */
    public int getPort() {
        return port;
    }

    /**
     * Sets the value of the port property.
     * 
     */
    public void setPort(int value) {
        // Setting port does not change proposedPort or the port range; each value is stored
        // independently.
        this.port = value;
    }

    /**
     * Gets the value of the proposedPort property.
     * 
     */
    public int getProposedPort() {
        return proposedPort;
    }

    /**
     * Sets the value of the proposedPort property.
     * 
     */
    public void setProposedPort(int value) {
        this.proposedPort = value;
    }

    /**
     * Gets the value of the lowestPort property.
     * 
     */
    public int getLowestPort() {
        return lowestPort;
    }

    /**
     * Sets the value of the lowestPort property.
     * 
     */
    public void setLowestPort(int value) {
        this.lowestPort = value;
    }

    /**
     * Gets the value of the highestPort property.
     * 
     */
    public int getHighestPort() {
        return highestPort;
    }

    /**
     * Sets the value of the highestPort property.
     * 
     */
    public void setHighestPort(int value) {
        this.highestPort = value;
    }

    /**
     * Gets the value of the recycle property.
     * 
     */
    public int getRecycle() {
        return recycle;
    }

    /**
     * Sets the value of the recycle property.
     * 
     */
    public void setRecycle(int value) {
        this.recycle = value;
    }

    /**
     * Gets the value of the maxListEntries property.
     * 
     */
    public int getMaxListEntries() {
        return maxListEntries;
    }

    /**
     * Sets the value of the maxListEntries property.
     * 
     */
    public void setMaxListEntries(int value) {
        this.maxListEntries = value;
    }

    /**
     * Gets the value of the enablePreview property.
     * 
     */
    public boolean isEnablePreview() {
        return enablePreview;
    }

    /**
     * Sets the value of the enablePreview property.
     * 
     */
    public void setEnablePreview(boolean value) {
        this.enablePreview = value;
    }

    /**
     * Gets the value of the maxObjectBrowserEntries property.
     * 
     */
    public int getMaxObjectBrowserEntries() {
        return maxObjectBrowserEntries;
    }

    /**
     * Sets the value of the maxObjectBrowserEntries property.
     * 
     */
    public void setMaxObjectBrowserEntries(int value) {
        this.maxObjectBrowserEntries = value;
    }

    /**
     * Gets the value of the enableRecovery property.
     * 
     */
    public boolean isEnableRecovery() {
        return enableRecovery;
    }

    /**
     * Sets the value of the enableRecovery property.
     * 
     */
    public void setEnableRecovery(boolean value) {
        this.enableRecovery = value;
    }

    /**
     * Gets the value of the recoveryMaxRetry property.
     * 
     */
    public int getRecoveryMaxRetry() {
        return recoveryMaxRetry;
    }

    /**
     * Sets the value of the recoveryMaxRetry property.
     * 
     */
    public void setRecoveryMaxRetry(int value) {
        this.recoveryMaxRetry = value;
    }

    /**
     * Gets the value of the recoveryRetrySleepTime property.
     * 
     */
    public int getRecoveryRetrySleepTime() {
        return recoveryRetrySleepTime;
    }

    /**
     * Sets the value of the recoveryRetrySleepTime property.
     * 
     */
    public void setRecoveryRetrySleepTime(int value) {
        this.recoveryRetrySleepTime = value;
    }

    /**
     * Gets the value of the jettyMinThreads property.
     * 
     */
    public int getJettyMinThreads() {
        return jettyMinThreads;
    }

    /**
     * Sets the value of the jettyMinThreads property.
     * 
     */
    public void setJettyMinThreads(int value) {
        this.jettyMinThreads = value;
    }

    /**
     * Gets the value of the jettyMaxThreads property.
     * 
     */
    public int getJettyMaxThreads() {
        return jettyMaxThreads;
    }

    /**
     * Sets the value of the jettyMaxThreads property.
     * 
     */
    public void setJettyMaxThreads(int value) {
        this.jettyMaxThreads = value;
    }

    /**
     * Gets the value of the jettyMaxIdleTime property.
     * 
     */
    public int getJettyMaxIdleTime() {
        return jettyMaxIdleTime;
    }

    /**
     * Sets the value of the jettyMaxIdleTime property.
     * 
     */
    public void setJettyMaxIdleTime(int value) {
        this.jettyMaxIdleTime = value;
    }

    /**
     * Gets the value of the loadTTL property.
     * 
     */
    public int getLoadTTL() {
        return loadTTL;
    }

    /**
     * Sets the value of the loadTTL property.
     * 
     */
    public void setLoadTTL(int value) {
        this.loadTTL = value;
    }

    /**
     * Gets the value of the cleanupTime property.
     * 
     */
    public int getCleanupTime() {
        return cleanupTime;
    }

    /**
     * Sets the value of the cleanupTime property.
     * 
     */
    public void setCleanupTime(int value) {
        this.cleanupTime = value;
    }

    /**
     * Gets the value of the jvmOption property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getJvmOption() {
        return jvmOption;
    }

    /**
     * Sets the value of the jvmOption property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setJvmOption(String value) {
        this.jvmOption = value;
    }

    /**
     * Gets the value of the accountsTimer property.
     * 
     */
    public int getAccountsTimer() {
        return accountsTimer;
    }

    /**
     * Sets the value of the accountsTimer property.
     * 
     */
    public void setAccountsTimer(int value) {
        this.accountsTimer = value;
    }

    /**
     * Gets the value of the poolCapacity property.
     * 
     */
    public int getPoolCapacity() {
        return poolCapacity;
    }

    /**
     * Sets the value of the poolCapacity property.
     * 
     */
    public void setPoolCapacity(int value) {
        this.poolCapacity = value;
    }

    /**
     * Gets the value of the peakLimit property.
     * 
     */
    public int getPeakLimit() {
        return peakLimit;
    }

    /**
     * Sets the value of the peakLimit property.
     * 
     */
    public void setPeakLimit(int value) {
        this.peakLimit = value;
    }

    /**
     * Gets the value of the poolSessionTimeout property.
     * 
     */
    public int getPoolSessionTimeout() {
        return poolSessionTimeout;
    }

    /**
     * Sets the value of the poolSessionTimeout property.
     * 
     */
    public void setPoolSessionTimeout(int value) {
        this.poolSessionTimeout = value;
    }

    /**
     * Gets the value of the jcoClientConnectTimeout property.
     * 
     */
    public int getJcoClientConnectTimeout() {
        return jcoClientConnectTimeout;
    }

    /**
     * Sets the value of the jcoClientConnectTimeout property.
     * 
     */
    public void setJcoClientConnectTimeout(int value) {
        this.jcoClientConnectTimeout = value;
    }

    /**
     * Gets the value of the logSizeMB property.
     * 
     */
    public int getLogSizeMB() {
        return logSizeMB;
    }

    /**
     * Sets the value of the logSizeMB property.
     * 
     */
    public void setLogSizeMB(int value) {
        this.logSizeMB = value;
    }

    /**
     * Gets the value of the jcoRetries property.
     * 
     */
    public int getJcoRetries() {
        return jcoRetries;
    }

    /**
     * Sets the value of the jcoRetries property.
     * 
     */
    public void setJcoRetries(int value) {
        this.jcoRetries = value;
    }

    /**
     * Gets the value of the jcoRetryInterval property.
     * 
     */
    public int getJcoRetryInterval() {
        return jcoRetryInterval;
    }

    /**
     * Sets the value of the jcoRetryInterval property.
     * 
     */
    public void setJcoRetryInterval(int value) {
        this.jcoRetryInterval = value;
    }

    /**
     * Gets the value of the sncSso property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSncSso() {
        return sncSso;
    }

    /**
     * Sets the value of the sncSso property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSncSso(String value) {
        this.sncSso = value;
    }

}

package com.zaldetra.ctm.migration.data.mft;

import com.zaldetra.ctm.migration.annotations.PasswordField;
import com.zaldetra.ctm.migration.data.CtmaftHostAdditionalParametersTyp;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Ctmaft_host_typ complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Ctmaft_host_typ", propOrder = {
    "hostName",
    "osType",
    "port",
    "user",
    "password",
    "directory",
    "lang",
    "charset",
    "conntype",
    "sslLevel",
    "cccCommand",
    "cdcCommand",
    "sslImplicit",
    "passive",
    "sshCompression",
    "logicalKeyName",
    "passphrase",
    "groupAccounts",
    "additionalParameters",
    "accessKey",
    "secretAccessKey",
    "region",
    "s3StorageType",
    "s3RestEndpoint",
    "as2PartnerAS2Id",
    "as2PartnerDestinationUrl",
    "as2PartnerCertificateAlias",
    "as2SignMessage",
    "as2SignatureAlgorithm",
    "as2EncryptMessage",
    "as2EncryptionAlgorithm",
    "as2CompressMessage",
    "as2RequestMdn",
    "as2SignMdn",
    "as2AsyncMdn",
    "as2SendMessageTimeout",
    "as2AsyncMdnTimeout",
    "gcsServiceAccountKey",
    "azureCredentialMethod",
    "azureAccountName",
    "azureEndpoint",
    "azureAccountAccessKey",
    "azureAccountConnectionString",
    "azureAccountSaSToken",
    "azureTenantId",
    "azureClientId",
    "azureClientSecret",
    "azureUserNameAD",
    "azureUserPasswordAD",
    "azureClientCertificatePath",
    "azureClientCertificatePassword",
    "azureClientCertificateFormat",
    "azureStorageType",
    "oracleUserId",
    "oracleUserPublicKeyFingerprint",
    "oracleTenancyId",
    "oracleUserPrivateKey",
    "oracleUserPrivateKeyPassphrase",
    "oracleRegion",
    "oracleNamespace",
    "oracleCompartmentId"
})
public class CtmaftHostTyp {

    // With XmlAccessType.FIELD, JAXB reads and writes these fields directly and ignores the
    // getters and setters. The XML element names therefore come only from the name attribute on
    // each field. Every mapped field must also appear by its Java name in the propOrder list
    // above, which fixes the order of elements on output. If a field is added, renamed or removed
    // without updating propOrder, JAXB rejects the class when the context is built.
    @XmlElement(name = "HostName", required = true)
    protected String          hostName;
    // The required = true flag here and on the other fields only affects a schema generated from
    // this class. JAXB does not enforce it when unmarshalling. A missing element still leaves the
    // field null, and a null String is simply left out on output.
    @XmlElement(name = "OsType", required = true)
    protected String          osType;
    // Port is a primitive int. A document without a Port element unmarshals to 0, and the element
    // is always written on output, even if it was never set. This field cannot tell an absent port
    // from a port of zero.
    @XmlElement(name = "Port")
    protected int             port;
    @XmlElement(name = "User", required = true)
    protected String          user;
    // Password carries the PasswordField marker, like every other credential field in this class.
    // A new secret field added without the marker will not be found by any code that selects
    // fields through that annotation.
    @XmlElement(name = "Password", required = true)
    @PasswordField
    protected String          password;
    @XmlElement(name = "Directory", required = true)
    protected String          directory;
    @XmlElement(name = "Lang", required = true)
    protected String          lang;
    @XmlElement(name = "Charset", required = true)
    protected String          charset;
    // Conntype, CCC_command, CDC_command and Passive are primitive ints like Port. Each reads as 0
    // when its element is missing and is always written back, so a round trip adds these elements
    // to hosts that lacked them.
    @XmlElement(name = "Conntype")
    protected int             conntype;
    // Element names are matched exactly, case and underscores included, so "SSL_Level",
    // "CCC_command" and "CDC_command" must keep their mixed spelling. The getters such as
    // getSSLLevel spell these names differently from the fields. Renaming a getter has no effect
    // on the XML, because only the field and its annotation are bound.
    @XmlElement(name = "SSL_Level")
    protected String          sslLevel;
    @XmlElement(name = "CCC_command")
    protected int             cccCommand;
    @XmlElement(name = "CDC_command")
    protected int             cdcCommand;
    // Unlike the neighbouring int fields, SSL_Implicit is an Integer. It stays null when the
    // element is missing and is left out of the output, so an absent value survives a read and
    // write. As an int, it would add SSL_Implicit with 0 to every host that had none.
    @XmlElement(name = "SSL_Implicit")
    protected Integer         sslImplicit;
    @XmlElement(name = "Passive")
    protected int             passive;
    // As a primitive boolean, a missing SSHCompression element reads as false, and the element is
    // always written as true or false. The accessor is therefore named isSSHCompression rather
    // than get.
    @XmlElement(name = "SSHCompression")
    protected boolean         sshCompression;
    @XmlElement(name = "LogicalKeyName", required = true)
    protected String          logicalKeyName;
    // Passphrase is marked the same way as Password. It is a separate element from LogicalKeyName,
    // and both may be set on one host.
    @XmlElement(name = "Passphrase", required = true)
    @PasswordField
    protected String          passphrase;
    // GroupAccounts is the nested type declared at the end of this class. The field stays null
    // when the GroupAccounts element is missing, so callers must check for null before calling
    // getAccounts() on it.
    @XmlElement(name = "GroupAccounts", required = true)
    protected GroupAccounts   groupAccounts;
    // AdditionalParameters has no required flag and no default. Its getter returns null for hosts
    // whose XML lacks the element.
    @XmlElement(name = "AdditionalParameters")
    protected CtmaftHostAdditionalParametersTyp additionalParameters;
    @XmlElement(name = "AccessKey", required = true)
    protected String          accessKey;
    // Only the secret half of the S3 key pair is marked. AccessKey above stays unmarked, so code
    // that selects by the marker treats the two differently.
    @XmlElement(name = "SecretAccessKey", required = true)
    @PasswordField
    protected String          secretAccessKey;
    @XmlElement(name = "Region", required = true)
    protected String          region;
    @XmlElement(name = "S3StorageType", required = true)
    protected String          s3StorageType;
    @XmlElement(name = "S3RestEndpoint", required = true)
    protected String          s3RestEndpoint;
    // Each AS2 element name has an "AS2_" prefix that the field name leaves out. The name
    // attribute, not the field name, ties the field to the XML. Keep the attribute unchanged if
    // the field is renamed.
    @XmlElement(name = "AS2_PartnerAS2Id")
    protected String          as2PartnerAS2Id;
    @XmlElement(name = "AS2_PartnerDestinationUrl")
    protected String          as2PartnerDestinationUrl;
    @XmlElement(name = "AS2_PartnerCertificateAlias")
    protected String          as2PartnerCertificateAlias;
    // The AS2 flags are Boolean objects, so null means the element was absent, which differs from
    // an explicit false. A test such as if (getAS2SignMessage()) unboxes the value and throws a
    // NullPointerException when the element was missing. Compare with Boolean.TRUE instead.
    @XmlElement(name = "AS2_SignMessage")
    protected Boolean         as2SignMessage;
    @XmlElement(name = "AS2_SignatureAlgorithm")
    protected String          as2SignatureAlgorithm;
    @XmlElement(name = "AS2_EncryptMessage")
    protected Boolean         as2EncryptMessage;
    @XmlElement(name = "AS2_EncryptionAlgorithm")
    protected String          as2EncryptionAlgorithm;
    @XmlElement(name = "AS2_CompressMessage")
    protected Boolean         as2CompressMessage;
    @XmlElement(name = "AS2_RequestMdn")
    protected Boolean         as2RequestMdn;
    @XmlElement(name = "AS2_SignMdn")
    protected Boolean         as2SignMdn;
    @XmlElement(name = "AS2_AsyncMdn")
    protected Boolean         as2AsyncMdn;
    // Both AS2 timeouts are Integer and stay null when their elements are absent. Assigning the
    // getter result to an int throws a NullPointerException in that case. A null timeout is left
    // out of the output rather than written as 0.
    @XmlElement(name = "AS2_SendMessageTimeout")
    protected Integer         as2SendMessageTimeout;
    @XmlElement(name = "AS2_AsyncMdnTimeout")
    protected Integer         as2AsyncMdnTimeout;
    // GCSServiceAccountKey is marked like the password fields even though its name says key. Keep
    // the marker if the field is moved or renamed.
    @XmlElement(name = "GCSServiceAccountKey")
    @PasswordField
    protected String          gcsServiceAccountKey;
    // None of the Azure or Oracle fields set required. A schema generated from this class lists
    // them as optional, unlike the S3 fields above, although unmarshalling treats all of them the
    // same way.
    @XmlElement(name = "AzureCredentialMethod")
    protected String          azureCredentialMethod;
    @XmlElement(name = "AzureAccountName")
    protected String          azureAccountName;
    @XmlElement(name = "AzureEndpoint")
    protected String          azureEndpoint;
    // The Azure access key, connection string, SAS token, client secret, AD password and
    // certificate password are each marked. The Azure names, IDs, paths and formats around them
    // are not marked.
    @XmlElement(name = "AzureAccountAccessKey")
    @PasswordField
    protected String          azureAccountAccessKey;
    @XmlElement(name = "AzureAccountConnectionString")
    @PasswordField
    protected String          azureAccountConnectionString;
    @XmlElement(name = "AzureAccountSaSToken")
    @PasswordField
    protected String          azureAccountSaSToken;
    @XmlElement(name = "AzureTenantId")
    protected String          azureTenantId;
    @XmlElement(name = "AzureClientId")
    protected String          azureClientId;
    @XmlElement(name = "AzureClientSecret")
    @PasswordField
    protected String          azureClientSecret;
    @XmlElement(name = "AzureUserNameAD")
    protected String          azureUserNameAD;
    @XmlElement(name = "AzureUserPasswordAD")
    @PasswordField
    protected String          azureUserPasswordAD;
    @XmlElement(name = "AzureClientCertificatePath")
    protected String          azureClientCertificatePath;
    @XmlElement(name = "AzureClientCertificatePassword")
    @PasswordField
    protected String          azureClientCertificatePassword;
    @XmlElement(name = "AzureClientCertificateFormat")
    protected String          azureClientCertificateFormat;
    @XmlElement(name = "AzureStorageType")
    protected String          azureStorageType;
    @XmlElement(name = "OracleUserId")
    protected String          oracleUserId;
    @XmlElement(name = "OracleUserPublicKeyFingerprint")
    protected String          oracleUserPublicKeyFingerprint;
    @XmlElement(name = "OracleTenancyId")
    protected String          oracleTenancyId;
    // Both the Oracle private key and its passphrase are marked. The fingerprint and the IDs next
    // to them are left unmarked.
    @XmlElement(name = "OracleUserPrivateKey")
    @PasswordField
    protected String          oracleUserPrivateKey;
    @XmlElement(name = "OracleUserPrivateKeyPassphrase")
    @PasswordField
    protected String          oracleUserPrivateKeyPassphrase;
    @XmlElement(name = "OracleRegion")
    protected String          oracleRegion;
    @XmlElement(name = "OracleNamespace")
    protected String          oracleNamespace;
    @XmlElement(name = "OracleCompartmentId")
    protected String          oracleCompartmentId;

    /**
     * Gets the value of the hostName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHostName() {
        // The getters return the stored value as is, with no defaulting. Every String getter here
        // returns null for an element that was absent from the XML.
        return hostName;
    }

    /**
     * Sets the value of the hostName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHostName(String value) {
        // The setters store the value as given, without checking it. Passing null is allowed and
        // causes the element to be left out on the next marshal.
        this.hostName = value;
    }

    /**
     * Gets the value of the osType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOsType() {
        return osType;
    }

    /**
     * Sets the value of the osType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOsType(String value) {
        this.osType = value;
    }

    /**
     * Gets the value of the port property.
     * 
     */
    public int getPort() {
        // This returns 0 both for a port that was never set and for a missing Port element.
        // Callers that treat 0 as meaningful cannot tell these cases apart.
        return port;
    }

    /**
     * Sets the value of the port property.
     * 
     */
    public void setPort(int value) {
        this.port = value;
    }

    /**
     * Gets the value of the user property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUser() {
        return user;
    }

    /**
     * Sets the value of the user property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUser(String value) {
        this.user = value;
    }

    /**
     * Gets the value of the password property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the value of the password property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPassword(String value) {
        this.password = value;
    }

    /**
     * Gets the value of the directory property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDirectory() {
        return directory;
    }

    /**
     * Sets the value of the directory property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDirectory(String value) {
        this.directory = value;
    }

    /**
     * Gets the value of the lang property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLang() {
        return lang;
    }

    /**
     * Sets the value of the lang property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLang(String value) {
        this.lang = value;
    }

    /**
     * Gets the value of the charset property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCharset() {
        return charset;
    }

    /**
     * Sets the value of the charset property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCharset(String value) {
        this.charset = value;
    }

    /**
     * Gets the value of the conntype property.
     * 
     */
    public int getConntype() {
        return conntype;
    }

    /**
     * Sets the value of the conntype property.
     * 
     */
    public void setConntype(int value) {
        this.conntype = value;
    }

    /**
     * Gets the value of the sslLevel property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSSLLevel() {
        return sslLevel;
    }

    /**
     * Sets the value of the sslLevel property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSSLLevel(String value) {
        this.sslLevel = value;
    }

    /**
     * Gets the value of the cccCommand property.
     * 
     */
    public int getCCCCommand() {
        return cccCommand;
    }

    /**
     * Sets the value of the cccCommand property.
     * 
     */
    public void setCCCCommand(int value) {
        this.cccCommand = value;
    }

    /**
     * Gets the value of the cdcCommand property.
     * 
     */
    public int getCDCCommand() {
        return cdcCommand;
    }

    /**
     * Sets the value of the cdcCommand property.
     * 
     */
    public void setCDCCommand(int value) {
        this.cdcCommand = value;
    }

    /**
     * Gets the value of the sslImplicit property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getSSLImplicit() {
        // Null here means SSL_Implicit was missing from the XML, not that it was set to zero.
        return sslImplicit;
    }

    /**
     * Sets the value of the sslImplicit property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setSSLImplicit(Integer value) {
        this.sslImplicit = value;
    }

    /**
     * Gets the value of the passive property.
     * 
     */
    public int getPassive() {
        return passive;
    }

    /**
     * Sets the value of the passive property.
     * 
     */
    public void setPassive(int value) {
        this.passive = value;
    }

    /**
     * Gets the value of the sshCompression property.
     * 
     */
    public boolean isSSHCompression() {
        // The is prefix follows the JavaBeans rule for a primitive boolean. Because of field
        // access, renaming this accessor does not change the SSHCompression element.
        return sshCompression;
    }

    /**
     * Sets the value of the sshCompression property.
     * 
     */
    public void setSSHCompression(boolean value) {
        this.sshCompression = value;
    }

    /**
     * Gets the value of the logicalKeyName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLogicalKeyName() {
        return logicalKeyName;
    }

    /**
     * Sets the value of the logicalKeyName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLogicalKeyName(String value) {
        this.logicalKeyName = value;
    }

    /**
     * Gets the value of the passphrase property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPassphrase() {
        return passphrase;
    }

    /**
     * Sets the value of the passphrase property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPassphrase(String value) {
        this.passphrase = value;
    }

    /**
     * Gets the value of the groupAccounts property.
     * 
     * @return
     *     possible object is
     *     {@link GroupAccounts }
     *     
     */
    public GroupAccounts getGroupAccounts() {
        // This can return null, unlike GroupAccounts.getAccounts(), which always returns a list.
        return groupAccounts;
    }

    /**
     * Sets the value of the groupAccounts property.
     * 
     * @param value
     *     allowed object is
     *     {@link GroupAccounts }
     *     
     */
    public void setGroupAccounts(GroupAccounts value) {
        this.groupAccounts = value;
    }

    /**
     * Gets the value of the additionalParameters property.
     * 
     * @return
     *     possible object is
     *     {@link CtmaftHostAdditionalParametersTyp }
     *     
     */
    public CtmaftHostAdditionalParametersTyp getAdditionalParameters() {
        // This returns null when the host had no AdditionalParameters element. Nothing here
        // creates an empty one on demand.
        return additionalParameters;
    }

    /**
     * Sets the value of the additionalParameters property.
     * 
     * @param value
     *     allowed object is
     *     {@link CtmaftHostAdditionalParametersTyp }
     *     
     */
    public void setAdditionalParameters(CtmaftHostAdditionalParametersTyp value) {
        this.additionalParameters = value;
    }

    /**
     * Gets the value of the accessKey property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAccessKey() {
        return accessKey;
    }

    /**
     * Sets the value of the accessKey property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAccessKey(String value) {
        this.accessKey = value;
    }

    /**
     * Gets the value of the secretAccessKey property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    /**
     * Sets the value of the secretAccessKey property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSecretAccessKey(String value) {
        this.secretAccessKey = value;
    }

    /**
     * Gets the value of the region property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRegion() {
        return region;
    }

    /**
     * Sets the value of the region property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRegion(String value) {
        this.region = value;
    }

    /**
     * Gets the value of the s3StorageType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getS3StorageType() {
        return s3StorageType;
    }

    /**
     * Sets the value of the s3StorageType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setS3StorageType(String value) {
        this.s3StorageType = value;
    }

    /**
     * Gets the value of the s3RestEndpoint property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getS3RestEndpoint() {
        return s3RestEndpoint;
    }

    /**
     * Sets the value of the s3RestEndpoint property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setS3RestEndpoint(String value) {
        this.s3RestEndpoint = value;
    }

    /**
     * Gets the value of the as2PartnerAS2Id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAS2PartnerAS2Id() {
        return as2PartnerAS2Id;
    }

    /**
     * Sets the value of the as2PartnerAS2Id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAS2PartnerAS2Id(String value) {
        this.as2PartnerAS2Id = value;
    }

    /**
     * Gets the value of the as2PartnerDestinationUrl property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAS2PartnerDestinationUrl() {
        return as2PartnerDestinationUrl;
    }

    /**
     * Sets the value of the as2PartnerDestinationUrl property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAS2PartnerDestinationUrl(String value) {
        this.as2PartnerDestinationUrl = value;
    }

    /**
     * Gets the value of the as2PartnerCertificateAlias property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAS2PartnerCertificateAlias() {
        return as2PartnerCertificateAlias;
    }

    /**
     * Sets the value of the as2PartnerCertificateAlias property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAS2PartnerCertificateAlias(String value) {
        this.as2PartnerCertificateAlias = value;
    }

    /**
     * Gets the value of the as2SignMessage property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getAS2SignMessage() {
        return as2SignMessage;
    }

    /**
     * Sets the value of the as2SignMessage property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAS2SignMessage(Boolean value) {
        this.as2SignMessage = value;
    }

    /**
     * Gets the value of the as2SignatureAlgorithm property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAS2SignatureAlgorithm() {
        return as2SignatureAlgorithm;
    }

    /**
     * Sets the value of the as2SignatureAlgorithm property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAS2SignatureAlgorithm(String value) {
        this.as2SignatureAlgorithm = value;
    }

    /**
     * Gets the value of the as2EncryptMessage property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getAS2EncryptMessage() {
        return as2EncryptMessage;
    }

    /**
     * Sets the value of the as2EncryptMessage property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAS2EncryptMessage(Boolean value) {
        this.as2EncryptMessage = value;
    }

    /**
     * Gets the value of the as2EncryptionAlgorithm property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAS2EncryptionAlgorithm() {
        return as2EncryptionAlgorithm;
    }

    /**
     * Sets the value of the as2EncryptionAlgorithm property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAS2EncryptionAlgorithm(String value) {
        this.as2EncryptionAlgorithm = value;
    }

    /**
     * Gets the value of the as2CompressMessage property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getAS2CompressMessage() {
        return as2CompressMessage;
    }

    /**
     * Sets the value of the as2CompressMessage property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAS2CompressMessage(Boolean value) {
        this.as2CompressMessage = value;
    }

    /**
     * Gets the value of the as2RequestMdn property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getAS2RequestMdn() {
        return as2RequestMdn;
    }

    /**
     * Sets the value of the as2RequestMdn property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAS2RequestMdn(Boolean value) {
        this.as2RequestMdn = value;
    }

    /**
     * Gets the value of the as2SignMdn property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getAS2SignMdn() {
        return as2SignMdn;
    }

    /**
     * Sets the value of the as2SignMdn property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAS2SignMdn(Boolean value) {
        this.as2SignMdn = value;
    }

    /**
     * Gets the value of the as2AsyncMdn property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getAS2AsyncMdn() {
        return as2AsyncMdn;
    }

    /**
     * Sets the value of the as2AsyncMdn property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAS2AsyncMdn(Boolean value) {
        this.as2AsyncMdn = value;
    }

    /**
     * Gets the value of the as2SendMessageTimeout property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getAS2SendMessageTimeout() {
        // This returns null when AS2_SendMessageTimeout was absent, and the value is never
        // replaced by a default.
        return as2SendMessageTimeout;
    }

    /**
     * Sets the value of the as2SendMessageTimeout property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setAS2SendMessageTimeout(Integer value) {
        this.as2SendMessageTimeout = value;
    }

    /**
     * Gets the value of the as2AsyncMdnTimeout property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getAS2AsyncMdnTimeout() {
        // This returns null when AS2_AsyncMdnTimeout was absent. Check for null before comparing
        // it with a number.
        return as2AsyncMdnTimeout;
    }

    /**
     * Sets the value of the as2AsyncMdnTimeout property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setAS2AsyncMdnTimeout(Integer value) {
        this.as2AsyncMdnTimeout = value;
    }

    /**
     * Gets the value of the gcsServiceAccountKey property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGCSServiceAccountKey() {
        return gcsServiceAccountKey;
    }

    /**
     * Sets the value of the gcsServiceAccountKey property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGCSServiceAccountKey(String value) {
        this.gcsServiceAccountKey = value;
    }

    /**
     * Gets the value of the azureCredentialMethod property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAzureCredentialMethod() {
        return azureCredentialMethod;
    }

    /**
     * Sets the value of the azureCredentialMethod property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAzureCredentialMethod(String value) {
        this.azureCredentialMethod = value;
    }

    /**
     * Gets the value of the azureAccountName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAzureAccountName() {
        return azureAccountName;
    }

    /**
     * Sets the value of the azureAccountName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAzureAccountName(String value) {
        this.azureAccountName = value;
    }

    /**
     * Gets the value of the azureEndpoint property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAzureEndpoint() {
        return azureEndpoint;
    }

    /**
     * Sets the value of the azureEndpoint property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAzureEndpoint(String value) {
        this.azureEndpoint = value;
    }

    /**
     * Gets the value of the azureAccountAccessKey property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAzureAccountAccessKey() {
        return azureAccountAccessKey;
    }

    /**
     * Sets the value of the azureAccountAccessKey property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAzureAccountAccessKey(String value) {
        this.azureAccountAccessKey = value;
    }

    /**
     * Gets the value of the azureAccountConnectionString property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAzureAccountConnectionString() {
        return azureAccountConnectionString;
    }

    /**
     * Sets the value of the azureAccountConnectionString property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAzureAccountConnectionString(String value) {
        this.azureAccountConnectionString = value;
    }

    /**
     * Gets the value of the azureAccountSaSToken property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAzureAccountSaSToken() {
        return azureAccountSaSToken;
    }

    /**
     * Sets the value of the azureAccountSaSToken property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAzureAccountSaSToken(String value) {
        this.azureAccountSaSToken = value;
    }

    /**
     * Gets the value of the azureTenantId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAzureTenantId() {
        return azureTenantId;
    }

    /**
     * Sets the value of the azureTenantId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAzureTenantId(String value) {
        this.azureTenantId = value;
    }

    /**
     * Gets the value of the azureClientId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAzureClientId() {
        return azureClientId;
    }

    /**
     * Sets the value of the azureClientId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAzureClientId(String value) {
        this.azureClientId = value;
    }

    /**
     * Gets the value of the azureClientSecret property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAzureClientSecret() {
        return azureClientSecret;
    }

    /**
     * Sets the value of the azureClientSecret property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAzureClientSecret(String value) {
        this.azureClientSecret = value;
    }

    /**
     * Gets the value of the azureUserNameAD property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAzureUserNameAD() {
        return azureUserNameAD;
    }

    /**
     * Sets the value of the azureUserNameAD property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAzureUserNameAD(String value) {
        this.azureUserNameAD = value;
    }

    /**
     * Gets the value of the azureUserPasswordAD property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAzureUserPasswordAD() {
        return azureUserPasswordAD;
    }

    /**
     * Sets the value of the azureUserPasswordAD property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAzureUserPasswordAD(String value) {
        this.azureUserPasswordAD = value;
    }

    /**
     * Gets the value of the azureClientCertificatePath property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAzureClientCertificatePath() {
        return azureClientCertificatePath;
    }

    /**
     * Sets the value of the azureClientCertificatePath property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAzureClientCertificatePath(String value) {
        this.azureClientCertificatePath = value;
    }

    /**
     * Gets the value of the azureClientCertificatePassword property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAzureClientCertificatePassword() {
        return azureClientCertificatePassword;
    }

    /**
     * Sets the value of the azureClientCertificatePassword property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAzureClientCertificatePassword(String value) {
        this.azureClientCertificatePassword = value;
    }

    /**
     * Gets the value of the azureClientCertificateFormat property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAzureClientCertificateFormat() {
        return azureClientCertificateFormat;
    }

    /**
     * Sets the value of the azureClientCertificateFormat property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAzureClientCertificateFormat(String value) {
        this.azureClientCertificateFormat = value;
    }

    /**
     * Gets the value of the azureStorageType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAzureStorageType() {
        return azureStorageType;
    }

    /**
     * Sets the value of the azureStorageType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAzureStorageType(String value) {
        this.azureStorageType = value;
    }

    /**
     * Gets the value of the oracleUserId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOracleUserId() {
        return oracleUserId;
    }

    /**
     * Sets the value of the oracleUserId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOracleUserId(String value) {
        this.oracleUserId = value;
    }

    /**
     * Gets the value of the oracleUserPublicKeyFingerprint property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOracleUserPublicKeyFingerprint() {
        return oracleUserPublicKeyFingerprint;
    }

    /**
     * Sets the value of the oracleUserPublicKeyFingerprint property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOracleUserPublicKeyFingerprint(String value) {
        this.oracleUserPublicKeyFingerprint = value;
    }

    /**
     * Gets the value of the oracleTenancyId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOracleTenancyId() {
        return oracleTenancyId;
    }

    /**
     * Sets the value of the oracleTenancyId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOracleTenancyId(String value) {
        this.oracleTenancyId = value;
    }

    /**
     * Gets the value of the oracleUserPrivateKey property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOracleUserPrivateKey() {
        return oracleUserPrivateKey;
    }

    /**
     * Sets the value of the oracleUserPrivateKey property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOracleUserPrivateKey(String value) {
        this.oracleUserPrivateKey = value;
    }

    /**
     * Gets the value of the oracleUserPrivateKeyPassphrase property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOracleUserPrivateKeyPassphrase() {
        return oracleUserPrivateKeyPassphrase;
    }

    /**
     * Sets the value of the oracleUserPrivateKeyPassphrase property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOracleUserPrivateKeyPassphrase(String value) {
        this.oracleUserPrivateKeyPassphrase = value;
    }

    /**
     * Gets the value of the oracleRegion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOracleRegion() {
        return oracleRegion;
    }

    /**
     * Sets the value of the oracleRegion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOracleRegion(String value) {
        this.oracleRegion = value;
    }

    /**
     * Gets the value of the oracleNamespace property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOracleNamespace() {
        return oracleNamespace;
    }

    /**
     * Sets the value of the oracleNamespace property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOracleNamespace(String value) {
        this.oracleNamespace = value;
    }

    /**
     * Gets the value of the oracleCompartmentId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOracleCompartmentId() {
        return oracleCompartmentId;
    }

    /**
     * Sets the value of the oracleCompartmentId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOracleCompartmentId(String value) {
        this.oracleCompartmentId = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "accounts"
    })
    public static class GroupAccounts {

        // Each string in the list is written as its own Accounts element, in list order.
        // Duplicates are kept and written as often as they occur. With field access, JAXB fills
        // this list directly during unmarshalling and never goes through the getter.
        @XmlElement(name = "Accounts")
        protected List<String> accounts;

        /**
         * Gets the value of the accounts property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the accounts property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getAccounts().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link String }
         * 
         * 
         */
        public List<String> getAccounts() {
            // The null check means this getter never returns null, so callers can add to the
            // result straight away. When the XML has no Accounts element, unmarshalling leaves the
            // field null, and the list is first created here. Without the check,
            // getAccounts().add(...) would throw a NullPointerException for every group read from
            // a document with no accounts.
            if (accounts == null) {
                // A list created here stays empty until something is added. Marshalling an empty
                // list writes no Accounts elements, the same as a null field, so calling this
                // getter on a read-only path does not change the XML written later.
                accounts = new ArrayList< >();
            }
            // The live field is returned, not a copy, which is why there is no setter. To replace
            // the whole list, clear it and add the new values. Any change made through the
            // returned reference appears on the next marshal.
            return this.accounts;
        }

    }

}

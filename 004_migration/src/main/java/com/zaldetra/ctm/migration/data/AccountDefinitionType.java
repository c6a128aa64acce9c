package com.zaldetra.ctm.migration.data;

import com.zaldetra.ctm.migration.data.mft.CtmaftHostTyp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java klasa za AccountDefinition_Type complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 *
 * <pre>
 * &lt;complexType name="AccountDefinition_Type"&gt;
 * &lt;complexContent&gt;
 * &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 * &lt;sequence&gt;
 * &lt;element name="AccountName" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 * &lt;element name="TimeStamp" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 * &lt;element name="EMuser" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 * &lt;element name="Description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 * &lt;element name="EMgroup" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 * &lt;element name="VerifyDest" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 * &lt;element name="VerifyBytes" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 * &lt;element name="Checksum" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 * &lt;element name="Host1" type="{}Ctmaft_Host_typ"/&gt;
 * &lt;element name="Host2" type="{}Ctmaft_Host_typ" minOccurs="0"/&gt;
 * &lt;/sequence&gt;
 * &lt;/restriction&gt;
 * &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AccountDefinition_Type", propOrder = { "accountName",
        "timeStamp", "eMuser", "description", "eMgroup", "verifyDest",
        "verifyBytes", "checksum", "host1", "host2" })
public class AccountDefinitionType {

    // Fields are bound directly because of FIELD access, and propOrder lists these field names, so
    // renaming a field means changing propOrder too. The order sets the sequence of elements when
    // writing XML.
    @XmlElement(name = "AccountName", required = true)
    protected String accountName;
    // The required flag does not by itself reject input that lacks the element. A missing element
    // simply leaves the field null.
    @XmlElement(name = "TimeStamp", required = true)
    protected String timeStamp;
    @XmlElement(name = "EMuser", required = true)
    protected String eMuser;
    // Description is optional, so this field is null when the element is absent.
    @XmlElement(name = "Description")
    protected String description;
    @XmlElement(name = "EMgroup", required = true)
    protected String eMgroup;
    // These three optional flags are primitive booleans. An absent element therefore reads as
    // false, and an explicit false cannot be told apart from absence. Because a primitive is never
    // null, each of them is always written when marshalling.
    @XmlElement(name = "VerifyDest")
    protected boolean verifyDest;
    @XmlElement(name = "VerifyBytes")
    protected boolean verifyBytes;
    @XmlElement(name = "Checksum")
    protected boolean checksum;
    // Host1 is the mandatory host, so readers can expect it to be set on well-formed input.
    @XmlElement(name = "Host1", required = true)
    protected CtmaftHostTyp host1;
    // Host2 is optional. It stays null when absent, and a null value is left out when writing.
    @XmlElement(name = "Host2")
    protected CtmaftHostTyp host2;

    /**
     * Dobavlja vrijednost atributa accountName.
     *
     * @return possible object is {@link String }
     *
     */
    public String getAccountName() {
        return accountName;
    }

    /**
     * Postavlja vrijednost atributa accountName.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setAccountName(String value) {
        this.accountName = value;
    }

    /**
     * Dobavlja vrijednost atributa timeStamp.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTimeStamp() {
        return timeStamp;
    }

    /**
     * Postavlja vrijednost atributa timeStamp.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setTimeStamp(String value) {
        this.timeStamp = value;
    }

    /**
     * Dobavlja vrijednost atributa eMuser.
     *
     * @return possible object is {@link String }
     *
     */
    public String getEMuser() {
        return eMuser;
    }

    /**
     * Postavlja vrijednost atributa eMuser.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setEMuser(String value) {
        this.eMuser = value;
    }

    /**
     * Dobavlja vrijednost atributa description.
     *
     * @return possible object is {@link String }
     *
     */
    public String getDescription() {
        return description;
    }

    /**
     * Postavlja vrijednost atributa description.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Dobavlja vrijednost atributa eMgroup.
     *
     * @return possible object is {@link String }
     *
     */
    public String getEMgroup() {
        return eMgroup;
    }

    /**
     * Postavlja vrijednost atributa eMgroup.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setEMgroup(String value) {
        this.eMgroup = value;
    }

    /**
     * Dobavlja vrijednost atributa verifyDest.
     *
     */
    public boolean isVerifyDest() {
        return verifyDest;
    }

    /**
     * Postavlja vrijednost atributa verifyDest.
     *
     */
    public void setVerifyDest(boolean value) {
        this.verifyDest = value;
    }

    /**
     * Dobavlja vrijednost atributa verifyBytes.
     *
     */
    public boolean isVerifyBytes() {
        return verifyBytes;
    }

    /**
     * Postavlja vrijednost atributa verifyBytes.
     *
     */
    public void setVerifyBytes(boolean value) {
        this.verifyBytes = value;
    }

    /**
     * Dobavlja vrijednost atributa checksum.
     *
     */
    public boolean isChecksum() {
        return checksum;
    }

    /**
     * Postavlja vrijednost atributa checksum.
     *
     */
    public void setChecksum(boolean value) {
        this.checksum = value;
    }

    /**
     * Dobavlja vrijednost atributa host1.
     *
     * @return possible object is {@link CtmaftHostTyp }
     *
     */
    public CtmaftHostTyp getHost1() {
        return host1;
    }

    /**
     * Postavlja vrijednost atributa host1.
     *
     * @param value
     *            allowed object is {@link CtmaftHostTyp }
     *
     */
    public void setHost1(CtmaftHostTyp value) {
        this.host1 = value;
    }

    /**
     * Dobavlja vrijednost atributa host2.
     *
     * @return possible object is {@link CtmaftHostTyp }
     *
     */
    public CtmaftHostTyp getHost2() {
        return host2;
    }

    /**
     * Postavlja vrijednost atributa host2.
     *
     * @param value
     *            allowed object is {@link CtmaftHostTyp }
     *
     */
    public void setHost2(CtmaftHostTyp value) {
        this.host2 = value;
    }

}

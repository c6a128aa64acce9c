package com.zaldetra.ctm.cmsap.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}Import"/>
 *         &lt;element ref="{}Export"/>
 *         &lt;element ref="{}Table" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}NCName" />
 *       &lt;attribute name="timeout" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "_import",
    "export",
    "table"
})
@XmlRootElement(name = "BAPI")
public class BAPI {

    // The underscore avoids the Java keyword. The XML name stays Import through the annotation,
    // and propOrder must list _import.
    @XmlElement(name = "Import", required = true)
    protected Struct _import;
    // Import and Export are each a single Struct. Only Table repeats.
    @XmlElement(name = "Export", required = true)
    protected Struct export;
    // The list is null until a Table element is read or getTable is called. getTable never returns
    // null.
    @XmlElement(name = "Table", required = true)
    protected List<StructList> table;
    // CollapsedStringAdapter trims the attribute and collapses inner whitespace runs to one space.
    // For example, "  A   B " becomes "A B".
    @XmlAttribute
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String name;
    // This is an Integer, not an int, so a missing timeout attribute stays null rather than 0.
    // Check for null before unboxing.
    @XmlAttribute
    protected Integer timeout;

    /**
     * Gets the value of the import property.
     * 
     * @return
     *     possible object is
     *     {@link Struct }
     *     
     */
    public Struct getImport() {
        return _import;
    }

    /**
     * Sets the value of the import property.
     * 
     * @param value
     *     allowed object is
     *     {@link Struct }
     *     
     */
    public void setImport(Struct value) {
        this._import = value;
    }

    /**
     * Gets the value of the export property.
     * 
     * @return
     *     possible object is
     *     {@link Struct }
     *     
     */
    public Struct getExport() {
        return export;
    }

    /**
     * Sets the value of the export property.
     * 
     * @param value
     *     allowed object is
     *     {@link Struct }
     *     
     */
    public void setExport(Struct value) {
        this.export = value;
    }

    /**
     * Gets the value of the table property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the table property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTable().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link StructList }
     * 
     * 
     */
    public List<StructList> getTable() {
        // The list is created on first call. Because there is no setter, this live list is the
        // only way to change the tables.
        if (table == null) {
            table = new ArrayList<StructList>();
        }
        return this.table;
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
     * Gets the value of the timeout property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getTimeout() {
        return timeout;
    }

    /**
     * Sets the value of the timeout property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setTimeout(Integer value) {
        this.timeout = value;
    }

}

package com.zaldetra.ctm.cmsap.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * 
 *             Complex Structure type 
 *         
 * 
 * <p>Java class for struct complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="struct">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence maxOccurs="unbounded">
 *         &lt;choice minOccurs="0">
 *           &lt;element ref="{}Parameter"/>
 *           &lt;element ref="{}Collection"/>
 *           &lt;element ref="{}Table"/>
 *         &lt;/choice>
 *       &lt;/sequence>
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}NCName" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "struct", propOrder = {
    "parameterAndCollectionAndTable"
})
public class Struct {

    // @XmlElements maps each child element name to one Java type. This single list therefore holds
    // Parameter, Struct and StructList items interleaved in document order, and marshalling picks
    // each element name from the item's class. Because Collection maps back to Struct, structures
    // can nest to any depth.
    @XmlElements({
        @XmlElement(name = "Parameter", type = Parameter.class, required = true),
        @XmlElement(name = "Collection", type = Struct.class, required = true),
        @XmlElement(name = "Table", type = StructList.class, required = true)
    })
    protected List<Object> parameterAndCollectionAndTable;
    // CollapsedStringAdapter trims the name and collapses runs of internal whitespace on
    // unmarshalling. The NCName rule is enforced only under schema validation.
    @XmlAttribute
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String name;

    /**
     * Gets the value of the parameterAndCollectionAndTable property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the parameterAndCollectionAndTable property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getParameterAndCollectionAndTable().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Struct }
     * {@link Parameter }
     * {@link StructList }
     * 
     * 
     */
    public List<Object> getParameterAndCollectionAndTable() {
        // Because the list is created on first access, this getter never returns null, and an
        // empty list marshals as an element with no children.
        if (parameterAndCollectionAndTable == null) {
            parameterAndCollectionAndTable = new ArrayList<Object>();
        }
        return this.parameterAndCollectionAndTable;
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

}

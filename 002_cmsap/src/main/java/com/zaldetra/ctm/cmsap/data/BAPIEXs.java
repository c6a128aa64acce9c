package com.zaldetra.ctm.cmsap.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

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
 *         &lt;element ref="{}Bapi" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "bapi"
})
@XmlRootElement(name = "BAPIEXs")
public class BAPIEXs {

    // Each child element is named Bapi, not BAPIEX. The element name comes from this annotation
    // and the item type from BAPIEX. BAPIEX has no root element of its own, so this list is how it
    // appears in XML.
    @XmlElement(name = "Bapi", required = true)
    protected List<BAPIEX> bapi;

    /**
     * Gets the value of the bapi property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the bapi property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getBapi().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link BAPIEX }
     * 
     * 
     */
    public List<BAPIEX> getBapi() {
        // With no Bapi elements read, this returns an empty list instead of null.
        if (bapi == null) {
            bapi = new ArrayList<BAPIEX>();
        }
        return this.bapi;
    }

}

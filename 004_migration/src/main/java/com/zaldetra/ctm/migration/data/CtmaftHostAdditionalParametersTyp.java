package com.zaldetra.ctm.migration.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java klasa za Ctmaft_HostAdditionalParameters_typ complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 *
 * <pre>
 * &lt;complexType name="Ctmaft_HostAdditionalParameters_typ"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Param" type="{}Ctmaft_HostAdditionalParameter_typ" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Ctmaft_HostAdditionalParameters_typ", propOrder = {"param"})
public class CtmaftHostAdditionalParametersTyp {

    // There is no setter. Parameters are added through the live list returned by getParam.
    @XmlElement(name = "Param")
    protected List<CtmaftHostAdditionalParameterTyp> param;

    /**
     * Gets the value of the param property.
     */
    public List<CtmaftHostAdditionalParameterTyp> getParam() {
        // The list is created on first access, so this getter never returns null, even when no
        // Param elements were read.
        if (param == null) {
            param = new ArrayList<CtmaftHostAdditionalParameterTyp>();
        }
        return this.param;
    }
}

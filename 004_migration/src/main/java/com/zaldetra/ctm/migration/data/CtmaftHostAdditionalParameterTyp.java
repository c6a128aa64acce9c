package com.zaldetra.ctm.migration.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One Param entry of a host's AdditionalParameters: a name and its value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Ctmaft_HostAdditionalParameter_typ", propOrder = {"name", "value"})
public class CtmaftHostAdditionalParameterTyp {

    @XmlElement(name = "Name", required = true)
    protected String name;
    @XmlElement(name = "Value", required = true)
    protected String value;
}

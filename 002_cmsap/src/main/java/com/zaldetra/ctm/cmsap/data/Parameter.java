/*
 * Binds an element whose text becomes value and whose name attribute becomes name, e.g. name="KEY"
 * with text 42. Only getters exist, so instances are filled by unmarshalling.
 */
package com.zaldetra.ctm.cmsap.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "parameter", propOrder = {
    "value"
})
public class Parameter {

    @XmlValue
    protected String value;
    @XmlAttribute
    protected String name;

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

}

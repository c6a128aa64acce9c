package com.zaldetra.ctm.cmsap.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Body_type", propOrder = {
    "any"
})
public class BodyType {

    // Every body element of a request comes back as a DOM element, the way the commands read their
    // fields (a SUBMIT's <BAPI> field too, although BAPI is also a class of this package).
    @XmlAnyElement
    protected List<Object> any;

    public List<Object> getAny() {
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return this.any;
    }

}

/*
 * JAXB binding of CMError_type: a Code element, then a required Message element. Code is a
 * primitive int, so an error whose code was never set carries 0. The class has no code getter.
 */
package com.zaldetra.ctm.cmsap.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CMError_type", propOrder = {
    "code",
    "message"
})
public class CMErrorType {

    @XmlElement(name = "Code")
    protected int code;
    @XmlElement(name = "Message", required = true)
    protected String message;

    public void setCode(int value) {
        this.code = value;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        this.message = value;
    }

}

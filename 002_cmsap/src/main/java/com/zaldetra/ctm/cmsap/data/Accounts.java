/*
 * Maps the empty root element Accounts for JAXB; it carries no fields.
 */
package com.zaldetra.ctm.cmsap.data;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "")
@XmlRootElement(name = "Accounts")
public class Accounts {
}

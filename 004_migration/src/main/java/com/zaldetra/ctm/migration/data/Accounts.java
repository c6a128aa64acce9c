package com.zaldetra.ctm.migration.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java klasa za anonimni complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 *
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Account" type="{}AccountDefinition_Type" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "account" })
@XmlRootElement(name = "Accounts")
public class Accounts {

	// There is no setter. Entries are added through the live list returned by getAccount.
	@XmlElement(name = "Account")
	protected List<AccountDefinitionType> account;

	/** Gets the value of the account property. */
	public List<AccountDefinitionType> getAccount() {
		// The list is created on first access, so this getter never returns null, even when the
		// document holds no Account elements.
		if (account == null) {
			account = new ArrayList<AccountDefinitionType>();
		}
		return this.account;
	}
}

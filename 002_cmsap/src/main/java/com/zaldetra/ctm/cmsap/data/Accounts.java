package com.zaldetra.ctm.cmsap.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "account" })
@XmlRootElement(name = "Accounts")
public class Accounts {

	@XmlElement(name = "Account")
	protected List<Account> account;

	public List<Account> getAccount() {
		if (account == null) {
			account = new ArrayList<Account>();
		}
		return this.account;
	}
}

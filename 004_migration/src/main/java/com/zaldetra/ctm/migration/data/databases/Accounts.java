package com.zaldetra.ctm.migration.data.databases;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The Database plug-in's accounts file. Its root and type names differ from those of the File
 * Transfer accounts file, because the File Transfer marshaller scans this package too.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DBAccounts_Type", propOrder = { "account" })
@XmlRootElement(name = "DBAccounts")
public class Accounts {

    @XmlElement(name = "Account")
    protected List<AccountDefinitionType> account;

    public List<AccountDefinitionType> getAccount() {
        if (account == null) {
            account = new ArrayList<>();
        }
        return this.account;
    }
}

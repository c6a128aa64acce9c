/*
 * JAXB binding for one database account and its SSIS packages in which only the Password elements
 * are read and written as fields. The nested SSIS and Package types follow the same pattern, each
 * with its own catch-all list.
 */
package com.zaldetra.ctm.migration.data.databases;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

/**
 * A Database connection profile. Only the password fields are bound; every other element is kept
 * as it was read, so a rewrite of the file loses nothing.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DBAccountDefinition_Type")
public class AccountDefinitionType {

    @XmlElement(name = "Password")
    protected String password;
    @XmlElement(name = "SSIS")
    protected SSIS ssis;
    /**
     * Holds each child element not bound above as a DOM element, and JAXB writes these back on
     * marshal.
     */
    @XmlAnyElement
    protected List<Element> otherElements = new ArrayList<>();

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    /**
     * Returns null when the account has no SSIS element.
     */
    public SSIS getSSIS() {
        return ssis;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "DBSSIS_Type")
    public static class SSIS {

        @XmlElement(name = "Package")
        protected List<Package> _package;
        @XmlAnyElement
        protected List<Element> otherElements = new ArrayList<>();

        /**
         * Creates the list on the first call, so callers get an empty list rather than null and
         * can add packages that are marshalled with the rest.
         */
        public List<Package> getPackage() {
            if (_package == null) {
                _package = new ArrayList<>();
            }
            return this._package;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "DBSSISPackage_Type")
        public static class Package {

            @XmlElement(name = "Password")
            protected String password;
            @XmlAnyElement
            protected List<Element> otherElements = new ArrayList<>();

            public String getPassword() {
                return password;
            }

            public void setPassword(String value) {
                this.password = value;
            }
        }
    }
}

/*
 * JAXB registry for the load-balancing XML tree, telling JAXB which classes and element names
 * belong to this package. Each create method for a class simply returns that class's no-argument
 * constructor result. Each @XmlElementDecl method wraps one leaf value in a JAXBElement tagged
 * with a QName held in a static field. Every name uses the empty namespace, matching namespace =
 * "" on each declaration, so marshalled elements are unqualified. The local names match field
 * names in XmlApplicationServer, XmlSapServer, XmlCpuTid and XmlMemoryTid.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.data;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _MemYellowToRed_QNAME = new QName("", "memYellowToRed");
    private final static QName _CpuEXTINDEX_QNAME = new QName("", "cpuEXTINDEX");
    private final static QName _CpuMTINDEX_QNAME = new QName("", "cpuMTINDEX");
    private final static QName _CpuMTSYSID_QNAME = new QName("", "cpuMTSYSID");
    private final static QName _CpuMTUID_QNAME = new QName("", "cpuMTUID");
    private final static QName _MemMTCLASS_QNAME = new QName("", "memMTCLASS");
    private final static QName _CpuMTNUMRANGE_QNAME = new QName("", "cpuMTNUMRANGE");
    private final static QName _MemMTNUMRANGE_QNAME = new QName("", "memMTNUMRANGE");
    private final static QName _CpuYellowToRed_QNAME = new QName("", "cpuYellowToRed");
    private final static QName _CpuMTCLASS_QNAME = new QName("", "cpuMTCLASS");
    private final static QName _MemMTUID_QNAME = new QName("", "memMTUID");
    private final static QName _ServerName_QNAME = new QName("", "serverName");
    private final static QName _MemMTINDEX_QNAME = new QName("", "memMTINDEX");
    private final static QName _CpuMTMCNAME_QNAME = new QName("", "cpuMTMCNAME");
    private final static QName _MemMTSYSID_QNAME = new QName("", "memMTSYSID");
    private final static QName _MemMTMCNAME_QNAME = new QName("", "memMTMCNAME");
    private final static QName _SapServerName_QNAME = new QName("", "sapServerName");
    private final static QName _MemEXTINDEX_QNAME = new QName("", "memEXTINDEX");

    /**
     * Takes no arguments and holds no instance state, so any number of instances behave the same.
     */
    public ObjectFactory() {
    }

    /**
     * Returns a new object from the no-argument constructor; nothing is set on it.
     */
    public XmlTreeData createXmlTreeData() {
        return new XmlTreeData();
    }

    public XmlSapServerList createXmlSapServerList() {
        return new XmlSapServerList();
    }

    /**
     * The seven string fields of the new object are null until their setters run, although each is
     * marked required.
     */
    public XmlCpuTid createXmlCpuTid() {
        return new XmlCpuTid();
    }

    /**
     * The inner list stays null until getXmlApplicationServer is first called.
     */
    public XmlApplicationServerList createXmlApplicationServerList() {
        return new XmlApplicationServerList();
    }

    /**
     * Both the name and the list start null; the list is not created here.
     */
    public XmlSapServer createXmlSapServer() {
        return new XmlSapServer();
    }

    /**
     * Like XmlCpuTid, every one of the seven fields starts null.
     */
    public XmlMemoryTid createXmlMemoryTid() {
        return new XmlMemoryTid();
    }

    /**
     * The new object has serverName and both child records null, and the two int fields at 0.
     */
    public XmlApplicationServer createXmlApplicationServer() {
        return new XmlApplicationServer();
    }

    /**
     * The declared type is Integer.class, and the null scope makes this a global element rather
     * than one local to a containing class. For example, passing 80 yields an element named
     * memYellowToRed whose value is 80.
     */
    @XmlElementDecl(namespace = "", name = "memYellowToRed")
    public JAXBElement<Integer> createMemYellowToRed(Integer value) {
        return new JAXBElement<Integer>(_MemYellowToRed_QNAME, Integer.class, null, value);
    }

    /**
     * The String wrappers from here on follow one pattern: the QName constant, String.class, a
     * null scope and the given value.
     */
    @XmlElementDecl(namespace = "", name = "cpuEXTINDEX")
    public JAXBElement<String> createCpuEXTINDEX(String value) {
        return new JAXBElement<String>(_CpuEXTINDEX_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "cpuMTINDEX")
    public JAXBElement<String> createCpuMTINDEX(String value) {
        return new JAXBElement<String>(_CpuMTINDEX_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "cpuMTSYSID")
    public JAXBElement<String> createCpuMTSYSID(String value) {
        return new JAXBElement<String>(_CpuMTSYSID_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "cpuMTUID")
    public JAXBElement<String> createCpuMTUID(String value) {
        return new JAXBElement<String>(_CpuMTUID_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "memMTCLASS")
    public JAXBElement<String> createMemMTCLASS(String value) {
        return new JAXBElement<String>(_MemMTCLASS_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "cpuMTNUMRANGE")
    public JAXBElement<String> createCpuMTNUMRANGE(String value) {
        return new JAXBElement<String>(_CpuMTNUMRANGE_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "memMTNUMRANGE")
    public JAXBElement<String> createMemMTNUMRANGE(String value) {
        return new JAXBElement<String>(_MemMTNUMRANGE_QNAME, String.class, null, value);
    }

    /**
     * This is the only other Integer wrapper, paired with the int field cpuYellowToRed in
     * XmlApplicationServer.
     */
    @XmlElementDecl(namespace = "", name = "cpuYellowToRed")
    public JAXBElement<Integer> createCpuYellowToRed(Integer value) {
        return new JAXBElement<Integer>(_CpuYellowToRed_QNAME, Integer.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "cpuMTCLASS")
    public JAXBElement<String> createCpuMTCLASS(String value) {
        return new JAXBElement<String>(_CpuMTCLASS_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "memMTUID")
    public JAXBElement<String> createMemMTUID(String value) {
        return new JAXBElement<String>(_MemMTUID_QNAME, String.class, null, value);
    }

    /**
     * serverName is the name field of XmlApplicationServer, whereas sapServerName below belongs to
     * XmlSapServer.
     */
    @XmlElementDecl(namespace = "", name = "serverName")
    public JAXBElement<String> createServerName(String value) {
        return new JAXBElement<String>(_ServerName_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "memMTINDEX")
    public JAXBElement<String> createMemMTINDEX(String value) {
        return new JAXBElement<String>(_MemMTINDEX_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "cpuMTMCNAME")
    public JAXBElement<String> createCpuMTMCNAME(String value) {
        return new JAXBElement<String>(_CpuMTMCNAME_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "memMTSYSID")
    public JAXBElement<String> createMemMTSYSID(String value) {
        return new JAXBElement<String>(_MemMTSYSID_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "memMTMCNAME")
    public JAXBElement<String> createMemMTMCNAME(String value) {
        return new JAXBElement<String>(_MemMTMCNAME_QNAME, String.class, null, value);
    }

    /**
     * Used for the first child element of XmlSapServer.
     */
    @XmlElementDecl(namespace = "", name = "sapServerName")
    public JAXBElement<String> createSapServerName(String value) {
        return new JAXBElement<String>(_SapServerName_QNAME, String.class, null, value);
    }

    /**
     * The last memory-side wrapper, matching the memEXTINDEX field of XmlMemoryTid.
     */
    @XmlElementDecl(namespace = "", name = "memEXTINDEX")
    public JAXBElement<String> createMemEXTINDEX(String value) {
        return new JAXBElement<String>(_MemEXTINDEX_QNAME, String.class, null, value);
    }

}

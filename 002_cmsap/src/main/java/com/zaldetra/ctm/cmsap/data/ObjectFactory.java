package com.zaldetra.ctm.cmsap.data;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.zaldetra.ctm.cmsap.data package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	private static final QName _BAPIEX_QNAME = new QName("", "BAPIEX");
	private static final QName _Table_QNAME = new QName("", "Table");
	private static final QName _Collection_QNAME = new QName("", "Collection");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: com.zaldetra.ctm.cmsap.data
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link BAPI }
	 * 
	 */
	public BAPI createBAPI() {
		// A JAXBContext built for this package reads this @XmlRegistry class, and the return types
		// of its create methods are among the classes it binds.
		return new BAPI();
	}

	/**
	 * Create an instance of {@link ECSCM }
	 * 
	 */
	public ECSCM createECSCM() {
		return new ECSCM();
	}

	/**
	 * Create an instance of {@link CMErrorType }
	 * 
	 */
	public CMErrorType createCMErrorType() {
		return new CMErrorType();
	}

	/**
	 * Create an instance of {@link Struct }
	 * 
	 */
	public Struct createStruct() {
		return new Struct();
	}

	/**
	 * Create an instance of {@link BAPIEXs }
	 * 
	 */
	public BAPIEXs createBAPIEXs() {
		return new BAPIEXs();
	}

	/**
	 * Create an instance of {@link BodyType }
	 * 
	 */
	public BodyType createBodyType() {
		return new BodyType();
	}

	/**
	 * Create an instance of {@link MessageType }
	 * 
	 */
	public MessageType createMessageType() {
		return new MessageType();
	}

	/**
	 * Create an instance of {@link Accounts }
	 * 
	 */
	public Accounts createAccounts() {
		return new Accounts();
	}

	/**
	 * Create an instance of {@link ContainerConfigurationType }
	 * 
	 */
	public ContainerConfigurationType createContainerConfigurationType() {
		return new ContainerConfigurationType();
	}

	/**
	 * Create an instance of {@link StructList }
	 * 
	 */
	public StructList createStructList() {
		return new StructList();
	}

	/**
	 * Create an instance of {@link HeaderType }
	 * 
	 */
	public HeaderType createHeaderType() {
		return new HeaderType();
	}

	/**
	 * Create an instance of {@link BAPIEX }
	 * 
	 */
	public BAPIEX createBAPIEX() {
		return new BAPIEX();
	}

	/**
	 * Create an instance of {@link Account }
	 * 
	 */
	public Account createAccount() {
		return new Account();
	}

	/**
	 * Create an instance of {@link Container }
	 * 
	 */
	public Container createContainer() {
		return new Container();
	}

	/**
	 * Create an instance of {@link InstructionsType }
	 * 
	 */
	public InstructionsType createInstructionsType() {
		return new InstructionsType();
	}

	/**
	 * Create an instance of {@link Parameter }
	 * 
	 */
	public Parameter createParameter() {
		return new Parameter();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link BAPIEX }
	 * {@code >}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link BAPIEX }
	 *         {@code >}
	 */
	@XmlElementDecl(namespace = "", name = "BAPIEX")
	public JAXBElement<BAPIEX> createBAPIEX(BAPIEX value) {
		// This overload of createBAPIEX wraps an existing value instead of creating a new one. The
		// null scope argument makes BAPIEX a global element.
		return new JAXBElement<BAPIEX>(_BAPIEX_QNAME, BAPIEX.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link StructList }
	 * {@code >}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}
	 *         {@link StructList }{@code >}
	 */
	@XmlElementDecl(namespace = "", name = "Table")
	public JAXBElement<StructList> createTable(StructList value) {
		// StructList has no @XmlRootElement, so marshalling one as a top-level document needs this
		// wrapper, which gives it the element name Table.
		return new JAXBElement<StructList>(_Table_QNAME, StructList.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Struct }
	 * {@code >}
	 * 
	 * @param value
	 *            Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link Struct }
	 *         {@code >}
	 */
	@XmlElementDecl(namespace = "", name = "Collection")
	public JAXBElement<Struct> createCollection(Struct value) {
		// Struct likewise has no root element of its own and appears in documents as Collection;
		// this wrapper supplies that name.
		return new JAXBElement<Struct>(_Collection_QNAME, Struct.class, null, value);
	}

}

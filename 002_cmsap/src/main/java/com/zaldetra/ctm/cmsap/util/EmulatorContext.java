/*
 * Sends command requests through the Spring-configured command manager and prints the results. The
 * static initializer runs once when the class loads. It calls Configuration.silent3rdParties,
 * starts the connection helper and fetches the context factory, command manager and JAXB
 * unmarshaller beans, so the static methods work without an instance. runRequest passes request
 * bytes to the command manager, can pretty-print the reply, and unmarshals it into ECSCM; it
 * throws when the reply carries a CMError. printResponse walks the first BAPI of a response,
 * recursing through structs and tables.
 */
package com.zaldetra.ctm.cmsap.util;

import com.zaldetra.ctm.cmsap.InitActions;
import com.zaldetra.ctm.cmsap.data.BAPI;
import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.data.Parameter;
import com.zaldetra.ctm.cmsap.data.Struct;
import com.zaldetra.ctm.cmsap.data.StructList;
import com.zaldetra.ctm.cmsap.domain.command.CommandManager;
import com.zaldetra.ctm.cmsap.domain.command.RequestContextFactory;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.StructWrapper;
import com.zaldetra.ctm.cmsap.exe.CTMAgent;
import com.zaldetra.ctm.cmsap.exe.Configuration;
import com.zaldetra.ctm.cmsap.jco_layer.ConnectionHelper;
import com.zaldetra.ctm.cmsap.jco_layer.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.springframework.oxm.Unmarshaller;

public class EmulatorContext {

	private static RequestContextFactory _reqConFactory;

	private static CommandManager _commandManager;

	private static Unmarshaller _unMarshaller;

	/**
	 * Holds the same contextFactory bean; isValidRequest uses it only to see whether a request
	 * builds into a context.
	 */
	private static RequestContextFactory _contextBuilder;

	static {
		Configuration.silent3rdParties();

		// Runs before the bean lookups below; an exception anywhere in this block fails class
		// initialization, and later uses of the class then fail with NoClassDefFoundError.
		ConnectionHelper.StartUp(false);

		// Look up the beans from the Spring application context
		_reqConFactory = (RequestContextFactory) InitActions.getSpringAppContext().getBean("contextFactory");

		_commandManager = (CommandManager) InitActions.getSpringAppContext().getBean("commandManager");

		_unMarshaller = (Unmarshaller) InitActions.getSpringAppContext().getBean("jaxb2Marshaller");

		_contextBuilder = (RequestContextFactory) InitActions.getSpringAppContext().getBean("contextFactory");

	}

	/**
	 * The static initializer has already run by this point; constructing an instance only sets the
	 * debug level and opens a trace log with the test_ prefix.
	 */
	public EmulatorContext() {
		Configuration.setDebug(CTMAgent.getDebugLevel());
		Tracer.createTraceLog("test_");
	}

	/**
	 * Returns null when the request builds into a context and the IOException message when it does
	 * not; other exceptions pass through to the caller.
	 */
	public static String isValidRequest(String xml) {
		try {
			_contextBuilder.buildContextFromRequest(xml.getBytes("UTF-8"));
		} catch (IOException ex) {
			return ex.getMessage(); // as the error
		}
		return null;
	}

	/**
	 * Same check on raw bytes, but it prints the message and returns a boolean instead.
	 */
	public static boolean isValidRequest(byte[] xml) {
		try {
			_contextBuilder.buildContextFromRequest(xml);
		} catch (IOException ex) {
			System.out.println(ex.getMessage());
			return false;
		}
		return true;
	}

	public static ECSCM runRequest(boolean print, String xml) throws Exception {
		return runRequest(print, xml.getBytes("UTF-8"));
	}

	/**
	 * Returns the raw reply text without unmarshalling, so a CMError in it does not become an
	 * exception.
	 */
	public static String runRequest(String xml) throws Exception {

		return _commandManager.execute(xml.getBytes("UTF-8"));
	}

	public static ECSCM runRequest(boolean print, byte[] xml) throws Exception {
		String result = _commandManager.execute(xml);
		if (print) {
			System.out.println("\nThe result is:");
			System.out.println(XmlUtils.formatXml(result));
		}
		// The reply is re-encoded as UTF-8 and read through SecurityUtils.getSecuredSource before
		// unmarshalling.
		ByteArrayInputStream bais = new ByteArrayInputStream(result.getBytes(StandardCharsets.UTF_8));
		// Deserialize the response object for easier manipulation
		ECSCM response = (ECSCM) _unMarshaller.unmarshal(SecurityUtils.getSecuredSource(bais));

		// An error reply becomes an Exception carrying its message, so callers only ever receive
		// successful responses.
		if (response.getCMError() != null) {
			throw new Exception(response.getCMError().getMessage());
		}
		
		return response;

	}

	public static void printResponse(ECSCM response) {

		{
			// Expects the body's first element to be a BAPI: an empty body throws
			// IndexOutOfBoundsException, and any other type throws ClassCastException.
			BAPI bapi = (BAPI) response.getBODY().getAny().get(0);

			System.out.println(bapi.getName() + "[");

			if (bapi.getExport() != null) {
				System.out.println(" Export:");
				printContent("  ", StructWrapper.getAll(bapi.getExport()));
			}

			if ((bapi.getTable() != null) && (bapi.getTable().size() > 0)) {
				System.out.println(" Tables:");
				for (StructList table : bapi.getTable()) {

					System.out.println("  Table:" + table.getName());
					printTableContent("   ", StructWrapper.getAll(table));
				}
			}

			System.out.println("]");

		}

	}

	/**
	 * Each nesting level adds one space: an export holding struct S with parameter P=1 prints "
	 * S<Struct>:" and then "   P:1".
	 */
	private static void printContent(String spaces, List<Object> objects) {

		for (Object obj : objects) {
			if (obj instanceof Parameter) {
				System.out.println(spaces + ((Parameter) obj).getName() + ":" + ((Parameter) obj).getValue());
			} else if (obj instanceof Struct) {
				System.out.println(spaces + ((Struct) obj).getName() + "<Struct>:");
				printContent(spaces + " ", StructWrapper.getAll((Struct) obj));
			} else if (obj instanceof StructList) {
				System.out.println(spaces + ((StructList) obj).getName() + "<Table>:");
				printTableContent(spaces + " ", StructWrapper.getAll((StructList) obj));
			} else {
				// Unknown element types are printed through toString rather than rejected; a null
				// element throws here.
				System.out.println(spaces + "Wrong type for " + obj.toString());
			}
		}

	}

	/**
	 * Each row is printed under its struct name, with its fields one space deeper through
	 * printContent.
	 */
	private static void printTableContent(String spaces, List<Struct> objects) {

		for (Struct struct : objects) { // Rows...
			System.out.println(spaces + struct.getName() + "<Row>:");
			printContent(spaces + " ", StructWrapper.getAll(struct));
		}

	}

}

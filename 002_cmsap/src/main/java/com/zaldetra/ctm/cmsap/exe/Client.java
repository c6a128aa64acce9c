/*
 * Client is the command-line side that talks to a running SAP_Plugin container over TCP. It builds
 * ECSCM requests that carry an action in the header, marshals them to XML with JAXB and flattens
 * them to a single line. sendRequest then sends that line and reads one line back. Each public
 * operation (ping, tree refresh, debug mode, stop, recycle) prints its outcome, traces failures
 * and returns a boolean instead of throwing. Host and port are read from Configuration on every
 * call. getAccountNames is separate: it filters the names listed in a data file against the
 * configured accounts.
 */
package com.zaldetra.ctm.cmsap.exe;

import com.zaldetra.ctm.cmsap.data.Account;
import com.zaldetra.ctm.cmsap.data.BodyType;
import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.data.HeaderType;
import com.zaldetra.ctm.cmsap.data.MessageType;
import com.zaldetra.ctm.cmsap.data.ObjectFactory;
import com.zaldetra.ctm.cmsap.domain.account.read.IniReaderHelper;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.tree_monitor.RefreshTreeMonitorCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.tree_monitor.TreeMonitor;
import com.zaldetra.ctm.cmsap.exe.Debug.StartDebugModeCommand;
import com.zaldetra.ctm.cmsap.invoker.Invoker;
import com.zaldetra.ctm.cmsap.jco_layer.JCoHelper;
import com.zaldetra.ctm.cmsap.util.CheckXtProc;
import com.zaldetra.ctm.cmsap.util.SecurityUtils;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;

public class Client {
	
	/**
	 * getAccountNames resolves this file name to a full path through CTMAgent.getPathFromSAPData.
	 */
	public final static String CHECK_CONNECTION_FILE = "check_connections.dat";
	/**
	 * JAXB uses this package name to find the generated classes. Both marshalling and
	 * unmarshalling build a new JAXBContext from it on every call.
	 */
	public static final String GENERATED_DATA_CLASS = "com.zaldetra.ctm.cmsap.data";


	/**
	 * Builds a request with only the action set and an empty body. Callers add their payload
	 * through getBODY().getAny(), as startDebugMode does.
	 */
	public static ECSCM createNewRequest(String action) {
		ObjectFactory factory = new ObjectFactory();
		ECSCM request = factory.createECSCM();
		HeaderType header = factory.createHeaderType();
		header.setACTION(action);
		request.setHEADER(header);
		BodyType body = factory.createBodyType();
		request.setBODY(body);
		return request;
	}

	/**
	 * Each call opens a new socket, which try-with-resources closes. The exchange is line-based:
	 * the request plus '\n' goes out, and only the first reply line is returned. That value is
	 * null if the server closes the connection before sending a line.
	 */
	public static String sendRequest(String request) throws UnknownHostException, IOException, ConnectException {
		int port = Configuration.getConfiguration().getPort();
		String host = Configuration.getConfiguration().getContainerHost();
		try (Socket clientSocket = new Socket(host, port)) {
			DataOutputStream outToServer = new DataOutputStream(
					clientSocket.getOutputStream());
			BufferedReader inFromServer = new BufferedReader(new InputStreamReader(
					clientSocket.getInputStream()));
			outToServer.writeBytes(request + '\n');
			return inFromServer.readLine();
		}
	}
	/**
	 * Returns false if JCo is missing or no connection can be made. It returns true as soon as the
	 * ping gets any reply line, but prints the running status only when the reply starts with the
	 * expected marker. A null reply throws in startsWith and ends in the generic catch, which
	 * returns false.
	 */
	public static boolean isContainerUp(boolean showMessagesToScreen) {		
		String xStatus=null;
		int port = 0;
		String host = null;
		
		try {
			// check that Java classes library exists
		    if (!JCoHelper.isJCoExists()) return false;

			// check first if extractor running?
			try { 
				// The extractor check runs on its own. If it fails, its exception message becomes
				// the extractor status, so the printed report still has a line for it.
				int xStat = CheckXtProc.checkXtStat();
				if (xStat>0)
					xStatus="SAP_Plugin Extractor : Running. PID "+xStat; 
				else
					xStatus="SAP_Plugin Extractor : Not running"; 
			} catch (Exception ex1) { 
				xStatus=ex1.getMessage();  
			}
			
			// Port and host are read here, before the ping, so the ConnectException branch can
			// print the port. The value 0 is shown only if reading the configuration itself
			// failed.
			port = Configuration.getConfiguration().getPort();
			host = Configuration.getConfiguration().getContainerHost();

			// The ping is plain text, not XML.
			String packet = "CTM_SAP_PING";
			String status = sendRequest(packet);
			if (status.startsWith("CTM_SAP_UP_AND_RUNNING") ) {
					String dir = System.getProperty("user.dir"); 
					System.out.println("SAP_Plugin           : Running. Port: "+port+", from directory: "+dir+"\n"+xStatus+
							"\nBuild number                : "+Configuration.getManifestProperty("SCM-Revision")); 
			}
			
			return true;
		} catch(ConnectException ex){
			// A ConnectException means nothing accepted the connection at host:port, so the
			// container is reported as not running.
			if (showMessagesToScreen) { 
				System.out.println("SAP_Plugin           : Not running. Port: "+port+"\n"+xStatus+
						"\nBuild number                : "+Configuration.getManifestProperty("SCM-Revision"));
			}
			return false;
			
		}
		catch (Exception ex){ 
			// Exceptions with a null message, such as a NullPointerException from a null reply,
			// take the second branch, which asks the user to stop the Java processes and free the
			// port.
			if (ex.getMessage()!=null) {
				Tracer.error("Can't inspect if SAP_Plugin is running: "+ ex.getMessage());
				if (showMessagesToScreen) System.out.println("SAP_Plugin           : Can't inspect if SAP_Plugin is running, port:"+Configuration.getPort()+ex.toString());
			} else {  
				String msg = "Can't inspect if SAP_Plugin is running, stop all CTM for SAP Java processes and make sure port "+Configuration.getPort()+" is not busy"; 
				Tracer.error(msg); 
				if (showMessagesToScreen) System.out.println(msg);
			}
		}
		return false;
	}


	public static boolean refreshTreeMonitor() {
		try {
			String request = new String(
					marshallRequest(createNewRequest(RefreshTreeMonitorCommand.Action))
							.toByteArray());
			// The marshaller writes formatted XML with line breaks. They are removed so the whole
			// request arrives as the one line the server reads.
			request = request.replaceAll("\n", "");
			request = request.replaceAll("\r", "");
			String response = sendRequest(request);
			System.out.println("SAP_Plugin: " + response);
			return true;
		} catch(ConnectException ex){
			// if container is not running we will remove tree file
			File data = new File(TreeMonitor.TREE_FILE);
			data.delete();
			Tracer.warn("No SAP_Plugin is running, Tree Monitor data will be refreshed on the next start of SAP_Plugin");
			System.out.println("No SAP_Plugin is running, Tree Monitor data will be refreshed on the next start of SAP_Plugin.\n");
		}
		catch (Exception ex) {
			Tracer.error("Can't inspect if SAP_Plugin is running: "+ ex.getMessage());
			System.out.println("Can't inspect if SAP_Plugin is running, at " + Configuration.getHost()+" port:"+Configuration.getPort());
		}
		return false;
	}

	public static boolean startDebugMode(String failedAction) {
		try {
            // Every failure, including a refused connection, goes to the single catch and returns
            // false.
            ECSCM request_ecscm = Client.createNewRequest(StartDebugModeCommand.Action);
            // The failed action travels as the text of a StartDebugMode element in the body.
            request_ecscm.getBODY().getAny().add(new JAXBElement<String>(new QName("StartDebugMode"), String.class, failedAction));
            
			String request = new String(marshallRequest(request_ecscm).toByteArray());
			request = request.replaceAll("\n", "");
			request = request.replaceAll("\r", "");
			System.out.println("SAP_Plugin: " + sendRequest(request));
			return true;
		} catch (Exception ex) {
			Tracer.error("Can't inspect if SAP_Plugin is running", ex);
			System.out.println("Can't inspect if SAP_Plugin is running, at " + Configuration.getHost()+" port:"+Configuration.getPort());
		}
		return false;
	}


	public static boolean isShutDown() {
		boolean ret=true;
		try {
			String request = new String(
					marshallRequest(createNewRequest(ContainerStopCommand.Action))
							.toByteArray());
			request = request.replaceAll("\n", "");
			request = request.replaceAll("\r", "");
			sendRequest(request);
			System.out.println("SAP_Plugin is shutting down...");
			ret =  true;
		} catch (ConnectException ex) {
			Tracer.error("Stop: SAP_Plugin is not running: "+ ex.getMessage());
			System.out.println("Stop: SAP_Plugin is not running, at " + Configuration.getHost()+" port:"+Configuration.getPort()+"\n");
			ret =  false;
		} catch ( SocketException ex) {
			System.out.println("SAP_Plugin is shutting down...");
			ret =  true;
		} catch (Exception ex) {
			Tracer.error("Stop: Can't inspect if SAP_Plugin was shut down: "+ ex.getMessage());
			System.out.println("Stop: Can't inspect if SAP_Plugin shut down, at " + Configuration.getHost()+" port:"+Configuration.getPort()+ex.toString());
			ret =  false;
		}
		return ret;
	}
	
	public static boolean recycle() {
		try {
			String request = new String(
					marshallRequest(createNewRequest(ContainerRecycleCommand.Action)).toByteArray());
			request = request.replaceAll("\n", "");
			request = request.replaceAll("\r", "");
			String response = sendRequest(request);
			// Success needs a reply that starts with RECYCLE_PREFIX_MESSAGE. Any other reply is
			// reported as busy, and false is returned.
			if (response.startsWith(ContainerRecycleCommand.RECYCLE_PREFIX_MESSAGE)) {
				System.out.println("SAP_Plugin: " + response  + "...");
				return true;
			} else {
				System.out.println("Recycle: The SAP_Plugin is busy");
				Tracer.error("Recycle: Can't inspect if SAP_Plugin is recycling");
			}
		} catch (ConnectException ex) {
			Tracer.error("Recycle: SAP_Plugin is not running: "+ ex.getMessage());
			System.out.println("Recycle: SAP_Plugin is not running, at " + Configuration.getHost()+" port:"+Configuration.getPort());
		} catch (Exception ex) {
			Tracer.error("Recycle: Can't inspect if SAP_Plugin is recycling: "+ ex.getMessage());
			System.out.println("Recycle: Can't inspect if SAP_Plugin is recycling, at " + Configuration.getHost()+" port:"+Configuration.getPort());
		}
		return false;
	}

	/**
	 * Each line of the check file is one account name, kept only if it is a key in the configured
	 * accounts. File order and duplicates are kept: lines A, B, A with only A configured give [A,
	 * A]. Read errors only log a warning and return what was collected so far. Exceptions from
	 * IniReaderHelper propagate.
	 */
	public static List<String> getAccountNames() throws Exception {
		ConcurrentHashMap<String, Account> accounts = IniReaderHelper
				.getAllAccounts();
		List<String> accountNames = new ArrayList<String>();
		String check_file = CTMAgent
				.getPathFromSAPData(CHECK_CONNECTION_FILE);
		BufferedReader reader = null;
		try {
			try {
				reader = new BufferedReader(new FileReader(
						check_file));
				String line = null;
				while ((line = reader.readLine()) != null) {
					if (accounts.containsKey(line)) {
						accountNames.add(line);
					} else {
						Tracer.warn("Account " + line
								+ " doesn't defined in "
								+ check_file);
					}
				}
			} finally {
				// Closing in finally releases the reader even if the loop fails. An exception from
				// close is caught by the outer catch like any read error.
				if (reader != null)
					reader.close();
			}		
		} catch (Exception ex) {
			Tracer.warn("Can't read: " + check_file);
		}
		return accountNames;
	}

	private static String invoking(Invoker handler, ECSCM ecscm)
			throws Exception {
		Tracer.debug(ecscm.getHEADER().getACTION() + " calling ...");
		// The bytes returned by the Invoker are decoded with the platform default charset.
		// unmarshallResponse then encodes them again as UTF-8.
		String response = new String(handler.invoke(marshallRequest(ecscm).toByteArray()));
		Tracer.debug(ecscm.getHEADER().getACTION() + " returned: " + response);
		ECSCM ecscm_response = unmarshallResponse(response);
		// The response body must hold a MessageType as its first element. An empty body throws
		// IndexOutOfBoundsException, and any other element type throws ClassCastException.
		MessageType message_type = (MessageType) ecscm_response.getBODY()
				.getAny().get(0);
		return message_type.getMessage();
	}

	private static ByteArrayOutputStream marshallRequest(ECSCM ecscm)
			throws JAXBException {
		ByteArrayOutputStream request_xml = new ByteArrayOutputStream();
		JAXBContext context = JAXBContext.newInstance(GENERATED_DATA_CLASS);
		Marshaller marshaller= context.createMarshaller();
		// Formatted output adds line breaks, which the socket senders remove before sending.
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		marshaller.marshal(ecscm, request_xml);
		return request_xml;
	}

	private static ECSCM unmarshallResponse(String response) throws JAXBException {
		ByteArrayInputStream response_in = new ByteArrayInputStream(
				response.getBytes(StandardCharsets.UTF_8));
		JAXBContext context = JAXBContext.newInstance(GENERATED_DATA_CLASS);
		Unmarshaller unmarshaller = context.createUnmarshaller();
		// Parsing goes through the Source returned by SecurityUtils.getSecuredSource, not through
		// the raw stream.
		return (ECSCM) unmarshaller.unmarshal(SecurityUtils.getSecuredSource(response_in));
	}
}

/*
 * Searches for a local port that passes three tests: both a TCP and a UDP socket can bind it, it
 * is not listed as a tcp service, and its digits appear in no line of netstat -na output. find
 * gathers the service list (Unix only, from ypcat services and /etc/services) and the netstat
 * lines once, then walks candidate ports from the proposed one through the given range. available
 * first checks the port lies between MIN_PORT_NUMBER and MAX_PORT_NUMBER, then narrows the range
 * to that single port.
 */
package com.zaldetra.ctm.cmsap.util;

import com.zaldetra.ctm.cmsap.exe.CTMAgent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

public class FindFreePort {
	
	private static final String SUFFIX = "/tcp";
	private static final String COMMENT_LETTERAL = "#";
	private static final String ETC_SERVICES_PATH = "/etc/services";
	private static final String _SPACE = " ";
	private static final String _TAB = "\t";
	private static final String GET_USED_PORTS = "ypcat services";
	/**
	 * Only whichOS() value OS_UNIX takes the Unix branch below.
	 */
	private static final boolean IS_UNIX = CTMAgent.whichOS() == CTMAgent.OS_UNIX;

	public static int MIN_PORT_NUMBER = 1024;
	public static int LOWEST_PORT_NUMBER = 38181;
	public static int HIGHEST_PORT_NUMBER = 39181;
	public static int MAX_PORT_NUMBER = 49151;
	
	public static int find(int proposedPort, int lowestPort, int highestPort) {
		List<Integer> usedPorts = new ArrayList<Integer>();
		List<String> lines = new ArrayList<String>();

		// First retrieve all the port in use
		try {
			if (IS_UNIX) {
				try {
					Process proc = Runtime.getRuntime().exec(GET_USED_PORTS);
					InputStream inputStream = proc.getInputStream();
					analyzeUsedPort(new BufferedReader(new InputStreamReader(inputStream)), usedPorts);
					// Both lookups share one try, so a failure in ypcat also skips /etc/services;
					// the search then goes on with whatever was gathered.
					analyzeUsedPort(new BufferedReader(new FileReader(ETC_SERVICES_PATH)), usedPorts);
				} catch (Exception ex) {
					Tracer.warn("Can't execute ypcat services or " + ETC_SERVICES_PATH + ": " + ex.getMessage());
				}
				String[] cmd = { "/bin/sh", "-c", "netstat -na" };
				Process proc = Runtime.getRuntime().exec(cmd);
				InputStream inputStream = proc.getInputStream();
				addAllLines(new BufferedReader(new InputStreamReader(inputStream)), lines);

			} else {
				String[] cmd = { "cmd.exe", "/c", "netstat -na" };
				Process proc = Runtime.getRuntime().exec(cmd);
				InputStream is = proc.getInputStream();
				addAllLines(new BufferedReader(new InputStreamReader(is)), lines);
			}
		} catch (Exception ex) {
			Tracer.warn("Can't find all used port: " + ex.getMessage());
			// Only a failure running netstat aborts the whole search with -1.
			return -1;
		}

		int port = proposedPort;
		do {
			if (freePort(port) && !usedPorts.contains(port) && !findPort(port, lines)) {
				Tracer.info("Port Number: " + port + " is free");
				return port;
			} else {
				Tracer.debug("Port Number: " + port + " is busy");
				// Busy ports below highestPort step up by one; any other busy port jumps to
				// lowestPort. If the proposed port lay outside the range, the stop mark becomes
				// highestPort: proposing 5000 with range 38181..39181 tests 5000, then 38181
				// upward, and ends when the count reaches 39181.
				if (port >= lowestPort && port < highestPort) {
					port++;
				} else {
					port = lowestPort;
					if (proposedPort < lowestPort || proposedPort > highestPort) {
						proposedPort = highestPort;
					}
				}
			}
		} while (port != proposedPort);

		return -1;
	}

	private static boolean findPort(int port, List<String> lines) {
		for (String line : lines) {
			// A plain substring test, so port 3818 counts as busy when a line holds 38181 or any
			// text containing those digits.
			if (line.contains(String.valueOf(port))) {
				return true;
			}
		}
		return false;
	}

	public static boolean freePort(int port) {
		ServerSocket socket = null;
		DatagramSocket datagramSocket = null;
		try {
			try {
				// Both the TCP listener and the UDP socket must bind; a BindException from either
				// means busy, and the finally closes whatever was opened before the result is
				// returned.
				socket = new ServerSocket(port);
				socket.setReuseAddress(true);
				datagramSocket = new DatagramSocket(port);
				datagramSocket.setReuseAddress(true);
				if (socket.getLocalPort() > 0) {
					return true;
				}
			} finally {
				if (socket != null) {
					socket.close();
				}
				if (datagramSocket != null) {
					datagramSocket.close();
				}
			}
		} catch (BindException ignore) {
			return false;
		} catch (Exception ex) {
			Tracer.error("Closing socket failed: ", ex);
		}
		return false;
	}

	private static void analyzeUsedPort(BufferedReader bufferedReader, List<Integer> usedPort) throws IOException {
		String line = bufferedReader.readLine();
		while (line != null) {
			int end_Index = line.indexOf(SUFFIX);
			// Only lines with /tcp after position 0 and before any # comment count; from "http
			// 80/tcp www" the scan walks back to the space and parses 80.
			if (end_Index > 0 && (end_Index < line.indexOf(COMMENT_LETTERAL) || line.indexOf(COMMENT_LETTERAL) < 0)) {
				String currentChar;
				int start_Index = end_Index;
				do {
					start_Index--;
					currentChar = line.substring(start_Index, start_Index + 1);
				} while (start_Index > 0 && !_SPACE.equals(currentChar) && !_TAB.equals(currentChar));
				int port = 0;
				try {
					// A token that is not a number is logged and leaves port at 0, which is still
					// added to the list.
					port = Integer.parseInt(line.substring(start_Index + 1, end_Index));
				} catch (Exception ex) {
					Tracer.warn("Can't add this port to used port list: " + line.substring(start_Index + 1, end_Index));
				}
				if (!usedPort.contains(port)) {
					usedPort.add(port);
				}
			}
			line = bufferedReader.readLine();
		}
	}

	private static void addAllLines(BufferedReader bufferedReader, List<String> lines) throws IOException {
		String line;
		while ((line = bufferedReader.readLine()) != null) {
			lines.add(line);
		}
	}

	public static  boolean available(final int port) {
		if (port < MIN_PORT_NUMBER || port > MAX_PORT_NUMBER) {
			System.out.println("Invalid port given. must be between '" + MIN_PORT_NUMBER + "' and '"
					+ MAX_PORT_NUMBER + "'");
			return false;
		}
		
		// With lowest, highest and proposed all equal, a busy port jumps to lowestPort, which
		// equals the stop mark, so exactly one port is tested.
		return find(port, port, port) != -1;

	}
}

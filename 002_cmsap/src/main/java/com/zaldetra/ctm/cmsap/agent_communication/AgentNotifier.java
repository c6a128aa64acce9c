/*
 * Sends the text of an AgentMessage as one line to a TCP port on the loopback address. Each call
 * opens a new connection, writes one line and closes it. Failures are logged rather than thrown.
 */
package com.zaldetra.ctm.cmsap.agent_communication;

import com.zaldetra.ctm.cmsap.util.Tracer;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

public class AgentNotifier {
	private AgentMessage _agentMessage = null;
	private static final String LOCALHOST = "127.0.0.1";
	
	public AgentNotifier(AgentMessage am) {
		_agentMessage = am;
	}
	
	public void notifyAgent() {
		// With no message, the call logs and sends nothing.
		if (_agentMessage == null) {
			Tracer.info("Attempted sending a null message");
			return;
		}
		Socket sock = null;
		try {
			String content = _agentMessage.getMessage();
			int port = _agentMessage.getDestinationPort();
			// Any negative port is treated as unset, and the send is skipped.
			if (port < 0) {
				Tracer.info("Tracker event port is not set, skipping event notification.");
				return;
			}
			Tracer.info("Sending <" + content + "> to " + LOCALHOST + ":" + _agentMessage.getDestinationPort());
			sock = new Socket(LOCALHOST, _agentMessage.getDestinationPort());
			// Autoflush is on, so println pushes the line out before the socket is closed.
			PrintWriter pout = new PrintWriter(sock.getOutputStream(), true);
			pout.println(content);
			sock.close();
		} catch (IOException ioe) {
			Tracer.error("Unable to notify:", ioe);
		} finally {
			// The socket is also closed on the error path, once it has been opened.
			try {
				if (sock != null)
					sock.close();
			} catch (IOException e) {
				Tracer.error("Unable to close notification socket:", e);
			}
		}
	}
}

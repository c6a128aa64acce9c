/*
 * Serves one connection. It reads one line decoded with the charset chosen from the agent's I18N
 * parameter, and answers a line starting with CTM_SAP_PING with a fixed status. Any other line
 * goes to CommandManager.execute, and the reply is written back in the same charset. The
 * constructor reads the configuration, so the charset is fixed before run executes on a pool
 * thread. The socket is closed after that one exchange, and IOExceptions are logged rather than
 * propagated.
 */
package com.zaldetra.ctm.cmsap.cm_internal_communication_handler;

import com.zaldetra.ctm.cmsap.domain.command.CommandManager;
import com.zaldetra.ctm.cmsap.exe.CTMAgent;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Handles a single request received on a client socket.
 */
public class RequestInvoker implements Runnable {

    protected Socket clientSocket = null;
        
    protected CommandManager _commandManager;
    
    /**
     * True when I18N equals CJK, ignoring case; it does not change the charset.
     */
    boolean cjkUsed = false;
    
    //default is UTF-8
    //if the agent parameter I18N is LATIN-1, ISO-8859-1 is used instead
    String messageCharSetEncoding = "UTF-8";

    public RequestInvoker(Socket clientSocket, CommandManager commnadManager){
            Tracer.info("creating request invoker thread");
        	this.clientSocket = clientSocket;
            _commandManager = commnadManager;

            // A null parameter keeps both defaults: UTF-8 and cjkUsed false.
            String I18N = CTMAgent.getConfigParameter("I18N",true);
            Tracer.info("Agent parameter I18N is set to: " + I18N);

            cjkUsed = ((I18N != null) && (I18N.equalsIgnoreCase("CJK")));

            Tracer.info("cjkUsed: " + cjkUsed);
            // Only LATIN-1, ignoring case, switches the charset; I18N=cjk, for example, keeps
            // UTF-8.
            if ((I18N != null) && (I18N.equalsIgnoreCase("LATIN-1"))){
            	messageCharSetEncoding = "ISO-8859-1";
            }
            
            Tracer.info("messageCharSetEncoding: " + messageCharSetEncoding);
    }

    public void run() {
        Tracer.info("Start RequestInvoker Run");

        try {
            try (InputStream input  = clientSocket.getInputStream(); 
                 BufferedReader Binput = new BufferedReader(new InputStreamReader(input, messageCharSetEncoding));
                 OutputStream output = clientSocket.getOutputStream()) 
            {
            	// Reads only up to the first line break. A client that closes without sending a
            	// full line either gets null and no reply, or has its partial text treated as the
            	// request.
            	String message = Binput.readLine();
            	if (message != null) {
	                Tracer.info("Got Request: " + message);
	                
	                // Check if this is a ping request or an actual command request               
	                if (message.startsWith("CTM_SAP_PING")) {
	                    // Just respond with a simple status message
	                    Tracer.info("Responding to ping request");
	                    // The reply has no line terminator, so the client sees its end when the
	                    // socket closes.
	                    output.write("CTM_SAP_UP_AND_RUNNING".getBytes());
	                } else {  
		                // The line decoded with the agent's encoding goes to the command manager as
		                // UTF-8, the encoding it reads.
		                String response = _commandManager.execute(message.getBytes(StandardCharsets.UTF_8));
		                Tracer.info("Got response: " + response);
		                // Encoding with the same charset means a LATIN-1 agent receives ISO-8859-1
		                // bytes, and characters outside that set become '?'.
		                byte[] writeArray = response.getBytes(messageCharSetEncoding);
		                Tracer.info("Writing response on output stream, size (bytes): " + writeArray.length);
		                output.write(writeArray);
	                }
            	}
            }
        } catch (IOException e) {
            Tracer.info("Got IOException: " + e.getLocalizedMessage());
        }
        finally {
            try {
                // Closing an already closed socket has no effect, so this also covers the paths
                // where the streams were never opened.
                clientSocket.close();
            } catch (IOException e) {
                Tracer.info("clientSocket.close() - Got IOException: " + e.getLocalizedMessage());
            }
        }
    }
}

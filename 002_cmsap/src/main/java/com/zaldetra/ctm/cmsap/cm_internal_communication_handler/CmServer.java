/*
 * Runs a TCP server bound to localhost on the port from Configuration, and hands each accepted
 * connection to a RequestInvoker on a thread pool. start blocks in an accept loop until stop sets
 * the shared flag or accept fails. The flag is checked only between accepts, so a stop takes
 * effect after the next connection or error. Each connection gets a CommandManager bean fetched
 * from the Spring context. That context is loaded when the class initializes and closed when the
 * loop ends.
 */
package com.zaldetra.ctm.cmsap.cm_internal_communication_handler;

import com.zaldetra.ctm.cmsap.domain.command.CommandManager;
import com.zaldetra.ctm.cmsap.exe.Configuration;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.context.support.ClassPathXmlApplicationContext;

public class CmServer {
	private static int serverPort = 7713;
    private static ServerSocket serverSocket = null;
    private static boolean isStopped = false;
    /**
     * A cached pool creates threads as needed, so the number of requests handled at once has no
     * cap.
     */
    private static ExecutorService threadPool = Executors.newCachedThreadPool();
    private static CommandManager _commandManager;
    /**
     * Loaded during class initialization, so a missing or invalid XML file makes the first use of
     * CmServer fail.
     */
    private static ClassPathXmlApplicationContext springAppContext = new ClassPathXmlApplicationContext("WEB-INF/application-context.xml");
    public static void start() {
    	
		CmServer.openServerSocket();
		System.out.println("SAP_Plugin has started successfully, listening on port: "+Configuration.getPort());
        while (!isStopped()) {
            Socket clientSocket = null;
            try {
                clientSocket = serverSocket.accept();
            } catch (IOException e) {
                // An accept failure ends the server: the flag is set, so the loop ends and the
                // socket, context and pool are closed below.
                CmServer.stop();
                if (isStopped()) {
                    break;
                }
                throw new RuntimeException("Error accepting client connection", e);
            }
            //get instance of command manager during each request
            _commandManager =  (CommandManager)springAppContext.getBean("commandManager");
            threadPool.execute(new RequestInvoker(clientSocket,_commandManager));
        } 
        try {
			serverSocket.close();
		} catch (IOException e) {
			throw new RuntimeException("Error closing server", e);
		} finally {
			springAppContext.close();
		}
        // shutdown lets queued and running RequestInvoker tasks finish but accepts no new ones.
        threadPool.shutdown();
        System.out.println("Server Stopped.") ;

    }
    public static ClassPathXmlApplicationContext getSpringAppContext (){
    	return springAppContext;
    }

    /**
     * Synchronized, so a flag written by stop on another thread is seen by the accept loop.
     */
    private static synchronized boolean isStopped() {
            return isStopped;
    }

    public static synchronized void stop(){
            isStopped = true;
    }

    private static void openServerSocket() {
        try {
        	serverPort = Configuration.getConfiguration().getPort();
            // A backlog of 0 makes ServerSocket use its default queue length.
            CmServer.serverSocket = new ServerSocket(serverPort, 0, InetAddress.getByName("localhost"));
        } catch (IOException e) {
            throw new RuntimeException("Cannot open port " + serverPort, e);
        }
    }
}

/*
 * Runs plug-in lifecycle commands as child programs, each test in a fresh agent home because tests
 * stop or recycle the server, edit its configuration or occupy its port. Most tests start the
 * server through AgentHome, which returns once the server answers its ping. A test then runs a
 * tool such as SAPstop or SAPrecycle, or drives SAPconsole's prompts. It judges the result by the
 * exit code line, the output text, the server process ending or the files left behind.
 */
package com.zaldetra.ctm.cmsap.exe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Stopping, recycling (on request and by the configured hours), the busy port, the console debug
 * mode from a stopped server and the change of port, each in its own laid-out agent home.
 */
public class PluginLifecycleTest
{
	/**
	 * New for each test; no server or port is shared between tests.
	 */
	private AgentHome home;

	@Before
	public void layOut() throws Exception
	{
		home = new AgentHome();
	}

	@After
	public void delete() throws Exception
	{
		// Kills every process the home started and removes its temporary tree.
		home.delete();
	}

	@Test
	public void stopEndsTheServer() throws Exception
	{
		AgentHome.Server server = home.start("SAPstart");
		// SAPstop exits 0 while a server runs, the server ends within 60 s, SAPstatus then exits
		// 1, and a second stop also exits 1.
		assertTrue(home.run("", "SAPstop").startsWith("0\n"));
		assertTrue(server.process.waitFor(60, TimeUnit.SECONDS));
		String status = home.run("", "SAPstatus");
		assertTrue(status, status.startsWith("1\n") && status.contains("Not running"));
		assertTrue(home.run("", "SAPstop").startsWith("1\n"));
	}

	@Test
	public void recycleShutsTheServerDown() throws Exception
	{
		AgentHome.Server server = home.start("SAPstart");
		String out = home.run("", "SAPrecycle");
		assertTrue(out, out.startsWith("0\n") && out.contains("Recycle process started"));
		assertTrue(server.process.waitFor(60, TimeUnit.SECONDS));
		// Recycling makes the server exit with code 0.
		assertEquals(0, server.process.exitValue());
	}

	@Test
	public void recycleHoursStartTheTimer() throws Exception
	{
		Path conf = new File(home.sap, "data/CTMSAP_container_conf.xml").toPath();
		// Recycle set from 0 to 1 hour, with trace level 5 so the timer message reaches the
		// proclog files before the server is started.
		Files.write(conf, new String(Files.readAllBytes(conf)).replace("<Recycle>0<", "<Recycle>1<").getBytes());
		home.traceLevel(5);
		home.start("SAPstart");
		StringBuilder trace = new StringBuilder();
		// Every log file is read because the trace file's name is not fixed here.
		for (File log : home.root.resolve("proclog").toFile().listFiles())
			trace.append(new String(Files.readAllBytes(log.toPath())));
		assertTrue(trace.toString(), trace.toString().contains("Recycle mechanism timer is started and will take effect in 1 hour(s)"));
	}

	@Test
	public void busyPortRefused() throws Exception
	{
		// A UDP socket on the loopback port is enough for SAPstart to report it busy and exit 1.
		try (DatagramSocket busy = new DatagramSocket(home.port, InetAddress.getLoopbackAddress()))
		{
			String out = home.run("", "SAPstart");
			assertTrue(out, out.startsWith("1\n") && out.contains("Port " + home.port + " is busy"));
		}
	}

	@Test
	public void consoleStartsAStoppedServerInDebugMode() throws Exception
	{
		AgentHome.Server server = home.start("SAPconsole");
		StringBuilder answer = new StringBuilder();
		// send blocks until the console lets the answer out, so it runs in its own thread while
		// the test answers the prompts.
		Thread agent = new Thread(() -> {
			try
			{
				answer.append(home.send("<ECSCM><HEADER><ACTION>ContainerStatus</ACTION></HEADER><BODY/></ECSCM>"));
			} catch (Exception e)
			{
				answer.append(e);
			}
		});
		agent.start();
		// The console saves the request to the file "request" and asks whether to update it; "n"
		// keeps it, and the second "n" keeps the response.
		assertTrue(server.await("(U)pdate current Request from file request"));
		assertTrue(new String(Files.readAllBytes(new File(home.sap, "request").toPath())).contains("ContainerStatus"));
		server.type("n");
		assertTrue(server.await("(U)pdate current Response from file response"));
		server.type("n");
		// Bounded wait; if the answer has not come, the assertion below fails with whatever was
		// appended.
		agent.join(60000);
		assertTrue(answer.toString(), answer.toString().contains("running at localhost:" + home.port));
	}

	@Test
	public void changePortRefusesABusyPortAndSavesAFreeOne() throws Exception
	{
		int busyPort = AgentHome.freePort();
		int freePort = AgentHome.freePort();
		try (DatagramSocket busy = new DatagramSocket(busyPort, InetAddress.getLoopbackAddress()))
		{
			// Standard input answers the prompts in order: the busy port, Y, then the free port.
			String out = home.run(busyPort + "\nY\n" + freePort + "\n", "SAPchange_port");
			assertTrue(out, out.contains("Port '" + busyPort + "' isn't available"));
		}
		String conf = new String(Files.readAllBytes(new File(home.sap, "data/CTMSAP_container_conf.xml").toPath()));
		// The free port is saved as ProposedPort, while Port keeps the home's running port.
		assertTrue(conf, conf.contains("<ProposedPort>" + freePort + "</ProposedPort>") && conf.contains("<Port>" + home.port + "</Port>"));
	}
}

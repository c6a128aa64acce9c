/*
 * Starts one plug-in server for the whole class in an agent home flagged ENFORCE_SAAS, then checks
 * it through tools run as child programs and through requests sent to its port. The server and
 * home are shared, so tests that write files remove them in finally blocks. Each tool's output
 * starts with its exit code line. The console test switches the running server into its debugging
 * prompt and answers it, so the client can end.
 */
package com.zaldetra.ctm.cmsap.exe;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The plug-in's server started by SAPstart from cm/SAP of a laid-out agent home, and the tools run
 * against it.
 */
public class PluginServerTest
{
	/**
	 * A minimal ContainerStatus request with an empty body, used by several tests.
	 */
	private static final String STATUS = "<ECSCM><HEADER><ACTION>ContainerStatus</ACTION></HEADER><BODY/></ECSCM>";
	private static AgentHome home;
	private static AgentHome.Server server;

	@BeforeClass
	public static void start() throws Exception
	{
		home = new AgentHome();
		new File(home.sap, "ENFORCE_SAAS").createNewFile();
		server = home.start("SAPstart");
		// start already waited for the ping; this also waits for the startup line with the port.
		assertTrue(server.await("SAP_Plugin has started successfully, listening on port: " + home.port));
	}

	@AfterClass
	public static void stop() throws Exception
	{
		home.delete();
	}

	@Test
	public void statusSaysRunning() throws Exception
	{
		String out = home.run("", "SAPstatus");
		assertTrue(out, out.startsWith("0\n") && out.contains("Running. Port: " + home.port));
	}

	@Test
	public void secondStartRefused() throws Exception
	{
		// A second SAPstart exits 1 and leaves the first server running.
		assertTrue(home.run("", "SAPstart").startsWith("1\n"));
		assertTrue(server.process.isAlive());
	}

	@Test
	public void startupActionsFlagSaaSAgent()
	{
		assertTrue(new File(home.sap, "data/AgentIsSaaS").exists());
	}

	@Test
	public void containerStatusOverThePort() throws Exception
	{
		String answer = home.send(STATUS);
		assertTrue(answer, answer.contains("<Message>running at localhost:" + home.port));
	}

	@Test
	public void sapXmlRunsTheRequestPipedIn() throws Exception
	{
		String out = home.run(STATUS + "\n", "SAPxml");
		assertTrue(out, out.startsWith("0\n") && out.contains("The result is:") && out.contains("running at localhost:" + home.port));
	}

	@Test
	public void extractorStatusGoesByTheWholePid() throws Exception
	{
		// exec -a gives the sleeping process the name p_ctmxt, and sleep keeps it alive for the
		// checks.
		Process xt = new ProcessBuilder("bash", "-c", "exec -a p_ctmxt sleep 60").start();
		File stat = new File(home.sap, "data/xt_stat.dat");
		File pidFile = new File(home.sap, "data/xt_pid.dat");
		try
		{
			String pid = String.valueOf(xt.pid());
			// The status reads the extractor as started and takes its pid from xt_pid.dat.
			Files.write(stat.toPath(), "START_EXTRACTOR=Y\n".getBytes());
			Files.write(pidFile.toPath(), (pid + "\n").getBytes());
			String answer = home.send(STATUS);
			assertTrue(answer, answer.contains("SAP_Plugin Extractor : Running. PID " + pid));
			// a pid that is only a part of the running extractor's
			Files.write(pidFile.toPath(), (pid.substring(0, pid.length() - 1) + "\n").getBytes());
			answer = home.send(STATUS);
			assertTrue(answer, answer.contains("SAP_Plugin Extractor : Not running"));
		} finally
		{
			// Both files are removed so later ContainerStatus answers have no extractor part.
			xt.destroy();
			stat.delete();
			pidFile.delete();
		}
	}

	@Test
	public void sapXmlRefusesMalformedXml() throws Exception
	{
		String out = home.run("<ECSCM><HEADER><ACTION>ContainerStatus</ACTION></HEADER><BODY>\n", "SAPxml");
		// BODY is left unclosed, so the XML parser's error comes back and SAPxml exits 1.
		assertTrue(out, out.startsWith("1\n") && out.contains("must start and end within the same entity"));
	}

	@Test
	public void unknownActionAnswersItsError() throws Exception
	{
		String answer = home.send("<ECSCM><HEADER><ACTION>NoSuchAction</ACTION></HEADER><BODY/></ECSCM>");
		// An unknown action answers a CMError naming it.
		assertTrue(answer, answer.contains("<CMError>") && answer.contains("Could not process action for NoSuchAction"));
	}

	@Test
	public void sapJcoPrintsVersions() throws Exception
	{
		String out = home.run("", "SAPjco");
		assertTrue(out, out.contains("JCo jar version: ") && out.contains(", JCo library version: "));

		// the agent's ctmlibjco script, when there is one, answers in place of the versions
		File script = new File(home.sap, "exe/ctmlibjco");
		// The script echoes its first argument, so the output shows that SAPjco passed the
		// canonical path of exe/sapjco.
		Files.write(script.toPath(), "#!/bin/sh\necho \"JCo libraries in $1\"\n".getBytes());
		script.setExecutable(true);
		try
		{
			out = home.run("", "SAPjco");
			assertTrue(out, out.contains("JCo libraries in " + new File(home.sap, "exe/sapjco").getCanonicalPath()));
		} finally
		{
			script.delete();
		}
	}

	@Test
	public void sapConsoleSwitchesTheRunningServer() throws Exception
	{
		AgentHome.Server client = home.start("SAPconsole");
		// the server now waits for a key before it answers
		assertTrue(server.await("(S)top debugging"));
		server.type("s");
		assertTrue(client.process.waitFor(60, java.util.concurrent.TimeUnit.SECONDS));
		assertTrue(client.out.toString(), client.await("changing mode to CONSOLE"));
	}
}

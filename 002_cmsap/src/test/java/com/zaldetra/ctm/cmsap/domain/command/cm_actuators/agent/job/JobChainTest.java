/*
 * Starts the plug-in's server once for the whole class in a temporary agent home, then drives it
 * with job requests: SUBMIT, TRACK, STATISTICS, the sysout reads and file actions, DELETE, KILL,
 * TRACK_INIT and a stop and restart. All tests share the static home, server, tracker socket and
 * message queue. submit hands the tracker's port to each job, so job-end messages land in the
 * queue, where awaitMessage picks out the one it expects. Results are checked in the status file
 * procid/<order>_1.dat and the sysout file, and each test uses its own order number so these files
 * do not collide.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.zaldetra.ctm.cmsap.exe.AgentHome.tag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zaldetra.ctm.cmsap.exe.AgentHome;

/**
 * The agent's job requests against the plug-in's server, started as the agent starts it (SAPstart
 * from cm/SAP of a temporary agent home), with a listener of the test's own on TRACKER_EVENT_PORT.
 */
public class JobChainTest
{
	private static AgentHome home;
	private static AgentHome.Server server;
	private static ServerSocket tracker;
	/**
	 * Filled by the tracker listener and shared by every test; messages a test does not wait for
	 * stay in the queue until a later awaitMessage skips past them.
	 */
	private static final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();

	@BeforeClass
	public static void startServer() throws Exception
	{
		home = new AgentHome();
		// the trace log (proclog) tells when the server runs a request
		home.traceLevel(2);
		// Port 0 lets the system pick a free port; submit reads the real one back with
		// getLocalPort.
		tracker = AgentHome.listen(0, messages);
		// Reassigned when aJobLeftRunningByAStoppedServerIsRevived restarts the server.
		server = home.start("SAPstart");
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		tracker.close();
		home.delete();
	}

	private static String submit(String orderNo) throws Exception
	{
		// RUNNO is always 1, which is why status and sysout paths elsewhere end in _1.
		String answer = home.request("SUBMIT", "BAPI", "CONNECT", "ORDERNO", orderNo, "RUNNO", "1", "AccountName", "SAPSTUB",
				"AppendOutput", "Y", "TRACKER_EVENT_PORT", String.valueOf(tracker.getLocalPort()));
		String procId = tag(answer, "PROCID");
		// The whole answer is the failure message, so a refused SUBMIT shows why.
		assertTrue(answer, procId != null);
		return procId;
	}

	/** Waits for the agent's message about the job (others, e.g. of revived jobs, are skipped). */
	private static void awaitMessage(String expected) throws Exception
	{
		String m;
		do
		{
			// Each poll waits up to 20 seconds; null means no message came and the test fails.
			// Non-matching messages restart the wait, so the total wait can exceed 20 seconds.
			m = messages.poll(20, TimeUnit.SECONDS);
			assertTrue("agent not told: " + expected, m != null);
		} while (!m.equals(expected));
	}

	private static String submitAndWait(String orderNo) throws Exception
	{
		String procId = submit(orderNo);
		// The expected text is "SAP <order> 1 <PROCID>": for order "sub" with PROCID 7 it waits
		// for "SAP sub 1 7".
		awaitMessage("SAP " + orderNo + " 1 " + procId);
		return procId;
	}

	private static Properties status(String orderNo) throws Exception
	{
		Properties p = new Properties();
		// A missing status file throws FileNotFoundException and fails the calling test.
		try (InputStream in = new FileInputStream(home.root.resolve("procid/" + orderNo + "_1.dat").toFile()))
		{
			p.load(in);
		}
		return p;
	}

	private static File sysout(String orderNo)
	{
		// Unlike the status file, the sysout name upper-cases the order number: "sub" gives
		// sysout/SUB_1.
		return home.root.resolve("sysout/" + orderNo.toUpperCase() + "_1").toFile();
	}

	@Test
	public void submitRunsTheJobWritesItsStatusAndOutputAndTellsTheAgent() throws Exception
	{
		String procId = submitAndWait("sub");

		Properties status = status("sub");
		// 5 is the JobStatus of an ended job here; killCancelsARunningJob sees 4 while its job is
		// still blocked.
		assertEquals("5", status.getProperty("JobStatus"));
		assertEquals("0", status.getProperty("ExitCode"));
		assertEquals("Y", status.getProperty("ExitStatus"));
		assertEquals(procId, status.getProperty("PROCID"));
		// StartTime must be exactly 14 digits.
		assertTrue(status.getProperty("StartTime").matches("\\d{14}"));
		String out = new String(Files.readAllBytes(sysout("sub").toPath()), StandardCharsets.UTF_8);
		assertTrue(out, out.contains("Connected") && out.contains("Connecting") && out.contains("Exit Code    = 0"));
		assertTrue(out, out.contains("Environment information") && out.contains("Job statistics"));
		// SysoutSize must equal the sysout file's length in bytes.
		assertEquals(String.valueOf(sysout("sub").length()), status.getProperty("SysoutSize"));

		// TRACK and STATISTICS must report the same values as the status file read above.
		String track = home.request("TRACK", "ORDERNO", "sub", "RUNNO", "1", "PROCID", procId);
		assertEquals("5", tag(track, "JobStatus"));
		assertEquals("COMPLETE", tag(track, "CmRuntimeProperties"));
		String stats = home.request("STATISTICS", "ORDERNO", "sub", "RUNNO", "1", "PROCID", procId);
		assertEquals("0", tag(stats, "ExitCode"));
		assertEquals(status.getProperty("SysoutSize"), tag(stats, "SysoutSize"));
		assertEquals(status.getProperty("EndTime"), tag(stats, "EndTime"));
	}

	@Test
	public void trackOfAJobThePluginNeverRanWritesTheOrphanStatus() throws Exception
	{
		// Order "orphan" was never submitted and PROCID 999 matches no job, yet TRACK answers 5
		// and writes a status file with the failure values below.
		String track = home.request("TRACK", "ORDERNO", "orphan", "RUNNO", "1", "PROCID", "999");
		assertEquals("5", tag(track, "JobStatus"));
		Properties status = status("orphan");
		assertEquals("1", status.getProperty("ExitCode"));
		assertEquals("N", status.getProperty("ExitStatus"));
		assertEquals("Job has terminated when the CM functionality provider became unavailable", status.getProperty("ExitMessage"));
	}

	@Test
	public void sysoutGetReadsABlockAtAnOffset() throws Exception
	{
		submitAndWait("get");
		String out = new String(Files.readAllBytes(sysout("get").toPath()), StandardCharsets.UTF_8);
		// Index 1 holds the order number, 5 the offset and 7 the block size; the steps below
		// change them in place.
		String[] get = { "ORDERNO", "get", "RUNNO", "1", "SYSOUT_OFFSET", "0", "SYSOUT_BLOCK_SIZE", "10" };
		assertEquals(out.substring(0, 10), home.request("SYSOUT_GET", get));
		// Offset length-5 with block size 100 must return only the last 5 characters.
		get[5] = String.valueOf(out.length() - 5);
		get[7] = "100";
		assertEquals("the last block is not padded", out.substring(out.length() - 5), home.request("SYSOUT_GET", get));
		// An offset past the end returns an empty answer.
		get[5] = String.valueOf(out.length() + 1);
		assertEquals("", home.request("SYSOUT_GET", get));

		// Order "none" has no sysout: offset 0 answers Code 1, offset 5 answers Code 3.
		get[1] = "none";
		get[5] = "0";
		String missing = home.request("SYSOUT_GET", get);
		assertEquals("1", tag(missing, "Code"));
		assertEquals("Sysout file was not generated for this job", tag(missing, "Message"));
		get[5] = "5";
		assertEquals("3", tag(home.request("SYSOUT_GET", get), "Code"));
	}

	@Test
	public void sysoutOnStmtReadsTheCodeBlockAndTheNextOffset() throws Exception
	{
		submitAndWait("stmt");
		String out = new String(Files.readAllBytes(sysout("stmt").toPath()), StandardCharsets.UTF_8);
		String answer = home.request("SYSOUT_ONSTMT", "ORDERNO", "stmt", "RUNNO", "1", "SYSOUT_OFFSET", "0",
				"SYSOUT_STMT_SIZE", "30", "SYSOUT_BLOCK_SIZE", "30");
		// Output without indicators comes back whole as ONCODE, here the first 30 characters, with
		// the next offset 30.
		assertEquals(out.substring(0, 30), tag(answer, "ONCODE"));
		assertEquals("30", tag(answer, "SYSOUT_OFFSET"));
		// For a missing sysout SYSOUT_ONSTMT answers empty, where SYSOUT_GET answers an error
		// code.
		assertEquals("", home.request("SYSOUT_ONSTMT", "ORDERNO", "none", "RUNNO", "1", "SYSOUT_OFFSET", "0",
				"SYSOUT_STMT_SIZE", "30", "SYSOUT_BLOCK_SIZE", "30"));

		// a statement and its code between indicators, read in one block
		Files.write(sysout("mark").toPath(), "@@@CTMSTMT@@@stmt1@@@CTMSTMT@@@code1@@@CTMSTMT@@@rest".getBytes(StandardCharsets.UTF_8));
		answer = home.request("SYSOUT_ONSTMT", "ORDERNO", "mark", "RUNNO", "1", "SYSOUT_OFFSET", "0",
				"SYSOUT_STMT_SIZE", "100", "SYSOUT_BLOCK_SIZE", "100");
		assertEquals("stmt1", tag(answer, "ONSTMT"));
		assertEquals("code1", tag(answer, "ONCODE"));
		// "@@@CTMSTMT@@@" is 13 characters, so 13 + "stmt1" 5 + 13 + "code1" 5 = 36 is where the
		// third indicator starts.
		assertEquals("36", tag(answer, "SYSOUT_OFFSET"));
	}

	@Test
	public void sysoutCopyMoveDeleteAndClear() throws Exception
	{
		submitAndWait("handle");
		byte[] out = Files.readAllBytes(sysout("handle").toPath());
		File copy = home.root.resolve("copy").toFile();
		File moved = home.root.resolve("moved").toFile();

		// An empty answer means success: SYSOUT_F copies to the given path and SYSOUT_N moves
		// there.
		assertEquals("", home.request("SYSOUT_F", "ORDERNO", "handle", "RUNNO", "1", "SYSOUT_ACTION_PARAM", copy.getPath()));
		assertEquals(new String(out, StandardCharsets.UTF_8), new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
		assertEquals("", home.request("SYSOUT_N", "ORDERNO", "handle", "RUNNO", "1", "SYSOUT_ACTION_PARAM", moved.getPath()));
		assertFalse(sysout("handle").exists());
		assertEquals(out.length, moved.length());
		// With the sysout already moved away, a second move answers Code 3.
		assertEquals("3", tag(home.request("SYSOUT_N", "ORDERNO", "handle", "RUNNO", "1", "SYSOUT_ACTION_PARAM", moved.getPath()), "Code"));

		// The sysout is put back from the copy so SYSOUT_D has a file to delete; a second delete
		// answers Code 1.
		Files.copy(copy.toPath(), sysout("handle").toPath());
		assertEquals("", home.request("SYSOUT_D", "ORDERNO", "handle", "RUNNO", "1"));
		assertFalse(sysout("handle").exists());
		assertEquals("1", tag(home.request("SYSOUT_D", "ORDERNO", "handle", "RUNNO", "1"), "Code"));

		// the copy drops the statement indicator, also where it and a two-byte character cross a
		// 2048-byte chunk boundary
		String a = "a".repeat(2047);
		// "a" fills bytes 0-2046 and the two-byte é sits at 2047-2048, across the 2048 boundary;
		// with 2041 "b"s the indicator starts at byte 4090 and crosses 4096.
		String b = "b".repeat(2041);
		Files.write(sysout("handle").toPath(), (a + "\u00e9" + b + "@@@CTMSTMT@@@end").getBytes(StandardCharsets.UTF_8));
		// Writes over the moved file from above.
		assertEquals("", home.request("SYSOUT_F", "ORDERNO", "handle", "RUNNO", "1", "SYSOUT_ACTION_PARAM", moved.getPath()));
		assertEquals(a + "\u00e9" + b + "end", new String(Files.readAllBytes(moved.toPath()), StandardCharsets.UTF_8));

		// REPLACE_EXISTING is needed because the sysout written for the chunk case is still there.
		Files.copy(copy.toPath(), sysout("handle").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// SYSOUT_CLEAR must remove both the sysout and the status file.
		assertEquals("", home.request("SYSOUT_CLEAR", "ORDERNO", "handle", "RUNNO", "1"));
		assertFalse(sysout("handle").exists());
		assertFalse("status file cleared too", home.root.resolve("procid/handle_1.dat").toFile().exists());
	}

	@Test
	public void deleteRemovesTheStatusFile() throws Exception
	{
		String procId = submitAndWait("del");
		// DELETE answers an empty BODY and removes the status file.
		String answer = home.request("DELETE", "ORDERNO", "del", "RUNNO", "1", "PROCID", procId);
		assertTrue(answer, answer.contains("<BODY/>"));
		assertFalse(home.root.resolve("procid/del_1.dat").toFile().exists());
	}

	@Test
	public void killOfAnEndedJobIsRefused() throws Exception
	{
		String procId = submitAndWait("ended");
		// KILL of an ended job is refused and leaves the status (ExitCode 0) as it was.
		String answer = home.request("KILL", "ORDERNO", "ended", "RUNNO", "1", "PROCID", procId);
		assertEquals("Job is currently not running", tag(answer, "Message"));
		assertEquals("0", status("ended").getProperty("ExitCode"));
	}

	/**
	 * A CONNECT job ends at once unless its output blocks: here its sysout is a named pipe that
	 * nobody reads until the job has been cancelled.
	 */
	@Test
	public void killCancelsARunningJob() throws Exception
	{
		// The pipe must exist before SUBMIT so the job's first sysout write blocks.
		File fifo = makeFifo("kill");
		String procId = submit("kill");
		// The blocked job still reports JobStatus 4.
		assertEquals("4", tag(home.request("TRACK", "ORDERNO", "kill", "RUNNO", "1", "PROCID", procId), "JobStatus"));

		// The request line is built once so traced can search the trace log for this exact text.
		String killLine = AgentHome.line("KILL", null, "ORDERNO", "kill", "RUNNO", "1", "PROCID", procId);
		// KILL runs in the background because the test thread must wait for the server to take it
		// and then drain the pipe.
		CompletableFuture<String> kill = CompletableFuture.supplyAsync(() -> {
			try
			{
				return home.send(killLine);
			}
			catch (Exception e)
			{
				// Supplier cannot throw checked exceptions, so failures are wrapped.
				throw new RuntimeException(e);
			}
		});
		// the job must still be blocked when KILL cancels it: read its output only once the server runs the KILL
		for (long end = System.currentTimeMillis() + 20000; !traced(killLine, "Found a matching command annotation"); Thread.sleep(100))
			assertTrue("KILL not received", System.currentTimeMillis() < end);
		// Unblocks the job's writes and returns once the KILL is answered.
		drain(fifo, kill);
		assertTrue(kill.get().contains("<BODY/>"));
		// The agent is told of the job's end after the kill as well.
		awaitMessage("SAP kill 1 " + procId);
		Properties status = status("kill");
		assertEquals("5", status.getProperty("JobStatus"));
		assertEquals("Job canceled", status.getProperty("ExitMessage"));
		assertEquals("1", status.getProperty("ExitCode"));
	}

	@Test
	public void trackInitAnswersAnEmptyBody() throws Exception
	{
		assertTrue(home.request("TRACK_INIT").contains("<BODY/>"));
	}

	/**
	 * The server stops while a job runs (its output blocked, as above); started again, it revives
	 * the job: the agent is told, and TRACK then gives the orphan status. A new job gets a new PROCID.
	 */
	@Test
	public void aJobLeftRunningByAStoppedServerIsRevived() throws Exception
	{
		File fifo = makeFifo("revive");
		String procId = submit("revive");
		assertEquals("4", status("revive").getProperty("JobStatus"));
		try
		{
			// The answer never comes, so the exception is expected and ignored.
			home.request("ContainerStop");
		}
		catch (Exception noAnswer)
		{
			// the server exits without answering
		}
		// waitFor returns false if the process is still alive after 20 seconds.
		assertTrue("server stopped", server.process.waitFor(20, TimeUnit.SECONDS));
		fifo.delete();

		// The new server replaces the stopped one for the remaining tests.
		server = home.start("SAPstart");
		// the revival starts with the server's command beans, built at its first connection
		home.request("TRACK_INIT");
		awaitMessage("SAP revive 1 " + procId);
		assertEquals("5", tag(home.request("TRACK", "ORDERNO", "revive", "RUNNO", "1", "PROCID", procId), "JobStatus"));
		assertEquals("1", status("revive").getProperty("ExitCode"));
		// PROCIDs are compared as integers: a job submitted after the restart must get a higher
		// one than the revived job.
		assertTrue("PROCID reused", Integer.parseInt(submitAndWait("after")) > Integer.parseInt(procId));
	}

	/** Whether the server's trace log holds the text after the request it got last. */
	private static boolean traced(String request, String text) throws Exception
	{
		// Trace level 2 set in startServer is what writes requests into these logs.
		for (File log : home.root.resolve("proclog").toFile().listFiles())
		{
			String trace = new String(Files.readAllBytes(log.toPath()));
			// The text must come after the last occurrence of the request, so a match left by an
			// earlier identical request does not count.
			if (trace.contains(request) && trace.indexOf(text, trace.lastIndexOf(request)) >= 0)
				return true;
		}
		return false;
	}

	private static File makeFifo(String orderNo) throws Exception
	{
		File fifo = sysout(orderNo);
		Process mkfifo;
		try
		{
			// Where mkfifo cannot be started, the exception leaves mkfifo null.
			mkfifo = new ProcessBuilder("mkfifo", fifo.getPath()).start();
		}
		catch (Exception noMkfifo)
		{
			mkfifo = null;
		}
		// Assume skips the test, rather than failing it, when no pipe could be made.
		Assume.assumeTrue("needs mkfifo", mkfifo != null && mkfifo.waitFor() == 0);
		return fifo;
	}

	/** Reads the pipe (each write of the job opens it again) until the request is answered. */
	private static void drain(File fifo, CompletableFuture<String> until) throws Exception
	{
		while (!until.isDone())
		{
			// Each read opens the pipe, reads to end of stream when the writer closes, and
			// discards the bytes.
			CompletableFuture<Void> read = CompletableFuture.runAsync(() -> {
				try (InputStream in = new FileInputStream(fifo))
				{
					in.transferTo(OutputStream.nullOutputStream());
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			});
			try
			{
				// No read finishing within 2 seconds means the job is no longer writing.
				read.get(2, TimeUnit.SECONDS);
			}
			catch (java.util.concurrent.TimeoutException idle)
			{
				// nobody writes any more: release the reader
				try (OutputStream w = new FileOutputStream(fifo))
				{
				}
				// Opening and closing a writer lets the reader's open return and see end of
				// stream, so this get ends; the loop then checks the KILL answer again.
				read.get();
			}
		}
	}
}

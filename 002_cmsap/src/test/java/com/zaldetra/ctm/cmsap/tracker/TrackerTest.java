/*
 * Runs the tracker as its own process against a SapJobsHome test home and checks the end events it
 * sends. Each test writes procid files into the home and reads events from a queue that a listener
 * on the tracker port fills. An event holds SAP, the file name's prefix before the underscore and
 * its number without leading zeros, so 000r3_00001.dat yields "SAP 000r3 1". Each test stops the
 * tracker with SAPtrackstop and destroys the process in finally whatever happened.
 */
package com.zaldetra.ctm.cmsap.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.zaldetra.ctm.cmsap.test.SapJobsHome;

/**
 * The tracker (SAPtrackstart) follows the procid files the agent writes and tells the agent's
 * listener on TRACKER_EVENT_PORT when each SAP job, process chain or InfoPackage request ends.
 */
public class TrackerTest {

	/**
	 * Writes a procid file under the home's procid folder in UTF-8, joining the lines with
	 * newlines and ending with one; an existing file of that name is replaced.
	 */
	private static void procid(SapJobsHome home, String name, String... lines) throws Exception {
		Files.write(home.root.resolve("procid/" + name), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void endedJobsAreReportedAndParentWaitsForItsChildren() throws Exception {
		SapJobsHome home = SapJobsHome.get();
		BlockingQueue<String> events = new LinkedBlockingQueue<>();
		Process tracker = null;
		// The listener opens before the tracker starts, so the first end events have a port to
		// reach, and closing it at the end of the try frees the port for the next test.
		try (ServerSocket listener = SapJobsHome.listen(home.trackerPort, events)) {
			tracker = home.java("SAPtrackstart")
					.redirectOutput(home.root.resolve("tracker.out").toFile()).start();
			String acc = "SAPR3-ACCOUNT " + SapJobsHome.ACCOUNT;
			// Five files follow: a job, a process chain, two InfoPackage requests and a parent job
			// with child detection on.
			procid(home, "000r3_00001.dat", acc, "SAPR3-JOB_MODE RUN_ORG", "JOBNAME ZSTANDIN_FINISHED", "JOBCOUNT 00000001",
					"EXTERNAL_USER_NAME CTMUSER");
			procid(home, "000pc_00002.dat", acc, "SAPR3-JOB_MODE PC_RUN_ORG", "PC_CHAIN_ID ZSTANDIN_CHAIN", "PC_LOG_ID LOG_OK");
			procid(home, "000ip_00003.dat", acc, "SAPR3-JOB_MODE IP_RUN_ORG", "IP_RNR REQU_STANDIN_OK");
			procid(home, "000pa_00004.dat", acc, "SAPR3-JOB_MODE RUN_ORG", "JOBNAME ZSTANDIN_PARENT", "JOBCOUNT 00000005",
					"EXTERNAL_USER_NAME CTMUSER", "SAPR3-DETECT_CHILD_JOBNAME Y");
			// a request that ends with a blank QUALSTATUS: its TECHSTATUS counts
			Files.write(home.state.toPath().resolve("bw/requests/REQU_STANDIN_BLANK.properties"),
					"runtime.seconds=10\nfinal.techstatus=G\nfinal.qualstatus=\\ \n".getBytes(StandardCharsets.UTF_8));
			procid(home, "000iq_00005.dat", acc, "SAPR3-JOB_MODE IP_RUN_ORG", "IP_RNR REQU_STANDIN_BLANK");

			Set<String> got = new HashSet<>();
			// Events go into a set until four distinct ones arrive, in any order; a 60-second
			// silence fails the test and shows what came so far.
			while (got.size() < 4) {
				String e = events.poll(60, TimeUnit.SECONDS);
				assertTrue("events so far: " + got, e != null);
				got.add(e);
			}
			assertEquals(new HashSet<>(java.util.Arrays.asList("SAP 000r3 1", "SAP 000pc 2", "SAP 000ip 3", "SAP 000iq 5")), got);
			// the parent job has ended, but its child job is not confirmed yet
			assertNull(events.poll(2, TimeUnit.SECONDS));
			// Marking job 00000006 confirmed in the home's job state is what lets the parent's end
			// event go out.
			home.setValue("jobs/00000006.properties", "confirmed", "X");
			assertEquals("SAP 000pa 4", events.poll(30, TimeUnit.SECONDS));

			assertTrue(home.run("", "SAPtrackstatus").contains("Running"));
			home.run("", "SAPtrackstop");
			// waitFor returns false if the process is still alive after 30 seconds, which fails
			// the assert.
			assertTrue("tracker stopped", tracker.waitFor(30, TimeUnit.SECONDS));
			assertTrue(home.run("", "SAPtrackstatus").contains("Not running"));
		} finally {
			// Runs on every path, so a failed assertion does not leave the tracker running.
			if (tracker != null) {
				tracker.destroyForcibly();
			}
		}
	}

	@Test
	public void endEventWaitsForTheAgentsPort() throws Exception {
		SapJobsHome home = SapJobsHome.get();
		Process tracker = null;
		try {
			tracker = home.java("SAPtrackstart")
					.redirectOutput(home.root.resolve("tracker-late.out").toFile()).start();
			procid(home, "000lt_00006.dat", "SAPR3-ACCOUNT " + SapJobsHome.ACCOUNT, "SAPR3-JOB_MODE RUN_ORG",
					"JOBNAME ZSTANDIN_FINISHED", "JOBCOUNT 00000001", "EXTERNAL_USER_NAME CTMUSER");
			// the job has ended while nothing listens on the agent's port
			Thread.sleep(5000);
			BlockingQueue<String> events = new LinkedBlockingQueue<>();
			// The listener opens only now, so the event must have been held until the port
			// answered; other events are skipped, and a 60-second silence ends the loop with null,
			// which fails the assert.
			try (ServerSocket listener = SapJobsHome.listen(home.trackerPort, events)) {
				String e;
				do {
					e = events.poll(60, TimeUnit.SECONDS);
				} while (e != null && !e.equals("SAP 000lt 6"));
				assertEquals("SAP 000lt 6", e);
			}
			home.run("", "SAPtrackstop");
			assertTrue("tracker stopped", tracker.waitFor(30, TimeUnit.SECONDS));
		} finally {
			// The procid file is removed even when the test fails, so it does not stay in the
			// home's procid folder for later runs.
			Files.deleteIfExists(home.root.resolve("procid/000lt_00006.dat"));
			if (tracker != null) {
				tracker.destroyForcibly();
			}
		}
	}
}

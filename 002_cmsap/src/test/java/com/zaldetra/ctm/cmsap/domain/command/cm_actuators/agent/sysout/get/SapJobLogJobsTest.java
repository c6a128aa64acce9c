/*
 * Sends job-log, failed-step, spool-to-PDF and table-check requests to the shared server that
 * SapJobsHome starts, and checks the answers and the files they write. Each test needs only the
 * server started in start, and each writes to its own file names.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.sysout.get;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zaldetra.ctm.cmsap.test.SapJobsHome;

/**
 * Job log, failed step, spool as PDF and table check, sent to the running server's port.
 */
public class SapJobLogJobsTest {

	private static SapJobsHome home;

	@BeforeClass
	public static void start() throws Exception {
		// home comes from SapJobsHome.get and is shared with the other tests that use it.
		home = SapJobsHome.get();
		home.startServer();
	}

	@Test
	public void jobLogIsAppendedToTheSysout() throws Exception {
		Path sysout = home.root.resolve("sysout/jl_test");
		// The sysout is seeded with a first line so the test can prove the log is appended, not
		// written over.
		Files.write(sysout, "before\n".getBytes(StandardCharsets.UTF_8));
		String answer = home.request("CTMSAP_JOB_LOG_READ_REQUEST", "JOBNAME", "ZSTANDIN_ABORTED", "JOBCOUNT", "00000002",
				"SYSOUT_PATH", "sysout/jl_test", "orderno", "0000a", "runno", "00001");
		assertTrue(answer, answer.contains("<REQUEST_RESULT>OK</REQUEST_RESULT>"));
		String log = new String(Files.readAllBytes(sysout), StandardCharsets.UTF_8);
		assertTrue(log, log.startsWith("before\n"));
		assertTrue(log, log.contains("Step 002 started (program ZSTANDIN_FAIL"));
		assertTrue(log, log.contains("Job cancelled"));
	}

	@Test
	public void failedStepIsTheHighestStepOfTheLog() throws Exception {
		// The log read in the test above shows step 002 failing, which matches FAILED_STEP 2.
		String answer = home.request("CTMSAP_JOB_LOG_GET_FAILED_STEP_REQUEST", "JOBNAME", "ZSTANDIN_ABORTED", "JOBCOUNT", "00000002");
		assertTrue(answer, answer.contains("<FAILED_STEP>2</FAILED_STEP>"));
	}

	@Test
	public void spoolIsWrittenAsPdfAndListed() throws Exception {
		String answer = home.request("CTMSAP_GET_SPOOL_AS_PDF", "JOB_NAME", "ZSTANDIN_FINISHED", "JOB_COUNT", "00000001",
				"SYSOUT_NAME", home.root.resolve("sysout/000sp.LOG_00001").toString(), "SPOOL_ID", "20001",
				"USE_DEFAULT_SPOOL_PATH", "1", "orderno", "000sp", "runno", "1");
		assertTrue(answer, answer.contains("<REQUEST_RESULT>OK</REQUEST_RESULT>"));
		// The PDF name is built from job name, spool ID and order number.
		byte[] pdf = Files.readAllBytes(home.root.resolve("sysout/ZSTANDIN_FINISHED_20001_000sp.pdf"));
		// ISO-8859-1 maps each byte to one character, so the first four bytes compare as "%PDF".
		assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.ISO_8859_1));
		// The list file name pads the run number to 00001 even though runno was sent as "1".
		String list = new String(Files.readAllBytes(home.sap.toPath().resolve("TEMP/000sp_00001_pdflist.txt")),
				StandardCharsets.UTF_8);
		assertEquals("sysout/ZSTANDIN_FINISHED_20001_000sp.pdf", list.trim());
	}

	@Test
	public void tableOfTheFunctionIsVerified() throws Exception {
		String answer = home.request("CTMSAP_VERIFY_TABLE_IN_API", "API_NAME", "BAPI_XBP_JOB_JOBLOG_READ", "TABLE_NAME", "JOB_PROTOCOL");
		assertTrue(answer, answer.contains("<REQUEST_RESULT>OK</REQUEST_RESULT>"));
		// An unknown table answers NOTFOUND rather than an error.
		answer = home.request("CTMSAP_VERIFY_TABLE_IN_API", "API_NAME", "BAPI_XBP_JOB_JOBLOG_READ", "TABLE_NAME", "NO_SUCH_TABLE");
		assertTrue(answer, answer.contains("<REQUEST_RESULT>NOTFOUND</REQUEST_RESULT>"));
	}
}

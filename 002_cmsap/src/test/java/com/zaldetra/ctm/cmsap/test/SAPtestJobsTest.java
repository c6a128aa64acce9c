package com.zaldetra.ctm.cmsap.test;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SAPtest, run from cm/SAP as a user runs it, against the SAP stand-in.
 */
public class SAPtestJobsTest {

	private static final String SAPTEST = "SAPtest";
	private static SapJobsHome home;

	@BeforeClass
	public static void layOut() throws Exception {
		// get returns the one instance for the whole run, created on the first call.
		home = SapJobsHome.get();
	}

	@Test
	public void testConnectionLogsOnAndExitsZero() throws Exception {
		// Logs on with the SAPSTUB profile; the output lists the BAPI_XMI_LOGON call.
		String out = home.run("", SAPTEST, "-action", "test_connection", "-CP", SapJobsHome.ACCOUNT);
		assertTrue(out, out.startsWith("0\n"));
		assertTrue(out, out.contains("Logged in with account: SAPSTUB"));
		assertTrue(out, out.contains("| BAPI_XMI_LOGON"));
	}

	@Test
	public void helpIsPrinted() throws Exception {
		String out = home.run("", SAPTEST, "-h");
		assertTrue(out, out.startsWith("0\n"));
		assertTrue(out, out.contains("Possible command combinations"));
	}

	@Test
	public void wrongPasswordOrUnknownAccountExitsOne() throws Exception {
		// Changes the user's password in the state so the logon is refused; finally restores
		// "stubpass" for the other tests.
		home.setValue("users.properties", "CTMUSER", "otherpass");
		try {
			String out = home.run("", SAPTEST, "-action", "test_connection", "-CP", SapJobsHome.ACCOUNT);
			assertTrue(out, out.startsWith("1\n"));
			assertTrue(out, out.contains("Name or password is incorrect"));
		} finally {
			home.setValue("users.properties", "CTMUSER", "stubpass");
		}
		// An unknown profile name also exits 1, with an error line.
		String out = home.run("", SAPTEST, "-action", "test_connection", "-CP", "NOSUCH");
		assertTrue(out, out.startsWith("1\n"));
		assertTrue(out, out.contains("Error : "));
	}

	@Test
	public void jobIsExecutedToItsEnd() throws Exception {
		// A full job run (open, add step, start, wait up to 60 s) ending FINISHED.
		String out = home.run("", SAPTEST, "-action", "test_job_execution", "-CP", SapJobsHome.ACCOUNT, "-jobname", "SJT_JOB",
				"-abapprogram", "ZSJT_REPORT", "-variant", "V1", "-timeout", "60s");
		assertTrue(out, out.startsWith("0\n"));
		assertTrue(out, out.contains("JOB OPENED: SJT_JOB/"));
		assertTrue(out, out.contains("STEP ADDED: ZSJT_REPORT"));
		// Start and end stamps carry an 8-digit date and a 6-digit time.
		assertTrue(out, out.matches("(?s).*JOB START DATE: API- \\d{8} TIME: \\d{6}.*JOB END DATE: API- \\d{8} TIME: \\d{6}.*"));
		assertTrue(out, out.contains("Final JOB Status for job SJT_JOB : FINISHED"));
	}

	@Test
	public void abortedJobFailsTheRun() throws Exception {
		// The ZSJT_FAIL program makes the job abort, and SAPtest exits 1.
		String out = home.run("", SAPTEST, "-action", "test_job_execution", "-CP", SapJobsHome.ACCOUNT, "-jobname", "SJT_FAILJOB",
				"-abapprogram", "ZSJT_FAIL", "-timeout", "60s");
		assertTrue(out, out.startsWith("1\n"));
		assertTrue(out, out.contains("Final status: ABORTED"));
	}

	@Test
	public void jobStatusIsReported() throws Exception {
		String out = home.run("", SAPTEST, "-action", "test_job_status", "-CP", SapJobsHome.ACCOUNT, "-jobname", "ZSTANDIN_ABORTED",
				"-jobcount", "00000002");
		assertTrue(out, out.startsWith("0\n"));
		assertTrue(out, out.contains("JOB Status for job ZSTANDIN_ABORTED with count 00000002 is: ABORTED"));
	}
}

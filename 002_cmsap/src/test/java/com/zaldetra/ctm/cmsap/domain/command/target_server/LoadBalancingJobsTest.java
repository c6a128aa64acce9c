package com.zaldetra.ctm.cmsap.domain.command.target_server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zaldetra.ctm.cmsap.test.SapJobsHome;

/**
 * Load balancing (LOAD_BALANCING XAL in SAP.dat): the running server's tree monitor and the target
 * server it picks from the SAP stand-in's application servers.
 */
public class LoadBalancingJobsTest {

	private static final String SERVER_1 = "servers/sapstandin_SDN_00.properties";
	private static final String SERVER_2 = "servers/sapstandin2_SDN_01.properties";
	private static SapJobsHome home;

	@BeforeClass
	public static void start() throws Exception {
		home = SapJobsHome.get();
		home.startServer();
	}

	private static String target() throws Exception {
		String answer = home.request("GetTargetServer", "JOBNAME", "LB_JOB");
		assertTrue(answer, answer.contains("<JOBNAME>LB_JOB</JOBNAME>"));
		return SapJobsHome.tag(answer, "TARGET_SERVER");
	}

	@Test
	public void treeIsWrittenAndTargetServerFollowsTheValues() throws Exception {
		File tree = new File(home.sap, "data/tree.xml");
		File added = new File(home.state, "servers/sapstandin3_SDN_02.properties");
		home.request("ContainerStatus");
		for (int i = 0; i < 100 && !tree.exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue("data/tree.xml written", tree.exists());
		try {
			// band 0 (CPU under and free memory over their thresholds) wins
			assertEquals("sapstandin_SDN_00", target());
			// both in band 1: the one with more free background processes
			home.setValue(SERVER_1, "cpu", "95");
			assertEquals("sapstandin2_SDN_01", target());
			// a server with no free background process is not picked
			home.setValue(SERVER_2, "btcwpfree", "0");
			assertEquals("sapstandin_SDN_00", target());
			// a server added after the tree was built is scored last, not in the way of the others
			Files.copy(new File(home.state, SERVER_2).toPath(), added.toPath());
			assertEquals("sapstandin_SDN_00", target());
		} finally {
			home.setValue(SERVER_1, "cpu", "35");
			home.setValue(SERVER_2, "btcwpfree", "6");
			added.delete();
		}
	}

	@Test
	public void treeIsRefreshedOnRequestAndBySAPrefresh() throws Exception {
		String answer = home.request("RefreshTreeMonitor");
		assertTrue(answer, answer.contains("Monitor Tree refreshed successfully"));
		String out = home.run("", "SAPrefresh");
		assertTrue(out, out.startsWith("0\n"));
		assertTrue(out, out.contains("Monitor Tree refreshed successfully"));
	}
}

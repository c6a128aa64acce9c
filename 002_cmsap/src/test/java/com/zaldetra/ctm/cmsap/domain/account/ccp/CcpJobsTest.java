/*
 * Starts one server on a fresh EncryptionHome with RecoveryMaxRetry set to 0. The tests then send
 * CreateCacheForCcpJob, GetCpDataServerCommand and NewDayCleanCcpAccountsCommand requests and
 * check the cache files under home.sap/ccp_cache and whether accounts log on. cpData builds
 * profile XML, encrypts it with data/keys/ctm_key.txt and Base64-encodes it. The cache files hold
 * passwords encrypted with the local key. The first logon of SAPCCP is made in start, before any
 * test, and kept for one test to check.
 */
package com.zaldetra.ctm.cmsap.domain.account.ccp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaldetra.ctm.cmsap.encryption.EncryptionHome;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Central connection profiles: handed in with a job (CreateCacheForCcpJob), fetched through the
 * agent's ctmgetccp (GetCpDataServerCommand) and dropped at new day, over the server's port.
 */
public class CcpJobsTest
{
	private static EncryptionHome home;
	/**
	 * Recorded in start because it has to be the first request for SAPCCP, and the test that
	 * checks it may run in any order.
	 */
	private static boolean firstRequestLoggedOn;

	@BeforeClass
	public static void start() throws Exception
	{
		home = new EncryptionHome();
		// no retries: each request is still submitted once
		Path conf = new File(home.sap, "data/CTMSAP_container_conf.xml").toPath();
		// The regex keeps the closing tag's "<", so only the number changes. The rewrite must
		// happen before the server is started.
		Files.write(conf, new String(Files.readAllBytes(conf), StandardCharsets.UTF_8)
				.replaceAll("<RecoveryMaxRetry>\\d+<", "<RecoveryMaxRetry>0<").getBytes(StandardCharsets.UTF_8));
		home.start("SAPstart");
		// before any ccp command: an account that sapacc.dat does not hold is fetched with ctmgetccp
		firstRequestLoggedOn = home.logsOn("SAPCCP");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		home.delete();
	}

	/** Profile data as the agent hands it on: XML encrypted with the network key, then Base64. */
	private static String cpData(String account) throws Exception
	{
		return cpData(account, "stubpass");
	}

	private static String cpData(String account, String password) throws Exception
	{
		// XBP_VERSION is sent as XBP3.0 and LANG as EN; the cache test expects them stored as
		// XBP30 and E.
		String xml = "<CP><Account_Name>" + account + "</Account_Name><SAPR3-ASHOST>sapstandin</SAPR3-ASHOST><SAPR3-SYSNR>00</SAPR3-SYSNR>"
				+ "<SAPR3-CLIENT>001</SAPR3-CLIENT><SAPR3-USER>CTMUSER</SAPR3-USER><SAPR3-PASSWD>" + password + "</SAPR3-PASSWD>"
				+ "<SAPR3-LANG>EN</SAPR3-LANG><XBP_VERSION>XBP3.0</XBP_VERSION></CP>";
		String encrypted = EncryptionHome.encrypt(xml, home.data("keys/ctm_key.txt"));
		// Base64 is applied to the UTF-8 bytes of the encrypted text.
		return Base64.getEncoder().encodeToString(encrypted.getBytes(StandardCharsets.UTF_8));
	}

	private static String cache(String path) throws Exception
	{
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	@Test
	public void jobAccountComesFromItsCache() throws Exception
	{
		String path = EncryptionHome.result(home.request("CreateCacheForCcpJob", "ORDER_NO", "000ab", "RUN_NO", "0007", "CP_DATA", cpData("CCPJOB")));
		// ORDER_NO 000ab with RUN_NO 0007 gives 000ab_7.cache: the run number loses its leading
		// zeros.
		assertEquals(new File(home.sap, "ccp_cache/000ab_7.cache").getCanonicalFile(), new File(path).getCanonicalFile());
		String cache = cache(path);
		// Cache lines are key, a tab, then value, under an [ACCOUNT] header.
		assertTrue(cache, cache.startsWith("[CCPJOB]") && cache.contains("XBP_VERSION\tXBP30") && cache.contains("SAPR3-LANG\tE\n"));
		// The password arrived inside data encrypted with the network key, but the cache holds it
		// encrypted with the local key.
		assertEquals("stubpass", EncryptionHome.decrypt(EncryptionHome.passwords(cache)[0], home.data("keys/local.key")));
		assertTrue(home.logsOn("CCPJOB"));
	}

	@Test
	public void centralProfileFetchedThroughTheAgent() throws Exception
	{
		assertTrue(firstRequestLoggedOn);
		String path = EncryptionHome.result(home.request("GetCpDataServerCommand", "CP_NAME", "SAPCCP"));
		// The fetched profile lands in a cache file whose name starts with
		// GetCpDataServerCommand_SAPCCP_.
		assertTrue(path, path.contains("ccp_cache" + File.separator + "GetCpDataServerCommand_SAPCCP_"));
		assertTrue(cache(path).startsWith("[SAPCCP]"));
		assertTrue(home.logsOn("SAPCCP"));

		String answer = home.request("GetCpDataServerCommand", "CP_NAME", "NOSUCHCP");
		// An unknown profile gets an Empty CP_DATA answer instead of a path.
		assertTrue(answer, answer.contains("Empty CP_DATA"));
	}

	@Test
	public void accountNamedInAnotherCaseIsFoundInTheFile() throws Exception
	{
		assertTrue(home.logsOn("sapstub"));
	}

	@Test
	public void newDayDropsTheIdleCentralAccounts() throws Exception
	{
		home.request("CreateCacheForCcpJob", "ORDER_NO", "000ac", "RUN_NO", "1", "CP_DATA", cpData("CCPDAY1"));
		home.request("CreateCacheForCcpJob", "ORDER_NO", "000ad", "RUN_NO", "1", "CP_DATA", cpData("CCPDAY2"));
		// a failed logon leaves no connection in use
		home.request("CreateCacheForCcpJob", "ORDER_NO", "000ah", "RUN_NO", "1", "CP_DATA", cpData("CCPDAY3", "wrongpass"));
		// Its logon fails, yet NewDayCleanCcpAccountsCommand still counts it among the removed
		// accounts.
		assertFalse(home.logsOn("CCPDAY3"));
		String answer = EncryptionHome.result(home.request("NewDayCleanCcpAccountsCommand"));
		assertEquals("Removed 3 ccp accounts", answer);
		// The count is asserted exactly, and a second call finds nothing left, so each account is
		// removed once.
		assertEquals("Removed 0 ccp accounts", EncryptionHome.result(home.request("NewDayCleanCcpAccountsCommand")));
		assertFalse(home.logsOn("CCPDAY1"));

		// the job's cache is still there: the same order and run load it again, without CP_DATA
		String path = EncryptionHome.result(home.request("CreateCacheForCcpJob", "ORDER_NO", "000ac", "RUN_NO", "01"));
		assertTrue(path, path.endsWith("000ac_1.cache"));
		assertTrue(home.logsOn("CCPDAY1"));
	}

	@Test
	public void badCacheRequests() throws Exception
	{
		// A request without RUN_NO gives the result Error.
		assertEquals("Error", EncryptionHome.result(home.request("CreateCacheForCcpJob", "ORDER_NO", "000ae", "CP_DATA", cpData("X"))));
		String answer = home.request("CreateCacheForCcpJob", "ORDER_NO", "000af", "RUN_NO", "1");
		assertTrue(answer, answer.contains("Empty CP_DATA"));
		answer = home.request("CreateCacheForCcpJob", "ORDER_NO", "../../data/x", "RUN_NO", "1", "CP_DATA", cpData("X"));
		// An ORDER_NO containing path parts is refused before anything is written.
		assertTrue(answer, answer.contains("Invalid ccp cache file name"));
		// not encrypted with the network key: no cache file stays behind
		answer = home.request("CreateCacheForCcpJob", "ORDER_NO", "000ag", "RUN_NO", "1", "CP_DATA",
				Base64.getEncoder().encodeToString("<CP><Account_Name>X</Account_Name></CP>".getBytes()));
		assertTrue(answer, answer.contains("Error trying to write ccp cache file"));
		// The failed write leaves no partial cache file.
		assertFalse(new File(home.sap, "ccp_cache/000ag_1.cache").exists());
	}
}

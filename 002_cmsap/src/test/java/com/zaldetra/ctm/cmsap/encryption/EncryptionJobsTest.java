/*
 * Checks the agent's encryption answers and password conversions against one shared home, whose
 * server starts once before every test. The first token is taken right after the start, so it does
 * not depend on test order. Requests go either over the port or through SAPxml. Blowfish and SaaS
 * modes are chosen by flag files in the data folder, and each flag is deleted in a finally block
 * so the other tests still see the AES mode.
 */
package com.zaldetra.ctm.cmsap.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.zaldetra.tools.Blowfish;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The password encryption requests, answered by the server of an AES agent and, through SAPxml, by
 * an old Blowfish agent and a SaaS agent as their exe/ctmagcpk and exe/ctmagenv say.
 */
public class EncryptionJobsTest
{
	/**
	 * Shared by all tests; created and started in start, deleted in stop.
	 */
	private static EncryptionHome home;
	private static String localPassword;
	private static String firstToken;

	@BeforeClass
	public static void start() throws Exception
	{
		home = new EncryptionHome();
		home.start("SAPstart");
		firstToken = EncryptionHome.result(home.request("GetEncryptedAgUtilToken"));
		// The first password of sapacc.dat, taken as the AES local form whose plaintext is
		// "stubpass".
		localPassword = EncryptionHome.passwords(home.read("sapacc.dat"))[0];
	}

	@AfterClass
	public static void stop() throws Exception
	{
		home.delete();
	}

	private static String sapXml(String action, String... fields)
	{
		try
		{
			// No destination; the trailing new line ends the request piped to SAPxml, whose output
			// is checked for the exit code line.
			return home.run(EncryptionHome.line(action, null, fields) + "\n", "SAPxml");
		} catch (Exception e)
		{
			// Wrapped unchecked so sapXml can be called inline; the test then fails with this
			// exception.
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void agentEncryptionIsAes() throws Exception
	{
		assertEquals("AES", EncryptionHome.result(home.request("GetAgentEncryptionCommand")));
	}

	@Test
	public void passwordConvertedToNetworkAndBack() throws Exception
	{
		String network = EncryptionHome.result(home.request("ConvertPasswordEncryptionCommand", "PASSWD", localPassword,
				"CONVERSION_TYPE", "AES_LOCAL_2_NETWORK"));
		assertEquals("stubpass", EncryptionHome.decrypt(network, home.data("keys/ctm_key.txt")));
		String local = EncryptionHome.result(home.request("ConvertPasswordEncryptionCommand", "PASSWD", network,
				"CONVERSION_TYPE", "AES_NETWORK_2_LOCAL"));
		// Back to local gives a new ciphertext, not the stored one, for the same plaintext.
		assertNotEquals(localPassword, local);
		assertEquals("stubpass", EncryptionHome.decrypt(local, home.data("keys/local.key")));
	}

	@Test
	public void conversionErrors() throws Exception
	{
		String answer = home.request("ConvertPasswordEncryptionCommand", "PASSWD", localPassword, "CONVERSION_TYPE", "AES_2_ROT13");
		// The CMError names the unknown conversion type.
		assertTrue(answer, answer.contains("<CMError>") && answer.contains("Invalid password conversion type: AES_2_ROT13"));
		// neither AES nor the Blowfish recovery reads it: the AES error comes back
		answer = home.request("ConvertPasswordEncryptionCommand", "PASSWD", "bm53RITsrLJvb7itoaK=", "CONVERSION_TYPE",
				"AES_LOCAL_2_NETWORK");
		assertTrue(answer, answer.contains("<CMError>"));
	}

	@Test
	public void blowfishAgentRecoversAesPasswords() throws Exception
	{
		// While this file exists, the agent run by SAPxml is expected to answer Blowfish; finally
		// removes it.
		File flag = home.data("BLOWFISH_AGENT").toFile();
		flag.createNewFile();
		try
		{
			String out = sapXml("GetAgentEncryptionCommand");
			assertTrue(out, out.startsWith("0\n") && out.contains("<REQUEST_RESULT>Blowfish</REQUEST_RESULT>"));
			// the local password is AES: Blowfish fails on it, the recovery decrypts it with AES
			out = sapXml("ConvertPasswordEncryptionCommand", "PASSWD", localPassword, "CONVERSION_TYPE", "AES_LOCAL_2_NETWORK");
			String network = EncryptionHome.result(out);
			// The Blowfish network form is digits and minus signs only, as Blowfish.fromStr reads
			// it back.
			assertTrue(out, network.matches("[-0-9]+"));
			// Blowfish reads its key file from this system property, so the deciphering in this
			// JVM uses the home's key.
			System.setProperty(Blowfish.KEY_FILE_PROPERTY, home.data("keys/blowfish_key.txt").toString());
			assertEquals("stubpass", new String(new Blowfish().decipher_blk(Blowfish.fromStr(network))));
		} finally
		{
			flag.delete();
		}
	}

	@Test
	public void firstTokenAfterTheStartIsInTheAgentsEncryptionMode() throws Exception
	{
		// Without flags, the token carries the local AES prefix and decrypts with local.key.
		assertTrue(firstToken, firstToken.startsWith("!AES256CBC@local!"));
		assertEquals("SAAS_TOKEN_PLACEHOLDER", EncryptionHome.decrypt(firstToken, home.data("keys/local.key")));
	}

	@Test
	public void saasTokenDecryptsToItsPlaceholder() throws Exception
	{
		File flag = home.data("SAAS_AGENT").toFile();
		flag.createNewFile();
		try
		{
			// With the SAAS_AGENT flag, the token comes through SAPxml and still decrypts with
			// local.key.
			String token = EncryptionHome.result(sapXml("GetEncryptedAgUtilToken"));
			assertEquals("SAAS_TOKEN_PLACEHOLDER", EncryptionHome.decrypt(token, home.data("keys/local.key")));
		} finally
		{
			flag.delete();
		}
	}
}

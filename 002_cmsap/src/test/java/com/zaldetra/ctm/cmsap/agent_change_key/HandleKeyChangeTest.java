/*
 * Drives the key-change command through its BACKUP, DEPLOY, CLEANUP and RESTORE actions against
 * one server started for the whole class. After each step it checks the accounts file, the backup
 * file TEMP/sapaccBackup and whether accounts still log on. start appends a second account whose
 * password is encrypted with the current local key, so DEPLOY has two passwords to re-encrypt.
 * Each test ends with the accounts file encrypted under whatever local.key then holds, so the next
 * test starts from a consistent pair.
 */
package com.zaldetra.ctm.cmsap.agent_change_key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.zaldetra.ctm.cmsap.encryption.EncryptionHome;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The agent's key change, step by step over the server's port, on an accounts file with two
 * accounts of the SAP stand-in.
 */
public class HandleKeyChangeTest
{
	/**
	 * Shared by every test: one agent home, and one running server, for the class.
	 */
	private static EncryptionHome home;
	private static File backup;

	@BeforeClass
	public static void start() throws Exception
	{
		home = new EncryptionHome();
		// The appended block follows the file's layout: a [NAME] header, then one key and value
		// per line.
		String second = "\n[SAPSTUB2]\nSAPR3-ASHOST sapstandin\nSAPR3-SYSNR 00\nSAPR3-CLIENT 001\nSAPR3-USER CTMUSER\nSAPR3-PASSWD "
				+ EncryptionHome.encrypt("stubpass", home.data("keys/local.key")) + "\nSAPR3-LANG EN\nXBP_VERSION XBP30\n";
		Files.write(home.data("sapacc.dat"), second.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		home.start("SAPstart");
		backup = new File(home.sap, "TEMP/sapaccBackup");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		home.delete();
	}

	/**
	 * Sends ACTION and, when arguments are given, only args[0] as ARGS, then returns the result
	 * part of the answer.
	 */
	private static String keyChange(String action, String... args) throws Exception
	{
		return EncryptionHome.result(args.length == 0 ? home.request("HandleKeyChangeCommand", "ACTION", action)
				: home.request("HandleKeyChangeCommand", "ACTION", action, "ARGS", args[0]));
	}

	private static byte[] newKey()
	{
		// 32 fresh random bytes per call, so each DEPLOY really changes the encrypted passwords.
		byte[] key = new byte[32];
		new SecureRandom().nextBytes(key);
		return key;
	}

	@Test
	public void keyChangedAndTheServerStillLogsOn() throws Exception
	{
		// a request drops its account from memory when done: the key change must still reach it
		assertTrue(home.logsOn("SAPSTUB"));
		String before = home.read("sapacc.dat");
		assertEquals("SUCCESS", keyChange("BACKUP"));
		// BACKUP copies the accounts file unchanged into the backup file.
		assertEquals(before, new String(Files.readAllBytes(backup.toPath()), StandardCharsets.UTF_8));

		byte[] key = newKey();
		// The new key travels as Base64 in ARGS, after -new_key.
		assertEquals("SUCCESS", keyChange("DEPLOY", "-new_key " + Base64.getEncoder().encodeToString(key)));
		String[] passwords = EncryptionHome.passwords(home.read("sapacc.dat"));
		assertEquals(2, passwords.length);
		// The key goes into a file because decrypt reads its key from a path.
		Files.write(home.root.resolve("new.key"), key);
		for (String password : passwords)
			assertEquals("stubpass", EncryptionHome.decrypt(password, home.root.resolve("new.key")));
		// This logon happens right after DEPLOY, while local.key still holds the old key.
		assertTrue(home.logsOn("SAPSTUB2"));

		// the agent puts the new key in place, then cleans up
		Files.write(home.data("keys/local.key"), key);
		assertEquals("SUCCESS", keyChange("CLEANUP"));
		// CLEANUP deletes the backup, so the RESTORE below has nothing to restore and answers
		// FAIL.
		assertFalse(backup.exists());
		assertTrue(home.logsOn("SAPSTUB"));
		assertTrue(home.logsOn("SAPSTUB2"));
		assertEquals("FAIL", keyChange("RESTORE"));
	}

	@Test
	public void failedChangeRestoredFromTheBackup() throws Exception
	{
		String before = home.read("sapacc.dat");
		// Actions are matched regardless of case: a lowercase backup succeeds.
		assertEquals("SUCCESS", keyChange("backup"));
		// A key that is not Base64 fails, and the file stays exactly as it was.
		assertEquals("FAIL", keyChange("DEPLOY", "-new_key not*base64"));
		assertEquals(before, home.read("sapacc.dat"));
		assertEquals("SUCCESS", keyChange("DEPLOY", "-new_key " + Base64.getEncoder().encodeToString(newKey())));
		assertNotEquals(before, home.read("sapacc.dat"));
		// RESTORE puts back the backed-up text and removes the backup file.
		assertEquals("SUCCESS", keyChange("RESTORE"));
		assertEquals(before, home.read("sapacc.dat"));
		assertFalse(backup.exists());
		// A raw request with an unknown action gets an error naming that action.
		assertTrue(home.send("<ECSCM><HEADER><ACTION>HandleKeyChangeCommand</ACTION></HEADER><BODY><ACTION>ROTATE</ACTION></BODY></ECSCM>")
				.contains("Illegal action: ROTATE"));
	}

	@Test
	public void olderAgentAnswersSuccessAndKeepsTheFile() throws Exception
	{
		// The original CONFIG.dat is written back in the finally block, so later tests see the
		// real version.
		String config = home.read("CONFIG.dat");
		try
		{
			String before = home.read("sapacc.dat");
			for (String older : new String[] { "9.0.19.200", "9.0.5" })
			{
				// replaceAll rewrites the CODE_VERSION value in place, whatever whitespace and
				// value it had.
				Files.write(home.data("CONFIG.dat"), config.replaceAll("CODE_VERSION\\s+\\S+", "CODE_VERSION " + older).getBytes());
				assertEquals("SUCCESS", keyChange("DEPLOY", "-new_key " + Base64.getEncoder().encodeToString(newKey())));
				// For these older versions, DEPLOY answers SUCCESS yet leaves the file untouched;
				// the version serves as the assertion message.
				assertEquals(older, before, home.read("sapacc.dat"));
			}
			// versions are compared number by number: 9.0.100 is newer than 9.0.20
			Files.write(home.data("CONFIG.dat"), config.replaceAll("CODE_VERSION\\s+\\S+", "CODE_VERSION 9.0.100").getBytes());
			// BACKUP comes first, so the RESTORE at the end can undo the deploy.
			assertEquals("SUCCESS", keyChange("BACKUP"));
			assertEquals("SUCCESS", keyChange("DEPLOY", "-new_key " + Base64.getEncoder().encodeToString(newKey())));
			assertNotEquals(before, home.read("sapacc.dat"));
			assertEquals("SUCCESS", keyChange("RESTORE"));
		} finally
		{
			Files.write(home.data("CONFIG.dat"), config.getBytes());
		}
	}
}

/*
 * Runs SAPimport_cp on generated connection-profile files against a fresh encryption home per
 * test, each with its own random key file. profiles writes the ini file, importCp runs the tool
 * with that key, and localPasswords decrypts the resulting sapacc.dat passwords with local.key. A
 * test passes when the exit code line, the message and the account file all match. Failed imports
 * must leave sapacc.dat exactly as it was.
 */
package com.zaldetra.ctm.cmsap.exe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaldetra.ctm.cmsap.encryption.EncryptionHome;
import com.zaldetra.tools.Blowfish;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * SAPimport_cp run from cm/SAP as a child process, on connection profiles files whose passwords
 * are encrypted as the tool reads them.
 */
public class SAPimportCpTest
{
	private EncryptionHome home;
	private Path key;

	@Before
	public void layOut() throws Exception
	{
		home = new EncryptionHome();
		key = home.root.resolve("cp.key");
		// Thirty-two fresh random bytes per test; only passwords made by SAPimport_cp.encrypt with
		// this key file can be read by an aes import.
		byte[] raw = new byte[32];
		new SecureRandom().nextBytes(raw);
		Files.write(key, raw);
	}

	@After
	public void delete() throws Exception
	{
		home.delete();
	}

	/**
	 * One section per name, all with the same password; repeated names are allowed so duplicate
	 * detection can be tested. The file lives under the home root and goes with it.
	 */
	private String profiles(String password, String... names) throws Exception
	{
		StringBuilder text = new StringBuilder();
		for (String name : names)
			text.append("[" + name + "]\nSAPR3-ASHOST sapstandin\nSAPR3-SYSNR 00\nSAPR3-CLIENT 001\nSAPR3-USER CTMUSER\nSAPR3-PASSWD "
					+ password + "\nSAPR3-LANG EN\nXBP_VERSION XBP30\n");
		Path file = Files.createTempFile(home.root, "cp", ".ini");
		Files.write(file, text.toString().getBytes(StandardCharsets.UTF_8));
		return file.toString();
	}

	private String importCp(String encType, String file, String overwrite) throws Exception
	{
		return home.run("", "SAPimport_cp", "import_cp", "enc_type=" + encType, "cp_file=" + file, "overwrite=" + overwrite,
				"key_path=" + key);
	}

	/**
	 * In file order, each decrypted with local.key into plaintext.
	 */
	private String[] localPasswords() throws Exception
	{
		String[] passwords = EncryptionHome.passwords(home.read("sapacc.dat"));
		for (int i = 0; i < passwords.length; i++)
			passwords[i] = EncryptionHome.decrypt(passwords[i], home.data("keys/local.key"));
		return passwords;
	}

	@Test
	public void aesProfilesAddedAndTheServerLogsOn() throws Exception
	{
		// Without overwrite, CP_AES is added after the existing SAPSTUB profile, and both
		// passwords decrypt to "stubpass".
		String file = profiles(SAPimport_cp.encrypt("stubpass", key.toString()), "CP_AES");
		String out = importCp("aes", file, "n");
		assertTrue(out, out.startsWith("0\n") && out.contains("Import ended successfully."));
		String accounts = home.read("sapacc.dat");
		assertTrue(accounts, accounts.contains("[SAPSTUB]") && accounts.contains("[CP_AES]"));
		assertArrayEquals(new String[] { "stubpass", "stubpass" }, localPasswords());

		// The server started after the import must log on with the new profile.
		home.start("SAPstart");
		assertTrue(home.logsOn("CP_AES"));
		accounts = home.read("sapacc.dat");

		// Importing the same profile again with overwrite=n fails, and sapacc.dat is unchanged
		// byte for byte.
		out = importCp("aes", file, "n");
		assertTrue(out, out.startsWith("1\n") && out.contains("Import failed, duplicate connection profile found: CP_AES"));
		assertEquals(accounts, home.read("sapacc.dat"));
	}

	@Test
	public void blowfishProfilesReplaceTheFile() throws Exception
	{
		// Blowfish takes its key file from this property; the blowfish import below needs no
		// key_path.
		System.setProperty(Blowfish.KEY_FILE_PROPERTY, home.data("keys/blowfish_key.txt").toString());
		String file = profiles(Blowfish.toStr(new Blowfish().encipher_blk("stubpass".getBytes())), "CP_BF");
		String out = home.run("", "SAPimport_cp", "import_cp", "enc_type=blowfish", "cp_file=" + file, "overwrite=y");
		assertTrue(out, out.startsWith("0\n"));
		String accounts = home.read("sapacc.dat");
		// overwrite=y replaces the file, so only CP_BF remains.
		assertTrue(accounts, accounts.startsWith("[CP_BF]") && !accounts.contains("[SAPSTUB]"));
		assertArrayEquals(new String[] { "stubpass" }, localPasswords());
	}

	@Test
	public void badInputsLeaveTheAccountsAlone() throws Exception
	{
		String accounts = home.read("sapacc.dat");
		// Two sections with one name are refused even with overwrite=y.
		String twice = profiles(SAPimport_cp.encrypt("stubpass", key.toString()), "CP_A", "CP_A");
		assertTrue(importCp("aes", twice, "y").contains("Import failed, duplicate connection profile found: CP_A"));
		// encrypted with another key
		String other = profiles(EncryptionHome.encrypt("stubpass", home.data("keys/ctm_key.txt")), "CP_B");
		String out = importCp("aes", other, "n");
		assertTrue(out, out.startsWith("1\n") && out.contains("Import failed, error message"));
		// The same file without key_path is refused before import.
		out = home.run("", "SAPimport_cp", "import_cp", "enc_type=aes", "cp_file=" + other, "overwrite=n");
		assertTrue(out, out.startsWith("1\n") && out.contains("key_path is required"));
		// None of the three failures changed the accounts.
		assertEquals(accounts, home.read("sapacc.dat"));
	}
}

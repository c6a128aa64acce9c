package com.zaldetra.ctm.cmsap.encryption;

import com.zaldetra.ctm.cmsap.exe.AgentHome;
import com.zaldetra.ctm.crypto.CtmStringEncryptors;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * A laid-out agent home for the encryption and account tests, with the jars of the test classpath
 * in cm/SAP/lib (the agent's ctmgetccp runs with them), and the requests these tests send.
 */
public class EncryptionHome extends AgentHome
{
	public EncryptionHome() throws IOException
	{
		File lib = new File(sap, "lib");
		lib.mkdirs();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
			if (entry.endsWith(".jar"))
				Files.createSymbolicLink(lib.toPath().resolve(Paths.get(entry).getFileName()), Paths.get(entry).toAbsolutePath());
	}

	public Path data(String name)
	{
		return root.resolve("data").resolve(name);
	}

	public String read(String agentDataFile) throws IOException
	{
		return new String(Files.readAllBytes(data(agentDataFile)), StandardCharsets.UTF_8);
	}

	/** Whether the server logs on to the SAP stand-in with the account: it lists the calendars. */
	public boolean logsOn(String account) throws IOException
	{
		return inner(account, "CTMSAP_GET_SAP_CALENDARS_REQUEST",
				"<ctmsap_get_sap_calendars_request><A>1</A></ctmsap_get_sap_calendars_request>").contains("<CalendarName>01");
	}

	/** AES text (with or without a prefix) decrypted with a key file, by the crypto library. */
	public static String decrypt(String text, Path keyFile) throws Exception
	{
		byte[] key = Files.readAllBytes(keyFile);
		return new CtmStringEncryptors(new Properties()).decrypt(text, "AES256CBC", key, key);
	}

	/** Text encrypted with a key file the way the agent does (AES256CBC, no prefix). */
	public static String encrypt(String text, Path keyFile) throws Exception
	{
		Properties aliases = new Properties();
		aliases.setProperty("key", keyFile.toString());
		return new CtmStringEncryptors(aliases).encrypt("AES256CBC", "key", text, false);
	}

	/** The SAPR3-PASSWD values of an accounts file, in order. */
	public static String[] passwords(String accounts)
	{
		return Pattern.compile("SAPR3-PASSWD\\s+(\\S+)").matcher(accounts).results().map(r -> r.group(1)).toArray(String[]::new);
	}
}

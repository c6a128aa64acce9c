package com.zaldetra.ctm.cmsap.domain.account.encrypt;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class BlowFishHelperTest
{
	@Test
	public void encryptedTextDecryptsWithTheSameKeyGivenOrFromTheKeyFile() throws Exception
	{
		String encrypted = BlowFishHelper.getEncrypted("stubpass", "0123456789abcdef");
		assertEquals("stubpass", BlowFishHelper.getDecrypted(encrypted, "0123456789abcdef"));
		File keyFile = File.createTempFile("blowfish", ".key");
		Files.write(keyFile.toPath(), "0123456789abcdef\n".getBytes());
		System.setProperty("blowfish.key.file", keyFile.getPath());
		try
		{
			assertEquals(encrypted, BlowFishHelper.getEncrypted("stubpass", ""));
			assertEquals("stubpass", BlowFishHelper.getDecrypted(encrypted, ""));
		} finally
		{
			System.clearProperty("blowfish.key.file");
			keyFile.delete();
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void textNotInTheCipherFormatRefused()
	{
		BlowFishHelper.getDecrypted("12ab", "0123456789abcdef");
	}
}

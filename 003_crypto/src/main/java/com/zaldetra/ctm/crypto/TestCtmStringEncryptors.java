/*
 * Manual driver for CtmStringEncryptors, built from a key-alias properties file. main compares
 * pairs of cipher-name lists with getStrongest, lists the cipher aliases, round-trips a short
 * password under the GCM and CBC aliases, and last reads raw key bytes through Utils. Each helper
 * runs two rounds, one without a prefix and one with, each in its own try, so a failure in the
 * first round still lets the second run. Every result and failure is logged at error level.
 */
package com.zaldetra.ctm.crypto;

import com.zaldetra.ctm.crypto.encryption.stringEncryptor.AES256CBC;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestCtmStringEncryptors
{
	private static Logger logger = LoggerFactory.getLogger(TestCtmStringEncryptors.class);
	private static String KEY_FILE_PATH = "C:\\mySecretKey";
	public static String PASSWORD;
	private static Utils utils = new Utils();

	public static void main(String[] args) throws Exception
	{
		// All later calls go through this one instance, whose aliases come from the properties
		// file given here.
		CtmStringEncryptors ctmStringEncryptors = new CtmStringEncryptors("C:/GitRepos/ctms_commons/crypto/src/main/resources/KeyAliases.properties");
		
		String ciphers1[] = {"AES256CBC"};
		String ciphers2[] = {"AES256GCM"};

		String strongest = ctmStringEncryptors.getStrongest(ciphers1, ciphers2);
		logger.error("strongest={}", strongest);

		String ciphers3[] = {"AES256CBC", "AES256GCM"};
		String ciphers4[] = {"AES256GCM"};
		
		strongest = ctmStringEncryptors.getStrongest(ciphers3, ciphers4);
		logger.error("strongest={}", strongest);
	
		String ciphers5[] = {"AES256CBC", "AES256GCM"};
		// This case mixes a known cipher name with entries that are not cipher names, to show how
		// getStrongest treats unrecognised entries.
		String ciphers6[] = {"AES256GCM","KUKU","KKA"};
				
		strongest = ctmStringEncryptors.getStrongest(ciphers5, ciphers6);
		logger.error("strongest={}", strongest);

		// The results are not kept; these calls only exercise the alias lookups.
		ctmStringEncryptors.getCipherAliases();
		ctmStringEncryptors.getCipherAliasesArray();

		String PASSWORD = "ctmpass";
		// Same key alias and text under two cipher aliases, so the GCM and CBC outputs can be
		// compared in the log.
		testEncryptDecrypt(ctmStringEncryptors, "AES256GCM", "db_aes", PASSWORD);
		testEncryptDecrypt(ctmStringEncryptors, "AES256CBC", "db_aes", PASSWORD);
		
		 String KEY_FILE_PATH = "C:\\temp\\db_aes_key.txt";
		
		 AES256CBC aes256CBC = new AES256CBC();
		 logger.error("read key from {} ",KEY_FILE_PATH);
		 // The byte count is the key size in bits divided by 8, e.g. 256 bits gives 32 bytes;
		 // loadBytes throws if the file holds fewer.
		 utils.loadBytes(KEY_FILE_PATH, aes256CBC.getKeySize()/8);

	}

	/**
	 * Raw-key variant: both rounds pass key bytes instead of a key alias and give encrypt an empty
	 * fourth argument. The first round decrypts with decryptNoPrefix using the same cipher and
	 * key, the second with decrypt and empty aliases.
	 */
	public static void testEncryptDecrypt (CtmStringEncryptors ctmStringEncryptors, String cipherAlias, byte[] rawKey, String text)
	{ 
		logger.error ("cipherAlias={} rawKey={} text={} without Prefix", cipherAlias, rawKey, text);
		try 
		{ 
			String encryptedText = ctmStringEncryptors.encrypt (cipherAlias, rawKey, text, "");
			logger.error("encryptedText=" + encryptedText); 
			String decryptedText = ctmStringEncryptors.decryptNoPrefix(encryptedText, cipherAlias, rawKey); 
			logger.error("decryptedText=" + decryptedText); 
		} 
		catch (Exception e) 
		{ 
			e.printStackTrace(); logger.error("failure", e); 
		}
		
		logger.error ("cipherAlias={} keyAlias={} text={} AddPrefix", cipherAlias, rawKey, text);
		try 
		{ 
			String encryptedTextWithPrefix = ctmStringEncryptors.encrypt(cipherAlias, rawKey, text,"");
			logger.error("encryptedTextWithPrefix=" + encryptedTextWithPrefix); 
			String decryptedText = ctmStringEncryptors.decrypt(encryptedTextWithPrefix,"", "");
			logger.error("decryptedText=" + decryptedText); 
		} 
		catch (Exception e) 
		{ 
			e.printStackTrace(); logger.error("failure", e); 
		}
	}
	
	/**
	 * Alias variant: the boolean passed to encrypt selects the round. false is paired with
	 * decryptNoPrefix, which is told both aliases; true is paired with decrypt, which gets empty
	 * aliases and so has only the encrypted string to work from.
	 */
	public static void testEncryptDecrypt (CtmStringEncryptors ctmStringEncryptors, String cipherAlias, String keyAlias, String text)
	{ 
		logger.error ("cipherAlias={} keyAlias={} text={} without Prefix", cipherAlias, keyAlias, text);
		try 
		{ 
			String encryptedText = ctmStringEncryptors.encrypt (cipherAlias, keyAlias, text, false); 
			logger.error("encryptedText=" + encryptedText); 
			String decryptedText = ctmStringEncryptors.decryptNoPrefix(encryptedText, cipherAlias, keyAlias); 
			logger.error("decryptedText=" + decryptedText); 
		} 
		catch (Exception e) 
		{ 
			e.printStackTrace(); logger.error("failure", e); 
		}
		
		logger.error ("cipherAlias={} keyAlias={} text={} AddPrefix", cipherAlias, keyAlias, text);
		try 
		{ 
			String encryptedTextWithPrefix = ctmStringEncryptors.encrypt(cipherAlias, keyAlias, text, true); 
			logger.error("encryptedTextWithPrefix=" + encryptedTextWithPrefix); 
			String decryptedText = ctmStringEncryptors.decrypt (encryptedTextWithPrefix,"", "");
			logger.error("decryptedText=" + decryptedText); 
		} 
		catch (Exception e) 
		{ 
			e.printStackTrace(); logger.error("failure", e); 
		}
	}
	/**
	 * Like the alias variant, but the unprefixed text is decrypted through decrypt with
	 * fallbackCipherAlias rather than the alias used to encrypt, testing decryption under a
	 * different cipher alias; the prefixed round matches testEncryptDecrypt.
	 */
	public static void testEncryptDecryptFallback (CtmStringEncryptors ctmStringEncryptors, String cipherAlias, String fallbackCipherAlias, String keyAlias, String text)
	{ 
		logger.error ("cipherAlias={} keyAlias={} text={} without Prefix", cipherAlias, keyAlias, text);
		try 
		{ 
			String encryptedText = ctmStringEncryptors.encrypt (cipherAlias, keyAlias, text, false); 
			logger.error("encryptedText=" + encryptedText); 
			String decryptedText = ctmStringEncryptors.decrypt(encryptedText, fallbackCipherAlias, keyAlias); 
			logger.error("decryptedText=" + decryptedText); 
		} 
		catch (Exception e) 
		{ 
			e.printStackTrace(); logger.error("failure", e); 
		}
		
		logger.error ("cipherAlias={} keyAlias={} text={} AddPrefix", cipherAlias, keyAlias, text);
		try 
		{ 
			String encryptedTextWithPrefix = ctmStringEncryptors.encrypt(cipherAlias, keyAlias, text, true); 
			logger.error("encryptedTextWithPrefix=" + encryptedTextWithPrefix); 
			String decryptedText = ctmStringEncryptors.decrypt (encryptedTextWithPrefix,"", "");
			logger.error("decryptedText=" + decryptedText); 
		} 
		catch (Exception e) 
		{ 
			e.printStackTrace(); logger.error("failure", e); 
		}
	}
	
}

/*
 * AES-CBC string encryption on the JCE with a 16-byte IV. The constructor fixes the algorithm
 * name, and subclasses set keySize and transformation. encrypt draws a random IV and delegates to
 * encryptWithEmbeddedIv, which returns Base64 of the IV followed by the ciphertext, the format
 * decrypt expects. encryptWithIv and decryptWithIv work on ciphertext alone, so the caller must
 * keep the IV.
 */
package com.zaldetra.ctm.crypto.encryption;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractStringEncryptorJceAES_CBC extends AbstractStringEncryptorJCE 
{
	private static Logger logger = LoggerFactory.getLogger(AbstractStringEncryptorJceAES_CBC.class);
	/**
	 * Matches the AES block size; decrypt reads exactly this many leading bytes as the IV.
	 */
	public final static int IV_SIZE = 16;
	
	public AbstractStringEncryptorJceAES_CBC()
	{
		algorithmName = "AES";
	}
	
	@Override
	public String encrypt (String input, byte[] rawKey) throws Exception 
	{
		byte [ ] iv = generateIV (IV_SIZE);
		return encryptWithEmbeddedIv (input, rawKey, iv);
	}

    // the IV is prepended to the cipher text
    public String encryptWithEmbeddedIv (String input, byte[] rawKey, byte[] iv) throws Exception 
    {
        Key key = new SecretKeySpec (rawKey, getAlgorithmName());
        Cipher cipher = Cipher.getInstance (getTransformation());

        cipher.init (Cipher.ENCRYPT_MODE, key, new IvParameterSpec (iv));
        byte [] encryptedText = cipher.doFinal (input.getBytes ("UTF-8"));
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write (iv);
        outputStream.write (encryptedText);
        byte [] text = outputStream.toByteArray();
        // Example with a padding transformation: "hello" pads to one 16-byte block, and with the
        // IV that makes 32 bytes and 44 Base64 characters; a 16-byte input pads to 32 bytes,
        // giving 48 bytes and 64 characters.
        return new String (Base64.getEncoder().encode (text), "UTF-8");
    }

	@Override
	public String encryptWithIv (String input, byte[] rawKey, byte[] iv) throws Exception 
	{ 
		Key key = new SecretKeySpec (rawKey, getAlgorithmName());
        Cipher cipher = Cipher.getInstance (getTransformation());
        cipher.init (Cipher.ENCRYPT_MODE, key, new IvParameterSpec (iv));
        byte [] encryptedText = cipher.doFinal (input.getBytes ("UTF-8"));
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write (encryptedText);
        byte [] text = outputStream.toByteArray();
        return new String (Base64.getEncoder().encode (text), "UTF-8");
	}

	@Override
	public String decrypt (String input, byte[] rawKey) throws Exception 
	{
        byte [ ] text = Base64.getDecoder().decode (input.getBytes("UTF-8"));
        byte [ ] iv = Arrays.copyOfRange (text, 0, IV_SIZE); 
		// Input that decodes to fewer than IV_SIZE bytes fails here in copyOfRange, before any
		// decryption.
		byte [ ] encryptedText = Arrays.copyOfRange (text, IV_SIZE, text.length);
		Key key = new SecretKeySpec (rawKey, getAlgorithmName());
        Cipher cipher = Cipher.getInstance (getTransformation()); 
		cipher.init (Cipher.DECRYPT_MODE, key, new IvParameterSpec (iv));
        return new String (cipher.doFinal (encryptedText), "UTF-8");
	}

	@Override
	public String decryptWithIv (String input, byte[] rawKey, byte[] iv) throws Exception 
	{ 
		byte[] encryptedText = Base64.getDecoder().decode(input.getBytes("UTF-8"));
        Key key = new SecretKeySpec (rawKey, getAlgorithmName());
        Cipher cipher = Cipher.getInstance (getTransformation()); 
		// The IV must be the same bytes given to encryptWithIv, since they are not part of the
		// input.
		cipher.init (Cipher.DECRYPT_MODE, key, new IvParameterSpec (iv));
        return new String (cipher.doFinal (encryptedText), "UTF-8");
	}
}

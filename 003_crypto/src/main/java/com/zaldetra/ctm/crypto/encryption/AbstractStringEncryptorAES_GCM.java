/*
 * AES-GCM string encryption on the JCE. Subclasses supply the algorithm name and transformation
 * through the base fields, and each method builds a fresh Cipher with a 12-byte IV and a 128-bit
 * tag. encrypt draws a random IV and returns Base64 of the IV followed by ciphertext and tag,
 * which decrypt splits apart again. encryptWithIv and decryptWithIv leave the IV out of the
 * output, so the caller must keep it and pass the same bytes back.
 */
package com.zaldetra.ctm.crypto.encryption;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractStringEncryptorAES_GCM extends AbstractStringEncryptorJCE 
{
	private static Logger logger = LoggerFactory.getLogger(AbstractStringEncryptorAES_GCM.class);
    /**
     * IV length in bytes; decrypt takes exactly this many leading bytes as the IV, so changing it
     * breaks existing ciphertexts.
     */
    public final static int IV_SIZE = 12;
    /**
     * Tag length in bits, i.e. 16 bytes that doFinal appends to each ciphertext.
     */
    public final static int GCM_TAG_SIZE = 128;
    
	@Override
	public String encrypt (String input, byte[] rawKey) throws Exception 
	{
		byte [ ] iv = generateIV (IV_SIZE);
		
        Key key = new SecretKeySpec(rawKey, getAlgorithmName());
        Cipher cipher = Cipher.getInstance (getTransformation());

        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec (GCM_TAG_SIZE, iv);
        cipher.init (Cipher.ENCRYPT_MODE, key, gcmParameterSpec);
        
        byte [] encryptedText = cipher.doFinal (input.getBytes ("UTF-8"));
        
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write (iv);
        outputStream.write (encryptedText);
        
        // Example: "hello" is 5 bytes, plus a 16-byte tag and a 12-byte IV gives 33 bytes, which
        // Base64 encodes to 44 characters.
        byte [ ] text = outputStream.toByteArray();
        return new String (Base64.getEncoder().encode (text), "UTF-8");
	}

	@Override
	public String encryptWithIv (String input, byte[] rawKey, byte[] iv) throws Exception 
	{ 
        Key key = new SecretKeySpec (rawKey, getAlgorithmName());
        Cipher cipher = Cipher.getInstance (getTransformation()); 

        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec (GCM_TAG_SIZE, iv);
        cipher.init(Cipher.ENCRYPT_MODE, key, gcmParameterSpec);
        
        byte [] encryptedText = cipher.doFinal (input.getBytes ("UTF-8"));
        return new String (Base64.getEncoder().encode (encryptedText), "UTF-8");
	}

	@Override
	public String decrypt (String input, byte[] rawKey) throws Exception 
	{
        byte [ ] text = Base64.getDecoder().decode (input.getBytes("UTF-8"));

        byte [ ] iv = Arrays.copyOfRange (text, 0, IV_SIZE); 
		byte [ ] encryptedText = Arrays.copyOfRange (text, IV_SIZE, text.length);
        
        Key key = new SecretKeySpec(rawKey, getAlgorithmName());
        Cipher cipher = Cipher.getInstance (getTransformation()); 

        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec (GCM_TAG_SIZE, iv);
		cipher.init (Cipher.DECRYPT_MODE, key, gcmParameterSpec);
        // doFinal checks the tag and throws if the key, the IV or any byte of the data is wrong,
        // so no partial plaintext is returned.
        return new String (cipher.doFinal (encryptedText), "UTF-8");
	}

	@Override
	public String decryptWithIv (String input, byte[] rawKey, byte[] iv) throws Exception 
	{ 
		byte[] encryptedText = Base64.getDecoder().decode(input.getBytes("UTF-8"));
        Key key = new SecretKeySpec (rawKey, getAlgorithmName());
        Cipher cipher = Cipher.getInstance (getTransformation()); 

        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec (GCM_TAG_SIZE, iv);
		cipher.init (Cipher.DECRYPT_MODE, key, gcmParameterSpec);
        return new String (cipher.doFinal (encryptedText), "UTF-8");
	}
}

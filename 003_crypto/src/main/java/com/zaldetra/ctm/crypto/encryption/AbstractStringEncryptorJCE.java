/*
 * Common base for the JCE-backed string encryptors. Subclasses set algorithmName, keySize and
 * transformation in their constructors, the getters expose those fields, and key and IV generation
 * are shared; encryptAndGeneratePropertiesFile throws unless a subclass overrides it.
 */
package com.zaldetra.ctm.crypto.encryption;

import com.zaldetra.ctm.crypto.encryption.stringEncryptor.IStringEncryptor;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractStringEncryptorJCE implements IStringEncryptor 
{
	private static Logger logger = LoggerFactory.getLogger(AbstractStringEncryptorJCE.class);
	protected String algorithmName;
	protected int keySize;
	protected String transformation;
	
	@Override
	public String getAlgorithmName()
	{
		return algorithmName;
	}
	
	@Override
	public int getKeySize()
	{
		return keySize;
	}
	
	@Override
	public String getTransformation()
	{
		return transformation;
	}
	
	@Override
	public String encryptAndGeneratePropertiesFile (String input, File propertiesFile) throws Exception
	{
		throw (new NoSuchAlgorithmException ("Unsupported operation for " + getAlgorithmName()));
	}

	@Override
	public byte[] generateSecretKey() throws Exception 
	{
        // The key length comes from keySize in bits, e.g. AES with 256 yields a 32-byte encoded
        // key.
        KeyGenerator generator = KeyGenerator.getInstance(getAlgorithmName());
        generator.init(getKeySize());
        
        SecretKey key = generator.generateKey();
        return key.getEncoded();
	}
	
	@Override
	public byte[] generateIV(int ivSize) {
		byte[] iv = new byte[ivSize];
	    // A new SecureRandom is created on each call; the IV is random, not derived from the key
	    // or the input.
	    new SecureRandom().nextBytes(iv);
	    return iv;
	}

}

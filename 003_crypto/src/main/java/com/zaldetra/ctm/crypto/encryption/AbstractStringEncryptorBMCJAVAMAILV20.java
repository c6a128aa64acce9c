/*
 * Encryptor whose only working operation is encryptAndGeneratePropertiesFile; the four string
 * encrypt and decrypt methods throw NoSuchAlgorithmException. That method builds an AESCryptKeys
 * settings object, taking the algorithm, key size and transformation from environment variables
 * when they are set and from this encryptor's own values otherwise. It then has
 * JCESymmetricEncryption create a fresh raw key, encrypts the input with those settings, and
 * writes the settings to the given file.
 */
package com.zaldetra.ctm.crypto.encryption;

import com.zaldetra.ctmem.AESCryptKeys;
import com.zaldetra.ctmem.JCESymmetricEncryption;

import java.io.File;
import java.security.NoSuchAlgorithmException;

public abstract class AbstractStringEncryptorBMCJAVAMAILV20 extends AbstractStringEncryptorJCE 
{
	@Override
	public String encryptAndGeneratePropertiesFile (String input, File propertiesFile) throws Exception
	{
		AESCryptKeys aAESCryptKeys = initAESCryptKeysObject (propertiesFile);
		
		JCESymmetricEncryption symmetricKeyManager = new JCESymmetricEncryption();
		byte[] rawKey = null;
		String encryptedText = null;
		rawKey = symmetricKeyManager.generateSecretKey(aAESCryptKeys.getAlogrithm(), aAESCryptKeys.getKeySize());
		// The key must be on the settings object before the save below, because this method does
		// not return it and the saved file is where it is kept.
		aAESCryptKeys.setRawKey(rawKey);
			
		encryptedText = symmetricKeyManager.encrypt (aAESCryptKeys.getAlogrithm(),
                aAESCryptKeys.getKeySize(),
                aAESCryptKeys.getTransformation(),
                input, 
                rawKey);
		
        // A null result returns before saving, so this method leaves the properties file
        // untouched.
        if  (encryptedText == null)
        {
            return null;
        }
        
        // saves AESCryptKeys include the secret key in RawKey Bytes array
        aAESCryptKeys.saveAESCryptKeys (propertiesFile.getAbsolutePath());

        return  encryptedText;
	}

	private AESCryptKeys initAESCryptKeysObject (File keysFile) 
	{
	    keysFile.getAbsolutePath();
	    String algorithm = null;
        String keySizeString = null;
        String transformation = null;
        int keysize = 0;
		
	    AESCryptKeys aAESCryptKeys = new AESCryptKeys();
	    
	    if ((algorithm = System.getenv ("CtmChangeMailPasswordAlgorithm")) == null) 
        {
	    	aAESCryptKeys.setAlogrithm (getAlgorithmName());
        }
        else
        {
        	aAESCryptKeys.setAlogrithm (algorithm);
        }
	    
        // Default key size, kept when the environment value is missing or not an integer; e.g.
        // "192" gives 192, while "abc" falls back to getKeySize().
        keysize = getKeySize();
	    
        if ((keySizeString = System.getenv ("CtmChangeMailPasswordKeySize")) == null) 
        {
        	aAESCryptKeys.setKeySize(getKeySize());
        }		
        else 
        {
            if (keySizeString != null) 
            {
                try 
                {
                    keysize = Integer.parseInt(keySizeString);
                } 
                catch (NumberFormatException e) 
                {
                }
            }
        }
	
        // This runs on every path, so the value set in the missing-variable branch is overwritten
        // here with the same default.
        aAESCryptKeys.setKeySize(keysize);
	
        if ((transformation = System.getenv ("CtmChangeMailPasswordTransformation")) == null) 
        {
        	aAESCryptKeys.setTransformation(this.getTransformation());
        }
        else 
        {
        	aAESCryptKeys.setTransformation(transformation);
        }
                
	    return aAESCryptKeys;
	}	
	
	@Override
	public String encrypt (String input, byte[] rawKey) throws Exception 
	{
		throw (new NoSuchAlgorithmException ("Unsupported operation for " + getAlgorithmName()));
	}

	@Override
	public String encryptWithIv (String input, byte[] rawKey, byte[] iv) throws Exception 
	{
		throw (new NoSuchAlgorithmException ("Unsupported operation for " + getAlgorithmName()));
	}

	@Override
	public String decrypt(String input, byte[] rawKey) throws Exception 
	{
		throw (new NoSuchAlgorithmException ("Unsupported operation for " + getAlgorithmName()));
	}

	@Override
	public String decryptWithIv (String input, byte[] rawKey, byte[] iv) throws Exception 
	{
		throw (new NoSuchAlgorithmException ("Unsupported operation for " + getAlgorithmName()));
	}
	
}

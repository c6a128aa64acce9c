package com.zaldetra.ctm.crypto.encryption;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public abstract class AbstractStringEncryptorDES extends AbstractStringEncryptorJCE 
{	
	//unicode format
	private static final String  UNICODE_FORMAT =  "UTF8" ;	
	 
	//salt, used as the DES key
	private byte[] salt = { 0, 0, 0, 0, 0, 0, 0, 0 }; 

	public AbstractStringEncryptorDES() 
	{
		 algorithmName = "DES";
	}
	
	@Override
	public String encrypt (String input, byte[] rawKey) throws Exception 
	{	
		// Create the cipher for encryption
		Cipher desCipher = initCipher(Cipher.ENCRYPT_MODE);
		
		// Converting the String Message into a Byte Array
		byte[] cleartext = input.getBytes();
		
		// Encrypting the Array of Bytes using the Cipher
		byte[] ciphertext = desCipher.doFinal(cleartext);
		    
		//Encoding the cipher text to base64
		Base64 base64Codec = new Base64();
		byte[] codectext = base64Codec.encode(ciphertext);
		
		return new String(codectext);
	}
	
	@Override
	public String encryptWithIv (String input, byte[] rawKey, byte[] iv) throws Exception 
	{
		throw (new NoSuchAlgorithmException ("DES64ECB mode cannot use IV"));	
	}

	@Override
	public String decrypt (String input, byte[] rawKey) throws Exception 
	{
		// Create the cipher for decryption
		Cipher desCipher = initCipher(Cipher.DECRYPT_MODE);
		
		// Converting the String Message into a Byte Array
		byte[] codectext = input.getBytes();

		//Decoding the base64 string
		Base64 base64Codec = new Base64();
		byte[] ciphertext = base64Codec.decode(codectext);
		
		//Decrypting the Array of bytes using the cipher.  The result is the original clear text array of bytes
		byte[] cleartext = desCipher.doFinal(ciphertext);
		
		//Converting the Byte Array to String
		String pass = new String(cleartext);
		
		return pass;
	}
	
	@Override
	public String decryptWithIv (String input, byte[] rawKey, byte[] iv) throws Exception 
	{	
		throw (new NoSuchAlgorithmException ("DES64ECB mode cannot use IV"));	
	}

	private Cipher initCipher (int mode) throws Exception
	{
		//create the key
		SecretKey desKey = new SecretKeySpec (salt, "DES"); 

		//create the cipher, using PKCS5Padding
		Cipher desCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

		//initialize the cipher with the mode and the key
		desCipher.init (mode, desKey);
		
		return desCipher;
	}
}

/*
 * Concrete AES-CBC encryptor using 256-bit keys and PKCS7 padding; it reports the 16-byte IV size.
 */
package com.zaldetra.ctm.crypto.encryption;

public class StringEncryptorAES_256_CBC_PKCS7Padding extends AbstractStringEncryptorJceAES_CBC 
{
	public StringEncryptorAES_256_CBC_PKCS7Padding() 
	{
		keySize = 256;
		algorithmName = "AES";
		transformation = "AES/CBC/PKCS7Padding";
	}

	@Override
	public int getIvSize() 
	{
		return IV_SIZE;
	}

}

package com.zaldetra.ctmem;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

/**
 * Thin Base64 wrapper around AES in CBC mode with PKCS5 padding. The same key and IV must be used
 * both ways, so a ciphertext decrypts only with the AESCryptKeys that produced it.
 */
public class AESCrypt {

	/**
	 * Input and result are both Base64. The result is the plaintext bytes re-encoded, not a
	 * decoded string. Returns null on any failure.
	 */
	public static String decrypt(String aEncryptedString, AESCryptKeys aAESCryptKeys) {
		// Convert our keys to binary and then pass them into our builders
		byte[] binaryKey = DatatypeConverter.parseBase64Binary(aAESCryptKeys.getBase64Key());
		byte[] binaryInitialiationVector = DatatypeConverter.parseBase64Binary(aAESCryptKeys.getBase64InitializationVector());
		// Convert our encrypted string to binary form
		byte[] binaryEncryptedKey = DatatypeConverter.parseBase64Binary(aEncryptedString);
		byte[] clear = null;
		try {
			// Decrypt and exit
			clear = decrypt(binaryKey, binaryInitialiationVector, binaryEncryptedKey);
		} catch (Exception e) {
			e.printStackTrace();
			return (null);
		}
		return (DatatypeConverter.printBase64Binary(clear));
	}

	/**
	 * The input is Base64-decoded before encryption, so plaintext must be passed Base64-encoded.
	 * Returns null on any failure.
	 */
	public static String encrypt(String aString, AESCryptKeys aAESCryptKeys) {
		// Convert our keys to binary and then pass them into our builders
		byte[] binaryKey = DatatypeConverter.parseBase64Binary(aAESCryptKeys.getBase64Key());
		byte[] binaryInitialiationVector = DatatypeConverter.parseBase64Binary(aAESCryptKeys.getBase64InitializationVector());
		byte[] binaryString = DatatypeConverter.parseBase64Binary(aString);
		// Now let's encrypt the bytes
		byte[] encrypted = null;
		try {
			encrypted = encrypt(binaryKey, binaryInitialiationVector, binaryString);
		} catch (Exception e) {
			e.printStackTrace();
			return (null);
		}
		// Convert and return the encoded string
		String encPass = DatatypeConverter.printBase64Binary(encrypted);
		return (encPass);
	}

	// Encrypt bytes using AES with the given key bytes
	public static byte[] encrypt(byte[] aKey, byte[] aInitializationVector, byte[] aBytes) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
			BadPaddingException {
		return (transform(Cipher.ENCRYPT_MODE, aKey, aInitializationVector, aBytes));
	}

	// Decrypt bytes using AES with the given key bytes
	public static byte[] decrypt(byte[] aKey, byte[] aInitializationVector, byte[] aBytes) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
			BadPaddingException {
		return (transform(Cipher.DECRYPT_MODE, aKey, aInitializationVector, aBytes));
	}

	// Transform bytes using AES with the given key bytes
	private static byte[] transform(int aTranformationMode, byte[] aKey, byte[] aInitializationVector, byte[] aBytes)
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException {
		// Make our key setup
		SecretKeySpec lKey = new SecretKeySpec(aKey, "AES");
		// The key must decode to 16, 24 or 32 bytes and the IV to 16, or init throws.
		IvParameterSpec lInitializationVector = new IvParameterSpec(aInitializationVector);
		// Now configure our cipher object
		Cipher lCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// Padding rounds output up to the next multiple of 16, so 20 bytes encrypt to 32 and
		// exactly 16 bytes also encrypt to 32. Decrypting input whose length is not a multiple of
		// 16 throws IllegalBlockSizeException, and a wrong key usually shows as
		// BadPaddingException.
		lCipher.init(aTranformationMode, lKey, lInitializationVector);
		// Now do our transformation and exit
		return lCipher.doFinal(aBytes);
	}

}

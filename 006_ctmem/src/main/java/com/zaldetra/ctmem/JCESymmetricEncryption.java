package com.zaldetra.ctmem;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts strings with a caller-supplied raw key. Each encryption draws a fresh random IV and
 * stores it in front of the ciphertext, so the same input and key give different output each time
 * and the IV need not be kept separately.
 */
public class JCESymmetricEncryption {
	private final static Logger _logger = Logger.getLogger(JCESymmetricEncryption.class.getName());

	static {
		SimpleFormatter fmt = new SimpleFormatter();
		StreamHandler sh = new StreamHandler(System.out, fmt);
		_logger.addHandler(sh);
	}

	public final static String DEFAULT_ALOGRITHM = "AES";
	public final static int DEFAULT_KEY_SIZE = 128;
	public final static String DEFAULT_TRANSFORMATION = "AES/CBC/PKCS5Padding";
	/**
	 * AES block size. CBC needs an IV of exactly this length.
	 */
	public final static int IV_SIZE = 16;

	/**
	 * keySize must be valid for the algorithm, such as 128, 192 or 256 for AES. The returned bytes
	 * can be passed as rawKey.
	 */
	public byte[] generateSecretKey(String algorithm, int keySize) throws Exception {
		KeyGenerator generator = KeyGenerator.getInstance(algorithm);
		generator.init(keySize);
		SecretKey key = generator.generateKey();
		return key.getEncoded();
	}

	// Generate IV.
	private byte[] generateIV() {
		SecureRandom random = new SecureRandom();
		byte[] iv = new byte[IV_SIZE];
		random.nextBytes(iv);
		return iv;
	}

	/**
	 * Gets a cipher for the given transformation, falling back to the default transformation if it is unavailable.
	 * 
	 * @param transformation
	 *            Must specify the name of the requested transformation.
	 * @return Returns a Cipher object that implements the transformation, or null if none was found.
	 * @throws Exception
	 */
	private Cipher getCipherInstance(final String transformation) throws Exception {

		// Falls back to the default only when the exception message names the requested
		// transformation. Otherwise this returns null.
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance(transformation);
		} catch (NoSuchAlgorithmException e) {
			_logger.warning(e.getMessage() + ". Try to use " + DEFAULT_TRANSFORMATION);
			if (e.getMessage().contains(transformation)) {
				cipher = Cipher.getInstance(DEFAULT_TRANSFORMATION);
			}
		}

		return cipher;
	}

	/**
	 * Encrypt using the given key with the given algorithm.
	 * 
	 * @param alogrithm
	 *            Must specify the name of the requested secret key algorithm.
	 * @param keySize
	 *            The key size.
	 * @param transformation
	 *            Must specify the name of the requested transformation.
	 * @param input
	 *            The plain text string that needs to be encrypted.
	 * @param rawKey
	 *            Must specify the key material for this key.
	 * @return Returns The IV followed by the encrypted text, as a base64 encoded string.
	 * @throws Exception
	 */
	public String encrypt(final String alogrithm, final int keySize, final String transformation, String input, byte[] rawKey)
			throws Exception {

		Key key = new SecretKeySpec(rawKey, alogrithm);

		Cipher cipher = getCipherInstance(transformation);
		byte[] iv = generateIV();
		IvParameterSpec specs = new IvParameterSpec(iv);

		cipher.init(Cipher.ENCRYPT_MODE, key, specs);
		byte[] encryptedText = cipher.doFinal(input.getBytes("UTF-8"));

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream( );
		// The output is the 16-byte IV followed by the ciphertext, Base64-encoded. For example, a
		// 5-byte UTF-8 input pads to 16 bytes, 32 bytes in total, giving 44 characters.
		outputStream.write(iv);
		outputStream.write(encryptedText);
		byte text[] = outputStream.toByteArray();
		return new String(Base64.getEncoder().encode(text), "UTF-8");
	}

	/**
	 * Decrypt using the given key with the given algorithm.
	 * 
	 * @param alogrithm
	 *            Must specify the name of the requested secret key algorithm.
	 * @param keySize
	 *            The key size
	 * @param transformation
	 *            Must specify the name of the requested transformation.
	 * @param input
	 *            The encrypted base64 encoded string.
	 * @param rawKey
	 *            Must specify the key that was used for the encryption operation.
	 * @return Returns The decrypted plain text string.
	 * @throws Exception
	 */
	public String decrypt(final String alogrithm, final int keySize, final String transformation, String input, byte[] rawKey)
			throws Exception {

		byte[] text = Base64.getDecoder().decode(input.getBytes("UTF-8"));
		// Reverses the encrypt layout. If the decoded input is shorter than 16 bytes, the second
		// copyOfRange throws IllegalArgumentException.
		byte[] iv = Arrays.copyOfRange(text, 0, IV_SIZE);
		byte[] encryptedText = Arrays.copyOfRange(text, IV_SIZE, text.length);
		IvParameterSpec specs = new IvParameterSpec(iv);

		Key key = new SecretKeySpec(rawKey, alogrithm);
		Cipher cipher = getCipherInstance(transformation);
		cipher.init(Cipher.DECRYPT_MODE, key, specs);
		// Plaintext is read back as UTF-8 to match encrypt.
		return new String(cipher.doFinal(encryptedText), "UTF-8");
	}
}

package com.zaldetra.tools;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish (ECB, PKCS5 padding) over byte blocks, with a text form of the cipher bytes.
 * The no-arg constructor takes the agent's default key from the key file named by the system
 * property blowfish.key.file (default: the agent's data/keys/blowfish_key.txt, seen from cm/SAP).
 */
public class Blowfish {

	public static final String KEY_FILE_PROPERTY = "blowfish.key.file";
	public static final String KEY_FILE_DEFAULT = "../../data/keys/blowfish_key.txt";

	private final SecretKeySpec _key;

	public Blowfish() {
		this(readDefaultKey());
	}

	public Blowfish(byte[] key) {
		_key = new SecretKeySpec(key, "Blowfish");
	}

	private static byte[] readDefaultKey() {
		String keyFile = System.getProperty(KEY_FILE_PROPERTY, KEY_FILE_DEFAULT);
		try {
			return new String(Files.readAllBytes(Paths.get(keyFile))).trim().getBytes();
		} catch (Exception e) {
			throw new IllegalStateException("Can't read the Blowfish key file " + keyFile, e);
		}
	}

	public byte[] encipher_blk(byte[] plain) {
		return run(Cipher.ENCRYPT_MODE, plain);
	}

	public byte[] decipher_blk(byte[] encrypted) {
		return run(Cipher.DECRYPT_MODE, encrypted);
	}

	private byte[] run(int mode, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
			cipher.init(mode, _key);
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalArgumentException("Blowfish failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Each byte as its signed value in four characters, e.g. "0065" or "-012".
	 */
	public static String toStr(byte[] bin) {
		StringBuilder text = new StringBuilder();
		for (byte b : bin)
			text.append(String.format("%04d", b));
		return text.toString();
	}

	public static byte[] fromStr(String text) {
		if (text.length() % 4 != 0 || !text.matches("[-0-9]*"))
			throw new IllegalArgumentException("Not a Blowfish text: " + text);
		byte[] bin = new byte[text.length() / 4];
		for (int i = 0; i < bin.length; i++)
			bin[i] = Byte.parseByte(text.substring(i * 4, i * 4 + 4));
		return bin;
	}
}

/*
 * Holds symmetric key settings: a base64 key and initialization vector, plus a raw key with its
 * algorithm, key size and transformation. Settings come from a Properties object, or from a
 * properties file that is read and then passed to the Properties loader. Saving writes only the
 * raw key, algorithm, key size and transformation back out. The raw key is kept both as bytes and
 * as base64 text, and each setRawKey overload updates both so they stay matched.
 */
package com.zaldetra.ctmem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.xml.bind.DatatypeConverter;

public class AESCryptKeys {
	private String base64Key;
	private String base64InitializationVector;

	/**
	 * Changed only through the setRawKey overloads, which keep it matched with rawKeyString.
	 */
	private byte[] rawKey;
	private String alogrithm;
	private int keySize;
	private String transformation;

	private String rawKeyString;

	public String getBase64Key() {
		return base64Key;
	}

	public void setBase64Key(String base64Key) {
		this.base64Key = base64Key;
	}

	public String getBase64InitializationVector() {
		return base64InitializationVector;
	}

	public void setBase64InitializationVector(String base64InitializationVector) {
		this.base64InitializationVector = base64InitializationVector;
	}

	public String getRawKeyString() {
		return rawKeyString;
	}

	/**
	 * @return the rawKey
	 */
	public byte[] getRawKey() {
		return rawKey;
	}

	public void setRawKey(byte[] rawKey) {
		this.rawKey = rawKey;
		this.rawKeyString = DatatypeConverter.printBase64Binary(rawKey);
	}

	public void setRawKey(String rawKeyString) {
		this.rawKey = DatatypeConverter.parseBase64Binary(rawKeyString);
		this.rawKeyString = rawKeyString;
	}

	public void loadAESCryptKeys(Properties keyProperties) {

		// These two are set even when their property is missing, so a reload can replace an
		// earlier value with null. The fields below keep their previous value when their property
		// is missing or empty.
		setBase64Key(keyProperties.getProperty("base64Key"));
		setBase64InitializationVector(keyProperties.getProperty("base64InitializationVector"));

		String alogrithm = keyProperties.getProperty("alogrithm");
		if (alogrithm != null && !alogrithm.isEmpty()) {
			setAlogrithm(alogrithm);
		}
		String keySizeString = keyProperties.getProperty("keySize");
		if (keySizeString != null && !keySizeString.isEmpty()) {
			try {
				// A non-numeric value such as "abc" throws NumberFormatException, which is
				// ignored, so keySize stays unchanged (0 on a new object).
				int keysize = Integer.parseInt(keySizeString);
				setKeySize(keysize);
			} catch (NumberFormatException nfe) {
			}
		}
		String transformation = keyProperties.getProperty("transformation");
		if (transformation != null && !transformation.isEmpty()) {
			setTransformation(transformation);
		}
		String rawKey = keyProperties.getProperty("rawKey");
		if (rawKey != null && !rawKey.isEmpty()) {
			setRawKey(rawKey);
		}
	}

	/**
	 * Load from a file
	 * 
	 * @param keyPropertyFileName
	 */
	public boolean loadAESCryptKeys(String keyPropertyFileName) {
		Properties keyProperties = new Properties();
		InputStream inputKey = null;
		boolean success = false;
		try {
			File keyPropFile = new File(keyPropertyFileName);
			// If "keys.properties" is missing, "keys.properties.default" is tried instead, and
			// false is returned when neither exists.
			if (!keyPropFile.exists()) {
				System.err.println(keyPropertyFileName + " doesn't exist using " + keyPropertyFileName + ".default");
				keyPropFile = new File(keyPropertyFileName + ".default");
				if (!keyPropFile.exists()) {
					System.err.println(keyPropertyFileName + ".default also doesn't exist.");
					return false;
				}
			}
			inputKey = new FileInputStream(keyPropFile);

			// load a properties file
			keyProperties.load(inputKey);
			// success becomes true only after the properties are read and applied. An IOException
			// while opening or reading leaves it false, and the finally block still closes the
			// stream.
			loadAESCryptKeys(keyProperties);
			success = true;
		} catch (IOException ex) {
			success = false;
		} finally {
			if (inputKey != null) {
				try {
					inputKey.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return success;
	}

	public void saveAESCryptKeys(String keyPropertyFileName) {
		Properties prop = new Properties();
		OutputStream output = null;

		try {
			// Properties rejects null values with a NullPointerException, which the IOException
			// handler does not catch, so alogrithm, transformation and the raw key must be set
			// before saving. The base64 key and initialization vector are not written.
			output = new FileOutputStream(keyPropertyFileName);

			// set the properties value
			prop.setProperty("alogrithm", alogrithm);
			prop.setProperty("keySize", Integer.toString(keySize));
			prop.setProperty("transformation", transformation);
			// Stored as base64 text, so loading the file restores the bytes through
			// setRawKey(String).
			prop.setProperty("rawKey", rawKeyString);

			// save properties to the given file
			prop.store(output, null);

		} catch (IOException io) {
			io.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * @return the alogrithm
	 */
	public String getAlogrithm() {
		return alogrithm;
	}

	/**
	 * @param alogrithm the alogrithm to set
	 */
	public void setAlogrithm(String alogrithm) {
		this.alogrithm = alogrithm;
	}

	/**
	 * @return the keySize
	 */
	public int getKeySize() {
		return keySize;
	}

	/**
	 * @param keySize the keySize to set
	 */
	public void setKeySize(int keySize) {
		this.keySize = keySize;
	}

	/**
	 * @return the transformation
	 */
	public String getTransformation() {
		return transformation;
	}

	/**
	 * @param transformation the transformation to set
	 */
	public void setTransformation(String transformation) {
		this.transformation = transformation;
	}
}

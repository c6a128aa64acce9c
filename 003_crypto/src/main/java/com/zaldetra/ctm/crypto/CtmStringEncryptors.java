/*
 * Looks up string encryptors by cipher alias and raw keys by key alias, then encrypts or decrypts
 * text, optionally tagging the ciphertext with a "!cipher@key!" prefix so decryption can recover
 * both aliases. At construction the classpath resource CipherAliases.properties is read, and each
 * entry becomes a CipherInformation by loading the class of the same name. Key aliases come from a
 * properties map or file; their key files are read only on first use and then cached by alias.
 * Each encrypt and decrypt path resolves the encryptor through getStringEncryptor. Except for
 * encryptAndGeneratePropertiesFile, it then takes the key from the cache, a file path or the
 * caller and hands both to the IStringEncryptor.
 */
package com.zaldetra.ctm.crypto;

import com.zaldetra.ctm.crypto.encryption.stringEncryptor.EncryptorException;
import com.zaldetra.ctm.crypto.encryption.stringEncryptor.IStringEncryptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.text.StrSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CtmStringEncryptors {

	private static Logger logger = LoggerFactory.getLogger(CtmStringEncryptors.class);

	/**
	 * Shared helper whose loadBytes is asked for exactly keySize/8 bytes, both by the key cache
	 * and by the overloads that take a key file path.
	 */
	private Utils utils = new Utils();

	private String cipherAliasesPath;
	private Properties cipherAliasesProperties = null;
	/**
	 * Alias to CipherInformation, replaced as a whole by initialize. An entry whose class failed
	 * to load stays in the map with a null encryptor, and getStringEncryptor turns that into an
	 * EncryptorException.
	 */
	private HashMap<String, CipherInformation> cipherAliasesMap = new HashMap<String, CipherInformation>();
	private Properties keyAliasesProperties = null;
	/**
	 * Key bytes per key alias, filled by getRawKey. reloadKeyAliases clears it all and
	 * reloadKeyAlias clears one alias, so the next use reads the key file again.
	 */
	private HashMap<String, byte[]> keyAliasesRawKeys = new HashMap<String, byte[]>();

	// Strings prefix/suffix marker used for tracking encrypted strings in text values.
	// The format of encrypted text value is as follows:
	// Encrypted String = <ENCRYPTED_VALUE_PREFIX><CIPHER-ALIAS><ENCRYPTED_VALUE_SEPERATOR><KEY-ALIAS><ENCRYPTED_VALUE_SUFFIX><ACTUAL-ENCRYPTED-STRING>
	private static final String ENCRYPTED_VALUE_PREFIX = "!";
	private static final String ENCRYPTED_VALUE_SUFFIX = "!";
	private static final String ENCRYPTED_VALUE_SEPERATOR = "@";
	
	private static final String CIPHER_ALIASES_PROPERTIES_FILENAME = "CipherAliases.properties";


	/**
	 * Unanchored and greedy: for "!C1@K1!xyz" the groups are "C1", "K1" and "xyz". Because find()
	 * is used, any text before the first "!" is skipped.
	 */
	private static final Pattern encryptedWithPrefixPattern = 
            Pattern.compile(ENCRYPTED_VALUE_PREFIX + "(.*)" + ENCRYPTED_VALUE_SEPERATOR + "(.*)" + ENCRYPTED_VALUE_SUFFIX + "(.*)");

	/**
	 * Returns null when the text carries no prefix, which the decrypt overloads use to choose
	 * their fallback cipher and key; otherwise returns {cipherAlias, keyAlias, ciphertext}.
	 */
	public String[] getEncryptedPrefixParts(String encryptedTextWithPrefix) {
		String[] results = null;
		Matcher m = encryptedWithPrefixPattern.matcher(encryptedTextWithPrefix);
		if (m.find()) {
			results = new String[3];
			results[0] = m.group(1);
			results[1] = m.group(2);
			results[2] = m.group(3);
		}

		return results;
	}

	private IStringEncryptor getStringEncryptor(String cipherAlias) {
		IStringEncryptor stringEncryptor = null;

		try {
			// An unknown alias gives a null CipherInformation and a NullPointerException here,
			// which is only logged, so both that case and an entry with a null encryptor end in
			// the EncryptorException below.
			CipherInformation cipherInformation = cipherAliasesMap.get(cipherAlias);
			stringEncryptor = cipherInformation.getStringEncryptor();
		} catch (Exception exception) {
			logger.error("CipherAlias " + cipherAlias + " lookup failed exception " + exception.getMessage());
		}

		if (stringEncryptor == null) {
			throw new EncryptorException("CipherAlias " + cipherAlias + " is unknown");
		}

		return stringEncryptor;
	}

	private byte[] getRawKey(String keyAlias, int keySize) {
		byte[] rawKey = null;
		String keyPath = null;

		//
		// The keyAliasesProperties properties file holds a map of Aliases and Key file path
		// The key file is loaded when first needed, and after load time keyAliasesRawKeys is used
		// to hold the actual raw key for caching.
		//
		try {
			// The cache is keyed by alias alone. A cipher that needs another key size than the
			// one cached for the alias reads the key file again.
			rawKey = keyAliasesRawKeys.get(keyAlias);

			// The cached bytes are reused only if their length matches the requested size; for a
			// 256-bit cipher, keySize/8 means 32 bytes.
			if (rawKey == null || rawKey.length != keySize/8) {
				// key file not loaded yet
				// get the file name from the key alias properties file
				keyPath = getPathProperty(keyAliasesProperties, keyAlias);

				if (keyPath == null) {
					String exceptionMessage = "key alias <" + keyAlias + "> is not defined";
					logger.error(exceptionMessage);
					throw new EncryptorException(exceptionMessage);
				}

				try {
					// key file is NOT loaded yet, load the file content and store into keyAliasesRawKeys
					logger.info("read key alias <{}> from path <{}> ", keyAlias, keyPath);
					// The new bytes overwrite any cached entry of another length, so the cache
					// holds only the size used last for each alias.
					rawKey = utils.loadBytes(keyPath, (keySize/8));
					keyAliasesRawKeys.put(keyAlias, rawKey);

				} catch (Exception innerException) {
					String exceptionMessage = "can't read key alias <" + keyAlias + "> file path <" + keyPath + "> inner exception " + innerException.getMessage();
					logger.error(exceptionMessage);
					throw new EncryptorException(exceptionMessage);
				}
			}
		} catch (Exception exception) {
			// This catch also receives the EncryptorExceptions thrown above, so every failure
			// leaves as one EncryptorException whose message embeds the inner one.
			String exceptionMessage = "key alias <" + keyAlias + "> is not defined. Exception: " + exception.getMessage();
			logger.error(exceptionMessage);
			throw new EncryptorException(exceptionMessage);
		}

		return rawKey;
	}

	//
	// Build a map of Cipher-Name to CipherInformation (holding the IStringEncryptor) which is used later for calling the right encrypt/decrypt method!
	//
	private HashMap<String, CipherInformation> buildCiphersMap(Properties prop) {
		String stringEncryptorClassPrefix = "com.zaldetra.ctm.crypto.encryption.stringEncryptor.";
		HashMap<String, CipherInformation> retMap = new HashMap<String, CipherInformation>();
		for(Map.Entry<Object, Object> entry : prop.entrySet()) {

			IStringEncryptor stringEncryptor = null;
			// Each property key is a simple class name in the encryptor package; an entry
			// "SomeCipher=256" loads com.zaldetra.ctm.crypto.encryption.stringEncryptor.SomeCipher
			// through its no-argument constructor.
			String stringEncryptorClassName = stringEncryptorClassPrefix + entry.getKey();
			try {
				logger.info("Looking for cipher for {}", stringEncryptorClassName);
				Class stringEncryptorClass = Class.forName(stringEncryptorClassName);
				stringEncryptor = (IStringEncryptor) stringEncryptorClass.newInstance();
			} catch (Exception exception) {
				logger.error("Couldn't find class for {}", stringEncryptorClassName);
			}
			// A value that is not an integer leaves the strength at 0, so that cipher loses to any
			// positive strength in getStrongest.
			int strength = 0;
			try {
				strength = Integer.parseInt((String)entry.getValue());
			} catch (Exception exception) {
				logger.error("failed to parse Cipher strength {}", entry.getValue(), exception);
			}
			String alias = (String)entry.getKey();
			CipherInformation cipherInformation = new CipherInformation(alias, strength, stringEncryptor);
			
			// The entry is stored even when the class could not be loaded; the alias is then
			// listed but fails when used.
			retMap.put(String.valueOf(entry.getKey()), cipherInformation);
		}

		return retMap;
	}
	
	public boolean isNullOrEmpty(String string) {
		return string == null || string.isEmpty();
	}

	private void loadCipherAliasConfiguration() {
		// Reads from the thread's context class loader, so the resource must be on that loader's
		// classpath.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		Properties properties = new Properties();

		try (InputStream inputStream = classLoader.getResourceAsStream(CIPHER_ALIASES_PROPERTIES_FILENAME)) {
			properties.load(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Couldn't load " + CIPHER_ALIASES_PROPERTIES_FILENAME, e.getCause());
		}
		// Reads the field before it is replaced, so the log says "Reload" only when an earlier
		// load already set it.
		logger.info("{} load Cipher Alias Configuration from resource {}", cipherAliasesProperties == null ? "Load" : "Reload", CIPHER_ALIASES_PROPERTIES_FILENAME);
		cipherAliasesProperties = properties;		
	}
	
	//
	// Loads properties file mapping key aliases to key file paths
	// 
	private Properties loadAliasConfiguration(String configPath) throws Exception {
		// A relative path resolves against the working directory, and the resolved absolute path
		// is what the messages report.
		Path path = Paths.get(configPath).normalize().toAbsolutePath();
		File configFile = path.toFile();

		if (configFile.exists()) {
			Properties properties = new Properties();
			try (FileInputStream fis = new FileInputStream(configFile);) {
				properties.load(fis);
			} catch (Exception exception) {
				throw new Exception("File " + path + " exception " + exception.getMessage());
			}
			
			logger.info("Loading Ctm Crypto Key Aliases configuration properties from file {}", path);

			return properties;
		}

		// A missing file fails construction through the String constructor instead of yielding
		// empty properties.
		throw new Exception("File " + path + " does not exist. Failed to load configuration.");
	}
	
	public String getProperty(Properties props, String name, String defaultValue) {
		String value = getProperty(props, name);
		
		// A missing property and an empty value are treated alike and both return defaultValue.
		if (isNullOrEmpty(value)) {
			return defaultValue;
		}
		
		return value;
	}
	
	// Resolve ${} variables inside properties values with actual system property values.
	//
	public String getProperty(Properties props, String name) {
		String value = StrSubstitutor.replaceSystemProperties(props.getProperty(name));
		
		if (isNullOrEmpty(value)) {	
			logger.warn("Fetching property " + name + " but not found or empty value. Returns default if exist.");
		}
		
		return value;
	}
	
	//
	// Same as getProperty plus convert backslashes in the value to forward slashes.
	//
	public String getPathProperty(Properties props, String name) {
		String value = getProperty(props, name);
		
		if (isNullOrEmpty(value)) {	
			logger.warn("Fetching property " + name + " but not found or empty value");
		} else {
			// For example, a value of C:\keys\k1.bin becomes C:/keys/k1.bin before getRawKey
			// passes it on.
			value = value.replace('\\', '/');
		}
		
		return value;
	}
	
	/**
	 * Order matters: the cipher resource must be loaded before buildCiphersMap reads
	 * cipherAliasesProperties.
	 */
	private void initialize(Properties  keyAliasesProperties) throws Exception {
		// Load default cipher aliases from resource
		loadCipherAliasConfiguration();

		//
		// Build cipher alias map out of cipher properties
		//
 		cipherAliasesMap = buildCiphersMap(cipherAliasesProperties);
 		
 		// Only the alias-to-path map is stored; no key file is read until getRawKey needs one.
 		this.keyAliasesProperties = keyAliasesProperties;
	}

	/***
	 * 
	 * @param keyAliasesProperties - Properties holding a map of - Key Aliases to key file path
	 * @throws Exception
	 */
	public CtmStringEncryptors(Properties  keyAliasesProperties) throws Exception {
		initialize(keyAliasesProperties); 		
	}
	
	/***
	 * 
	 * @param keyAliasesPath - Path to properties file holding a map of - Key Aliases to key file path
	 * @throws Exception
	 */
	public CtmStringEncryptors(String keyAliasesPath) throws Exception {
		// Reads the key alias file eagerly, so a bad path fails here and not on the first decrypt.
		Properties keyAliasesProperties = loadAliasConfiguration(keyAliasesPath);
		initialize(keyAliasesProperties); 		
	}
	
	/**
	 * Swapping the map leaves already cached keys in place; call reloadKeyAliases so changed paths
	 * take effect.
	 */
	public void setKeyAliasesProperties(Properties keyAliasesProperties) {
		this.keyAliasesProperties = keyAliasesProperties;
	}

	public void reloadKeyAliases() {
		// Replacing the map instead of clearing it leaves any map already handed out unchanged.
		keyAliasesRawKeys = new HashMap<String, byte[]>();
	}
	
	public void reloadKeyAlias(String keyAlias) throws EncryptorException {
		keyAliasesRawKeys.remove(keyAlias);
	}

	public Set<String> getCipherAliases() {		
		// A keySet view backed by the live map.
		return(cipherAliasesMap.keySet());
	}
	
	public Map<String, Integer> getCipherAliasesMap() {
		// Flattens the map to alias and strength; the keys come from a map, so toMap meets no
		// duplicates.
		Map<String,Integer> map =
		cipherAliasesMap.entrySet().stream()
		.collect(Collectors.toMap( e -> e.getKey(), e -> e.getValue().getStrength() ));
		return map;
	}
	
	public String[] getCipherAliasesArray() {
		return (getCipherAliases().toArray(new String[0]));
	}

	public static HashMap<String,Integer> typeCastConvert(Properties prop) {
        // Values are trimmed before parsing, so " 128" becomes 128, and a non-numeric value throws
        // NumberFormatException. Property names are unique, so the merge function that keeps the
        // first value is not reached.
        return prop.stringPropertyNames().stream().collect(Collectors.toMap(k -> k,
                k -> Integer.valueOf(prop.getProperty(k).trim()), (a, b) -> a, HashMap::new));
}
	
	/**
	 * Finds the aliases present in both arrays and returns the one with the highest known
	 * strength, or null when they share none. For {A,B} and {B,C} with B=128, the result is B
	 * whatever A's strength.
	 */
	public String getStrongest(String[] cipherAliases1, String[] cipherAliases2) {
		List<String> strongestCipherAliases = new ArrayList<String>();
		String strongestCipherAlias = null;
		int strongestCipherStrength = Integer.MIN_VALUE;

		for (int i = 0; i < cipherAliases1.length; i++) {
			for (int r = 0; r < cipherAliases2.length; r++) {
				if (cipherAliases1[i].equals(cipherAliases2[r])) {
					CipherInformation cipherInformation = cipherAliasesMap.get(cipherAliases1[i]);
					
					// Aliases missing from the map are skipped. Because the comparison is strict,
					// a tie keeps the alias met first in cipherAliases1.
					if (cipherInformation != null && cipherInformation.getStrength() > strongestCipherStrength) {
						strongestCipherAlias = cipherAliases1[i];
						strongestCipherStrength = cipherInformation.getStrength();
					}
				}
			}
		}

		return strongestCipherAlias;
	}

	/**
	 * An unknown alias throws EncryptorException from getStringEncryptor rather than returning a
	 * size.
	 */
	public int getKeySize(String cipherAlias) {
		IStringEncryptor stringEncryptor = getStringEncryptor(cipherAlias);
		return stringEncryptor.getKeySize();
	}


	public int getCipherIvSize(String cipherAlias) {
		IStringEncryptor stringEncryptor = getStringEncryptor(cipherAlias);
		return stringEncryptor.getIvSize();
	}


	/**
	 * The key is fetched at the size this cipher needs. When addPrefix is false, null is passed as
	 * the key alias, so the bare ciphertext comes back.
	 */
	public String encrypt(String cipherAlias, String keyAlias, String text, boolean addPrefix) throws Exception {
		IStringEncryptor stringEncryptor = getStringEncryptor(cipherAlias);
		byte[] rawKey = getRawKey(keyAlias, stringEncryptor.getKeySize());
		String encryptedText = stringEncryptor.encrypt(text, rawKey);
		return(getEncryptedTextValue(cipherAlias, addPrefix ? keyAlias : null, encryptedText));
	}

	public String encryptWithIV(String cipherAlias, String keyAlias, byte[] iv, String text, boolean addPrefix) throws Exception {
		IStringEncryptor stringEncryptor = getStringEncryptor(cipherAlias);
		byte[] rawKey = getRawKey(keyAlias, stringEncryptor.getKeySize());
		String encryptedText = stringEncryptor.encryptWithIv(text, rawKey, iv);
		return(getEncryptedTextValue(cipherAlias, addPrefix ? keyAlias : null, encryptedText));
	}

	public String encrypt(String cipherAlias, Path keyFilePath, String text, String addPrefixWithKeyAlias) throws Exception {
		IStringEncryptor stringEncryptor = getStringEncryptor(cipherAlias);
		// Reads the key file on each call and bypasses the alias cache.
		byte[] rawKey = utils.loadBytes(keyFilePath.toString(), stringEncryptor.getKeySize()/8);
		String encryptedText = stringEncryptor.encrypt(text, rawKey);
		return(getEncryptedTextValue(cipherAlias, addPrefixWithKeyAlias, encryptedText));
	}


	private String getEncryptedTextValue(String cipherAlias, String addPrefixWithKeyAlias, String encryptedText) {
		// A null or empty key alias means no prefix. For cipher "C1", key alias "K1" and
		// ciphertext "xyz", the result is "!C1@K1!xyz".
		if (addPrefixWithKeyAlias == null || addPrefixWithKeyAlias.isEmpty()) {
			return(encryptedText);
		}

		return (ENCRYPTED_VALUE_PREFIX + cipherAlias + ENCRYPTED_VALUE_SEPERATOR + addPrefixWithKeyAlias + ENCRYPTED_VALUE_SUFFIX + encryptedText);
	}

	public String encryptWithIv(String cipherAlias, Path keyFilePath, byte[] iv, String text, String addPrefixWithKeyAlias) throws Exception {
		IStringEncryptor stringEncryptor = getStringEncryptor(cipherAlias);
		byte[] rawKey = utils.loadBytes(keyFilePath.toString(), stringEncryptor.getKeySize()/8);
		String encryptedText = stringEncryptor.encryptWithIv(text, rawKey, iv);
		return(getEncryptedTextValue(cipherAlias, addPrefixWithKeyAlias, encryptedText));
	}

	public String encrypt(String cipherAlias, byte[] rawKey, String text, String addPrefixWithKeyAlias) throws Exception {
		IStringEncryptor stringEncryptor = getStringEncryptor(cipherAlias);
		String encryptedText = stringEncryptor.encrypt(text, rawKey);
		return(getEncryptedTextValue(cipherAlias, addPrefixWithKeyAlias, encryptedText));
	}

	public String encryptAndGeneratePropertiesFile(String cipherAlias, String text, File propertiesFile, String addPrefixWithKeyAlias) throws Exception {
		IStringEncryptor stringEncryptor = getStringEncryptor(cipherAlias);
		String encryptedText = stringEncryptor.encryptAndGeneratePropertiesFile(text, propertiesFile);
		// The prefix is added only to a non-empty result; null or empty comes back unchanged.
		if(encryptedText != null && !encryptedText.isEmpty()) {
			return(getEncryptedTextValue(cipherAlias, addPrefixWithKeyAlias, encryptedText));
		}
		return encryptedText;
	}

	public String encryptWithIv(String cipherAlias, byte[] rawKey, byte[] iv, String text, String addPrefixWithKeyAlias) throws Exception {
		IStringEncryptor stringEncryptor = getStringEncryptor(cipherAlias);
		String encryptedText = stringEncryptor.encryptWithIv(text, rawKey, iv);
		return(getEncryptedTextValue(cipherAlias, addPrefixWithKeyAlias, encryptedText));
	}

	/**
	 * The caller's key is used as given, with no length check against the cipher's key size.
	 */
	public String decryptNoPrefix(String encryptedTextNoPrefix, String cipherAlias, byte[] rawKey) throws Exception {
		IStringEncryptor stringEncryptor = getStringEncryptor(cipherAlias);
		String decryptedText = stringEncryptor.decrypt(encryptedTextNoPrefix, rawKey);
		return(decryptedText);
	}

	public String decryptNoPrefixWithIv(String encryptedTextNoPrefix, String cipherAlias, byte[] rawKey, byte[] iv) throws Exception {
		IStringEncryptor stringEncryptor = getStringEncryptor(cipherAlias);
		String decryptedText = stringEncryptor.decryptWithIv(encryptedTextNoPrefix, rawKey, iv);
		return(decryptedText);
	}


	public String decrypt(String encryptedText, String fallbackCipherAlias, byte[] fallbackRawKey) throws Exception {
		return decrypt(encryptedText, fallbackCipherAlias, fallbackRawKey, null);
	}


	/**
	 * With no prefix, the fallback cipher and key are used. With a prefix, both fallbacks are
	 * ignored: the cipher comes from the prefix, and the key comes from overridePrefixRawKey or,
	 * when that is null, from the cache by the prefix's key alias.
	 */
	public String decrypt(String encryptedText, String fallbackCipherAlias, byte[] fallbackRawKey, byte[] overridePrefixRawKey) throws Exception {
		String[] encryptedPrefixParts = getEncryptedPrefixParts(encryptedText);

		String decryptedText;
		if (encryptedPrefixParts == null) {
			decryptedText = decryptNoPrefix(encryptedText, fallbackCipherAlias, fallbackRawKey);
		} else {
			if (overridePrefixRawKey != null) {
				decryptedText = decryptNoPrefix(encryptedPrefixParts[2], encryptedPrefixParts[0], overridePrefixRawKey);
			} else {
				decryptedText = decryptNoPrefix(encryptedPrefixParts[2], encryptedPrefixParts[0], encryptedPrefixParts[1]);
			}
		}

		return decryptedText;
	}

	/**
	 * Unlike decrypt, there is no override key: prefixed text always takes its key from the cache
	 * through the prefix's key alias.
	 */
	public String decryptWithIv(String encryptedText, String fallbackCipherAlias, byte[] fallbackRawKey, byte[] iv) throws Exception {
		String[] encryptedPrefixParts = getEncryptedPrefixParts(encryptedText);

		String decryptedText;
		if (encryptedPrefixParts == null) {
			decryptedText = decryptNoPrefixWithIv(encryptedText, fallbackCipherAlias, fallbackRawKey, iv);
		} else {
			decryptedText = decryptNoPrefixWithIv(encryptedPrefixParts[2], encryptedPrefixParts[0], encryptedPrefixParts[1], iv);
		}

		return(decryptedText);
	}

	public String decryptNoPrefix(String encryptedTextNoPrefix, String cipherAlias, Path keyFilePath) throws Exception {
		IStringEncryptor stringEncryptor = getStringEncryptor(cipherAlias);
		// Reads keySize/8 bytes fresh from the file, then delegates to the raw-key overload, which
		// looks the encryptor up again.
		byte[] rawKey = utils.loadBytes(keyFilePath.toString(), stringEncryptor.getKeySize()/8);
		return decryptNoPrefix(encryptedTextNoPrefix, cipherAlias, rawKey);
	}

	public String decryptNoPrefixWithIv(String encryptedTextNoPrefix, String cipherAlias, Path keyFilePath, byte[] iv) throws Exception {
		IStringEncryptor stringEncryptor = getStringEncryptor(cipherAlias);
		byte[] rawKey = utils.loadBytes(keyFilePath.toString(), stringEncryptor.getKeySize()/8);
		return decryptNoPrefixWithIv(encryptedTextNoPrefix, cipherAlias, rawKey, iv);
	}


	public String decrypt(Path encryptedPasswordFile, String cipherAlias, Path keyFilePath) throws Exception {
		String encryptedText;
		try (FileReader passwdFile = new FileReader(encryptedPasswordFile.toString());
				BufferedReader bufReader = new BufferedReader(passwdFile)) {
			// Only the first line of the file is taken as the encrypted value; any later lines are
			// ignored.
			encryptedText = bufReader.readLine();
		}
		
		return decrypt(encryptedText, cipherAlias, keyFilePath);
	}


	public String decrypt(String encryptedText, String fallbackCipherAlias, Path fallbackKeyFilePath) throws Exception {
		String[] encryptedPrefixParts = getEncryptedPrefixParts(encryptedText);

		String decryptedText;
		if (encryptedPrefixParts == null) {
			decryptedText = decryptNoPrefix(encryptedText, fallbackCipherAlias, fallbackKeyFilePath);
		} else {
			// Prefixed text takes its key from the cache by alias, so fallbackKeyFilePath is used
			// only for text without a prefix.
			decryptedText = decryptNoPrefix(encryptedPrefixParts[2], encryptedPrefixParts[0], encryptedPrefixParts[1]);
		}

		return decryptedText;
	}

	public String decryptWithIv(String encryptedText, String fallbackCipherAlias, Path fallbackKeyFilePath, byte[] iv) throws Exception {
		String[] encryptedPrefixParts = getEncryptedPrefixParts(encryptedText);

		String decryptedText;
		if (encryptedPrefixParts == null) {
			decryptedText = decryptNoPrefixWithIv(encryptedText, fallbackCipherAlias, fallbackKeyFilePath, iv);
		} else {
			decryptedText = decryptNoPrefixWithIv(encryptedPrefixParts[2], encryptedPrefixParts[0], encryptedPrefixParts[1], iv);
		}

		return decryptedText;
	}


	public String decryptNoPrefix(String encryptedTextNoPrefix, String cipherAlias, String keyAlias) throws Exception {
		IStringEncryptor stringEncryptor = getStringEncryptor(cipherAlias);
		// The key comes from the alias cache at this cipher's key size, loading it from its file
		// on first use.
		byte[] rawKey = getRawKey(keyAlias, stringEncryptor.getKeySize());
		return decryptNoPrefix(encryptedTextNoPrefix, cipherAlias, rawKey);
	}

	public String decryptNoPrefixWithIv(String encryptedTextNoPrefix, String cipherAlias, String keyAlias, byte[] iv) throws Exception {
		IStringEncryptor stringEncryptor = getStringEncryptor(cipherAlias);
		byte[] rawKey = getRawKey(keyAlias, stringEncryptor.getKeySize());
		String decryptedText = stringEncryptor.decryptWithIv(encryptedTextNoPrefix, rawKey, iv);
		return(decryptedText);
	}

	/**
	 * Resolves both the cipher and the key by alias: from the prefix when one is present,
	 * otherwise from the fallback arguments.
	 */
	public String decrypt(String encryptedText, String fallbackCipherAlias, String fallbackKeyAlias) throws Exception {
		String[] encryptedPrefixParts = getEncryptedPrefixParts(encryptedText);

		String decryptedText;
		if (encryptedPrefixParts == null) {
			decryptedText = decryptNoPrefix(encryptedText, fallbackCipherAlias, fallbackKeyAlias);
		} else {
			decryptedText = decryptNoPrefix(encryptedPrefixParts[2], encryptedPrefixParts[0], encryptedPrefixParts[1]);
		}

		return decryptedText;
	}
}

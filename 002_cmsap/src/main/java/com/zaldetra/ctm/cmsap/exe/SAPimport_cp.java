/*
 * Copies SAP connection profiles from an INI-style file into data/sapacc.dat under the agent home.
 * Each SAPR3-PASSWD value is re-encrypted under the agent's local AES key on the way. main reads
 * key=value arguments into the static fields and asks the ctmagcpk utility for the local key file.
 * It then streams the input, checking section headers for duplicates, decrypting each password
 * with Blowfish or with AES (using key_path) and re-encrypting it with encrypt. With overwrite=n
 * the output is appended after a duplicate-section check against the existing file; with y it is
 * replaced, and any failure prints a message and exits with status 1.
 */
package com.zaldetra.ctm.cmsap.exe;

import com.zaldetra.ctm.cmsap.util.Tracer;
import com.zaldetra.tools.Blowfish;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SAPimport_cp {
    /**
     * Shared state filled in by main: encType and overwrite are lower-cased, keyPath is set only
     * for aes, and localKeyPath comes from the ctmagcpk output.
     */
    public static String encType = null;
    public static String keyPath = null;
    public static String localKeyPath = null;
    public static String cpFile = null;
    public static String overwrite = null;

    public static void main(String[] args) {
        // Initialize tracer
        Configuration.setDebug(String.valueOf(5));
        
        // Parse key-value parameters
        Map<String, String> params = new HashMap<>();
        
        // check if container is running
        boolean ret = Client.isContainerUp(false);

        // A running plugin only triggers a warning; the import still goes ahead.
        if(ret == true) {
            System.out.println("\nThe Control-M for SAP plugin is currently running. Please ensure you stop it once the conversion is complete for the changes to take effect.");
        }
        System.out.println("arguments: " + Arrays.toString(args));
        // Every argument except the literal import_cp (any case) must split into exactly two parts
        // on "=", so a value that itself contains "=" is rejected. For example "CP_FILE=in.ini"
        // stores key cp_file with value in.ini; a repeated key keeps its last value.
        for (String arg : args) {
            if(arg.compareToIgnoreCase("import_cp") != 0){
                String[] keyValue = arg.split("=");
                if (keyValue.length != 2) {
                    printUsageAndExit("Invalid parameter format: " + arg);
                }
                params.put(keyValue[0].toLowerCase(), keyValue[1]);
            }
        }
        
        System.out.println("Parsed parameters: " + params);

        // Validate parameters
        if (!params.containsKey("enc_type") || !params.containsKey("cp_file") || !params.containsKey("overwrite")) {
            printUsageAndExit("Missing required parameters: enc_type, cp_file, and overwrite are required.");
        }

        // Lower-casing before the check lets "AES" or "Y" pass; subsequent lines rely on
        // printUsageAndExit never returning, otherwise a missing key would give a null here.
        encType  = params.get("enc_type").toLowerCase();
        if (!encType.equals("blowfish") && !encType.equals("aes")) {
            printUsageAndExit("Invalid enc_type value: " + encType);
        }
        
        overwrite  = params.get("overwrite").toLowerCase();
        if (!overwrite.equals("y") && !overwrite.equals("n")) {
            printUsageAndExit("Invalid overwrite value: " + overwrite);
        }

        // key_path is ignored for blowfish, so keyPath stays null and is only read on the AES
        // branch.
        if (encType.equals("aes") && !params.containsKey("key_path")) {
            printUsageAndExit("Missing required parameter: key_path is required when enc_type is aes.");
        } else if(encType.equals("aes")){
            keyPath = params.get("key_path");
        }

		// Determine path for the key file in Agent
		try {
			// A null result (no "Key file name" line) is not caught here; it surfaces when encrypt
			// calls Paths.get and the outer handler exits.
			localKeyPath = getEncryptionInformation("Key file name");
		} catch (Exception e) 
		{
            System.err.println("Import failed, error message: " + e.getMessage());
            System.exit(1);            
		}

        // Determine input file path (cp)
        cpFile  = params.get("cp_file");
        try {
            File inputFile = new File(cpFile);
            Path accountsPath = Paths.get(CTMAgent.getAgentHomeFullPath()).resolve(Paths.get("data", "sapacc.dat"));
            File outputFile = new File(String.valueOf(accountsPath));
            StringBuilder content = new StringBuilder();
            // Group 1 keeps the label plus its whitespace so the replacement preserves layout;
            // group 2 is the next run of non-whitespace, e.g. "SAPR3-PASSWD   x9Q=" gives group 2
            // "x9Q=".
            Pattern pattern = Pattern.compile("(SAPR3-PASSWD\\s+)(\\S+)");
            Set<String> sectionNames = new HashSet<>();

            try (BufferedReader reader = new BufferedReader(new FileReader(inputFile))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // A header is a trimmed line wrapped in brackets; a duplicate within the input
                    // exits before anything is written, because output happens only after the
                    // whole file is read.
                    if (line.trim().startsWith("[") && line.trim().endsWith("]")) {
                        String sectionName = line.trim().substring(1, line.trim().length() - 1);
                        System.out.println("Processing connection profile: " + sectionName);
						if (!sectionNames.add(sectionName)) 
                        {
                            System.err.println("Import failed, duplicate connection profile found: " + sectionName);
                            System.exit(1);

						}
					}
                    Matcher matcher = pattern.matcher(line);
                    if (matcher.find()) {
                        String originalValue = matcher.group(2);
                        String decryptedText = "";
                        if(encType.equals("blowfish")) {
							decryptedText = decryptBF(originalValue);
						} else {
							decryptedText = decryptAES(originalValue, keyPath);
						}
						// decryptBF returns "" for an empty value, so a profile whose password is
						// empty fails the whole import.
						if (decryptedText.isEmpty())
						{
                            System.err.println("Import failed, failed to decrypt password");
                            System.exit(1);
                            
						}
                        String encryptedText = encrypt(decryptedText, localKeyPath);
                        // replaceAll puts the same ciphertext on every match in the line; Base64
                        // output contains no "$" or backslash, so it is not read as a group
                        // reference.
                        line = matcher.replaceAll("$1" + encryptedText);
                    }

                    // Lines are rejoined with the platform separator, whatever endings the input
                    // used.
                    content.append(line).append(System.lineSeparator());
                }
            }
            // Check for duplicate sections only if not in overwrite mode
			if (overwrite.equalsIgnoreCase("n"))
			{
				// Only new section names are compared with those already in sapacc.dat; any
				// overlap exits without writing.
				checkForDuplicateSections(outputFile, content);
			}
            // The append flag is true for overwrite=n, so existing profiles stay; y truncates the
            // file and writes only the imported content.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile, overwrite.equalsIgnoreCase("n")))) {
                writer.write(content.toString());
            }

            System.out.println("Import ended successfully.");
        } catch (Exception e) {
            System.err.println("Import failed, error message: " + e.getMessage());
            System.exit(1);
        }
    }


    /**
     * The text is turned into bytes by Blowfish.fromStr, deciphered by decipher_blk, and the
     * result is built into a String with the platform default charset.
     */
    private static String decryptBF(String encryptedText) {
        //If password is empty -> return empty text
        if (encryptedText == null || encryptedText.isEmpty()) {
            Tracer.info("Got empty password, return empty string");
            return "";
        } else {
            // decode the encrypted text to 'byte[]'
            byte[] bin = Blowfish.fromStr(encryptedText);
            // decrypt
            Blowfish blwf = new Blowfish();
            return new String(blwf.decipher_blk(bin));
        }
    }
    
    /**
     * Exits the process on the first name found in both sets instead of throwing, so callers never
     * see a duplicate result.
     */
    public static void checkForDuplicateSections(File iniFile, StringBuilder sb) throws IOException {
        Set<String> fileSections = readSectionsFromFile(iniFile);
        Set<String> sbSections = readSectionsFromStringBuilder(sb);
    
        for (String section : sbSections) {
            if (fileSections.contains(section)) {
                System.err.println("Import failed, duplicate connection profile found: " + section);
                System.exit(1);
                
            }
        }
    }
    
    /**
     * Takes the first bracketed text on each line, non-greedy, so "[A] [B]" yields A, and "x [y]"
     * counts y even though main's header test would not.
     */
    private static Set<String> readSectionsFromFile(File iniFile) throws IOException {
        Set<String> sections = new HashSet<>();
        Pattern pattern = Pattern.compile("\\[(.+?)\\]");
    
        try (BufferedReader reader = new BufferedReader(new FileReader(iniFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = pattern.matcher(line);
                if (matcher.find()) {
                    sections.add(matcher.group(1));
                }
            }
        }
    
        return sections;
    }
    
    /**
     * Same extraction as readSectionsFromFile, applied to the in-memory content; the checked
     * IOException from the reader is rethrown unchecked.
     */
    private static Set<String> readSectionsFromStringBuilder(StringBuilder sb) {
        Set<String> sections = new HashSet<>();
        Pattern pattern = Pattern.compile("\\[(.+?)\\]");
    
        try (BufferedReader reader = new BufferedReader(new StringReader(sb.toString()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = pattern.matcher(line);
                if (matcher.find()) {
                    sections.add(matcher.group(1));
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    
        return sections;
    }
    

    /**
     * Ends the process with status 1 after printing the reason and the usage line.
     */
    private static void printUsageAndExit(String errorMessage) {
        System.err.println(errorMessage);
        System.err.println("Usage: import_cp enc_type=<blowfish|aes> cp_file=<path> overwrite=<y|n> [key_path=<path>]");
        System.exit(1);
    }

    /**
     * Expects Base64 of a 16-byte IV followed by AES/CBC/PKCS5 ciphertext, with the key file's raw
     * bytes as the key, so the file must hold 16, 24 or 32 bytes. A decoded length of 48 splits
     * into a 16-byte IV and 32 bytes of ciphertext; fewer than 16 bytes makes arraycopy throw.
     */
    private static String decryptAES(String encryptesString, String keyFilePath) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException
	{
		// Read the AES key from the given file path
		byte[] keyBytes = Files.readAllBytes(Paths.get(keyFilePath));

		// decode the base64 encoded string
		byte[] encryptedData = Base64.getDecoder().decode(encryptesString);

		// extract IV from the encoded data
		byte[] iv = new byte[16];
		System.arraycopy(encryptedData, 0, iv, 0, 16);

		// extract the actual ciphertext
		byte[] ciphertext = new byte[encryptedData.length - 16];
		System.arraycopy(encryptedData, 16, ciphertext, 0, ciphertext.length);

		SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
		IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
		byte[] decryptedBytes = cipher.doFinal(ciphertext);
		return new String(decryptedBytes, StandardCharsets.UTF_8);
	}

    /**
     * Produces the same IV-plus-ciphertext Base64 layout that decryptAES reads, so the two
     * round-trip with one key file. A fresh random IV per call makes equal passwords encrypt
     * differently; a 5-byte password pads to 16 bytes, giving 32 bytes and 44 Base64 characters.
     */
    public static String encrypt(String plaintext, String keyFilePath) throws Exception 
	{
		// Read the AES key from the given file path
		byte[] keyBytes = Files.readAllBytes(Paths.get(keyFilePath));

		// generate a ramdom IV
		byte[] iv = new byte[16];		
		SecureRandom secureRandom = new SecureRandom();
		secureRandom.nextBytes(iv);

		// init the cipher
		SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
		IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
		// encrypt the plaintext data
		byte[] plaintextBytes = plaintext.getBytes(StandardCharsets.UTF_8);
        byte[] ciphertext = cipher.doFinal(plaintextBytes);
		// create an array to hold iv + ciphertext
		byte[] encryptedData = new byte[iv.length + ciphertext.length];
		System.arraycopy(iv, 0, encryptedData, 0, iv.length);
		System.arraycopy(ciphertext, 0, encryptedData, iv.length, ciphertext.length);
		
		// base64 encode encrypted data
		return Base64.getEncoder().encodeToString(encryptedData);
	}

	/**
	 * Runs ctmagcpk -p and returns the trimmed text after the first colon of the first output line
	 * containing key, e.g. "Key file name : k.bin" gives "k.bin". A line with no colon returns the
	 * whole trimmed line, because indexOf gives -1 and the substring starts at 0; no match or
	 * empty text gives null.
	 */
	public static String getEncryptionInformation(String key) throws Exception {
		final String UTIL_NAME = "ctmagcpk";
		final String UTIL_ARG = "-p";
		List<String> output = new ArrayList<String>();

		List<String> args = new ArrayList<String>(Arrays.asList(UTIL_ARG));
		CTMAgent.execAgentUtil(UTIL_NAME, args, output);
		String KeyPathOutput = null;

		for (String currentLine : output) {
			if (currentLine.contains(key)) {
				Tracer.info("Found match");
				KeyPathOutput = currentLine.substring(currentLine.indexOf(":") + 1).trim();
				return KeyPathOutput.isEmpty() ? null : KeyPathOutput;
			}
		}

		return null;
	}
}

/*
 * Reads the agent's encryption settings by running an agent utility and parsing its output, then
 * encrypts and decrypts password strings with either Blowfish or an AES layer built from key and
 * cipher aliases. The encryption type is held in a static field shared by all instances and by the
 * static getter. The AES layer, the local key path, the cipher aliases and the cipher override
 * properties are cached per instance on first use. Local and network operations pick Blowfish or
 * AES from that type, and each AES call names a cipher alias and a key alias chosen by AesMode.
 * clearStoredEncryption resets the layer, the key path and the type so the next call reads them
 * again, while the cached ciphers and overrides stay.
 */
package com.zaldetra.ctm.cmsap.encryption;

import com.zaldetra.ctm.cmsap.Consts;
import com.zaldetra.ctm.cmsap.exe.CTMAgent;
import com.zaldetra.ctm.cmsap.util.StringUtility;
import com.zaldetra.ctm.cmsap.util.Tracer;
import com.zaldetra.ctm.crypto.CtmStringEncryptors;
import com.zaldetra.tools.Blowfish;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.util.Strings;

public class EncryptionManager {

    /**
     * Shared across all instances; NOT_DEFINED means the next getter call decides the type and
     * stores it here.
     */
    private static AgentEncryptionType agentEncryptionType = AgentEncryptionType.NOT_DEFINED;

    /**
     * Fallback cipher aliases used when no override is set; the backward compatibility value is
     * reached only for a null mode, since AesMode has just two values.
     */
    private static final String AES_CIPHER_LOCAL_ALIAS_DEFAULT   = "AES256CBC";
    private static final String AES_CIPHER_NETWORK_ALIAS_DEFAULT = "AES256CBC";
    private static final String AES_CIPHER_BACKWARD_COMPATIBILITY= "AES256CBC";

    @Override
    public String toString() {
        return "A live EncryptionManager []" ;
    }

    /**
     * Selects the alias pair: LOCAL_AES uses the local key alias and local cipher, GLOBAL_AES the
     * global key alias and global cipher.
     */
    public enum AesMode {
        LOCAL_AES,
        GLOBAL_AES
    }

    // Fixed IV used for SaaS tokens when the agent runs in the old (CBC) encryption mode
    private static byte[] AES_IV = {(byte) 0x6e, (byte) 0xfc, (byte) 0x3b, (byte) 0x03, (byte) 0xfa, (byte) 0x94, (byte) 0xc7, (byte) 0xf5, (byte) 0x0a, (byte) 0x4b, (byte) 0xaf, (byte) 0xf4, (byte) 0x8b, (byte) 0x93, (byte) 0xcc, (byte) 0x82};


    /**
     * Built lazily by getEncryptLayer, which also fills encryptionMode, so the mode stays null
     * until the layer has been requested once.
     */
    private CtmStringEncryptors ctmStringEncryptors = null;
    private String encryptionMode = null;
    private String localCipher = null;
    private String globalCipher = null;
    private String localKeyPath = null;

    /**
     * Builds the AES layer once and reuses it until clearStoredEncryption. A blank encryption mode
     * maps the global alias to the network key file and the local alias to the agent's local key
     * file; otherwise the aliases come from the properties file the utility names. If that file
     * cannot be read, the failure is only logged and the layer is built from an empty alias set.
     */
    public CtmStringEncryptors getEncryptLayer() throws Exception {
        Tracer.info("get Encryption Layer");
        if (ctmStringEncryptors == null) {
            Tracer.info("Lazy Init Encryption Layer");
            Properties keyAliases = new Properties();
            encryptionMode = getEncryptionInformation("Encryption mode");
            Tracer.info("Detected value for [Encryption mode] is: " + encryptionMode);
            if (Strings.isBlank(encryptionMode)) {
                Tracer.info("Init Aliases for old encryption");
                keyAliases.setProperty(Consts.AES_GLOBAL_KEY_ALIASE, getNetworkKeyPath().toString());
                Tracer.info("Init Network Alias succeded");
                keyAliases.setProperty(Consts.AES_LOCAL_KEY_ALIASE, getAgentLocalKeyPath().toString());
                Tracer.info("Init Local Alias succeded");
            } else {
                Tracer.info("Init Aliases for new encryption mode");
                String aliasesFilePath = getEncryptionInformation("Key aliases file name");
                Tracer.info("Detected value for [Key aliases file name] is: " + aliasesFilePath);
                String ciphersFilePath = getEncryptionInformation("Cipher aliases file name");
                Tracer.info("Detected value for [Cipher aliases file name] is: " + ciphersFilePath);
                // try-with-resources closes the stream; failures while closing become suppressed
                // exceptions, which are logged below.
                try ( InputStream input = new FileInputStream(aliasesFilePath) ) {
                    Tracer.info("Try to load Aliases from file");
                    keyAliases.load(input);
                    Tracer.info("Success to load Aliases from file");
                } catch (Exception e) {
                   Tracer.warn("failed to load aliases configuration: " + e.getMessage());
                   Throwable[] arr= e.getSuppressed();
                   for( Throwable th: arr) {
                       Tracer.warn("failed to load aliases configuration::" + th.getMessage());
                   }
                }
            }
            try {
                Tracer.info("Initialize properties: " + keyAliases.toString());
                // A construction failure is logged and rethrown, leaving the field null so the
                // next call tries again.
                ctmStringEncryptors = new CtmStringEncryptors(keyAliases);
            } catch (Exception e) {
                Tracer.error("Fail to create Encryption Layer");
                throw e;
            }
        }
        return ctmStringEncryptors;
    }

    /**
     * Null or empty input returns ""; otherwise the text form is parsed into bytes, deciphered,
     * and turned into a string with the platform default charset, matching
     * encryptWithBlowfishEncryption.
     */
    public String decryptWithBlowfishEncryption(String encryptedPassword) {
        Tracer.info("Decrypt password by blowfish");

        if (encryptedPassword == null || encryptedPassword.isEmpty()) {
            Tracer.info("Got empty password, return empty string");
            return "";
        }
        byte[] bin = Blowfish.fromStr(encryptedPassword);
        Blowfish blwf = new Blowfish();
        return new String(blwf.decipher_blk(bin));
    }

    /**
     * Tries the configured local scheme first; on failure it tries the other scheme (AES with the
     * given mode if the agent is Blowfish, Blowfish if it is AES). If the fallback also throws,
     * the first exception is rethrown so the caller sees why the intended scheme failed.
     */
    public String decryptLocalEncryptionWithRecovery(String encryptedPassword, AesMode providedAes) throws UnsupportedOperationException, Exception {
        Exception originalException = null;
        try {
            Tracer.info("Try to decrypt password with Local decryption");
            return decryptWithLocalEncryption(encryptedPassword);
        } catch (Exception e) {
            Tracer.warn("Unable to decrypt password with the intended Local decryption, continue with recovery process");
            originalException = e;
            try {
                if (!isBFEncryption()) {
                    Tracer.info("Application Encryption Type is AES, try to decrypt with blowfish");
                    return decryptWithBlowfishEncryption(encryptedPassword);
                } else {
                    Tracer.info("Application Encryption Type is blowfish, try to decrypt with AES");
                    return decryptWithAes256Encryption(encryptedPassword, providedAes);
                }
            } catch (Exception e1) {
                Tracer.error("recovery process not succeed, provide an original exception");
                throw originalException;
            }
        }
    }

    /**
     * Same recovery, with the local AES mode used for the AES attempt.
     */
    public String decryptLocalEncryptionWithRecovery(String encryptedPassword) throws UnsupportedOperationException, Exception {
       return decryptLocalEncryptionWithRecovery(encryptedPassword, AesMode.LOCAL_AES);
    }

    public String decryptWithLocalEncryption(String encryptedPassword) throws UnsupportedOperationException, Exception {
        Tracer.info("Decrypt password with local encryption");
        if (isBFEncryption()) {
            Tracer.info("Application Encryption Type is set to BLOWFISH, try decrypt with blowfish encryption");
            return decryptWithBlowfishEncryption(encryptedPassword);
        } else {
            Tracer.info("Application Encryption Type is set to AES, try decrypt with aes encryption");
            return decryptWithAes256Encryption(encryptedPassword, AesMode.LOCAL_AES);
        }
    }

    /**
     * When the agent is AES, network values use the global key and cipher aliases.
     */
    public String decryptWithNetworkEncryption(String encryptedPassword) throws UnsupportedOperationException, Exception {
        Tracer.info("Decrypt password by Network encryption");
        if (isBFEncryption())
        {
            Tracer.info("Application Encryption Type is BLOWFISH, encrypt with blowfish encryption");
            return decryptWithBlowfishEncryption(encryptedPassword);
        } else {
            return decryptWithAes256Encryption(encryptedPassword, AesMode.GLOBAL_AES);
        }
    }

    /**
     * Null or empty input yields "" without building the layer. Otherwise the mode chooses the
     * cipher and key alias; both lookups are cached, so logging them first adds no extra file
     * reads. Failures are logged and rethrown unchanged.
     */
    public String decryptWithAes256Encryption(String encryptedPassword, AesMode type) throws Exception {
        Tracer.info("Decrypt password with AES256 encryption");
        if (encryptedPassword == null || encryptedPassword.isEmpty()) {
            Tracer.info("Got empty password, return empty string");
            return "";
        }

        try {
            Tracer.info("Try to decrypt password with AES");
            Tracer.info("Fallback Cipher is: " + getCipherAlias(type));
            Tracer.info("Fallback Key is: " + getKeyAlias(type));
            String encryptedText = getEncryptLayer().decrypt(encryptedPassword, getCipherAlias(type), getKeyAlias(type));
            Tracer.debug("Succeded to decrypt password with AES ");
            return encryptedText;
        } catch (Exception e) {
            Tracer.info("Fail to decrypt password with AES, reason -" + e.getMessage());
            throw e;
        }
    }

    /**
     * Null or empty input returns ""; the bytes come from the platform default charset and the
     * enciphered block is returned in Blowfish's string form.
     */
    public String encryptWithBlowfishEncryption(String password) {
        byte[] bin;

        Tracer.info("Encrypt password with blowfish");
        if (password == null || password.isEmpty()) {
            Tracer.info("Got empty password, return empty string");
            return "";
        }
        bin = password.getBytes();
        Blowfish blwf = new Blowfish();
        bin = blwf.encipher_blk(bin);
        return Blowfish.toStr(bin);
    }

    public String encryptWithLocalEncryption(String password) throws Exception
    {
        Tracer.info("Encrypt password by Local encryption");
        if (isBFEncryption()) {
            Tracer.info("Application Encryption Type is BLOWFISH, encrypt with blowfish encryption");
            return encryptWithBlowfishEncryption(password);
        } else {
            Tracer.info("Application Encryption Type is AES, encrypt with aes encryption");
            return  encryptWithAes256Encryption(password, AesMode.LOCAL_AES);
        }
    }

    public String encryptWithNetworkEncryption(String password) throws Exception {
        Tracer.info("Encrypt password by network encryption");
        if (isBFEncryption()) {
            Tracer.info("Application Encryption Type is BLOWFISH, encrypt with blowfish encryption");
            return encryptWithBlowfishEncryption(password);
        } else {
            return encryptWithAes256Encryption(password, AesMode.GLOBAL_AES);
        }
    }

    /**
     * Encrypts with the local key and cipher aliases whatever the agent's Blowfish or AES type is.
     */
    public String encryptSaaSToken(String password) throws Exception {
        Tracer.info("encryptSaaSToken");

        if (StringUtility.isNullOrEmpty(password)){
            Tracer.info("Got empty password, return empty string");
            return "";
        }

        try {
            Tracer.info("Try to encrypt password with AES");
            String encryptedText;
            getEncryptLayer(); // reads encryptionMode before it is tested

            // A blank mode uses the fixed IV with false as the last argument; any other mode lets
            // the layer encrypt without it and passes true.
            if (StringUtility.isNullOrEmpty(encryptionMode)) {
                Tracer.info("CBC agent mode - encrypt password with AES_IV");
                encryptedText = getEncryptLayer().encryptWithIV(getCipherAlias(AesMode.LOCAL_AES),
                        getKeyAlias(AesMode.LOCAL_AES), AES_IV, password, false);
            }
            else {
                Tracer.info("encrypt password without HC AES_IV");
                encryptedText = getEncryptLayer().encrypt(getCipherAlias(AesMode.LOCAL_AES),
                                                          getKeyAlias(AesMode.LOCAL_AES), password, true);
            }

            return encryptedText;
        } catch (Exception e) {
            Tracer.info("Fail to encrypt password with AES: " + e.getMessage());
            throw e;
        }
    }


    /**
     * The prefix choice comes from setPrefix, not from the mode; the flag starts as false.
     */
    public String encryptWithAes256Encryption(String password, AesMode type) throws Exception {

        return encryptWithAes256Encryption(password,
                                           getCipherAlias(type),
                                           getKeyAlias(type),
                                           isPrefix(type));
    }

    /**
     * Uses the local cipher alias with a raw key supplied by the caller in place of a key alias,
     * and passes null as the last argument.
     */
    public String encryptWithAes256Encryption(String password, byte[] decKey) throws Exception {
        Tracer.info("Encrypt password with AES256 encryption");
        if (password == null || password.isEmpty()) {
            Tracer.info("Got empty password, return empty string");
            return "";
        }

        return getEncryptLayer().encrypt(getCipherAlias(AesMode.LOCAL_AES), decKey, password, null);
    }

    /**
     * Null or empty password returns "" without building the layer; the boolean is handed to the
     * layer's encrypt call unchanged.
     */
    public String encryptWithAes256Encryption(String password, String cipherAlias, String keyAlias, boolean addPrrefix ) throws Exception {
        Tracer.info("Encrypt password with AES256 encryption");
        if (password == null || password.isEmpty()) {
            Tracer.info("Got empty password, return empty string");
            return "";
        }

        try {
            Tracer.info("Try to encrypt password with AES");
            Tracer.info("Cipher is: " + cipherAlias);
            Tracer.info("Key is: " + keyAlias);
            String encryptedText = getEncryptLayer().encrypt(cipherAlias, keyAlias, password, addPrrefix);
            Tracer.info("Succeed to encrypt password with AES");
            return encryptedText;
        } catch (Exception e) {
            Tracer.info("Fail to encrypt password with AES");
            throw e;
        }
    }

    /**
     * Only this direction uses recovery, so a local value in either scheme can be re-encrypted for
     * the network; convertNetworkToLocalPassword has no such fallback.
     */
    public String convertLocalToNetworkPassword(String localPassword) throws Exception {
        return encryptWithNetworkEncryption(decryptLocalEncryptionWithRecovery(localPassword));
    }

    public String convertNetworkToLocalPassword(String networkPassword) throws Exception {
        return encryptWithLocalEncryption(decryptWithNetworkEncryption(networkPassword));
    }

    /**
     * On first use this triggers the type lookup through getAgentEncryption.
     */
    private boolean isBFEncryption() throws Exception {
        Tracer.info("check is BF");
        if (getAgentEncryption() == AgentEncryptionType.BLOWFISH) {
            return true;
        }
        return false;
    }

    /**
     * Cipher aliases and the cipher override properties remain cached.
     */
    public void clearStoredEncryption() {
        localKeyPath = null;
        ctmStringEncryptors = null; // its keys are read again, e.g. the new one after a key change
        // Resetting the shared static type affects every instance; the next getAgentEncryption
        // runs the utility again.
        setAgentEncryption(AgentEncryptionType.NOT_DEFINED);
    }

    /**
     * Cached only once a non-null value is found; a null result makes the next call run the
     * utility again.
     */
    public String getAgentLocalKeyPath() throws Exception, UnsupportedOperationException {
        Tracer.info("Read the local key of the agent");
        if (localKeyPath == null) {
            localKeyPath = getEncryptionInformation("Key file name");
        }
        return localKeyPath;
    }

    /**
     * Runs the agent utility with -p and returns the trimmed text after the first colon of the
     * first output line that contains key. For example, a line "Encryption type : AES" gives "AES"
     * for key "Encryption type". A line without a colon yields the whole trimmed line, since
     * indexOf gives -1 and substring starts at 0. Nothing after the colon, or no matching line,
     * returns null.
     */
    public String getEncryptionInformation(String key) throws Exception {
        Tracer.info("getEncryptionInformation");
        final String UTIL_NAME = "ctmagcpk";
        final String UTIL_ARG = "-p";

        List<String> output = new ArrayList<>();
        List<String> args = new ArrayList<>(Arrays.asList(UTIL_ARG));
        CTMAgent.execAgentUtil(UTIL_NAME, args, output);

        for (String currentLine : output) {
            if (currentLine.contains(key)) {
                Tracer.info("Found match");
                String keyPathOutput = currentLine.substring(currentLine.indexOf(":") + 1).trim();
                return (keyPathOutput.isEmpty() ?  null : keyPathOutput);
            }
        }
        return null;
    }

    /**
     * Built from the agent home directory on each call; the file's existence is not checked.
     */
    public Path getNetworkKeyPath() throws Exception{
        Path path = Paths.get(CTMAgent.getAgentHomeFullPath(), "data", "keys", "ctm_key.txt");
        Tracer.info("path: " + path);
        return path;
    }

    public void setAgentEncryption(AgentEncryptionType encType) {
        Tracer.info("setAgentEncyption :" + encType);
    	agentEncryptionType = encType;
    }

    /**
     * Does not run the utility: an undefined type becomes AES256 and is stored in the shared
     * field, so later getAgentEncryption calls on any instance return AES256 without querying.
     */
    public static AgentEncryptionType getAgentEncryptionStatic() {
        Tracer.info("getAgentEncyptionStatic :" + agentEncryptionType);

        if (agentEncryptionType == AgentEncryptionType.NOT_DEFINED)
        {
            Tracer.info("Agent Encyption is not defined yet.");
            Tracer.info("setting to AES256 default");
            agentEncryptionType = AgentEncryptionType.AES256;
        }
        return agentEncryptionType;

    }
    /**
     * Resolves the type once from the utility's "Encryption type" line: a value equal to "aes"
     * ignoring case gives AES256, and any other value gives BLOWFISH. A missing line, an empty
     * value or a failing utility run all end in AES256, and the result is stored for later calls.
     */
    public AgentEncryptionType getAgentEncryption() {
        Tracer.info("getAgentEncyption :" + agentEncryptionType);

        if (agentEncryptionType == AgentEncryptionType.NOT_DEFINED)
        {
            Tracer.info("Defining Agent Encyption - "
                        + " current agentEncryptionType: "
                        + agentEncryptionType);

            String encAlg;
            try {
                encAlg = getEncryptionInformation("Encryption type").toString();
            } catch (Exception e) {
                Tracer.error("Error while trying to determine agent's encryption type : " + e.getMessage());
                encAlg = null;
            }

            if (encAlg == null) {
                Tracer.info("Got null, setting to AES256 as default");
                agentEncryptionType = AgentEncryptionType.AES256;
            } else {
                Tracer.info("encAlg: " + encAlg);
                agentEncryptionType = encAlg.equalsIgnoreCase("aes") ? AgentEncryptionType.AES256 : AgentEncryptionType.BLOWFISH;
            }
        }
        return agentEncryptionType;
    }

    /**
     * Same checks as the four-argument form, but always passes false as the last argument to the
     * layer.
     */
    public String encryptWithAes256Encryption(String password, String cipherAlias, String keyAlias) throws Exception {
        Tracer.info("Encrypt password with AES256 encryption");
        if (password == null || password.isEmpty()) {
            Tracer.info("Got empty password, return empty string");
            return "";
        }

        try {
            Tracer.info("Try to encrypt password with AES");
            Tracer.info("Cipher is: " + cipherAlias);
            Tracer.info("Key is: " + keyAlias);
            String encryptedText = getEncryptLayer().encrypt(cipherAlias, keyAlias, password, false);
            Tracer.info("Succeed to encrypt password with AES");
            return encryptedText;
        } catch (Exception e) {
            Tracer.info("Fail to encrypt password with AES");
            throw e;
        }
    }

    /**
     * Any mode other than LOCAL_AES, including null, maps to the global key alias.
     */
    private String getKeyAlias(AesMode type) {
        if(type == AesMode.LOCAL_AES)
            return Consts.AES_LOCAL_KEY_ALIASE;
        else
            return Consts.AES_GLOBAL_KEY_ALIASE;
    }

    private String getCipherAlias(AesMode type) {
        if(type == AesMode.LOCAL_AES)
            return getLocalCiphers();
        else if(type == AesMode.GLOBAL_AES)
            return getGlobalCiphers();
        else
            return AES_CIPHER_BACKWARD_COMPATIBILITY;
    }

    /**
     * Reads the local cipher override once per instance; an absent or blank override, or any
     * exception, falls back to the default alias.
     */
    private String getLocalCiphers() {
        Tracer.info("Get local cipher");

        if (localCipher == null)  {
            Tracer.info("Get local cipher Lazy init");
            try
            {
                String cipherLocUser = getValueFromEncryptParams(Consts.PROPERTY_FORCE_CIPHER_LOCAL);
                localCipher = Strings.isBlank(cipherLocUser) ? AES_CIPHER_LOCAL_ALIAS_DEFAULT : cipherLocUser;
            }
            catch (Exception e)
            {
                Tracer.info("Failed getting local cipher from one_params.properties file. Set default " + e.getMessage());
                localCipher = AES_CIPHER_LOCAL_ALIAS_DEFAULT;
            }
        }
        Tracer.info("Use to encrypt local cipher: " + localCipher);
        return localCipher;
    }

    /**
     * Same lazy override lookup for the global cipher, with the network default as fallback.
     */
    private String getGlobalCiphers() {
        Tracer.info("Get global cipher");
        if (globalCipher == null) {
            Tracer.info("Get global cipher Lazy init");
            try {
                String cipherGlobalUser = getValueFromEncryptParams(Consts.PROPERTY_FORCE_CIPHER_GLOBAL);
                globalCipher = Strings.isBlank(cipherGlobalUser) ? AES_CIPHER_NETWORK_ALIAS_DEFAULT
                                                                 : cipherGlobalUser;
            }
            catch (Exception e)
            {
                Tracer.info("Failed getting global cipher from one_params.properties file. " + e.getMessage());
                globalCipher = AES_CIPHER_NETWORK_ALIAS_DEFAULT;
            }

        }
        Tracer.info("Use to encrypt gloabl cipher: " + globalCipher);
        return globalCipher;
    }

    /**
     * Cached override properties; they stay empty if the file is missing or unreadable, so lookups
     * return null and callers use the defaults. They are never reloaded, even after
     * clearStoredEncryption.
     */
    Properties encProp = null;
    private String getValueFromEncryptParams(String propertyForceCipher) {

        if(encProp == null) {
            encProp = new  Properties();
            Tracer.info("Lazy Init ciphers force set");
            try {
                // This path is under the CM home, not the agent home used for the network key.
                Path path = Paths.get(CTMAgent.getCmHomePath(), "data", "set_ciphers.properties");
                if (!Files.exists(path)) {
                    Tracer.info("set_ciphers.properties dosen't exist, use default configuration");
                } else {
                    encProp.load(new FileInputStream(path.toString()));
                    Tracer.info("Load force encryptions ciphers from file: " + encProp.toString());
                }
            } catch (Exception ex) {
                Tracer.info("Update cipher dosen't exists, set force propertie to empty ");
            }
        }
        return encProp.getProperty(propertyForceCipher);
    }

    /**
     * Ignores the mode and returns the instance flag set by setPrefix.
     */
    private boolean isPrefix(AesMode type)  {
        return addPrefixFlag;
    }

    private boolean addPrefixFlag = false;
    public void setPrefix(boolean addPrefix)  {
        addPrefixFlag = addPrefix;
    }
}

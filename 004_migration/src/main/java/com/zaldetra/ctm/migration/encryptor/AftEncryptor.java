/*
 * Builds the encryption contexts: getEncryptorLocalContext picks a strategy from a stored mode
 * string and pairs it with a key file path. A single EncryptorGlobalContext is created once, when
 * this class is initialized, and exposed through a public static field.
 */
package com.zaldetra.ctm.migration.encryptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AftEncryptor {
    private static final Logger logger = LoggerFactory.getLogger(AftEncryptor.class);
    /**
     * This runs during class initialization, so the global key path is resolved from cm.home the
     * first time AftEncryptor is used.
     */
    public static EncryptorGlobalContext encryptorGlobalContext = getEncryptorGlobalContext();



    static final String EMPTY_STRING="";

    public static EncryptorLocalContext getEncryptorLocalContext(String storedAgentEncryptionMode, String localKeyPath)
    {
        try {
            // A null mode and "AES256CBC" select CBC; any other value, including an unknown or
            // misspelled mode, selects GCM.
            if (storedAgentEncryptionMode == null || storedAgentEncryptionMode.equals("AES256CBC"))
                return new EncryptorLocalContext(new EncryptorStrategy.AESCBC_Encryptor(), localKeyPath);
            else
                return new EncryptorLocalContext(new EncryptorStrategy.AESGCM_Encryptor(), localKeyPath);
        }catch (Exception ex){
            logger.error("Failed to create EncryptorLocalContext", ex);
        }
        // Construction failures are only logged, and the caller gets null instead of an exception,
        // for example when a null localKeyFilePath makes new File throw.
        return null;
    }

    private static EncryptorGlobalContext getEncryptorGlobalContext() {
        return new EncryptorGlobalContext();
    }
}

/*
 * Encrypts and decrypts with AES256GCM through CtmStringEncryptors, using one key registered under
 * the alias "global". The key file path is built from the cm.home system property when the class
 * loads. It is mapped to that alias in a Properties object passed to the CtmStringEncryptors
 * constructor, after which encrypt and decrypt refer to the key only by alias.
 */
package com.zaldetra.ctm.migration.encryptor;

import com.zaldetra.ctm.crypto.CtmStringEncryptors;

import java.util.Properties;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptorGlobalContext implements EncryptorContext {

    private static final Logger logger = LoggerFactory.getLogger(EncryptorGlobalContext.class);


    private CtmStringEncryptors ctmStringEncryptors;
    private final String GLOBAL_KEY_ALIAS = "global";
    /**
     * Resolved once at class initialization; if cm.home is not set, StringSubstitutor leaves the
     * ${cm.home} placeholder in the path.
     */
    public static final String AGENT_GLOBAL_KEY_FILE_PATH = StringSubstitutor.replaceSystemProperties("${cm.home}/../data/keys/ctm_key.txt");

    public EncryptorGlobalContext() {

        Properties keyAliasesProperties = new Properties();
        keyAliasesProperties.putIfAbsent(GLOBAL_KEY_ALIAS, AGENT_GLOBAL_KEY_FILE_PATH);
        try {
            // If construction fails, the error is only printed and the field stays null, so each
            // later call throws inside its try and surfaces as EncryptorException.
            ctmStringEncryptors = new CtmStringEncryptors(keyAliasesProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String encrypt(String text) throws EncryptorException {
        // Both null and "" map to "", so decrypt(encrypt("")) gives "" without touching the key.
        if (EncryptorContext.isNullOrEmpty(text)) {
            return EMPTY_STRING;
        }

        try {
            return ctmStringEncryptors.encrypt("AES256GCM", GLOBAL_KEY_ALIAS, text, false);
        } catch (Exception e) {
            throw new EncryptorException("Failed to encrypt with GlobalContext", e);
        }
    }

    @Override
    public String decrypt(String text) throws EncryptorException {
        if (EncryptorContext.isNullOrEmpty(text)) {
            return EMPTY_STRING;
        }
        try {
            logger.debug("Decrypt global password");
            return ctmStringEncryptors.decrypt(text, "AES256GCM", GLOBAL_KEY_ALIAS);
        } catch (Exception e) {
            throw new EncryptorException("Failed to decrypt with GlobalContext", e);
        }
    }
}

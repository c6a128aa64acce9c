/*
 * Encrypts and decrypts through CtmStringEncryptors with a key registered under the alias
 * "agent_local", whose file path comes from the constructor. The one-argument encrypt and decrypt
 * use AES256CBC. The two-argument encrypt lets the caller name the cipher alias and passes true
 * instead of false as the last argument. Null or empty input returns "" before any cipher is used,
 * and failures are rethrown as EncryptorException.
 */
package com.zaldetra.ctm.migration.encryptor;

import com.zaldetra.ctm.crypto.CtmStringEncryptors;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptorLocalAgentContext implements EncryptorContext {

    private CtmStringEncryptors ctmStringEncryptors;
    private final String AGENT_LOCAL_KEY_ALIAS = "agent_local";
    private String agentLocalKeyFilePath;
    private static byte[] AES_IV = {110, -4, 59, 3, -6, -108, -57, -11, 10, 75, -81, -12, -117, -109, -52, -126};
    private static final Logger LOG = LoggerFactory.getLogger(EncryptorLocalAgentContext.class);


    public EncryptorLocalAgentContext(String agentLocalKeyFilePath) {

        Properties keyAliasesProperties = new Properties();
        keyAliasesProperties.putIfAbsent(AGENT_LOCAL_KEY_ALIAS, agentLocalKeyFilePath);
        this.agentLocalKeyFilePath = agentLocalKeyFilePath;
        try {
            // A failed constructor leaves ctmStringEncryptors null, so each later call fails
            // inside its try block and surfaces as EncryptorException.
            ctmStringEncryptors = new CtmStringEncryptors(keyAliasesProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike encrypt(String), the cipher alias comes from the caller unchecked and the last
     * argument is true.
     */
    public String encrypt(String text,String cipherAlias) throws EncryptorException {
        if (EncryptorContext.isNullOrEmpty(text)) {
            return EMPTY_STRING;
        }

        try {
            return ctmStringEncryptors.encrypt(cipherAlias, AGENT_LOCAL_KEY_ALIAS, text, true);
        } catch (Exception e) {
            throw new EncryptorException("Failed to encrypt with GlobalContext", e);
        }
    }
    @Override
    public String encrypt(String text) throws EncryptorException {
        if (EncryptorContext.isNullOrEmpty(text)) {
            return EMPTY_STRING;
        }


        try {
            return ctmStringEncryptors.encrypt("AES256CBC", AGENT_LOCAL_KEY_ALIAS, text, false);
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
            // The argument order differs from encrypt: the text comes first, then the cipher
            // alias, then the key alias.
            return ctmStringEncryptors.decrypt(text, "AES256CBC", AGENT_LOCAL_KEY_ALIAS);
        } catch (Exception e) {
            throw new EncryptorException("Failed to encrypt with GlobalContext", e);
        }
    }
}

/*
 * Pairs an EncryptorStrategy with a key file path, makes sure the key file exists at construction,
 * and marks its output with the ENC(...) wrapper. A missing key file is generated by the strategy,
 * given to the installation owner when running as root, and limited to rw-------. encrypt passes
 * wrapped values through unchanged, and it unwraps PLAIN: values before encrypting. decrypt
 * returns PLAIN: values as plain text and otherwise strips any ENC(...) wrapper before the
 * strategy decrypts.
 */
package com.zaldetra.ctm.migration.encryptor;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptorLocalContext implements EncryptorContext {

    private static final Logger logger = LoggerFactory.getLogger(EncryptorLocalContext.class);

    private String localKeyFilePath;
    private EncryptorStrategy strategy;
    /**
     * Each instance gets its own lock, so it serializes key creation only within one object; two
     * instances for the same path do not block each other.
     */
    private Object MUTEX = new Object();

    public EncryptorLocalContext(EncryptorStrategy localStrategy, String localKeyFilePath) {
        strategy = localStrategy;
        this.localKeyFilePath = localKeyFilePath;
        synchronized (MUTEX) {
            File keyFile = new File(localKeyFilePath);
            if (!keyFile.exists()) {
                try {
                    // Creation failures are only logged; the object is still built, and later
                    // calls fail when the strategy cannot read the key file.
                    createKeyFile(localKeyFilePath);
                } catch (Exception ex) {
                    logger.error("Failed to create AES Key file", ex);
                }
            }
        }
    }

    private void createKeyFile(String keyFilePath) throws Exception {
        synchronized (MUTEX) {
            File file = new File(keyFilePath);
            // Checked again under the lock so that a file created since the constructor's check is
            // not overwritten.
            if (file.exists()) {
                return;
            }
            strategy.createSecretKeyFile(keyFilePath);
            CtmUtils.changeFileOwnerRootToCTMUser(file.toPath());
            // The boolean result is ignored; on Windows this call does nothing and returns true.
            MftFileUtils.changeUnixFilePermissions(file.toPath(), "rw-------");
        }
    }

    @Override
    public String encrypt(String text) throws EncryptorException {
        if (EncryptorContext.isNullOrEmpty(text)) {
            return EMPTY_STRING;
        }

        // Wrapped input is returned unchanged, so encrypt("ENC(x)") gives "ENC(x)" and repeated
        // encryption is harmless.
        if (isEncryptedString(text)) {
            return text;
        }
        // Example: "PLAIN:secret" is encrypted as "secret"; a bare "PLAIN:" unwraps to "", which
        // the strategy returns as "", giving "ENC()".
        if (isPlainString(text))
            text = unwrapPlainPassword(text);


        return EncryptorStrategy.AlgorithmType.ENC.getPrefix() + strategy.doEncrypt(text, localKeyFilePath) + EncryptorStrategy.AlgorithmType.ENC.getSuffix();
    }

    @Override
    public String decrypt(String text) {
        if (EncryptorContext.isNullOrEmpty(text)) {
            return EMPTY_STRING;
        }


        // PLAIN: is tested first, so "PLAIN:ENC(x)" decrypts to "ENC(x)" without touching the key.
        if (isPlainString(text)) {
            return unwrapPlainPassword(text);
        }
        // Text without the wrapper goes to the strategy as is, so bare ciphertext also decrypts.
        if (isEncryptedString(text)) {
            text = unwrapEncryptedPassword(text);
        }
        return strategy.doDecrypt(text, localKeyFilePath);
    }

    private String unwrapPlainPassword(String text) {
        return text.substring(EncryptorStrategy.AlgorithmType.PLAIN.getPrefix().length(), text.length() - EncryptorStrategy.AlgorithmType.PLAIN.getSuffix().length());
    }

    /**
     * Does not check for the wrapper itself; with "ENC(" and ")" removed, input shorter than 5
     * characters throws from substring, and unwrapped input loses characters from both ends.
     */
    public String unwrapEncryptedPassword(String text) {
        return StringUtils.isNotEmpty(text)
                ? text.substring(EncryptorStrategy.AlgorithmType.ENC.getPrefix().length(), text.length() - EncryptorStrategy.AlgorithmType.ENC.getSuffix().length())
                : text;
    }
}

/*
 * Holds a strategy and key file path fixed at construction and forwards each non-empty call to the
 * strategy. Unlike EncryptorLocalContext, it never creates a missing key file and does not
 * recognise PLAIN: values, so "PLAIN:x" is encrypted with its prefix included.
 */
package com.zaldetra.ctm.migration.encryptor;

/**
 * Local encryption that passes text straight to the strategy, without ENC(...) wrapping.
 */
public class EncryptorOldLocalContext implements EncryptorContext {

    private String keyFilePath;
    private EncryptorStrategy srategy;

    public EncryptorOldLocalContext(EncryptorStrategy srategy, String keyFilePath) {
        this.srategy = srategy;
        this.keyFilePath = keyFilePath;
    }

    @Override
    public String encrypt(String text) throws EncryptorException {
        if (EncryptorContext.isNullOrEmpty(text)) {
            return EMPTY_STRING;
        }
        return srategy.doEncrypt(text, keyFilePath);
    }

    @Override
    public String decrypt(String text) throws EncryptorException {
        if (EncryptorContext.isNullOrEmpty(text)) {
            return EMPTY_STRING;
        }
        return srategy.doDecrypt(text, keyFilePath);
    }
}

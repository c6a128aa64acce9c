package com.zaldetra.ctm.security.algorithms;

import com.zaldetra.ctm.crypto.encryption.stringEncryptor.IStringEncryptor;

/**
 * A symmetric algorithm handed out by the key manager; the cipher work is done by its encryptor.
 */
public class SecureAlgorithm {

    private final IStringEncryptor encryptor;

    public SecureAlgorithm(IStringEncryptor encryptor) {
        this.encryptor = encryptor;
    }

    public IStringEncryptor getEncryptor() {
        return encryptor;
    }
}

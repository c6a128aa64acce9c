package com.zaldetra.ctm.security;

import com.zaldetra.ctm.crypto.encryption.stringEncryptor.AES256CBC;
import com.zaldetra.ctm.crypto.encryption.stringEncryptor.AES256GCM;
import com.zaldetra.ctm.security.algorithms.SecureAlgorithm;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Symmetric encryption over the JCE provider. A key file holds the raw key bytes only. Without an
 * IV the result is Base64(IV + cipher text), with a given IV it is Base64(cipher text).
 */
public class JCESymmetricKeyManager {

    public SecureAlgorithm getSecureAlgorithm(SecureAlgorithmType type) {
        // PKCS7 padding of a 16-byte block is what the JCE provider calls PKCS5Padding.
        return new SecureAlgorithm(type == SecureAlgorithmType.AES256GCMwithNoPadding ? new AES256GCM() : new AES256CBC());
    }

    public String encrypt(SecureAlgorithm algorithm, String text, byte[] rawKey) throws Exception {
        return algorithm.getEncryptor().encrypt(text, rawKey);
    }

    public String decrypt(SecureAlgorithm algorithm, String text, byte[] rawKey) throws Exception {
        return algorithm.getEncryptor().decrypt(text, rawKey);
    }

    public String encrypt(SecureAlgorithm algorithm, String text, byte[] rawKey, byte[] iv) throws Exception {
        return algorithm.getEncryptor().encryptWithIv(text, rawKey, iv);
    }

    public String decrypt(SecureAlgorithm algorithm, String text, byte[] rawKey, byte[] iv) throws Exception {
        return algorithm.getEncryptor().decryptWithIv(text, rawKey, iv);
    }

    public void createSecretKeyFile(SecureAlgorithm algorithm, String keyFilePath) throws Exception {
        Files.write(Path.of(keyFilePath), algorithm.getEncryptor().generateSecretKey());
    }
}

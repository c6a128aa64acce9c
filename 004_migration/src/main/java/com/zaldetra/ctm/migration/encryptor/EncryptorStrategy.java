/*
 * Defines the per-algorithm strategies used by the local contexts, plus state they all share: one
 * JCE key manager and a cache of key file bytes keyed by normalized absolute path. Each nested
 * strategy picks a SecureAlgorithm per instance, reads key bytes through getKeyFileInBytes, and
 * wraps failures in EncryptorException. Null or empty text returns "" without reading the key.
 * AESCBC_AgentEncryptor differs from AESCBC_Encryptor only by passing a fixed byte array as an
 * extra argument. AlgorithmType holds the prefix and suffix pairs the contexts use to mark stored
 * values.
 */
package com.zaldetra.ctm.migration.encryptor;

import com.zaldetra.ctm.security.JCESymmetricKeyManager;
import com.zaldetra.ctm.security.SecureAlgorithmType;
import com.zaldetra.ctm.security.SymmetricKeyManagerFactory;
import com.zaldetra.ctm.security.algorithms.SecureAlgorithm;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface EncryptorStrategy {

    Logger logger = LoggerFactory.getLogger(EncryptorLocalAgentContext.class);
    SymmetricKeyManagerFactory.ApiType api = SymmetricKeyManagerFactory.ApiType.JCE;
    /**
     * Interface fields are implicitly static final, so one manager is created when the interface
     * initializes and is shared by every strategy; the cast throws if the JCE factory result is
     * not a JCESymmetricKeyManager.
     */
    JCESymmetricKeyManager symmetricKeyManager = (JCESymmetricKeyManager) SymmetricKeyManagerFactory.getInstance(api);

    String EMPTY_STRING = "";
    /**
     * Shared by every strategy and context in the process, and nothing here removes entries, so a
     * key file rewritten on disk is not reread once cached.
     */
    ConcurrentHashMap<String, byte[]> keyFilesMap = new ConcurrentHashMap<>();
    /**
     * Guards cache fills so that threads missing the same path at once read the file only once.
     */
    Object lock = new Object();

    String doEncrypt(String text, String keyFilePath);

    String doDecrypt(String text, String keyFilePath);

    void createSecretKeyFile(String keyFile) throws Exception;

    default boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * ENC wraps a value as "ENC(" + value + ")"; PLAIN has an empty suffix, so any string starting
     * with "PLAIN:" matches it.
     */
    enum AlgorithmType {
        ENC("ENC(", ")"),
        PLAIN("PLAIN:", "");

        private final String prefix;
        private final String suffix;

        public String getPrefix() {
            return prefix;
        }

        public String getSuffix() {
            return suffix;
        }

        AlgorithmType(String prefix, String suffix) {
            this.prefix = prefix;
            this.suffix = suffix;
        }

    }

    /**
     * Double-checked lookup: the unsynchronized get serves cached keys, and the second get under
     * the lock keeps two threads that both missed from reading twice. Example:
     * "keys/../keys/a.txt" and "keys/a.txt" in the same working directory normalize to one
     * absolute path and share one entry.
     */
    private static byte[] getKeyFileInBytes(String keyFilePath) throws Exception {
        String keyFileAbsolutePath = Path.of(keyFilePath).toAbsolutePath().normalize().toString();
        byte[] keyFileInBytes = keyFilesMap.get(keyFileAbsolutePath);
        if (keyFileInBytes == null) {
            synchronized (lock) {
                keyFileInBytes = keyFilesMap.get(keyFileAbsolutePath);
                if (keyFileInBytes == null) {
                    // A missing or unreadable file throws here and nothing is cached, so a later
                    // call retries the read.
                    keyFileInBytes = Files.readAllBytes(Path.of(keyFileAbsolutePath));
                    keyFilesMap.put(keyFileAbsolutePath, keyFileInBytes);
                }
            }
        }

        return keyFileInBytes;
    }

    class AESCBC_Encryptor implements EncryptorStrategy {

        /**
         * The initializer runs on every construction, so a failing lookup makes new
         * AESCBC_Encryptor() throw, which AftEncryptor.getEncryptorLocalContext catches and turns
         * into null.
         */
        private SecureAlgorithm secureAlgorithm = symmetricKeyManager.getSecureAlgorithm(SecureAlgorithmType.AES256CBCwithPKCS7);

        @Override
        public String doEncrypt(String text, String keyFilePath) throws EncryptorException {
            if (EncryptorStrategy.super.isNullOrEmpty(text)) {
                return EMPTY_STRING;
            }
            try {
                // Key bytes come from the shared cache, so each path is read from disk only on its
                // first use.
                return symmetricKeyManager.encrypt(secureAlgorithm, text, getKeyFileInBytes(keyFilePath));
            } catch (Exception e) {
                throw new EncryptorException("Failed to encrypt", e);
            }
        }

        @Override
        public String doDecrypt(String text, String keyFilePath) throws EncryptorException {
            if (EncryptorStrategy.super.isNullOrEmpty(text)) {
                return EMPTY_STRING;
            }
            try {
                return symmetricKeyManager.decrypt(secureAlgorithm, text, getKeyFileInBytes(keyFilePath));
            } catch (Exception e) {
                throw new EncryptorException("Failed to decrypt", e);
            }
        }

        @Override
        public void createSecretKeyFile(String keyFile) throws Exception {
            // Writes a new key file but leaves keyFilesMap untouched, so a path that is already
            // cached keeps its old bytes.
            symmetricKeyManager.createSecretKeyFile(secureAlgorithm, keyFile);
        }
    }

    class AESCBC_AgentEncryptor implements EncryptorStrategy {

        /**
         * A fixed array passed as the fourth argument to every encrypt and decrypt call here, so
         * both directions use the same value.
         */
        private static  byte[] AES_IV = {110, -4, 59, 3, -6, -108, -57, -11, 10, 75, -81, -12, -117, -109, -52, -126};

        private SecureAlgorithm secureAlgorithm = symmetricKeyManager.getSecureAlgorithm(SecureAlgorithmType.AES256CBCwithPKCS7);

        @Override
        public String doEncrypt(String text, String keyFilePath) throws EncryptorException {
            if (EncryptorStrategy.super.isNullOrEmpty(text)) {
                return EMPTY_STRING;
            }
            try {
                // This is the same call as in AESCBC_Encryptor, apart from the extra AES_IV
                // argument.
                return symmetricKeyManager.encrypt(secureAlgorithm, text, getKeyFileInBytes(keyFilePath), AES_IV);
            } catch (Exception e) {
                throw new EncryptorException("Failed to encrypt", e);
            }
        }

        @Override
        public String doDecrypt(String text, String keyFilePath) throws EncryptorException {
            if (EncryptorStrategy.super.isNullOrEmpty(text)) {
                return EMPTY_STRING;
            }
            try {
                return symmetricKeyManager.decrypt(secureAlgorithm, text, getKeyFileInBytes(keyFilePath), AES_IV);
            } catch (Exception e) {
                throw new EncryptorException("Failed to decrypt", e);
            }
        }

        @Override
        public void createSecretKeyFile(String keyFile) throws Exception {
            symmetricKeyManager.createSecretKeyFile(secureAlgorithm, keyFile);
        }
    }


    class AESGCM_Encryptor implements EncryptorStrategy {

        /**
         * AftEncryptor selects this strategy for any stored mode other than null or "AES256CBC".
         */
        private SecureAlgorithm secureAlgorithm = symmetricKeyManager.getSecureAlgorithm(SecureAlgorithmType.AES256GCMwithNoPadding);

        @Override
        public String doEncrypt(String text, String keyFilePath) throws EncryptorException {
            if (EncryptorStrategy.super.isNullOrEmpty(text)) {
                return EMPTY_STRING;
            }
            try {
                return symmetricKeyManager.encrypt(secureAlgorithm, text, getKeyFileInBytes(keyFilePath));
            } catch (Exception e) {
                throw new EncryptorException("Failed to encrypt", e);
            }
        }

        @Override
        public String doDecrypt(String text, String keyFilePath) throws EncryptorException {
            if (EncryptorStrategy.super.isNullOrEmpty(text)) {
                return EMPTY_STRING;
            }
            try {
                return symmetricKeyManager.decrypt(secureAlgorithm, text, getKeyFileInBytes(keyFilePath));
            } catch (Exception e) {
                throw new EncryptorException("Failed to decrypt", e);
            }
        }

        @Override
        public void createSecretKeyFile(String keyFile) throws Exception {
            symmetricKeyManager.createSecretKeyFile(secureAlgorithm, keyFile);
        }
    }

}

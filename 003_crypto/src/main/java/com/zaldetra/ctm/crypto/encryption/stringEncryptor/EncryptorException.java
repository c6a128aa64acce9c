/*
 * Unchecked exception for encryptor failures that can wrap an underlying cause, so callers need
 * not declare it.
 */
package com.zaldetra.ctm.crypto.encryption.stringEncryptor;

public class EncryptorException extends RuntimeException {
    public EncryptorException(String msg) {
        super(msg);
    }
    
    public EncryptorException(String msg, Exception cause) {
        super(msg, cause);
    }
}

/*
 * Unchecked exception thrown by the contexts and strategies, usually with the underlying failure
 * attached as its cause.
 */
package com.zaldetra.ctm.migration.encryptor;

public class EncryptorException extends RuntimeException{
    private static final long serialVersionUID = 1183557936050481079L;
    public EncryptorException(String m) {
        super(m);
    }

    public EncryptorException(String m, Exception e) {
        super(m, e);
    }
}

/*
 * Configures the inherited CBC base for AES with 256-bit keys and PKCS5 padding, taking the IV
 * size from the inherited IV_SIZE constant.
 */
package com.zaldetra.ctm.crypto.encryption.stringEncryptor;

import com.zaldetra.ctm.crypto.encryption.AbstractStringEncryptorJceAES_CBC;

public class AES256CBC extends AbstractStringEncryptorJceAES_CBC {
    public AES256CBC() {
        this.keySize = 256;
        this.algorithmName = "AES";
        this.transformation = "AES/CBC/PKCS5Padding";
    }

    @Override
    public int getIvSize() {
        return IV_SIZE;
    }
}

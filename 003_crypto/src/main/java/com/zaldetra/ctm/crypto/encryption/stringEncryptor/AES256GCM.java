/*
 * Configures the inherited GCM base for AES with 256-bit keys and no padding, taking the IV size
 * from the inherited IV_SIZE constant.
 */
package com.zaldetra.ctm.crypto.encryption.stringEncryptor;

import com.zaldetra.ctm.crypto.encryption.AbstractStringEncryptorAES_GCM;

public class AES256GCM extends AbstractStringEncryptorAES_GCM {
    public AES256GCM() {
        this.keySize = 256;
        this.algorithmName = "AES";
        this.transformation = "AES/GCM/NoPadding";
    }

    @Override
    public int getIvSize() {
        return IV_SIZE;
    }

}

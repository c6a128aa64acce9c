/*
 * Sets up an AES/CBC/PKCS5Padding encryptor with 128-bit keys on its own base class, and it
 * reports an IV size of zero.
 */
package com.zaldetra.ctm.crypto.encryption.stringEncryptor;

import com.zaldetra.ctm.crypto.encryption.AbstractStringEncryptorBMCJAVAMAILV20;

public class BMCJAVAMAILV20 extends AbstractStringEncryptorBMCJAVAMAILV20 {

    public BMCJAVAMAILV20() {

        this.keySize = 128;
        this.algorithmName = "AES";
        this.transformation = "AES/CBC/PKCS5Padding";
    }

    @Override
    public int getIvSize() {
        return 0;
    }
}

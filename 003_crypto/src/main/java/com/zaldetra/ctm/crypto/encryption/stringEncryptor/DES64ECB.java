/*
 * Sets up DES in ECB mode with PKCS5 padding and a 64-bit key size, and getIvSize returns 0
 * because ECB takes no IV.
 */
package com.zaldetra.ctm.crypto.encryption.stringEncryptor;

import com.zaldetra.ctm.crypto.encryption.AbstractStringEncryptorDES;

public class DES64ECB extends AbstractStringEncryptorDES {

    public  DES64ECB() {

        this.keySize = 64;
        this.algorithmName = "DES";
        this.transformation = "DES/ECB/PKCS5Padding";
    }

    @Override
    public int getIvSize() {
        return 0;
    }

}

/*
 * Contract shared by the string encryptors. Encrypt and decrypt take the text and a raw key, and
 * variants also take an explicit IV. Implementations also generate keys and IVs and report their
 * algorithm, transformation, key size in bits and IV size.
 */
package com.zaldetra.ctm.crypto.encryption.stringEncryptor;

import java.io.File;

public interface IStringEncryptor {

    public String encrypt(String text, byte[] rawKey) throws Exception;

    public String encryptWithIv(String text, byte[] rawKey, byte[] iv) throws Exception;

   public String encryptAndGeneratePropertiesFile(String keyString, File secKeyPropertiesFile) throws Exception;

    public String decrypt( String encrypted, byte[] rawKey) throws Exception;

    public String decryptWithIv( String encrypted, byte[] rawKey, byte[] iv) throws Exception;

    public byte[] generateSecretKey() throws Exception;

    public byte[] generateIV(int ivSize);

    public String getAlgorithmName();

    public int getKeySize();

    public int getIvSize();

    public String getTransformation();
}

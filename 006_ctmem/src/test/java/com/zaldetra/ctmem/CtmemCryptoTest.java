/*
 * Round-trips values through AESCrypt with Base64 keys, saves and reloads AESCryptKeys through a
 * properties file, and round-trips JCESymmetricEncryption with a generated key.
 */
package com.zaldetra.ctmem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CtmemCryptoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The IV is the same on every call, so only the key differs between encrypting and decrypting.
     */
    private static AESCryptKeys keys(byte[] key) {
        AESCryptKeys keys = new AESCryptKeys();
        keys.setBase64Key(Base64.getEncoder().encodeToString(key));
        keys.setBase64InitializationVector(Base64.getEncoder().encodeToString(new byte[16]));
        return keys;
    }

    @Test
    public void aesCryptRoundTripsAndWrongKeyDoesNot() {
        // A 32-byte key with its first byte set; setting that byte to 2 later gives a different
        // key of the same length.
        byte[] key = new byte[32];
        key[0] = 1;
        // The value compared is this Base64 text itself, not ctmpass.
        String plain = Base64.getEncoder().encodeToString("ctmpass".getBytes());

        String encrypted = AESCrypt.encrypt(plain, keys(key));

        assertNotEquals(plain, encrypted);
        assertEquals(plain, AESCrypt.decrypt(encrypted, keys(key)));
        key[0] = 2;
        // With the wrong key the result differs from the plain value; the test expects a string
        // back, not an exception.
        assertNotEquals(plain, AESCrypt.decrypt(encrypted, keys(key)));
    }

    @Test
    public void aesCryptKeysSavedThenLoadedKeepFieldsAndFallBackToDefaultFile() {
        AESCryptKeys saved = new AESCryptKeys();
        saved.setAlogrithm("AES");
        saved.setKeySize(128);
        saved.setTransformation("AES/CBC/PKCS5Padding");
        saved.setRawKey(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16});
        String file = new File(tmp.getRoot(), "keys.properties").getPath();
        // the loader falls back to <file>.default when <file> is missing
        saved.saveAESCryptKeys(file + ".default");

        AESCryptKeys loaded = new AESCryptKeys();
        assertEquals(true, loaded.loadAESCryptKeys(file));

        assertEquals("AES", loaded.getAlogrithm());
        assertEquals(128, loaded.getKeySize());
        assertEquals("AES/CBC/PKCS5Padding", loaded.getTransformation());
        assertArrayEquals(saved.getRawKey(), loaded.getRawKey());
        // When neither the file nor its .default exists, loading returns false.
        assertEquals(false, loaded.loadAESCryptKeys(new File(tmp.getRoot(), "none").getPath()));
    }

    @Test
    public void jceEncryptionRoundTripsWithGeneratedKeyAndRandomIv() throws Exception {
        JCESymmetricEncryption jce = new JCESymmetricEncryption();
        byte[] rawKey = jce.generateSecretKey("AES", 128);

        String first = jce.encrypt("AES", 128, "AES/CBC/PKCS5Padding", "ctmpass", rawKey);
        String second = jce.encrypt("AES", 128, "AES/CBC/PKCS5Padding", "ctmpass", rawKey);

        // Two encryptions of the same text with the same key differ, yet both decrypt, so whatever
        // varies per call travels inside the encrypted string.
        assertNotEquals(first, second);
        assertEquals("ctmpass", jce.decrypt("AES", 128, "AES/CBC/PKCS5Padding", first, rawKey));
        assertEquals("ctmpass", jce.decrypt("AES", 128, "AES/CBC/PKCS5Padding", second, rawKey));
    }
}

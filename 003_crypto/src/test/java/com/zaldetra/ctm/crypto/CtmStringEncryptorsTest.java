/*
 * Tests CtmStringEncryptors against an aliases file in a temporary folder that maps three names to
 * key files of random bytes. It checks round trips with and without the cipher-and-key prefix, the
 * choice of the strongest cipher two lists share, and the properties file written for mail
 * encryption. It also checks the failures for unknown ciphers, unknown or short keys, a wrong key
 * and a missing aliases file.
 */
package com.zaldetra.ctm.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zaldetra.ctm.crypto.encryption.stringEncryptor.EncryptorException;
import com.zaldetra.ctmem.AESCryptKeys;
import com.zaldetra.ctmem.JCESymmetricEncryption;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CtmStringEncryptorsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CtmStringEncryptors encryptors;

    /**
     * Writes size random bytes to a new file and returns its path with forward slashes, the form
     * written into the aliases file.
     */
    private String keyFile(String name, int size) throws Exception {
        byte[] key = new byte[size];
        new SecureRandom().nextBytes(key);
        File file = tmp.newFile(name);
        Files.write(file.toPath(), key);
        return file.getPath().replace('\\', '/');
    }

    @Before
    public void setUp() throws Exception {
        File aliases = tmp.newFile("KeyAliases.properties");
        // db_aes and other hold 32-byte keys, the size AES-256 needs; short holds 16 bytes, which
        // the last test expects encrypt to reject.
        Files.write(aliases.toPath(), ("db_aes=" + keyFile("db_aes_key", 32) + "\n"
                + "other=" + keyFile("other_key", 32) + "\n"
                + "short=" + keyFile("short_key", 16) + "\n").getBytes());
        encryptors = new CtmStringEncryptors(aliases.getPath());
    }

    @Test
    public void encryptsAndDecryptsWithAndWithoutPrefix() throws Exception {
        for (String cipher : new String[] {"AES256CBC", "AES256GCM"}) {
            // Without the prefix the caller must name the cipher and the key again to decrypt.
            String plain = encryptors.encrypt(cipher, "db_aes", "ctmpass", false);
            assertEquals("ctmpass", encryptors.decrypt(plain, cipher, "db_aes"));

            String prefixed = encryptors.encrypt(cipher, "db_aes", "ctmpass", true);
            assertTrue(prefixed, prefixed.startsWith("!" + cipher + "@db_aes!"));
            // the prefix names cipher and key, so the fallbacks are not used
            assertEquals("ctmpass", encryptors.decrypt(prefixed, "DES64ECB", "other"));
        }
    }

    @Test
    public void getStrongestPicksTheStrongerCommonAlias() {
        // GCM is chosen over CBC whatever the order of either list, and CBC over DES; a name in
        // only one list, like KUKU, is passed over, and with no name in common the result is null.
        assertEquals("AES256GCM", encryptors.getStrongest(new String[] {"AES256CBC", "AES256GCM"},
                new String[] {"AES256GCM", "KUKU", "AES256CBC"}));
        assertEquals("AES256CBC", encryptors.getStrongest(new String[] {"DES64ECB", "AES256CBC"},
                new String[] {"AES256CBC", "DES64ECB"}));
        assertNull(encryptors.getStrongest(new String[] {"AES256CBC"}, new String[] {"AES256GCM"}));
    }

    @Test
    public void mailEncryptorWritesPropertiesFileWhoseKeyDecrypts() throws Exception {
        File properties = new File(tmp.getRoot(), "mail.properties");

        // The test needs only that the properties file holds a key AESCryptKeys can load and that
        // this key decrypts the returned text.
        String encrypted = encryptors.encryptAndGeneratePropertiesFile("BMCJAVAMAILV20", "mailpass", properties, null);

        AESCryptKeys keys = new AESCryptKeys();
        assertTrue(keys.loadAESCryptKeys(properties.getPath()));
        assertEquals("mailpass", new JCESymmetricEncryption().decrypt(keys.getAlogrithm(), keys.getKeySize(),
                keys.getTransformation(), encrypted, keys.getRawKey()));
    }

    @Test
    public void unknownAliasesShortKeysAndWrongKeysFail() throws Exception {
        assertThrows(EncryptorException.class, () -> encryptors.encrypt("NOPE", "db_aes", "x", false));
        assertThrows(EncryptorException.class, () -> encryptors.encrypt("AES256CBC", "nokey", "x", false));
        assertThrows(EncryptorException.class, () -> encryptors.encrypt("AES256CBC", "short", "x", false));

        String encrypted = encryptors.encrypt("AES256GCM", "db_aes", "ctmpass", false);
        // A GCM value decrypted with a different 32-byte key fails its authentication check, so an
        // exception comes out rather than wrong text.
        assertThrows(Exception.class, () -> encryptors.decrypt(encrypted, "AES256GCM", "other"));

        assertThrows(Exception.class, () -> new CtmStringEncryptors(new File(tmp.getRoot(), "missing").getPath()));
    }
}

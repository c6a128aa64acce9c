/*
 * Exercises the string encryptors with encrypt-then-decrypt round trips and logs each result. main
 * first runs the CBC and GCM encryptors with freshly generated keys. It then reads a key from a
 * file and runs the GCM encryptor with that key on three inputs: the password, a fixed ciphertext
 * and a fixed text. init must run first, because testEncryptDecrypt encrypts the static PASSWORD
 * that init sets.
 */
package com.zaldetra.ctm.crypto.encryption;

import com.zaldetra.ctm.crypto.Utils;
import com.zaldetra.ctm.crypto.encryption.stringEncryptor.AES256CBC;
import com.zaldetra.ctm.crypto.encryption.stringEncryptor.AES256GCM;
import com.zaldetra.ctm.crypto.encryption.stringEncryptor.IStringEncryptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestStringEncryptors {

    private static Logger logger = LoggerFactory.getLogger(TestStringEncryptors.class);

    private static byte[] rawKey;
    private static String KEY_FILE_PATH = "C:\\mySecretKey";
    public static String PASSWORD;
    private static boolean isFipsApprovedMode = false;
    private static Utils utils = new Utils();

    public static void main(String[] args) throws Exception {

        init();
        AES256CBC AES_256_cbc = new AES256CBC();

        AES256GCM AES_256_gcm = new AES256GCM();

        testEncryptDecrypt(AES_256_cbc, null);
        testEncryptDecrypt(AES_256_gcm, null);


        // This local variable shadows the static field of the same name, so the key is read from
        // this path.
        String KEY_FILE_PATH = "C:\\temp\\db_aes_key.txt";

        logger.error("read key from {} " ,KEY_FILE_PATH);
        // The byte count is the key size in bits divided by 8, so 256 / 8 = 32 bytes.
        byte[] rawKeyFromFile = utils.loadBytes(KEY_FILE_PATH, AES_256_gcm.getKeySize() / 8);

        testEncryptDecrypt(AES_256_gcm, rawKeyFromFile);

        String cText =  new String("AvLLJI5lqZhRvJZOkMqSkhJ4EJE3geG2jTY82IGN17FCvT0=");
        // This fixed ciphertext decrypts only under the key it was encrypted with, here the one
        // loaded from the file.
        String cTextDecrypted =  AES_256_gcm.decrypt(cText, rawKeyFromFile);
        logger.error(" decrypt c text: " + cTextDecrypted);


        String myText =  new String("DanaPleaseTellOmerIfItIsWorking");
        // Holds the ciphertext returned by encrypt, which the next step decrypts back.
        String myTextDecrypted =  AES_256_gcm.encrypt(myText, rawKeyFromFile);
        logger.error(" decrypt c text: " + myTextDecrypted);

        String ccTextDecrypted =  AES_256_gcm.decrypt(myTextDecrypted, rawKeyFromFile);
        logger.error(" decrypt c text: " + ccTextDecrypted);

    }


    /**
     * Sets the plaintext that testEncryptDecrypt encrypts.
     */
    public static void init() throws Exception {

        PASSWORD = new String("ctmpass");
    }


    /**
     * A null key makes the encryptor generate a new one, while a given key is used as is. The
     * method only logs the original and decrypted values and does not compare them.
     */
    public static void testEncryptDecrypt(IStringEncryptor stringEncryptor, byte[] rawKey) throws Exception {

        // generate secret key
        if (rawKey == null) {
            logger.info("generated new Key");
            rawKey = stringEncryptor.generateSecretKey();
        }
        logger.info("Key={}", rawKey);

        logger.error("Encrypt Decrypt Secret Key");
        String text = stringEncryptor.encrypt(PASSWORD, rawKey);
        logger.error(stringEncryptor.getAlgorithmName() + ":" + stringEncryptor.getTransformation() + " encrypt: " + text);
        String password = stringEncryptor.decrypt(text, rawKey);

        logger.error("original: " + PASSWORD);
        logger.error(stringEncryptor.getAlgorithmName() + ":" + stringEncryptor.getTransformation() + " decrypt: " + password);
    }

}

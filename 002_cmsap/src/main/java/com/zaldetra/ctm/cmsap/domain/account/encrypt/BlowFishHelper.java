package com.zaldetra.ctm.cmsap.domain.account.encrypt;

import com.zaldetra.ctm.cmsap.exe.CTMAgent;
import com.zaldetra.ctm.cmsap.util.StringUtility;
import com.zaldetra.ctm.cmsap.util.Tracer;
import com.zaldetra.tools.Blowfish;

public class BlowFishHelper {

  public static final String BLOWFISHKEY_CURRENT_KEY = "BLOWFISHKEY_CURRENT";


  /**
   * Gets the current blow fish key.
   * @return the current blow fish key
   */
  public static String getCurrentBlowfishKey() {

    String blowFishKey = CTMAgent.getConfigParameter(BLOWFISHKEY_CURRENT_KEY, false);

    try {
      // Read the current Blowfish key from the agent configuration
      if (StringUtility.isNullOrEmpty(blowFishKey)) {
        // No current Blowfish key defined
        Tracer.info("No blowFishKey");
        return "";
      }

      //decode
      return getDecrypted(blowFishKey, "");

    } catch (Exception ex) {
      Tracer.error("Failed to get 'BLOWFISHKEY_CURRENT' from registry or file", ex);
      return "";
    }
  }

  /**
   * Gets the Decrypted value for string using blow fish algorithm
   *
   * @param text The string to decrypt
   * @param key The key to decrypt with
   * @return The decrypted text
   */
  public static String getDecrypted(String text, String key) {
    Blowfish blowfish;
    String decrypted = "";

    if (text != null) {
      if (key.length() == 0) {
        blowfish = new Blowfish();
      } else {
        byte[] bytesKey = key.getBytes();
        blowfish = new Blowfish(bytesKey);
      }
      byte[] bin = Blowfish.fromStr(text);
      decrypted = new String(blowfish.decipher_blk(bin));
    }

    return decrypted;
  }

  /**
    * Gets the encrypted value for string using blow fish algorithm
    * @param text The string to encrypt
    * @param key The key with which to encrypt the string
    * @return The encrypted string
    */
  public static String getEncrypted(String text, String key) {
    Blowfish blowfish;
    String encrypted = "";

    if (text != null) {
      if (key.length() == 0) {
        blowfish = new Blowfish();
      } else {
        byte[] bin_key = key.getBytes();
        blowfish = new Blowfish(bin_key);
      }
      byte[] out = blowfish.encipher_blk(text.getBytes());
      encrypted = Blowfish.toStr(out);
    }
    return encrypted;
  }
}

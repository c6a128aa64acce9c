/*
 * Hex-encodes strings into fixed-width fields and decodes them back. Each character becomes two
 * lowercase hex digits, and the text is cut or NUL-padded to a set character count. The
 * one-argument forms pick that count (64 for encrypt and decrypt, 30 for the Ex forms), so a value
 * must be decoded with the same width it was encoded with.
 */
package com.zaldetra.ctm.cmsap.domain.account.encrypt;

public class Encryptor {

  private final static int ENCRYPT_LENGTH = 64;
  private final static int ACC_NAME_SIZE = 30;

  /**
   * Output is always 2*len hex digits, and a value longer than len is cut. Example: "ab" with len
   * 3 gives "616200".
   */
  public static String encrypt(String value, int len){
    char[] hex_str = null;
    String out_str = "";
    char[] buffer = new char[2 * len];

    int i = 0;
    for (i = 0; i < buffer.length; i++) {
      if (i < value.length()) {
        buffer[i] = value.charAt(i);
      }
      else {
        // NUL padding marks where the text ends, so decryptEx can strip it.
        buffer[i] = 0;
      }
    }

    for (i = 0; i < len; i++) {
      hex_str = int2HexChars(buffer[i]);
      out_str += String.copyValueOf(hex_str);
    }

    return out_str;
  }

  public static String encryptEx(String value, int len) {
    return encrypt(value, len);
  }

  public static String encrypt(String value) {
    return encrypt(value, ENCRYPT_LENGTH);
  }

  public static String encryptEx(String value) {
    return encrypt(value, ACC_NAME_SIZE);
  }

  public static  String decrypt(String value){
    return decryptEx(value, ENCRYPT_LENGTH);
  }

  public static String decryptEx(String value){
    return decryptEx(value, ACC_NAME_SIZE);
  }

  public static String decryptEx(String value, int len)
  {
    String out_str = "";
    char[] hex_str = new char[2];

    // Reads exactly len digit pairs, so value needs at least 2*len characters or getChars throws.
    // Lowercasing lets uppercase hex decode too.
    for (int index = 0; index < len * 2; index += 2) {
      value.toLowerCase().getChars(index, index + 2, hex_str, 0);
        char ch = (char) hexChars2Int(hex_str);
        out_str += ch;
    }

    // trim drops the trailing NUL padding because it removes every char at or below a space. The
    // cut at the first NUL handles any NUL left inside. Example: "616200" with len 3 gives "ab".
    out_str = out_str.trim();
    return out_str.indexOf(0) < 0 ? out_str : out_str.substring(0, out_str.indexOf(0));
  }

  private static char[] int2HexChars(int i) {
    char res[] = new char[2];

    char[] val = Integer.toHexString(i).toLowerCase().toCharArray();

    // Pads a single digit, so 10 gives "0a".
    if (val.length == 1) {
      res[0] = '0';
      res[1] = val[0];
    } else {
      // should always be
      res[0] = val[0];
      res[1] = val[1];
    }

    return res;
  }

  /**
   * Computes first digit times 16 plus second digit, and any char outside 0-9 and a-f counts as 0.
   * Example: "7f" gives 7*16+15 = 127.
   */
  private static int hexChars2Int(char[] c) {
    int res = 0;

    for (int i = 0; i < 2; i++) {
      switch (c[i]) {
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
          res += c[i] - '0';
          break;

        case 'a':
        case 'b':
        case 'c':
        case 'd':
        case 'e':
        case 'f':
          res += 10 + (c[i] - 'a');
          break;

        default:
          break;
      }
      if (i == 0) {
        res *= 16;
      }
    }

    return res;
  }
}

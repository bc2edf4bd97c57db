/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, always using the iv field
 * as the initialization vector. encryptDes derives the key through DESKeySpec from the key's UTF-8
 * bytes and returns lowercase hex. The Base64 pair instead wraps the key's default-charset bytes
 * in a SecretKeySpec and encodes the ciphertext with the nested Base64Coder. The hex and Base64
 * outputs are separate formats, so encryptDes output cannot be passed to decryptDesFromBase64. The
 * public methods declare Exception and let any cipher failure propagate.
 */
package com.melsavex.gamesdk.core.util;

import android.annotation.SuppressLint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtils {
  // initialization vector for DES/CBC
  private static byte[] iv = {0x12, 0x34, 0x56, 0x78, (byte) 0x90, (byte) 0xAB, (byte) 0xCD,
      (byte) 0xEF};

  /**
   * DES encryption
   *
   * @param string needs to encryption string
   * @param key encryption key
   */
  @SuppressLint("TrulyRandom")
  public static String encryptDes(String string, String key) throws Exception {
    Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
    // DESKeySpec uses the first 8 bytes of the key and throws if fewer than 8 are supplied.
    DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
    SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
    IvParameterSpec iv_e = new IvParameterSpec(iv);
    cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv_e);
    // PKCS5 padding always adds 1 to 8 bytes, so a 5-byte input gives 8 ciphertext bytes and 16
    // hex characters.
    byte[] encryptData = cipher.doFinal(string.getBytes("UTF-8"));
    return toHex(encryptData);
  }

  private static String toHex(byte[] data) {
    StringBuffer sb = new StringBuffer();
    String temp = null;
    for (int i = 0; i < data.length; i++) {
      // Masking with 0xff turns a negative byte into 0..255 before formatting, so (byte) -1
      // becomes "ff" rather than "ffffffff".
      temp = Integer.toHexString(0x000000ff & data[i]);
      // Single-digit values get a leading zero so every byte is exactly two characters; e.g. 10
      // gives "0a".
      if (temp.length() < 2) {
        temp = "0" + temp;
      }
      sb.append(temp);
    }
    return sb.toString();
  }

  public static String encryptDesToBase64(String strMsg, String keyS) throws Exception {
    IvParameterSpec zeroIv = new IvParameterSpec(iv);
    // Unlike encryptDes, the key bytes and strMsg bytes both come from the platform default
    // charset via getBytes().
    SecretKeySpec key = new SecretKeySpec(keyS.getBytes(), "DES");
    Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
    // encryption
    String result = Base64Coder
        .encode(cipher.doFinal(strMsg.getBytes()));
    return result;
  }

  public static String decryptDesFromBase64(String strMsg, String keyS) throws Exception {

    Base64Coder decoder = new Base64Coder();
    byte[] base64MsgBytes = decoder.decode(strMsg);
    IvParameterSpec zeroIv = new IvParameterSpec(iv);
    SecretKeySpec key = new SecretKeySpec(keyS.getBytes(), "DES");
    Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
    byte[] result = cipher.doFinal(base64MsgBytes);
    // new String(result) uses the default charset, matching strMsg.getBytes() in
    // encryptDesToBase64.
    return new String(result);
  }

  /**
   * Self-contained Base64 codec used only by the two Base64 methods above. It differs from
   * Base64Utils: encode inserts spaces, and decode skips whitespace and throws on bad characters
   * instead of returning null.
   */
  private static final class Base64Coder {

    private Base64Coder() {
    }

    /**
     * Mapping table from 6-bit nibbles to Base64 characters.
     */
    private static final char[] ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Encodes the bytes, inserting a space after every 15 groups of four characters.
     */
    public static String encode(byte[] buf) {
      // The capacity is only an estimate; StringBuffer grows if the output, about 4/3 of the input
      // plus spaces, exceeds it.
      StringBuffer base64 = new StringBuffer(buf.length * 3 / 2);
      int glen = 0;
      int i = 0;
      int b1;
      int b2;
      int lastStart;
      // lastStart is the last index that still starts a full 3-byte group. For a 7-byte buffer it
      // is 4, so the loop runs at i = 0 and 3 and exits with i = 6.
      for (i = 0, lastStart = buf.length - 3; i <= lastStart; i += 3) {
        b1 = buf[i] & 0xFF;
        b2 = buf[i + 1] & 0xFF;
        int b3 = buf[i + 2] & 0xFF;
        // Packs three unsigned bytes into 24 bits. For example, 0x4D 0x61 0x6E becomes 0x4D616E,
        // which splits into 19, 22, 5, 46, giving "TWFu".
        int group = b1 << 16 | b2 << 8 | b3;
        base64.append(ALPHABET[(group >> 18 & 0x3F)]);
        base64.append(ALPHABET[(group >> 12 & 0x3F)]);
        base64.append(ALPHABET[(group >> 6 & 0x3F)]);
        base64.append(ALPHABET[(group & 0x3F)]);
        // glen counts groups since the last space. The post-increment test fires on the 15th
        // group, so a space follows every 60 output characters.
        if (glen++ >= 14) {
          glen = 0;
          base64.append(" ");
        }
      }

      // After the loop, i is buf.length, buf.length - 1 or buf.length - 2. Two leftover bytes give
      // three characters and "=", and one leftover byte gives two characters and "==".
      if (i == buf.length - 2) {
        b1 = buf[i] & 0xFF;
        b2 = buf[(i + 1)] & 0xFF;
        int group = b1 << 16 | b2 << 8;
        base64.append(ALPHABET[(group >> 18 & 0x3F)]);
        base64.append(ALPHABET[(group >> 12 & 0x3F)]);
        base64.append(ALPHABET[(group >> 6 & 0x3F)]);
        base64.append("=");
      } else if (i == buf.length - 1) {
        b1 = buf[i] & 0xFF;
        int group = b1 << 16;
        base64.append(ALPHABET[(group >> 18 & 0x3F)]);
        base64.append(ALPHABET[(group >> 12 & 0x3F)]);
        base64.append("==");
      }
      return base64.toString();
    }

    /**
     * '=' maps to 0 so padded groups still fold into the 24-bit value; any other character outside
     * the alphabet throws RuntimeException.
     */
    private static int decodeChar(char c) {
      if ((c >= 'A') && (c <= 'Z')) {
        return c - 'A' + 0;
      }
      if ((c >= 'a') && (c <= 'z')) {
        return c - 'a' + 26;
      }
      if ((c >= '0') && (c <= '9')) {
        return c - '0' + 26 + 26;
      }
      switch (c) {
        case '+':
          return 62;
        case '/':
          return 63;
        case '=':
          return 0;
      }
      throw new RuntimeException("unexpected code: " + c);
    }

    public static byte[] decode(String strBase64) {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      try {
        decodeTo(strBase64, bos);
      } catch (IOException e) {
        // The checked IOException is rethrown unchecked, so decode declares no exceptions.
        throw new RuntimeException();
      }
      byte[] decodedBytes = bos.toByteArray();
      try {
        bos.close();
      } catch (IOException ex) {
        System.err.println("Error while decoding BASE64: " + ex.toString());
      }
      return decodedBytes;
    }

    private static void decodeTo(String strBase64, OutputStream bos)
        throws IOException {
      int i = 0;
      int len = strBase64.length();
      // Handles one 4-character group per pass. Characters at or below ' ', including tab, CR and
      // LF, are skipped only between groups, not inside one.
      for (; ; ) {
        // Step 1: skip space in strBase64
        while ((i < len) && (strBase64.charAt(i) <= ' ')) {
          i++;
        }
        // Step 2: read 4 characters in strBase64
        if (i == len) {
          break;
        }
        // Each group needs four characters after the skipped whitespace; a shorter trailing group
        // makes charAt throw StringIndexOutOfBoundsException.
        int tri = (decodeChar(strBase64.charAt(i)) << 18) + (
            decodeChar(
                strBase64.charAt(i + 1))
                << 12) + (
            decodeChar(
                strBase64.charAt(i + 2)) << 6) + decodeChar(
            strBase64.charAt(i + 3));
        // Step 3: transform the four characters back to 3 bytes
        bos.write(tri >> 16 & 0xFF);
        // A '=' in the third position means the group carried one byte, and a '=' in the fourth
        // means two bytes. Decoding stops after the first padded group, so anything after it is
        // ignored.
        if (strBase64.charAt(i + 2) == '=') {
          break;
        }
        bos.write(tri >> 8 & 0xFF);
        if (strBase64.charAt(i + 3) == '=') {
          break;
        }
        bos.write(tri & 0xFF);
        i += 4;
      }
    }
  }
}

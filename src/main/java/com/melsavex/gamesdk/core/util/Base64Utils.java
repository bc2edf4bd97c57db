/*
 * Converts between byte arrays and standard Base64 text, using the A–Z, a–z, 0–9, '+', '/'
 * alphabet with '=' padding. A static initializer builds the encode table and its inverse decode
 * table once. encode walks the input in 3-byte groups, emits four characters per group, and adds
 * one padded group for a 1- or 2-byte tail. decode strips whitespace and requires a multiple of
 * four characters. It decodes all but the last group directly, then treats the last group
 * separately so it can handle padding. Both methods return null for null input, and decode also
 * returns null for malformed text.
 */
package com.melsavex.gamesdk.core.util;

public final class Base64Utils {
  /**
   * encode table
   */
  static private char[] encodeTable;
  /**
   * decode table, index into the encode table
   */
  static private byte[] decodeTable;
  /**
   * padding character
   */
  static private char PAD_CHAR;

  static {
    // Every ASCII slot starts at -1, so isValidBase64Char rejects any character that is not
    // assigned below, including '=', which never gets a value.
    decodeTable = new byte[128];
    for (int i = 0; i < 128; ++i) {
      decodeTable[i] = -1;
    }
    // Maps 'A'..'Z' to 0..25; e.g. 'C' (67) minus 'A' (65) gives 2.
    for (int i = 'Z'; i >= 'A'; --i) {
      decodeTable[i] = (byte) (i - 'A');
    }
    // 'a'..'z' follow at 26..51, so 'b' maps to 1 + 26 = 27.
    for (int i = 'z'; i >= 'a'; --i) {
      decodeTable[i] = (byte) (i - 'a' + 26);
    }
    // Digits take 52..61; '7' maps to 7 + 52 = 59.
    for (int i = '9'; i >= '0'; --i) {
      decodeTable[i] = (byte) (i - '0' + 52);
    }

    decodeTable['+'] = 62;
    decodeTable['/'] = 63;

    encodeTable = new char[]{
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
        'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',

        'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
        'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',

        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',

        '+', '/'
    };

    PAD_CHAR = '=';

  }

  /**
   * whether c is the padding character
   */
  private static boolean isPadChar(char c) {
    return (c == PAD_CHAR);
  }

  private static boolean isValidBase64Char(char c) {
    // The c < 128 test must run first, otherwise a non-ASCII char would index past the 128-entry
    // decode table.
    return ((c < 128) && (decodeTable[c] != -1));
  }

  /**
   * encode a byte array
   *
   * @param byteData data to be encoded
   * @return String encoded text
   */
  public static String encode(byte[] byteData) {
    if (byteData == null) {
      return null;
    } else {
      int numBits = byteData.length * 8;
      if (numBits == 0) {
        return "";
      }
      // bits left over after the full 24-bit groups
      int padBits = numBits % 24;
      int numGroups = numBits / 24;
      // padBits is 0, 8 or 16. For example, 5 bytes give 40 bits, so numGroups = 1, padBits = 16,
      // and the array gets (1 + 1) * 4 = 8 chars.
      char[] data = new char[padBits != 0 ? (numGroups + 1) * 4 : numGroups * 4];
      int pos = 0;
      int srcIndex = 0;
      byte byte0, byte1, byte2;
      byte low2, low4;
      byte val0, val1, val2;
      for (int i = 0; i < numGroups; i++) {
        byte0 = byteData[srcIndex++];
        byte1 = byteData[srcIndex++];
        byte2 = byteData[srcIndex++];
        // low4 and low2 are the bits of byte1 and byte0 that spill into the following 6-bit
        // codeword.
        low4 = (byte) (byte1 & 0x0F);
        low2 = (byte) (byte0 & 0x03);
        // shift right without sign extension
        val0 = (byte0 & 0x80) == 0 ? (byte) (byte0 >> 2)
            : (byte) ((byte0 >> 2) ^ 0xC0);/* first codeword */
        val1 = (byte1 & 0x80) == 0 ? (byte) (byte1 >> 4)
            : (byte) ((byte1 >> 4) ^ 0xF0);/* second codeword */
        val2 = (byte2 & 0x80) == 0 ? (byte) (byte2 >> 6)
            : (byte) ((byte2 >> 6) ^ 0xFC);/* third codeword */
        // val0 is always 0..63. For byte0 = (byte) 0xFF, byte0 >> 2 gives -1, and XOR with 0xC0
        // cast to byte leaves 0x3F = 63, the same as an unsigned shift.
        data[pos++] = encodeTable[val0];
        // The second character joins byte0's low 2 bits, moved to bits 4–5, with byte1's high 4
        // bits.
        data[pos++] = encodeTable[val1 | (low2 << 4)];
        data[pos++] = encodeTable[(low4 << 2) | val2];
        // The fourth character is just the low 6 bits of byte2, so it needs no sign handling.
        data[pos++] = encodeTable[byte2 & 63];/* fourth codeword */
      }
      // One leftover byte yields two data characters and two '=' pads. Its low 2 bits fill the top
      // of the second character, with zeros below.
      if (padBits == 8) {
        byte0 = byteData[srcIndex];
        low2 = (byte) (byte0 & 0x03);
        val0 = (byte0 & 0x80) == 0 ? (byte) (byte0 >> 2)
            : (byte) ((byte0 >> 2) ^ 0xC0);
        data[pos++] = encodeTable[val0];
        data[pos++] = encodeTable[(low2 << 4)];
        data[pos++] = PAD_CHAR;
        data[pos++] = PAD_CHAR;
      } else if (padBits == 16) {
        // Two leftover bytes yield three data characters and one '='. byte1's low 4 bits fill the
        // top of the third character.
        byte0 = byteData[srcIndex];
        byte1 = byteData[srcIndex + 1];
        low4 = (byte) (byte1 & 0x0F);
        low2 = (byte) (byte0 & 0x03);
        val0 = (byte0 & 0x80) == 0 ? (byte) (byte0 >> 2)
            : (byte) ((byte0 >> 2) ^ 0xC0);
        val1 = (byte1 & 0x80) == 0 ? (byte) (byte1 >> 4)
            : (byte) ((byte1 >> 4) ^ 0xF0);
        data[pos++] = encodeTable[val0];
        data[pos++] = encodeTable[val1 | (low2 << 4)];
        data[pos++] = encodeTable[(low4 << 2)];
        data[pos++] = PAD_CHAR;
      }
      return new String(data);
    }
  }

  /**
   * decode BASE64 encoded data
   *
   * @param string String BASE64-encoded text
   * @return decoded data
   */
  public static byte[] decode(String string) {
    if (string == null) {
      return null;
    } else {
      int base64DataLength = 0;
      // toCharArray returns a new array, so the whitespace compaction below rewrites only this
      // local copy and never the caller's string.
      char[] inChars = string.toCharArray();

      int inStart = 0;
      int inLength;

      int inCursor = inStart;
      int outCursor = inCursor;

      // remove whitespace from the char array
      if (inChars != null) {
        // Compacts in place: outCursor trails inCursor, and only characters other than space, CR,
        // LF and tab are copied forward. For example, "QU\nJD" ends up as "QUJD" in the first four
        // slots.
        for (inLength = inChars.length; inCursor < inLength; inCursor++) {
          char ch = inChars[inCursor];

          if ((ch == 32) || (ch == 13) || (ch == 10) || (ch == 9)) {
            continue;
          }
          inChars[outCursor++] = inChars[inCursor];
        }
        // number of characters left after removing whitespace
        base64DataLength = outCursor;
      }

      // Check the length of the parameters, if not a multiple of four, do not decode
      if (base64DataLength % 4 != 0) {
        return null;
      }
      // 4 characters is a group, the number of groups.
      int groupCount = base64DataLength / 4;
      // Empty or all-whitespace input decodes to an empty array rather than null.
      if (groupCount == 0) {
        return new byte[0];
      }
      // The maximum number of bytes of data fully decoded value.
      byte[] decodedBytes = new byte[groupCount * 3];
      int group;

      int dataCursor = 0;
      outCursor = 0;

      char _char0, _char1, _char2, _char3;
      byte byte0, byte1, byte2, byte3;
      // Every group except the last must hold four data characters. A '=' or any other invalid
      // character here makes the whole decode return null.
      for (group = 0; group < (groupCount - 1); group++) {
        _char0 = inChars[dataCursor++];
        _char1 = inChars[dataCursor++];
        _char2 = inChars[dataCursor++];
        _char3 = inChars[dataCursor++];
        // check whether valid characters
        if (!isValidBase64Char(_char0) || !isValidBase64Char(_char1) ||
            !isValidBase64Char(_char2) || !isValidBase64Char(_char3)) {
          return null;
        }
        byte0 = decodeTable[_char0];
        byte1 = decodeTable[_char1];
        byte2 = decodeTable[_char2];
        byte3 = decodeTable[_char3];
        // The first output byte is the 6 bits of the first char followed by the top 2 bits of the
        // second. Decode values are 0..63, so the right shift needs no mask.
        decodedBytes[outCursor++] = (byte) ((byte0 << 2) | (byte1 >> 4));
        decodedBytes[outCursor++] = (byte) (((byte1 & 15) << 4) | ((byte2 >> 2) & 15));
        decodedBytes[outCursor++] = (byte) (byte3 | (byte2 << 6));
      }

      // decode the last group of 4 characters, allowing one or two padding characters:
      // with one padding character the group yields two bytes,
      // with two padding characters it yields one byte
      char char0, char1, char2, char3;
      char0 = inChars[dataCursor++];
      char1 = inChars[dataCursor++];

      // The first two characters of the final group must be data characters; padding is accepted
      // only in positions three and four.
      if (!isValidBase64Char(char0) || !isValidBase64Char(char1)) {
        return null;
      }
      byte0 = decodeTable[char0];
      byte1 = decodeTable[char1];
      char2 = inChars[dataCursor++];
      char3 = inChars[dataCursor];
      // the last two characters are not both data characters
      if (!isValidBase64Char(char2) || !isValidBase64Char(char3)) {
        // both are padding characters
        if (isPadChar(char2) && isPadChar(char3)) {
          // With two pads, only the top 2 bits of the second character are used. Its low 4 bits
          // must therefore be zero, or the text is rejected.
          if ((byte1 & 15) != 0) {
            return null;
          }

          // After the loop, group equals groupCount - 1, so the result holds all full groups plus
          // one byte. outCursor already points at index group * 3.
          byte[] tmp = new byte[group * 3 + 1];
          System.arraycopy(decodedBytes, 0, tmp, 0, group * 3);
          tmp[outCursor] = (byte) ((byte0 << 2) | (byte1 >> 4));
          return tmp;
          // only the fourth character is a padding character
        } else if (!isPadChar(char2) && isPadChar(char3)) {
          byte2 = decodeTable[char2];

          // With one pad, the third character's low 2 bits are unused and must be zero.
          if ((byte2 & 3) != 0) {
            return null;
          }

          byte[] tmp = new byte[group * 3 + 2];
          System.arraycopy(decodedBytes, 0, tmp, 0, group * 3);
          tmp[outCursor++] = (byte) ((byte0 << 2) | (byte1 >> 4));
          tmp[outCursor] = (byte) (((byte1 & 15) << 4) | ((byte2 >> 2) & 15));
          return tmp;
        } else {
          // Reached when the third character is '=' but the fourth is not, or when either is some
          // other invalid character.
          return null;
        }
      } else {
        // no padding character
        byte2 = decodeTable[char2];

        // With no padding, the preallocated groupCount * 3 array is filled completely and returned
        // as is.
        byte3 = decodeTable[char3];
        decodedBytes[outCursor++] = (byte) ((byte0 << 2) | (byte1 >> 4));
        decodedBytes[outCursor++] = (byte) (((byte1 & 15) << 4) | ((byte2 >> 2) & 15));
        decodedBytes[outCursor] = (byte) (byte3 | (byte2 << 6));

        return decodedBytes;
      }
    }
  }
}

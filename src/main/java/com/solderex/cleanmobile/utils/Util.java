/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex characters, or returns null if
 * hashing fails, including for null input.
 */
package com.solderex.cleanmobile.utils;

import java.security.MessageDigest;

public class Util
{
  private static final String LOG_TAG = Util.class.getName();

  public static String MD5(String str)
  {
    try
    {
      MessageDigest md = MessageDigest.getInstance("MD5");
      byte[] array = md.digest(str.getBytes("UTF-8"));
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < array.length; i++) {
        // Masking with 0xFF removes sign extension, and OR-ing 0x100 forces three digits so that
        // bytes below 16 keep their leading zero, e.g. 0x0A gives "10a", then "0a".
        sb.append(Integer.toHexString(array[i] & 0xFF | 0x100).substring(1, 3));
      }
      return sb.toString(); } catch (Exception e) {
      Log.e(LOG_TAG, "MD5 failed", e);
      return null;
    }
  }
}

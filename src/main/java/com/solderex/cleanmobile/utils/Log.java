/*
 * Swallows Android-style log calls: each level method takes a tag and a message, sometimes an
 * exception, and every body is empty, so nothing is ever written.
 */
package com.solderex.cleanmobile.utils;

public class Log
{
  static final boolean LOG = false;

  public static void i(String tag, String msg)
  {
  }

  public static void d(String tag, String msg) {
  }

  public static void e(String tag, String msg) {
  }

  public static void v(String tag, String msg) {
  }

  public static void w(String tag, String msg) {
  }

  /**
   * The exception overloads are empty too, so stack traces passed here are dropped.
   */
  public static void i(String tag, String msg, Exception e) {
  }

  public static void d(String tag, String msg, Exception e) {
  }

  public static void e(String tag, String msg, Exception e) {
  }

  public static void v(String tag, String msg, Exception e) {
  }

  public static void w(String tag, String msg, Exception e) {
  }
}

/*
 * Writes debug and error messages to the Android log under one fixed tag. Each message is prefixed
 * with the calling thread's name and id and the caller's file and line. A private singleton holds
 * the tag and builds the prefix. The public static enabled flag starts from
 * GameConfig.debugEnabled and can be changed at runtime; when false, it silences both methods.
 */
package com.melsavex.gamesdk.core.util;

import android.util.Log;

import com.melsavex.gamesdk.config.GameConfig;

/**
 * Used to print the log at the debug time, Can be turned off at once
 */
public final class GameLog {

  public static boolean enabled = GameConfig.debugEnabled;
  private static GameLog instance = new GameLog();
  private String tag = "MHRGameLog";

  private GameLog() {
  }

  private String buildLogMessage(String message) {
    String caller = null;
    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
    if (stackTrace != null) {
      for (StackTraceElement element : stackTrace) {
        // The first frame that is not native, not in Thread and not in GameLog is taken as the
        // caller, which skips getStackTrace and this class's own frames.
        if (!element.isNativeMethod() && !element.getClassName().equals(Thread.class.getName())
            && !element.getClassName().equals(this.getClass().getName())) {
          caller = "[" + Thread.currentThread().getName() + "(" + Thread.currentThread().getId()
              + "): " + element.getFileName() + ":" + element.getLineNumber() + "]";
          break;
        }
      }
    }
    // If no frame qualifies, the message is logged without a prefix.
    return caller == null ? message : caller + " - " + message;
  }

  public static void debug(final String message) {
    // The flag is checked before the stack walk, so disabled logging costs nothing beyond the
    // test.
    if (enabled) {
      String msg = instance.buildLogMessage(message);
      Log.d(instance.tag, msg);
    }
  }

  public static void error(final String message) {
    if (enabled) {
      String msg = instance.buildLogMessage(message);
      Log.e(instance.tag, msg);
    }
  }
}

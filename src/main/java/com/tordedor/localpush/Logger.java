/*
 * Static switches that gate Android log output: debug needs both enabled and debugEnabled, and
 * error needs both enabled and errorEnabled. debugEnabled starts false, so debug calls stay silent
 * until it is set.
 */
package com.tordedor.localpush;

import android.util.Log;

public class Logger
{
  public static boolean enabled = true;
  public static boolean debugEnabled = false;
  public static boolean errorEnabled = true;
  public static boolean traceEnabled = true;

  public Logger() {
  }

  public static void debug(String tag, String msg) {
    if ((enabled) && (debugEnabled))
      Log.d(tag, msg);
  }

  public static void error(String tag, String msg)
  {
    if ((enabled) && (errorEnabled))
      Log.e(tag, msg);
  }
}

/*
 * Stateless helpers that query the passed Context or platform classes for connectivity, API level,
 * screen metrics and time formatting. No method calls another; StringUtils supplies only the empty
 * check.
 */
package com.melsavex.gamesdk.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class SystemUtils {

  /**
   * get network available or not
   */
  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager connectivity = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivity == null) {
      return false;
    } else {
      NetworkInfo info = connectivity.getActiveNetworkInfo();
      /* get whether connected to network */
      if (info != null && info.isAvailable()) {
        /* get wifi conn state */
        NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null) {
          wifi.isConnectedOrConnecting();
        }
        // The result depends only on the active network being available, whether or not it is
        // Wi-Fi.
        return true;
      }
      return false;
    }
  }

  public static boolean isHoneycombOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
  }

  /**
   * get the height of the status bar
   */
  public static int getStatusBarHeight(Context context) {
    // -1 is returned when the reflective lookup or the resource read fails.
    int statusBarHeight = -1;
    try {
      // hidden internal resource class
      Class<?> c = Class.forName("com.android.internal.R$dimen");
      Object object = c.newInstance();
      // The reflected field holds the resource id of the status_bar_height dimension, which the
      // app's Resources then convert to pixels.
      int x = Integer.parseInt(c.getField("status_bar_height").get(object).toString());
      statusBarHeight = context.getResources().getDimensionPixelSize(x);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return statusBarHeight;
  }

  public static int dp2px(Context context, float dpValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before the int cast rounds to the nearest value; e.g. 10 dp at density 2.75 gives
    // 27.5 + 0.5, so 28 px.
    return (int) (dpValue * scale + 0.5f);
  }

  public static int px2dp(Context context, float pxValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    // Same rounding in reverse: 28 px at density 2.75 gives 10.18 + 0.5, truncated to 10 dp.
    return (int) (pxValue / scale + 0.5f);
  }

  public static String formatGmtDate(String date) {
    if (StringUtils.isEmpty(date)) {
      return "";
    }
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // The input is parsed as GMT. The second formatter has no zone set, so it prints the same
    // instant in the device's default time zone; e.g. 00:00:00 GMT prints as 08:00:00 on a UTC+8
    // device.
    formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    Date sDate;
    try {
      sDate = formatter.parse(date);
      formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      date = formatter.format(sDate);
    } catch (ParseException e) {
      // Unparseable input yields an empty string.
      date = "";
    }
    return date;
  }
}

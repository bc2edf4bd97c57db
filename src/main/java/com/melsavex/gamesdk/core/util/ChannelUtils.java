/*
 * Finds the app's channel name and caches it both in a static field and in the default shared
 * preferences. getChannel first returns the in-memory value. Next it uses the saved preference,
 * but only if that was stored under the current version code. Otherwise it scans the APK entries
 * for a name starting with "META-INF/" plus the key, then saves the result with the current
 * version code. Tying the saved value to the version code makes an updated install read the
 * channel again from its own APK.
 */
package com.melsavex.gamesdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ChannelUtils {

  /**
   * Empty until resolved; once non-empty, it short-circuits every later getChannel call.
   */
  private static String channel;

  public static String getChannel(Context context) {
    if (!TextUtils.isEmpty(channel)) {
      return channel;
    }
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    int versionCode = getVersionCode(context);
    // Saved preferences are ignored when the version code can't be read, when none was saved, or
    // when the saved code differs from the installed one.
    if (versionCode == -1) {
      channel = "";
    } else {
      int savedVersionCode = prefs.getInt("mhrchannel_version", -1);
      if (savedVersionCode == -1) {
        channel = "";
      } else if (versionCode != savedVersionCode) {
        channel = "";
      } else {
        channel = prefs.getString("mhrchannel", "");
      }
    }
    if (!TextUtils.isEmpty(channel)) {
      return channel;
    }
    channel = readChannelFromApk(context, "mhrchannel");
    if (!TextUtils.isEmpty(channel)) {
      SharedPreferences.Editor editor = PreferenceManager
          .getDefaultSharedPreferences(context).edit();
      editor.putString("mhrchannel", channel);
      editor.putInt("mhrchannel_version", getVersionCode(context));
      // commit writes synchronously, so the channel and its version code are both stored before
      // the method returns.
      editor.commit();
      return channel;
    }
    // When nothing is found, the static field stays empty, so the next call retries the
    // preferences and the APK scan.
    return "";
  }

  private static String readChannelFromApk(Context context, String channelKey) {
    String apkPath = context.getApplicationInfo().sourceDir;
    String prefix = "META-INF/" + channelKey;
    String key = "";
    ZipFile zipfile = null;
    try {
      zipfile = new ZipFile(apkPath);
      Enumeration<?> entries = zipfile.entries();
      while (entries.hasMoreElements()) {
        ZipEntry entry = ((ZipEntry) entries.nextElement());
        String entryName = entry.getName();
        // Only the first matching entry is used; if several exist, ZIP entry order decides which
        // one.
        if (entryName.startsWith(prefix)) {
          key = entryName;
          break;
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (zipfile != null) {
        try {
          zipfile.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    // The channel is everything after the first underscore of the full entry name. For example,
    // "META-INF/mhrchannel_abc_1" gives "abc_1", while an empty key or a name with no underscore
    // gives "".
    String[] names = key.split("_");
    String channel = "";
    if (names != null && names.length >= 2) {
      channel = key.substring(names[0].length() + 1);
    }
    return channel;
  }

  private static int getVersionCode(Context context) {
    try {
      PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return pi.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      // -1 signals the failure to getChannel, which then skips the saved preferences.
      return -1;
    }
  }
}

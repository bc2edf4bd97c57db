/*
 * Produces identifiers for the current device from the telephony, Wi-Fi and settings services. It
 * reads its Context from the app-level DeviceInfo class of the same simple name. getDeviceId
 * returns one stable id: it takes the first non-empty value among IMEI, MAC address and Android ID
 * and stores it in StringPrefs, so later calls skip the lookups. buildDeviceKeyList gathers every
 * available identifier plus a stored random UUID, encrypts each with encryptDes, and tags each
 * with a keyType code.
 */
package com.melsavex.gamesdk.core.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melsavex.gamesdk.core.module.store.StringPrefs;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.UUID;

public final class DeviceInfo {

  private static String cachedDeviceId = "";

  public static String getDeviceId() {
    // A stored value always wins; the in-memory field serves only as the default when nothing is
    // stored.
    cachedDeviceId = StringPrefs.getString("deveice_info_config", cachedDeviceId);
    if (StringUtils.isEmpty(cachedDeviceId)) {
      // Falls back in order: IMEI, then Wi-Fi MAC, then Android ID, taking the first non-empty
      // one.
      String deviceId = getImei();
      if (TextUtils.isEmpty(deviceId)) {
        deviceId = getMacAddress(com.melsavex.gamesdk.app.DeviceInfo.getContext());
      }
      if (TextUtils.isEmpty(deviceId)) {
        deviceId = getAndroidId();
      }
      cachedDeviceId = deviceId;

      // An empty result isn't stored, so the next call repeats the lookups.
      if (!StringUtils.isEmpty(cachedDeviceId)) {
        StringPrefs.putString("deveice_info_config", cachedDeviceId);
      }
      return cachedDeviceId;
    } else {
      return cachedDeviceId;
    }
  }

  private static String getAndroidId() {
    return Settings.Secure.getString(com.melsavex.gamesdk.app.DeviceInfo.getContext().getContentResolver(),
        Settings.Secure.ANDROID_ID);
  }

  private static String getImei() {
    return ((TelephonyManager) com.melsavex.gamesdk.app.DeviceInfo.getContext()
        .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
  }

  private static String getMacAddress(Context context) {
    String macAddress = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
        .getConnectionInfo().getMacAddress();
    // An address ending in "00:00:00:00" is treated as unusable, and the wlan0 interface is tried
    // instead.
    if (!StringUtils.isEmpty(macAddress) && !macAddress.endsWith("00:00:00:00")) {
      return macAddress;
    }
    Enumeration<NetworkInterface> interfaces = null;
    try {
      interfaces = NetworkInterface.getNetworkInterfaces();
    } catch (SocketException e) {
      e.printStackTrace();
    }
    while (interfaces != null && interfaces.hasMoreElements()) {
      NetworkInterface iF = interfaces.nextElement();
      // Only the interface named "wlan0" is examined. Once it is found, its result is returned
      // whether usable or not.
      if ("wlan0".equals(iF.getName())) {
        byte[] addr = null;
        try {
          addr = iF.getHardwareAddress();
        } catch (SocketException e) {
          return "";
        }
        if (addr == null || addr.length == 0) {
          return "";
        }
        StringBuilder buf = new StringBuilder();
        for (byte b : addr) {
          // Each byte is printed as two uppercase hex digits and a colon; the trailing colon is
          // then dropped and the text lowercased. For example, bytes 0A 1B give "0a:1b".
          buf.append(String.format("%02X:", b));
        }
        if (buf.length() > 0) {
          buf.deleteCharAt(buf.length() - 1);
        }
        String mac = buf.toString();
        if (!StringUtils.isEmpty(mac) && !mac.endsWith("00:00:00:00")) {
          return mac.toLowerCase();
        } else {
          return "";
        }
      }
    }
    return "";
  }

  /**
   * Each map holds the encrypted hex value under "key" and a code under "keyType": "0" IMEI, "1"
   * MAC, "2" Android ID, "3" SIM serial, "-1" UUID. Missing identifiers are left out, but the UUID
   * entry is always present.
   */
  public static ArrayList<HashMap<String, String>> buildDeviceKeyList() throws Exception {
    ArrayList<HashMap<String, String>> deviceKeyList = new ArrayList<HashMap<String, String>>();

    String imei = getImei();
    HashMap<String, String> item = new HashMap<String, String>();
    if (!StringUtils.isEmpty(imei)) {
      // If encryptDes throws, the whole list build is aborted and the exception propagates out of
      // this method.
      item.put("key", CryptoUtils.encryptDes(imei, "YOUR_DES_KEY"));
      item.put("keyType", "0");
      deviceKeyList.add(item);
    }

    String mac = getMacAddress(com.melsavex.gamesdk.app.DeviceInfo.getContext());
    if (!StringUtils.isEmpty(mac)) {
      HashMap<String, String> item2 = new HashMap<String, String>();
      item2.put("key", CryptoUtils.encryptDes(mac, "YOUR_DES_KEY"));
      item2.put("keyType", "1");
      deviceKeyList.add(item2);
    }

    String androidId = getAndroidId();
    if (!StringUtils.isEmpty(androidId)) {
      HashMap<String, String> item3 = new HashMap<String, String>();
      item3.put("key", CryptoUtils.encryptDes(androidId, "YOUR_DES_KEY"));
      item3.put("keyType", "2");
      deviceKeyList.add(item3);
    }

    String simId = ((TelephonyManager) com.melsavex.gamesdk.app.DeviceInfo.getContext()
        .getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
    if (!StringUtils.isEmpty(simId)) {
      HashMap<String, String> item4 = new HashMap<String, String>();
      item4.put("key", CryptoUtils.encryptDes(simId, "YOUR_DES_KEY"));
      item4.put("keyType", "3");
      deviceKeyList.add(item4);
    }

    String uuid = StringPrefs.getString("uuid_info_config", "");
    // The UUID is generated once and persisted, so later calls reuse it until the stored value is
    // cleared.
    if (StringUtils.isEmpty(uuid)) {
      uuid = UUID.randomUUID().toString();
      StringPrefs.putString("uuid_info_config", uuid);
    }
    if (!StringUtils.isEmpty(uuid)) {
      HashMap<String, String> item5 = new HashMap<String, String>();
      item5.put("key", CryptoUtils.encryptDes(uuid, "YOUR_DES_KEY"));
      item5.put("keyType", "-1");
      deviceKeyList.add(item5);
    }
    return deviceKeyList;
  }
}

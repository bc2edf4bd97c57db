/*
 * Collects device and environment data for the SDK. initEnvironment sets the cache directory and
 * screen metrics. initLocation and a listener keep a "longitude,latitude" string current.
 * getUserAgent serializes a user-agent bean to JSON. The static state is shared across the
 * process, and initEnvironment must run before getUserAgent or the screen-size getters, because
 * they read displayMetrics. The singleton instance holds the cached user-agent bean, the package
 * name and the order-info listener.
 */
package com.melsavex.gamesdk.app;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.brinotor.http.util.FastJsonTools;
import com.melsavex.gamesdk.IOrderInfoListener;
import com.melsavex.gamesdk.MHRGameSDK;
import com.melsavex.gamesdk.bean.YqUserAgentBean;
import com.melsavex.gamesdk.config.GameConfig;
import com.melsavex.gamesdk.core.util.ChannelUtils;
import com.melsavex.gamesdk.core.util.StringUtils;

import java.io.File;
import java.util.Locale;

public class DeviceInfo {

    /**
     * Null until initEnvironment runs. getScreenWidth, getScreenHeight and getUserAgent all
     * dereference it.
     */
    private static DisplayMetrics displayMetrics = null;

    private YqUserAgentBean userAgent; // 用户代理UA

    /**
     * Stays empty until a fix arrives. Longitude comes first, for example "116.4,39.9".
     */
    public static String location = "";// 位置

    public static String sdkVersion = "1.0.1"; // sdk版本
    private static DeviceInfo instance;

    private String packageName = "";

    private IOrderInfoListener orderInfoListener;


    /**
     * Creates the instance lazily and checks again inside the class lock, so two threads racing on
     * the first call build a single object.
     */
    public static DeviceInfo getInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                    return instance;
                }
            }
        }
        return instance;
    }


    public static void initEnvironment() {
        // The path ends with the separator so callers can append file names directly.
        GameConfig.cacheDir = MHRGameSDK.defaultSDK().getContext().getCacheDir().getAbsolutePath() + File.separator;
        displayMetrics = MHRGameSDK.defaultSDK().getContext().getResources().getDisplayMetrics();
    }


    public static Context getContext() {
        return MHRGameSDK.defaultSDK().getContext();
    }


    private static LocationManager locationManager; // 定位

    /**
     * 获取经纬度
     **/
    public static void initLocation() {
        // Only the first call does work, because locationManager is assigned early and stays set
        // even if a later step throws. It prefers the cached GPS fix and falls back to the network
        // provider when GPS is disabled or has no cached fix. Any exception, such as a
        // SecurityException when location permission is missing, is swallowed and location stays
        // unchanged.
        if (locationManager != null) {
            return;
        }
        Location location;
        try {
            locationManager = (LocationManager) MHRGameSDK.defaultSDK().getContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (isGPSProvider) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    DeviceInfo.location = location.getLongitude() + "," + location.getLatitude();
                } else {
                    startNetworkLocation();
                }
            } else {
                startNetworkLocation();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fields that do not change are built once and cached. Game id, location and network type are
     * refreshed on every call because they can change. Returns the bean as JSON.
     */
    public final String getUserAgent() {
        // The cached fields use these formats: os is 1, ov is SDK_INT and RELEASE joined by '_'
        // (for example "28_9"), and rn is width x height in pixels (for example "1080x1920"). ca
        // is empty when there is no telephony service.
        if (userAgent == null) {
            userAgent = new YqUserAgentBean();
            // 位置
            userAgent.setLn(DeviceInfo.location);
            TelephonyManager telephonyManager = ((TelephonyManager) MHRGameSDK.defaultSDK().getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE));
            String mobilenetcode = telephonyManager == null ? "" : telephonyManager.getSubscriberId();
            userAgent.setCa(mobilenetcode);
            userAgent.setCy(Locale.getDefault().getCountry());
            userAgent.setLe(Locale.getDefault().getLanguage());
            userAgent.setOs(1);
            userAgent.setOv(Build.VERSION.SDK_INT + "_" + Build.VERSION.RELEASE);
            userAgent.setSv(DeviceInfo.sdkVersion);
            userAgent.setRn(displayMetrics.widthPixels + "x" + displayMetrics.heightPixels);
            userAgent.setPt(getPackageName());
            userAgent.setDm(StringUtils.toStr(Build.MODEL));
            userAgent.setSdi(com.melsavex.gamesdk.core.util.DeviceInfo.getDeviceId());
            userAgent.setSca(ChannelUtils.getChannel(MHRGameSDK.defaultSDK().getContext()));
        }
        userAgent.setSgi(GameConfig.gameId);
        userAgent.setLn(DeviceInfo.location);
        userAgent.setNt(getNetWorkTypeInt());
        return FastJsonTools.createJsonString(userAgent);
    }


    /**
     * return -1:无网络 0:未知 1:wifi 2:2g 3:3g 4:4g
     */
    private int getNetWorkTypeInt() {
        ConnectivityManager connectivityMgr = (ConnectivityManager) MHRGameSDK.defaultSDK().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Starts at -1, so a missing connectivity service or no available active network reports
        // "no network".
        int netType = -1;
        if (null != connectivityMgr) {
            NetworkInfo activeInfo = connectivityMgr.getActiveNetworkInfo();
            if (null != activeInfo && activeInfo.isAvailable()) // 当前的网络可用
            {
                NetworkInfo networkInfo = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo.State wifi = null != networkInfo ? networkInfo.getState() : null;
                // Wi-Fi connected or connecting wins even when a mobile network is also up.
                if (null != wifi && (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)) {
                    netType = 1;
                } else {// wifi未连接时检查移动网络
                    networkInfo = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (null != networkInfo) {
                        NetworkInfo.State mobile = networkInfo.getState();
                        String typeName = networkInfo.getSubtypeName();
                        if (null != mobile
                                && (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)) {
                            // The generation comes from the active network's subtype, while the
                            // connected check above uses the mobile NetworkInfo.
                            switch (activeInfo.getSubtype()) {
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_IDEN: {
                                    netType = 2;
                                    break;
                                }
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                case TelephonyManager.NETWORK_TYPE_HSPAP: {
                                    netType = 3;
                                    break;
                                }
                                case TelephonyManager.NETWORK_TYPE_LTE: {
                                    netType = 4;
                                    break;
                                }
                                default: {
                                    // For example, an unlisted subtype named "WCDMA" maps to 3,
                                    // and any other unlisted subtype maps to 0.
                                    if (typeName.equalsIgnoreCase("TD-SCDMA")
                                            || typeName.equalsIgnoreCase("WCDMA")
                                            || typeName.equalsIgnoreCase("CDMA2000")) {
                                        netType = 3;
                                    } else {
                                        netType = 0;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return netType;
    }


    /**
     * 用网络定位
     **/
    private static void startNetworkLocation() {
        // Registers for updates at most every 1000 ms and 1000 m, then uses the network provider's
        // cached fix at once if there is one. Updates keep arriving until stopLocation removes the
        // listener.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1000, locationListener);
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            DeviceInfo.location = location.getLongitude() + "," + location.getLatitude();
        }
    }

    /**
     * 关闭定位服务
     */
    public static void stopLocation() {
        // Does nothing if initLocation never created the manager.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Kept static so stopLocation can remove the exact object that startNetworkLocation
     * registered. Each non-null fix overwrites location.
     */
    private static LocationListener locationListener = new LocationListener() {
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }

        public void onLocationChanged(Location location) {
            if (location != null) {
                DeviceInfo.location = location.getLongitude() + "," + location.getLatitude();
            }
        }
    };

    public static int getScreenWidth() {
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight() {
        return displayMetrics.heightPixels;
    }

    private String getPackageName() {
        // Read from the context once, then reused while it is non-empty.
        if (StringUtils.isEmpty(packageName)) {
            packageName = MHRGameSDK.defaultSDK().getContext().getPackageName();
        }
        return packageName;
    }

    public final IOrderInfoListener getOrderInfoListener() {
        return this.orderInfoListener;
    }

    public final void setOrderInfoListener(IOrderInfoListener listener) {
        this.orderInfoListener = listener;
    }

}

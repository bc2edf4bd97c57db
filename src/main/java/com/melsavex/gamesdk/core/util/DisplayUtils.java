/*
 * Reports whether the device shows a system navigation bar and how tall it is in pixels. Both
 * methods reach system APIs through reflection and fall back when the call fails: to the framework
 * resource value for presence, and to zero for height.
 */
package com.melsavex.gamesdk.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public final class DisplayUtils {
    public static String ASSETS_DIR = "assets/";

    public static boolean hasNavigationBar(Context context) {
        boolean hasNavBar = false;
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the framework has no such resource, and hasNavBar then
        // stays false.
        int resId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if(resId > 0) {
            hasNavBar = resources.getBoolean(resId);
        }

        try {
            // the system property overrides the resource value
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod = systemProperties.getMethod("get", new Class[]{String.class});
            String mainKeys = (String)getMethod.invoke(systemProperties, new Object[]{"qemu.hw.mainkeys"});
            // A value of "1" means hardware keys, so there is no bar, and "0" forces a bar. Any
            // other value leaves the resource result in place.
            if("1".equals(mainKeys)) {
                hasNavBar = false;
            } else if("0".equals(mainKeys)) {
                hasNavBar = true;
            }
        } catch (Exception e) {
            ;
        }

        return hasNavBar;
    }

    public static int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics screenDM = new DisplayMetrics();
        try {
            Class c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", new Class[]{DisplayMetrics.class});
            method.invoke(display, new Object[]{screenDM});
            // Subtracts the app-visible display height from the real screen height. For example, a
            // real height of 2340 and a visible height of 2214 give 126. A reflection failure
            // leaves 0.
            navigationBarHeight = screenDM.heightPixels - windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return navigationBarHeight;
    }

}

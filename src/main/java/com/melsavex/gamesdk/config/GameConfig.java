/*
 * Holds process-wide settings in mutable public static fields: ids and keys start null, debug is
 * on and orientation is portrait by default.
 */
package com.melsavex.gamesdk.config;

import android.os.Environment;

import com.melsavex.gamesdk.MHROrientation;

import java.io.File;

/**
 * 游戏客户端配置
 */
public final class GameConfig {
    public static String  cacheDir      = null;
    public static String  gameId        = null;
    public static String  payKey        = null;
    public static String  appId         = null;
    /**
     * Computed once at class load as the external storage path plus a trailing separator.
     */
    public static String  storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    public static boolean debugEnabled = true;
    public static MHROrientation orientation = MHROrientation.PORTRAIT;
}

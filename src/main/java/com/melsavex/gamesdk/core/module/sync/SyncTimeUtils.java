/*
 * Keeps an offset between the device clock and a supplied GMT time, and produces GMT timestamps
 * corrected by it. saveSyncTime parses a "yyyy-MM-dd HH:mm:ss" GMT string, subtracts the device's
 * current GMT time, and stores the result through FileStore under "sync_time".
 * currentSyncTimeString adds that offset back onto the device clock. Both paths share the static
 * cachedTime, which is loaded from the store on first use.
 */
package com.melsavex.gamesdk.core.module.sync;

import android.text.TextUtils;

import com.melsavex.gamesdk.core.module.store.FileStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 内部使用统一的时间接口
 *
 */
public final class SyncTimeUtils {

    private static SyncTimeBean cachedTime;

    /**
     * Loads the stored bean lazily. While the store yields null, cachedTime stays null, the load
     * is retried on every call, and the offset reads as 0.
     */
    private static long loadCachedOffset() {
        if (null == cachedTime) {
            cachedTime = (SyncTimeBean) FileStore.loadObject("sync_time");
        }
        if (null != cachedTime) {
            return cachedTime.getOffset();
        }
        return 0;
    }

    /**
     * 保存同步时间
     */
    public static void saveSyncTime(final String utcTime, final int timeZone) {
        if (TextUtils.isEmpty(utcTime)) {
            return;
        }
        final long gmtTime = parseGmtTime(utcTime);
        // parseGmtTime returns zero when parsing fails, so an unparseable string is dropped
        // without anything being saved.
        if (gmtTime == 0) {
            return;
        }
        // 计算系统和服务器的毫秒差
        final long offset = gmtTime - currentGmtMillis();
        // 当新的时间差和之前不一样的时候再保存
        if (loadCachedOffset() == 0
                || offset - loadCachedOffset() > 3000
                || offset - loadCachedOffset() < -3000) {
            // Reached when the cached offset is 0 or the new offset differs from it by more than
            // 3000 ms. For example, a cached 5000 and a new 7500 differ by 2500, so the old bean
            // is kept. A new 9000 differs by 4000, so it replaces the bean both in memory and in
            // the store.
            cachedTime = new SyncTimeBean();
            cachedTime.setOffset(offset);
            cachedTime.setStutc(utcTime);
            cachedTime.setStz(timeZone);
            FileStore.saveObject(cachedTime, "sync_time");

        }
    }

    /**
     * 解析GMT时间返回对应的毫秒
     */
    private static long parseGmtTime(String utcTime) {
        long gmtTime = 0l;
        // Each method builds its own formatter because SimpleDateFormat holds mutable state.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            gmtTime += format.parse(utcTime).getTime();
        } catch (ParseException e) {
        }
        return gmtTime;
    }

    /**
     * 获取系统GMT时间对应的毫秒
     */
    private static long currentGmtMillis() {
        // Formatting and then reparsing drops the milliseconds, so device time comes out in whole
        // seconds, the same precision as the parsed string.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String utcTime = format.format(date);

        long gmtTime = 0l;
        try {
            gmtTime += format.parse(utcTime).getTime();
        } catch (ParseException e) {
        }
        return gmtTime;
    }

    /**
     * 取得带时间差的GMT时间
     *
     * @return utc time (GMT)
     */
    public static String currentSyncTimeString() {
        // Adds the cached offset to the device's GMT time. With no saved offset this is just the
        // device time.
        long mhtime = currentGmtMillis() + loadCachedOffset();
        Date date = new Date(mhtime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }
}

/*
 * Serializable record of one clock sync: the GMT time string as it was received, a time zone
 * number, and the offset in milliseconds between that time and the device clock. SyncTimeUtils
 * computes the offset and persists the record.
 */
package com.melsavex.gamesdk.core.module.sync;

import java.io.Serializable;

public class SyncTimeBean implements Serializable {

    /**
     * utc 时间
     */
    private String utcTime;

    /**
     * 时区
     */
    private int timeZone = 0;

    /**
     * 时间偏移量
     */
    private long offset = 0l;

    public SyncTimeBean() {
    }

    /**
     * The stutc accessors read and write utcTime, and toString labels it stutc, so these names
     * differ from the field name.
     */
    public String getStutc() {
        return utcTime;
    }

    public void setStutc(String utcTime) {
        this.utcTime = utcTime;
    }

    public int getStz() {
        return timeZone;
    }

    public void setStz(int timeZone) {
        this.timeZone = timeZone;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    @Override
    public String toString() {
        return "SyncTimeBean{" +
                "stutc='" + utcTime + '\'' +
                ", stz=" + timeZone +
                ", offset=" + offset +
                '}';
    }
}

/*
 * A lazily built singleton holds one output format, set up in the constructor, which getPinyin
 * applies to each character in turn.
 */
package com.melsavex.gamesdk.core.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese text into lower-case pinyin without tones, used to group names by first letter.
 */
public final class PinyinUtils {

    /**
     * volatile so the double-checked getInstance never hands another thread a half-built instance.
     */
    private static volatile PinyinUtils instance;

    private final HanyuPinyinOutputFormat format;

    private PinyinUtils() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        // Drops tones, giving "zhong" rather than "zhong1".
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // Writes ü as "v", so "lü" comes out as "lv".
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static PinyinUtils getInstance() {
        if (instance == null) {
            synchronized (PinyinUtils.class) {
                if (instance == null) {
                    instance = new PinyinUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Each Chinese character becomes its pinyin (the first reading when it has several) and every
     * other character is kept as it is, e.g. "中国" gives "zhongguo" and "香港Hong Kong" gives
     * "xianggangHong Kong". Null gives "".
     */
    public String getPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] readings = null;
            try {
                // pinyin4j returns null for a character that is not Chinese, which then falls to
                // the else branch below.
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // the format above is a valid combination
            }
            if (readings != null && readings.length > 0) {
                // Only the first reading is kept, so a character with several readings always gets
                // the same one, whatever its context.
                builder.append(readings[0]);
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}

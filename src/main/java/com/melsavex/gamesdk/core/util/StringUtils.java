package com.melsavex.gamesdk.core.util;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Null-safe string helpers. Several names do the same thing and share one body: every
 * "null to empty" name ends in toStr(Object), every "value or default" name in
 * toText(Object, String), and the list checks in isEmpty(Object).
 */
public final class StringUtils {

    /** name@domain.tld, e.g. "a.b_c@mail.example.com". */
    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /** Anything that is not a letter, a digit, an underscore or a Chinese character. */
    private static final Pattern INPUT_FILTER_PATTERN = Pattern.compile("[^a-zA-Z0-9_\u4e00-\u9fa5]");

    private StringUtils() {
    }

    /**
     * True for null and "".
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * True for null, an empty text, an empty collection or an empty map. Any other object is not
     * empty.
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        return false;
    }

    /**
     * True for a null or empty list.
     */
    public static boolean isEmptyList(List<?> list) {
        return isEmpty((Object) list);
    }

    /**
     * Same as isEmptyList.
     */
    public static boolean isListEmpty(List<?> list) {
        return isEmptyList(list);
    }

    /**
     * Null-safe equals: two nulls are equal, null and a value are not.
     */
    public static boolean isEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Same as isEqual.
     */
    public static boolean isSame(Object first, Object second) {
        return isEqual(first, second);
    }

    /**
     * Whether the whole text has the form of an email address. Null is not an email.
     */
    public static boolean isEmail(String email) {
        return email != null && EMAIL_PATTERN.matcher(email).matches();
    }

    /**
     * Removes every character that is not a letter, a digit, an underscore or a Chinese
     * character, e.g. "ab c#1汉" becomes "abc1汉". Null gives "".
     */
    public static String filterInput(String input) {
        if (input == null) {
            return "";
        }
        return INPUT_FILTER_PATTERN.matcher(input).replaceAll("");
    }

    /**
     * The text of the value, or "" for null.
     */
    public static String toStr(Object value) {
        return value == null ? "" : value.toString();
    }

    public static String toStr(String value) {
        return toStr((Object) value);
    }

    /** Same as toStr. */
    public static String toSafeString(Object value) {
        return toStr(value);
    }

    /** Same as toStr. */
    public static String safeString(Object value) {
        return toStr(value);
    }

    /** Same as toStr. */
    public static String nullToEmpty(Object value) {
        return toStr(value);
    }

    public static String nullToEmpty(String value) {
        return toStr(value);
    }

    /** Same as toStr. */
    public static String valueOrEmpty(Object value) {
        return toStr(value);
    }

    /** Same as toStr: null gives "", not "null". */
    public static String valueOf(Object value) {
        return toStr(value);
    }

    public static String valueOf(String value) {
        return toStr(value);
    }

    /** Same as toStr. */
    public static String toText(Object value) {
        return toStr(value);
    }

    public static String toText(String value) {
        return toStr(value);
    }

    /**
     * The text of the value, or defaultValue when the value is null or empty.
     */
    public static String toText(Object value, String defaultValue) {
        return isEmpty(value) ? defaultValue : value.toString();
    }

    /** Same as toText(Object, String). */
    public static String valueOrDefault(Object value, String defaultValue) {
        return toText(value, defaultValue);
    }

    /** Same as toText(Object, String). */
    public static String nullToDefault(Object value, String defaultValue) {
        return toText(value, defaultValue);
    }

    /**
     * The value as an int, or 0 when it is null or not a number.
     */
    public static int toInt(Object value) {
        return toInt(value, 0);
    }

    /**
     * A Number gives its int value; anything else is parsed from its trimmed text, e.g. " 12 "
     * gives 12. Null or text that is not an int gives defaultValue.
     */
    public static int toInt(Object value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}

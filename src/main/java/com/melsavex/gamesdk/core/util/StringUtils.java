/*
 * Static helpers that map null to false, "" or a default instead of throwing; the two patterns are
 * compiled once and shared across calls.
 */
package com.melsavex.gamesdk.core.util;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Null-safe string helpers.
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
        // Whitespace counts as text, so " " is not empty.
        return text == null || text.length() == 0;
    }

    /**
     * True for null, an empty text, an empty collection or an empty map. Any other object is not
     * empty.
     */
    public static boolean isEmpty(Object value) {
        // An argument typed as String picks the CharSequence overload at compile time; both
        // overloads agree on text.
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
     * Null-safe equals: two nulls are equal, null and a value are not.
     */
    public static boolean isEqual(Object first, Object second) {
        // Uses the first value's equals, so Integer 1 and Long 1 are not equal.
        return first == null ? second == null : first.equals(second);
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
        // Characters outside that range, such as full-width punctuation or emoji, are removed as
        // well.
        return INPUT_FILTER_PATTERN.matcher(input).replaceAll("");
    }

    /**
     * The text of the value, or "" for null.
     */
    public static String toStr(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * The text of the value, or defaultValue when the value is null or empty.
     */
    public static String toText(Object value, String defaultValue) {
        // Uses the Object overload of isEmpty, so an empty list or map also gives defaultValue,
        // while " " is returned as it is.
        return isEmpty(value) ? defaultValue : value.toString();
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
            // intValue truncates: 12.9 gives 12, and a Long 4294967297 keeps its low 32 bits and
            // gives 1.
            return ((Number) value).intValue();
        }
        try {
            // "12.5" or "1e3" is not an int and gives defaultValue; "+5" gives 5.
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}

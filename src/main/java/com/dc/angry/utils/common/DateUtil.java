package com.dc.angry.utils.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类. Patterns use SimpleDateFormat syntax in the device's time zone.
 */
public final class DateUtil {

    /**
     * Z reads a numeric RFC 822 offset such as +0800.
     */
    private static final String ISO_3339_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";

    private DateUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * The current time in the given pattern.
     */
    public static String date(String pattern) {
        return date(System.currentTimeMillis(), pattern);
    }

    /**
     * The given epoch milliseconds in the given pattern.
     */
    public static String date(long millis, String pattern) {
        // A new formatter on every call, since SimpleDateFormat is not thread-safe. Locale.US
        // keeps digits and names ASCII.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * Parses text in the form "yyyy-MM-dd'T'HH:mm:ssZ", e.g. "2020-03-05T10:00:00+0800"; null when
     * it does not match.
     */
    public static Date parseIso3339Date(String text) {
        try {
            // parse(String) need not use the whole text, so a match followed by extra characters
            // still parses. Only ParseException is caught.
            return new SimpleDateFormat(ISO_3339_PATTERN, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The current epoch time as decimal text: milliseconds when inMillis, else seconds.
     */
    public static String timestamp(boolean inMillis) {
        long now = System.currentTimeMillis();
        // Seconds are truncated; e.g. 1700000000999 ms give 1700000000.
        return String.valueOf(inMillis ? now : now / 1000);
    }
}

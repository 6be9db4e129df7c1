/*
 * Converts an HTTP date string to epoch milliseconds by trying three patterns in turn. Each
 * pattern is parsed with US month and day names and GMT as the default zone. The first pattern
 * that consumes the whole trimmed string wins, and a string that none of them fits raises
 * ParseException.
 */
package com.ibm.vxi.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses HTTP dates (RFC 1123, RFC 850 and asctime formats).
 */
public final class DateConverter {

    private static final String[] FORMATS = {
        "EEE, dd MMM yyyy HH:mm:ss zzz",
        "EEEE, dd-MMM-yy HH:mm:ss zzz",
        "EEE MMM d HH:mm:ss yyyy"
    };

    private DateConverter() {
    }

    /**
     * Returns the time in milliseconds of an HTTP date string.
     */
    public static long getDateTimeLong(String httpDate) throws ParseException {
        String s = httpDate.trim();
        for (int i = 0; i < FORMATS.length; i++) {
            // A new formatter is built on each try because SimpleDateFormat is not thread-safe, so
            // concurrent callers need no lock.
            SimpleDateFormat f = new SimpleDateFormat(FORMATS[i], Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(s, pos);
            // Requiring the parse position to reach the end rejects a date followed by trailing
            // text.
            if (d != null && pos.getIndex() == s.length())
                return d.getTime();
        }
        throw new ParseException("invalid HTTP date: " + httpDate, 0);
    }
}

package net.zallanor.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {

    private static final String DAY_PATTERN = "yyyy-MM-dd";

    /**
     * The day of a time in seconds, as "yyyy-MM-dd"; such days sort as text in time order.
     */
    public static String dateFormat(long seconds) {
        // The day is taken in the device's time zone, with Locale.US keeping the digits ASCII. For
        // example, 86400 seconds is the second day of 1970 in UTC. A new formatter is made each
        // call, as SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(DAY_PATTERN, Locale.US).format(new Date(seconds * 1000));
    }

    /**
     * A day given by dateFormat, written out in the device's language; anything else as given.
     */
    public static String getProperDate(String date) {
        try {
            // Parsing is lenient, so month 13 rolls into the next year rather than failing.
            return DateFormat.getDateInstance(DateFormat.LONG).format(new SimpleDateFormat(DAY_PATTERN, Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}

package com.itboye.pondteam.volley;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time text conversions. Devices keep times in UTC, the screens show local time.
 * The conversions use the phone zone's offset at the current moment, so a time of day such as
 * "0700" is shifted as it would be today.
 */
public class TimesUtils {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /** A UTC time in inFormat to local time in outFormat, e.g. ("23", "HH", "HH") gives "07" at UTC+8. */
    public static String utc2Local(String time, String inFormat, String outFormat) {
        return shift(time, inFormat, outFormat, currentOffset());
    }

    /** A local time in inFormat to UTC in outFormat, e.g. ("0700", "HHmm", "HHmm") gives "2300" at UTC+8. */
    public static String localToUTC(String time, String inFormat, String outFormat) {
        return shift(time, inFormat, outFormat, -currentOffset());
    }

    /** A time in milliseconds since the epoch as local time in the given format. */
    public static String getStringTime(long timeStamp, String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date(timeStamp));
    }

    /**
     * A server time (Unix seconds as text) as local "yyyy-MM-dd HH:mm". Text that is not a number
     * is returned as it is.
     */
    public static String parseTime_1(String seconds) {
        if (seconds == null) {
            return "";
        }
        try {
            return getStringTime(Long.parseLong(seconds.trim()) * 1000L, "yyyy-MM-dd HH:mm");
        } catch (NumberFormatException e) {
            return seconds;
        }
    }

    private static int currentOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    /**
     * Parses time in inFormat, moves it by offsetMillis and formats it in outFormat; both formats
     * are read in UTC so that only the offset moves the value. Text that does not parse is
     * returned as it is.
     */
    private static String shift(String time, String inFormat, String outFormat, long offsetMillis) {
        SimpleDateFormat in = new SimpleDateFormat(inFormat, Locale.US);
        in.setTimeZone(UTC);
        SimpleDateFormat out = new SimpleDateFormat(outFormat, Locale.US);
        out.setTimeZone(UTC);
        try {
            Date date = in.parse(time);
            return out.format(new Date(date.getTime() + offsetMillis));
        } catch (ParseException e) {
            return time;
        }
    }
}

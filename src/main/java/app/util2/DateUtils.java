/*
 * Formats timestamps and dates as strings with SimpleDateFormat patterns built on demand by
 * getFormatter. The day helpers work in "yyyyMMdd" form, compared against or derived from the
 * current time.
 */
package app.util2;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String formatTime(long timeMillis, final String pattern) {
        Date date = new Date(timeMillis);
        return formatDate(date, pattern);
    }

    public static String formatDate(Date date, final String pattern) {
        // A null date gives the literal "Unknown" rather than an exception.
        if (date == null) {
            return "Unknown";
        }
        ThreadLocal<SimpleDateFormat> formatter = getFormatter(pattern);
        return formatter.get().format(date);
    }

    public static String formatDayLabel(String yyyyMMdd) {
        if (TextUtils.isEmpty(yyyyMMdd)) return "";
        Date now = new Date();
        ThreadLocal<SimpleDateFormat> formatter = getFormatter("yyyyMMdd");

        if (yyyyMMdd.equals(formatter.get().format(now))) return "今日";
        // Any other value becomes month-day from characters 4-5 and 6 onward, so an 8-character
        // input prints as MM-dd; input shorter than 6 characters throws.
        return yyyyMMdd.substring(4,6) + "-" + yyyyMMdd.substring(6);
    }

    public static String formatSmart(long timeMillis) {
        Date date = new Date(timeMillis);
        Date now = new Date();
        ThreadLocal<SimpleDateFormat> formatter = getFormatter("MM-dd");
        // Only month and day are compared, so the year is ignored when choosing between time-only
        // and date-and-time output.
        if (formatter.get().format(date).equals(formatter.get().format(now))) {
            formatter = getFormatter("HH:mm");
            return formatter.get().format(date);
        }
        formatter = getFormatter("MM-dd HH:mm");
        return formatter.get().format(date);
    }

    public static final ThreadLocal<SimpleDateFormat> getFormatter(final String pattern) {
        // A new ThreadLocal comes back on every call, so each caller gets a fresh SimpleDateFormat
        // on its first get(); a null pattern uses the default pattern.
        return new ThreadLocal<SimpleDateFormat>() {
            @Override
            public SimpleDateFormat initialValue() {
                return pattern != null ? new SimpleDateFormat(pattern) : new SimpleDateFormat();
            }
        };
    }

    public static String formatDaysAgo(int daysAgo) {
        Date now = new Date();
        ThreadLocal<SimpleDateFormat> formatter = getFormatter("yyyyMMdd");
        long oneDayMillis = 24 * 60 * 60 * 1000;
        // daysAgo is multiplied by a long, so the product is computed in long; 1 subtracts
        // 86,400,000 ms and a negative value moves forward.
        return formatter.get().format(new Date(now.getTime() - daysAgo * oneDayMillis));
    }

    public static String formatDateOrNow(Long millis) {
        Date now = null;
        try {
            if (millis != null) now = new Date(millis);
        } catch (Exception e) {

        }

        ThreadLocal<SimpleDateFormat> formatter = getFormatter("yyyyMMdd");
        if (now == null) now = new Date();
        return formatter.get().format(now);
    }
}

package com.mivitra.taxidriver.client.core.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.mivitra.taxidriver.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates from the server are ISO 8601 ("2026-12-18T09:05:00.000Z"). The formats shown on screen follow
 * the device's 12/24-hour setting; a null or empty time zone means the device's own.
 */
public class DateUtils {
    private static final String ISO_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    private static final String ISO_SECONDS = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Parses a server time. With a "Z" or "+hh:mm" suffix the time is absolute; without one it is
     * read in the given time zone. Unreadable text gives null.
     */
    public static Date parseDate(String time, String timeZone) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        String text = time.trim();
        TimeZone zone = getTimeZone(timeZone);
        String zonePattern = "";
        if (text.endsWith("Z")) {
            text = text.substring(0, text.length() - 1);
            zone = TimeZone.getTimeZone("UTC");
        } else if (text.matches(".*T.*[+-]\\d\\d:?\\d\\d$")) {
            // RFC 822 zone: +hhmm
            int sign = Math.max(text.lastIndexOf('+'), text.lastIndexOf('-'));
            text = text.substring(0, sign) + text.substring(sign).replace(":", "");
            zonePattern = "Z";
        }
        for (String pattern : new String[]{ISO_MILLIS, ISO_SECONDS}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern + zonePattern, Locale.US);
            format.setTimeZone(zone);
            format.setLenient(false);
            try {
                return format.parse(text);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /**
     * A date and time as the booking and receipt lists show it, in the given zone, e.g.
     * "Dec 18, 2026 04:05 PM" or "Dec 18, 2026 16:05". Unreadable text is returned as it is.
     */
    public static String formatDate(String time, String timeZone, Context context) {
        Date date = parseDate(time, timeZone);
        if (date == null) {
            return time;
        }
        return format(date, "MMM dd, yyyy " + timePattern(context), timeZone);
    }

    /**
     * formatDate in the device's time zone.
     */
    public static String formatDate(String time, Context context) {
        return formatDate(time, null, context);
    }

    /**
     * The time of a chat message, e.g. "Dec 18, 04:05 PM".
     */
    public static String formatDate(Date date, Context context) {
        return format(date, "MMM dd, " + timePattern(context), null);
    }

    /**
     * The same moment cut to the minute, as chat times are shown and stored.
     */
    public static Date formatDatePickUpTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * An inbox item's date: only the time for today's items, the date for older ones.
     */
    public static String formatDateInBox(String time, Context context) {
        Date date = parseDate(time, null);
        if (date == null) {
            return time;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        return format(date, today ? timePattern(context) : "MMM dd, yyyy", null);
    }

    /**
     * A trip's completion time in the report, e.g. "12/18/2026 04:05 PM".
     */
    public static String formatDateReport(String time, Context context) {
        Date date = parseDate(time, null);
        return date == null ? time : format(date, "MM/dd/yyyy " + timePattern(context), null);
    }

    /**
     * A settlement date or range end, e.g. "Dec 18, 2026 04:05 PM".
     */
    public static String formatDateSettlement(String time, Context context) {
        return formatDate(time, null, context);
    }

    /**
     * The printed receipt's date, e.g. "12/18/26".
     */
    public static String formatDateSlashShort(String time) {
        Date date = parseDate(time, null);
        return date == null ? time : format(date, "MM/dd/yy", null);
    }

    /**
     * Only the time, in the given zone, e.g. "04:05 PM".
     */
    public static String formatDateGetTimeInZone(String time, String timeZone, Context context) {
        Date date = parseDate(time, timeZone);
        return date == null ? time : format(date, timePattern(context), timeZone);
    }

    /**
     * The report screen's "yyyy/MM/dd HH:mm" as the server's "yyyy-MM-dd HH:mm:ss", same zone.
     * Text in another form is returned as it is.
     */
    public static String pareDateReport(String text) {
        try {
            Date date = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).parse(text);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
        } catch (ParseException e) {
            return text;
        }
    }

    /**
     * A duration in milliseconds as whole minutes, e.g. "25 min".
     */
    public static String getMin(long millis) {
        return String.format(Locale.getDefault(), "%d min", Math.round(millis / 60000.0));
    }

    /**
     * A duration in seconds plus extra minutes, as whole minutes (at least 1), e.g. "15 min".
     */
    public static String getMin(long seconds, int extraMinutes, Context context) {
        long minutes = Math.max(1, Math.round(seconds / 60.0) + extraMinutes);
        return context.getString(R.string.duration_in_min, (int) minutes);
    }

    private static String timePattern(Context context) {
        return DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a";
    }

    private static String format(Date date, String pattern, String timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(getTimeZone(timeZone));
        return format.format(date);
    }

    private static TimeZone getTimeZone(String timeZone) {
        return TextUtils.isEmpty(timeZone) ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone);
    }
}

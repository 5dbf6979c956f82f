/*
 * Formats and parses dates with SimpleDateFormat in the default time zone and locale, and formats
 * millisecond durations as clock strings. Each call builds its own formatter. parseMillis and
 * toCompactTimestamp fall back to the current time when parsing fails, and isDateTime reports
 * false instead of throwing.
 */
package call.recorder.callrecorder.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class DateUtils {

    @SuppressLint("SimpleDateFormat")
    public static String formatMillis(long millis, String format) {
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(new Date(millis));
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatEpochSeconds(Long time, String format) {
        return formatMillis(time * 1000L, format);
    }

    @SuppressLint("SimpleDateFormat")
    public static String currentDateTime() {
        Date today = new Date();
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateToStr = date.format(today);
        return dateToStr;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatCurrentTime(String format) {
        Date today = new Date();
        SimpleDateFormat date = new SimpleDateFormat(format);
        String dateToStr = date.format(today);
        return dateToStr;
    }

    public static String currentCompactTimestamp() {
        Date today = new Date();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat date = new SimpleDateFormat("yyyyMMddHHmmss");
        return date.format(today).trim();
    }

    /**
     * duration is in milliseconds, and zero, negative values and values of 24 hours or more all
     * give 00:00. For example, 3725000 ms is 3725 s, which is hour 1, minute 2, second 5, so the
     * result is 1:02:05. 65000 ms gives 01:05, with no hour field.
     */
    public static String formatDuration(int duration) {
        String formatTime = "00:00";
        if (duration > 0 && duration < 24 * 60 * 60 * 1000) {
            int totalSeconds = duration / 1000;
            int second = totalSeconds % 60;
            int minute = (totalSeconds / 60) % 60;
            int hour = totalSeconds / 3600;

            StringBuilder mFormatBuilder = new StringBuilder();
            Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
            if (hour > 0) {
                formatTime = mFormatter.format("%d:%02d:%02d", hour, minute, second).toString();
            } else {
                formatTime = mFormatter.format("%02d:%02d", minute, second).toString();
            }
        }
        return formatTime;
    }

    public static String toCompactTimestamp(String time, String sourceFormate) {
        try {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sf = new SimpleDateFormat(sourceFormate);
            Date d = sf.parse(time);
            @SuppressLint("SimpleDateFormat") SimpleDateFormat date = new SimpleDateFormat("yyyyMMddHHmmss");
            return date.format(d).trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, from a bad source pattern or from text that cannot be parsed, is printed
        // and replaced by the current time in the same compact form.
        return currentCompactTimestamp();
    }

    @SuppressLint("SimpleDateFormat")
    public static long parseMillis(String date, String format) {
        try {
            DateFormat std = new SimpleDateFormat(format);
            Date ds = std.parse(date);
            return ds.getTime();
        } catch (Exception ex) {
            ex.toString();
        }
        // When the pattern or the text fails, the result is the current time, so callers cannot
        // tell a failure from now.
        return System.currentTimeMillis();
    }

    /**
     * Only checks that the text begins with a date-time in the default pattern, because
     * DateFormat.parse(String) need not consume the whole string. Null input also yields false
     * through the caught exception.
     */
    public static boolean isDateTime(String datetime) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        boolean isSuccess = false;
        try {
            date.parse(datetime);
            isSuccess = true;
        } catch (Exception e) {
        }
        return isSuccess;
    }

}

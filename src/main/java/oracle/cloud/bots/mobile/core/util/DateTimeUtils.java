/*
 * Converts between dates and text: a fixed dotted pattern for round trips, a display format taken
 * from the bots configuration, and seconds to milliseconds.
 */
package oracle.cloud.bots.mobile.core.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.cloud.bots.mobile.core.Bots;

/**
 * Utility class to parse date/time values
 */

public class DateTimeUtils {

    public static Date getDateFromString(String dateTimeStr) throws ParseException {
        // A new formatter on each call uses the default locale and time zone; it throws
        // ParseException when the string's start does not fit the pattern.
        SimpleDateFormat requestFormat = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
        return requestFormat.parse(dateTimeStr);
    }

    public static String getSimpleDateFormat(Date date){
        SimpleDateFormat requestFormat = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
        return requestFormat.format(date);
    }

    public static String getFormattedDateTime(Date date){
        // Uses the configured pattern only when a configuration exists and its pattern is
        // non-empty; otherwise it falls back to the locale's long date and short time.
        if (Bots.getBotsConfiguration() != null && !TextUtils.isEmpty(Bots.getBotsConfiguration().getTimestampFormat()))
            return new SimpleDateFormat(Bots.getBotsConfiguration().getTimestampFormat()).format(date);
        else
            return DateFormat.getDateTimeInstance(
                    DateFormat.LONG, DateFormat.SHORT).format(date);
    }

    public static long secToMilliSec(long sec){
        // Example: 5 gives 5000.
        return sec * 1000;
    }
}

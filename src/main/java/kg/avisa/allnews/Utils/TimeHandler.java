/*
 * Turns timestamps into relative-time labels from string resources. getTimeAgo parses an ISO-style
 * string as UTC and passes its milliseconds to countDifference, which picks a label by elapsed
 * time and, past a week, formats a date. differenceInDays gives whole days between two instants.
 * Both accept seconds or milliseconds and scale up any value below 10^12.
 */
package kg.avisa.allnews.Utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import kg.avisa.allnews.R;

public class TimeHandler {

    private Context context;
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    /**
     * DAY_MILLIS is 86,400,000 and 7*DAY_MILLIS is 604,800,000, both within int range; multiples
     * past about 24 days would overflow int.
     */
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    public TimeHandler(Context context) {
        this.context = context;
    }

    public String getTimeAgo(String date) {
        if (date != null) {
            // Keeps only the "yyyy-MM-ddTHH:mm:ss" part, so fractional seconds and any zone suffix
            // are dropped and the time is read as UTC; a string shorter than 19 characters throws
            // StringIndexOutOfBoundsException, which is not caught.
            date = date.substring(0, 19);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                Date newDate = formatter.parse(date);
                if (newDate != null) {
                    long time = newDate.getTime();
                    return countDifference(time);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Empty string for null input or a parse failure; a successful parse can still return null
        // from countDifference.
        return "";
    }

    public String countDifference(long time){
        // values below this threshold are treated as seconds
        if (time < 1000000000000L) {
            time *= SECOND_MILLIS;
        }
        long now = System.currentTimeMillis();
        // Times in the future or at or before zero give null, not a label.
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        // Integer division floors each count: a diff of 210,000 ms fails the two-minute test,
        // passes the five-minute one, and gives 210000/60000 = 3 with minutes_ago.
        if (diff < MINUTE_MILLIS) {
            return " " + context.getString(R.string.just_now);
        } else if (diff < 2*MINUTE_MILLIS) {
            return " " + context.getString(R.string.a_minute_ago);
        } else if (diff < 5*MINUTE_MILLIS) {
            return diff / MINUTE_MILLIS + " " + context.getString(R.string.minutes_ago);
        } else if (diff < 50*MINUTE_MILLIS) {
            return diff / MINUTE_MILLIS + " " + context.getString(R.string.many_minutes_ago);
        } else if (diff < 2*HOUR_MILLIS) {
            // Anything from 50 minutes to just under 2 hours is labelled as one hour.
            return " 1 " + context.getString(R.string.an_hour_ago);
        } else if (diff < 5*HOUR_MILLIS) {
            return diff / HOUR_MILLIS + " " + context.getString(R.string.hours_ago);
        } else if (diff < 21*HOUR_MILLIS) {
            return diff / HOUR_MILLIS + " " + context.getString(R.string.many_hours_ago);
        } else if (diff / HOUR_MILLIS == 21) {
            return diff / HOUR_MILLIS + " " + context.getString(R.string.an_hour_ago);
        } else if (diff < DAY_MILLIS) {
            return diff / HOUR_MILLIS + " " + context.getString(R.string.hours_ago);
        } else if (diff < 2*DAY_MILLIS) {
            return " " + context.getString(R.string.yesterday);
        } else if (diff < 5*DAY_MILLIS) {
            return diff / DAY_MILLIS + " " + context.getString(R.string.days_ago);
        } else if (diff < 7*DAY_MILLIS) {
            return diff / DAY_MILLIS + " " + context.getString(R.string.many_days_ago);
        } else {
            // Uses the device's default locale and time zone, not the app language or UTC.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            return sdf.format(new Date(time));
        }
    }

    /**
     * Positive when millsFrom is later than millsTo; truncates toward zero, so 36 hours gives 1
     * and -36 hours gives -1. Each argument is scaled from seconds on its own.
     */
    public static int differenceInDays(long millsFrom, long millsTo) {
        if (millsFrom < 1000000000000L) {
            millsFrom *= SECOND_MILLIS;
        }
        if (millsTo < 1000000000000L) {
            millsTo *= SECOND_MILLIS;
        }
        return (int) ((millsFrom - millsTo) / DAY_MILLIS);
    }
}

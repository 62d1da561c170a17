/*
 * Converts between full timestamp strings in the "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" pattern and
 * "dd/MM/yy" short dates, and turns full timestamps into relative time text. Parse failures fall
 * back to the current time instead of throwing. The formatters are shared static SimpleDateFormat
 * instances, and only DATE_FORMAT is switched to UTC.
 */
package com.brinono.ssbs.swegamification.news.utils;

import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PostDateFormatter {

    private static final SimpleDateFormat DATE_FORMAT
            = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
    /**
     * Same pattern as DATE_FORMAT, but its time zone is never set, so it parses and formats in the
     * device's default zone; the quoted 'Z' is a literal, not a zone.
     */
    private static final SimpleDateFormat DATE_FORMAT_LOCAL_ZONE
            = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
    private static final SimpleDateFormat SHORT_DATE_FORMAT
            = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());

    @Nullable
    public static Date getAsDate(String dateStr) {
        // Starts as the current time, so null input or a parse failure returns now; the result is
        // never null despite @Nullable.
        Date result = new Date();
        if (dateStr != null) {
            try {
                // The 'Z' in the pattern is a literal, so UTC has to be set here for the string to
                // be read as UTC.
                DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
                result = DATE_FORMAT.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static Date getShortFormatAsDate(String dateStr) {
        Date result = new Date();
        if (dateStr != null) {
            try {
                result = SHORT_DATE_FORMAT.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Nullable
    public static CharSequence getAsString(String dateStr) {
        Date date = getAsDate(dateStr);
        // getAsDate never returns null, so the relative span text, such as "5 minutes ago", is
        // always produced.
        return (date != null) ? DateUtils.getRelativeTimeSpanString(date.getTime()) : null;
    }

    public static String getDate() {
        // A new formatter on each call, set to UTC, so it is independent of the shared static
        // ones.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(new Date());
    }
    public static String getDateShortFormat(){
        return SHORT_DATE_FORMAT.format(new Date());
    }

    public static String getDateShortFormat(Date date){
        return SHORT_DATE_FORMAT.format(date);
    }

    public static String convertFullDateFormatToShortFormat(String date){
        try {
            // Both formatters use the default zone, so the short result is just the day, month and
            // two-digit year of the input string. A failure yields today's short date.
            Date fullDate = DATE_FORMAT_LOCAL_ZONE.parse(date);
            return SHORT_DATE_FORMAT.format(fullDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return SHORT_DATE_FORMAT.format(new Date());
        }
    }
    public static String convertShortDateFormatToFullFormat(String date){
        try {
            Date shortDate = SHORT_DATE_FORMAT.parse(date);
            // The short date parses as local midnight, so the full string always ends in
            // 00:00:00.000; a failure yields the current time.
            return DATE_FORMAT_LOCAL_ZONE.format(shortDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return DATE_FORMAT_LOCAL_ZONE.format(new Date());
        }
    }
}

package de.valvorio.nk.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;

/**
 * Formatting and conversion helpers. Times come from the server as "HH:mm", e.g. "20:00".
 */

public class Util {
    private static final String TIME_FORMAT = "HH:mm";

    // The date in the device's date format.
    public static String formatDate(Date date, Context context) {
        return DateFormat.getDateFormat(context).format(date);
    }

    // The time span "from - til" in the device's time format.
    public static String formatTime(Date from, Date til, Context context) {
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
        return timeFormat.format(from) + " - " + timeFormat.format(til);
    }

    // A "HH:mm" text as a Date on 1970-01-01, or null if it does not parse.
    @SuppressLint("SimpleDateFormat")
    public static Date getDateFromTime(String time) {
        try {
            return new SimpleDateFormat(TIME_FORMAT).parse(time);
        } catch (ParseException e) {
            Log.e("nk", "Unable to parse time: " + time, e);
            return null;
        }
    }

    public static Calendar calendarFromDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    // The hours of a "HH:mm" text.
    public static int getHours(String time) {
        return Integer.parseInt(time.split(":")[0].trim());
    }

    // The minutes of a "HH:mm" text.
    public static int getMinutes(String time) {
        return Integer.parseInt(time.split(":")[1].trim());
    }

    // Reads the whole stream as UTF-8 text.
    public static String convertStreamToString(InputStream is) {
        Scanner scanner = new Scanner(is, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }
}

/*
 * Reads user settings from the app's default SharedPreferences and returns them as typed values
 * with fallbacks. Numeric settings are stored as strings and parsed by one shared helper, so a
 * missing or malformed entry gives that setting's default. Colour settings return a family name
 * that CalendarUtils maps to a colour resource. Every getter reads the preferences again, so a
 * changed setting takes effect on the next call.
 */
package com.jalnetra.wearcalendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class AppSettings {

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A missing key reads as "", and that fails to parse just as text like "abc" does. Either way
     * the method returns defaultValue, so callers always get a number.
     */
    private static int getInt(Context context, String key, int defaultValue) {
        int returnVal;
        SharedPreferences prefs = getPrefs(context);
        try {
            returnVal = Integer.parseInt(prefs.getString(key, ""));
        } catch (NumberFormatException e) {
            returnVal = defaultValue;
        }
        return returnVal;
    }

    public static int calendar1Days(Context context) {
        return getInt(context, "calendar1_days", 7);
    }
    public static int calendar2Days(Context context) {
        return getInt(context, "calendar2_days", 4);
    }
    public static int calendar3Days(Context context) {
        return getInt(context, "calendar3_days", 1);
    }
    public static int calendar1Events(Context context) {
        return getInt(context, "calendar1_events", 2);
    }
    public static int calendar2Events(Context context) {
        return getInt(context, "calendar2_events", 4);
    }
    public static int calendar3Events(Context context) {
        return getInt(context, "calendar3_events", 6);
    }

    /**
     * The preference holds one newline-separated string. Each line is trimmed and blank lines are
     * dropped, so "  Lunch \n\nGym" yields [Lunch, Gym]. An unset preference gives an empty list.
     */
    public static List<String> getEventTextChoices(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String choicesStr = prefs.getString("event_text_choices", "");
        String[] choices = choicesStr.split("\n");
        List<String> choiceList = new ArrayList<>();
        for (String choice : choices) {
            if (choice.trim().length() > 0) {
                choiceList.add(choice.trim());
            }
        }
        return choiceList;
    }

    /**
     * The colour getters return family names such as "blue" or "green". CalendarUtils.getColor
     * turns these into a colour, and it treats any unrecognised name as blue.
     */
    public static String eventColorFamily(Context context) {
        return getPrefs(context).getString("events_color", "blue");
    }

    public static String holidayColorFamily(Context context) {
        return getPrefs(context).getString("holidays_color", "green");
    }

    public static String otherEventColorFamily(Context context) {
        return getPrefs(context).getString("other_events_color", "gray");
    }

    public static String birthdayColorFamily(Context context) {
        return getPrefs(context).getString("birthdays_color", "green");
    }

    public static String todayColorFamily(Context context) {
        return getPrefs(context).getString("today_color", "blue");
    }

    public static String sundayColorFamily(Context context) {
        return getPrefs(context).getString("sunday_color", "red");
    }

    public static int weekStartDay(Context context) {
        return getInt(context, "week_start_day", 1);
    }
}

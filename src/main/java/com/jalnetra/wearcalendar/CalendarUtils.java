/*
 * Turns calendar events and dates into display values: colours, relative-distance labels,
 * formatted dates and time ranges. A colour lookup maps an event's accountType to a family name
 * chosen in AppSettings and a priority from 1 to 4, then resolves both to a colour resource in
 * getColor. getStart and getEnd rebuild an event's millisecond bounds as calendars, switching
 * all-day events to UTC, and isSingleDay and getWhenString are built on them. The formatters are
 * created lazily into static fields and have their time zone set on every call, so each call
 * formats in the zone of the date it is given.
 */
package com.jalnetra.wearcalendar;

import android.content.Context;
import android.graphics.Color;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarUtils {
    /**
     * Returns true only for accountType "holiday" or "birthday". A null or any other type gives
     * false.
     */
    public static boolean isAlwaysSingleDay(CalendarApi.CalendarEvent event) {
        if (event.accountType != null) {
            switch (event.accountType) {
                case "holiday":
                case "birthday":
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    public static int getTodayColor(Context context) {
        return getColor(context, AppSettings.todayColorFamily(context), 1);
    }

    public static int getSundayColor(Context context) {
        return getColor(context, AppSettings.sundayColorFamily(context), 1);
    }

    public static int getEventsColor(Context context) {
        return getColor(context, AppSettings.eventColorFamily(context), 1);
    }

    /**
     * "primary1" to "primary4" use the events family at priorities 1 to 4. Birthdays use their own
     * family at priority 3, and holidays use theirs at priority 1. "other" and any unrecognised
     * type use the other-events family at priority 1. A null type returns plain gray without
     * reading preferences.
     */
    public static int getEventColor(Context context, CalendarApi.CalendarEvent event) {
        int color;
        if (event.accountType != null) {
            switch (event.accountType) {
                case "primary1":
                    color = getColor(context, AppSettings.eventColorFamily(context), 1);
                    break;
                case "primary2":
                    color = getColor(context, AppSettings.eventColorFamily(context), 2);
                    break;
                case "primary3":
                    color = getColor(context, AppSettings.eventColorFamily(context), 3);
                    break;
                case "primary4":
                    color = getColor(context, AppSettings.eventColorFamily(context), 4);
                    break;
                case "birthday":
                    color = getColor(context, AppSettings.birthdayColorFamily(context), 3);
                    break;
                case "holiday":
                    color = getColor(context, AppSettings.holidayColorFamily(context), 1);
                    break;
                case "other":
                    color = getColor(context, AppSettings.otherEventColorFamily(context), 1);
                    break;
                default:
                    color = getColor(context, AppSettings.otherEventColorFamily(context), 1);
                    break;
            }
        } else {
            color = Color.GRAY;
        }
        return color;
    }

    /**
     * Any unknown family falls to blue and any unknown priority falls to shade 1, so every input
     * yields a colour. For example, ("gray", 7) gives family_gray_1. "green" reads the teal
     * resources and "red" the deep orange ones.
     */
    private static int getColor(Context context, String family, int priority) {
        int color;
        switch (family) {
            case "green":
                switch (priority) {
                    case 2:
                        color = context.getResources().getColor(R.color.family_teal_2);
                        break;
                    case 3:
                        color = context.getResources().getColor(R.color.family_teal_3);
                        break;
                    case 4:
                        color = context.getResources().getColor(R.color.family_teal_4);
                        break;
                    case 1:
                    default:
                        color = context.getResources().getColor(R.color.family_teal_1);
                        break;
                }
                break;
            case "gray":
                switch (priority) {
                    case 2:
                        color = context.getResources().getColor(R.color.family_gray_2);
                        break;
                    case 3:
                        color = context.getResources().getColor(R.color.family_gray_3);
                        break;
                    case 4:
                        color = context.getResources().getColor(R.color.family_gray_4);
                        break;
                    case 1:
                    default:
                        color = context.getResources().getColor(R.color.family_gray_1);
                        break;
                }
                break;
            case "red":
                switch (priority) {
                    case 2:
                        color = context.getResources().getColor(R.color.family_deep_orange_2);
                        break;
                    case 3:
                        color = context.getResources().getColor(R.color.family_deep_orange_3);
                        break;
                    case 4:
                        color = context.getResources().getColor(R.color.family_deep_orange_4);
                        break;
                    case 1:
                    default:
                        color = context.getResources().getColor(R.color.family_deep_orange_1);
                        break;
                }
                break;
            case "blue":
            default:
                switch (priority) {
                    case 2:
                        color = context.getResources().getColor(R.color.family_light_blue_2);
                        break;
                    case 3:
                        color = context.getResources().getColor(R.color.family_light_blue_3);
                        break;
                    case 4:
                        color = context.getResources().getColor(R.color.family_light_blue_4);
                        break;
                    case 1:
                    default:
                        color = context.getResources().getColor(R.color.family_light_blue_1);
                        break;
                }
                break;
        }
        return color;
    }

    public static String getDistanceString(Context c, GregorianCalendar date) {
        GregorianCalendar today = new GregorianCalendar();
        // Today is rebuilt at local midnight so that the time of day drops out and only calendar
        // dates are compared.
        today = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // The year, month and day are read in the date's own zone and placed at midnight in the
        // default zone. This keeps both values on the same basis.
        GregorianCalendar day = new GregorianCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        long diff = day.getTimeInMillis() - today.getTimeInMillis();
        // Rounded so that days shortened or lengthened by a DST change still count as whole days
        long days = Math.round(diff / (24 * 60 * 60 * 1000.0));
        // 0 days is today, and plus or minus 1 is tomorrow or yesterday. Under 14 days counts in
        // days, under 63 in weeks (days/7, rounded), and under 731 in months (days/30.5). Beyond
        // that it counts in years (days/365). For example, 45 days ahead gives 6.43, which rounds
        // to "in 6 weeks". 100 days ahead gives 3.28, which rounds to "in 3 months".
        return days == 0 ? c.getString(R.string.today)
                : days == 1 ? c.getString(R.string.tomorrow)
                : days == -1 ? c.getString(R.string.yesterday)
                : days > 0 && days < 14 ? c.getString(R.string.in_days, days + "")
                : days < 0 && days > -14 ? c.getString(R.string.days_ago, -days + "")
                : days > 0 && days < 63 ? c.getString(R.string.in_weeks, Math.round(days / 7F) + "")
                : days < 0 && days > -63 ? c.getString(R.string.weeks_ago, Math.round(-days / 7F) + "")
                : days > 0 && days < 731 ? c.getString(R.string.in_months, Math.round(days / 30.5F) + "")
                : days < 0 && days > -731 ? c.getString(R.string.months_ago, Math.round(-days / 30.5F) + "")
                : days > 0 ? c.getString(R.string.in_years, Math.round(days / 365F) + "")
                : c.getString(R.string.years_ago, Math.round(-days / 365F) + "");
    }

    /**
     * This formatter is shared by all calls and changed by setTimeZone. Each call therefore sets
     * the zone just before it formats.
     */
    private static DateFormat mediumDateFormat;
    public static String getMediumDateString(GregorianCalendar date) {
        if (mediumDateFormat == null) {
            mediumDateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
        }
        mediumDateFormat.setTimeZone(date.getTimeZone());
        // The short weekday name in the default locale is put before the medium date, for example
        // "Mon, " followed by the date.
        return date.getDisplayName(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.SHORT, Locale.getDefault()) + ", " + mediumDateFormat.format(date.getTime());
    }

    private static DateFormat shortTimeFormat;
    public static String getShortTimeString(GregorianCalendar date) {
        if (shortTimeFormat == null) {
            shortTimeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
        }
        shortTimeFormat.setTimeZone(date.getTimeZone());
        return shortTimeFormat.format(date.getTime());
    }

    private static DateFormat shortDateFormat;
    public static String getShortDateString(GregorianCalendar date) {
        if (shortDateFormat == null) {
            shortDateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
        }
        shortDateFormat.setTimeZone(date.getTimeZone());
        return shortDateFormat.format(date.getTime());
    }

    private static DateFormat shortDateTimeFormat;
    public static String getShortDateTimeString(GregorianCalendar date) {
        if (shortDateTimeFormat == null) {
            shortDateTimeFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        }
        shortDateTimeFormat.setTimeZone(date.getTimeZone());
        return shortDateTimeFormat.format(date.getTime());
    }

    /**
     * Single-day all-day events show only the all-day label. Timed events show times alone when
     * they start and end on the same date, and a date and time at each end otherwise.
     */
    public static String getWhenString(Context context, CalendarApi.CalendarEvent e) {
        if (e.allDay) {
            if (isSingleDay(e)) {
                return context.getResources().getString(R.string.all_day);
            } else {
                GregorianCalendar endOriginal = getEnd(e);
                GregorianCalendar end = new GregorianCalendar();
                end.setTimeInMillis(endOriginal.getTimeInMillis());
                end.setTimeZone(endOriginal.getTimeZone());
                // Stepping back one second makes an end at midnight UTC show as the previous date.
                // An event from Monday 00:00 to Wednesday 00:00 UTC therefore reads Monday to
                // Tuesday rather than Monday to Wednesday.
                end.add(Calendar.SECOND, -1);
                return getShortDateString(getStart(e)) + " - " + getShortDateString(end);
            }
        } else {
            if (isSingleDay(e)) {
                return getShortTimeString(getStart(e)) + " - " + getShortTimeString(getEnd(e));
            } else {
                return getShortDateTimeString(getStart(e)) + " - " + getShortDateTimeString(getEnd(e));
            }
        }
    }

    /**
     * The instant is set first and the zone after, so the instant is kept and only the fields are
     * read differently. All-day events are read in UTC, matching their UTC-midnight bounds. Timed
     * events keep the default zone.
     */
    public static GregorianCalendar getEnd(CalendarApi.CalendarEvent e) {
        GregorianCalendar end = new GregorianCalendar();
        end.setTimeInMillis(e.end);
        if (e.allDay) {
            end.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return end;
    }

    public static GregorianCalendar getStart(CalendarApi.CalendarEvent e) {
        GregorianCalendar start = new GregorianCalendar();
        start.setTimeInMillis(e.start);
        if (e.allDay) {
            start.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return start;
    }

    /**
     * An all-day event counts as single-day only if it has zero length or lasts exactly 86,400,000
     * ms. A two-day event of 172,800,000 ms returns false. A timed event compares local dates, so
     * one from 23:00 to 00:00 the next day counts as multi-day.
     */
    public static boolean isSingleDay(CalendarApi.CalendarEvent e) {
        if (e.allDay) {
            return e.end == e.start
                    || e.end - e.start == 1000 * 60 * 60 * 24;
        } else {
            GregorianCalendar start = getStart(e);
            GregorianCalendar end = getEnd(e);
            return isSingleDay(start, end);
        }
    }

    /**
     * Year, month and day are each read in that calendar's own time zone.
     */
    public static boolean isSingleDay(GregorianCalendar start, GregorianCalendar end) {
        return start.get(Calendar.YEAR) == end.get(Calendar.YEAR)
                && start.get(Calendar.MONTH) == end.get(Calendar.MONTH)
                && start.get(Calendar.DAY_OF_MONTH) == end.get(Calendar.DAY_OF_MONTH);
    }

}

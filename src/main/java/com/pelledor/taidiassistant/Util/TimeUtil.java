/*
 * Formats timestamps and millisecond durations for display, and maps English weekday names to
 * Calendar constants. formatDate compares a timestamp with the year, month and day cached by
 * init(), so init must run first, and formatDate's results follow the moment init last ran.
 */
package com.pelledor.taidiassistant.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeUtil {
    public static int year;
    public static int month;
    public static int week;
    public static int day;

    public static void init() {
        GregorianCalendar _calendar = new GregorianCalendar();
        year = _calendar.get(GregorianCalendar.YEAR);
        // MONTH is zero-based, with January as 0.
        month = _calendar.get(GregorianCalendar.MONTH);
        week = _calendar.get(GregorianCalendar.WEEK_OF_MONTH);
        day = _calendar.get(GregorianCalendar.DAY_OF_MONTH);
    }

    public static String formatDate(long timestamp) {
        SimpleDateFormat _dateFormat;
        GregorianCalendar _calendar = new GregorianCalendar();
        _calendar.setTimeInMillis(timestamp);
        // With today cached as day 15 of the current month: a timestamp on day 15 gives "HH:mm",
        // day 14 gives the day-before form, day 13 or earlier gives month and day, another month
        // also gives month and day, and an earlier year adds the year.
        if(_calendar.get(GregorianCalendar.YEAR) < year)
            _dateFormat = new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.CHINA);
        else if(_calendar.get(GregorianCalendar.MONTH) != month || day - _calendar.get(GregorianCalendar.DAY_OF_MONTH) > 1)
            _dateFormat = new SimpleDateFormat("M月d日 HH:mm", Locale.CHINA);
        else if(day - _calendar.get(GregorianCalendar.DAY_OF_MONTH) == 1)
            _dateFormat = new SimpleDateFormat("昨天 HH:mm", Locale.CHINA);
        else
            _dateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        return _dateFormat.format(new Date(timestamp));
    }

    public static String formatTimeProgress(int progress, int length) {
        // A length of a day or more is treated as unknown and shown as zero, so 90000000 ms prints
        // as 00:00.
        if(length >= 24*60*60*1000)
            length = 0;
        boolean _addHour = false;
        // Once the length reaches an hour, both sides get the hour field so they line up: 65000 of
        // 3700000 gives 00:01:05 / 01:01:40.
        if(length >= 60 * 60 * 1000)
            _addHour = true;
        return formatTime(progress, _addHour) + " / " + formatTime(length, _addHour);
    }

    public static String formatTime(int length, boolean addHour) {
        int hours, minutes, seconds;

        if(length < 0)
            length = 0;
        // Splits the milliseconds by subtraction. Minutes wrap at 60 but hours do not, and
        // leftover milliseconds are dropped: 3725000 gives 1 hour, 2 minutes and 5 seconds.
        hours = length / (60 * 60 * 1000);
        minutes = (length - hours * 60 * 60 * 1000) / (60 * 1000);
        seconds = (length - hours * 60 * 60 * 1000 - minutes * 60 * 1000) / 1000;

        String time =  String.format("%02d:%02d", minutes, seconds);
        if(addHour)
            time = String.format("%02d:", hours) + time;
        return time;
    }

    public static int getWeekday(String weekday) {
        int _weekdayInt;
        // Matching ignores case. Any unmatched name gives -1, and a null argument throws
        // NullPointerException.
        switch (weekday.toLowerCase()) {
            case "sunday":
                _weekdayInt = Calendar.SUNDAY;
                break;
            case "monday":
                _weekdayInt = Calendar.MONDAY;
                break;
            case "tuesday":
                _weekdayInt = Calendar.TUESDAY;
                break;
            case "wednesday":
                _weekdayInt = Calendar.WEDNESDAY;
                break;
            case "thursday":
                _weekdayInt = Calendar.THURSDAY;
                break;
            case "friday":
                _weekdayInt = Calendar.FRIDAY;
                break;
            case "saturday":
                _weekdayInt = Calendar.SATURDAY;
                break;
            default:
                _weekdayInt = -1;
                break;
        }
        return _weekdayInt;
    }

    public static String dateToString(Date data) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(data);
    }

    public static String getCurrentDate() {
        // Eight digits, year then month then day, in the default time zone.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }
}

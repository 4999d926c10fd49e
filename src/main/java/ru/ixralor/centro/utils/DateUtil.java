/*
 * Turns a Unix timestamp in seconds into a Russian label: "Сегодня в HH:mm" for today, "Вчера в
 * HH:mm" for yesterday, and otherwise day, short month and time. All three use the default time
 * zone and locale.
 */
package ru.ixralor.centro.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    public static String formatToYesterdayOrToday(long timeStampSeconds) throws ParseException {
        // Converts seconds to the milliseconds Date expects, e.g. 1700 becomes 1700000.
        Date date = new Date(timeStampSeconds * 1000);

        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add rolls over year bounds: on 1 January, yesterday is 31 December of the
        // previous year, so the YEAR check below still matches.
        yesterday.add(Calendar.DATE, -1);

        DateFormat timeFormaterOnlyHours = new SimpleDateFormat("'в' HH:mm");
        DateFormat dateTimeFormatter = new SimpleDateFormat("d MMM 'в' HH:mm ");

        // Matching on year plus day-of-year compares calendar days, so 23:59 yesterday counts as
        // yesterday even when it was only minutes ago.
        if (dateCalendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                dateCalendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            return "Сегодня " + timeFormaterOnlyHours.format(date);
        } else if (dateCalendar.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) &&
                dateCalendar.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return "Вчера " + timeFormaterOnlyHours.format(date);
        }

        return dateTimeFormatter.format(date);
    }
}

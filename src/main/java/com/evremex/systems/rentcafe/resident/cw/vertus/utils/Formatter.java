package com.evremex.systems.rentcafe.resident.cw.vertus.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date formatting for the screens.
 */
public final class Formatter
{
    private Formatter()
    {
    }

    /** The long date pattern of the context's locale, for example "MMMM d, y". */
    public static String getLocalizedLongDateFormatPattern(Context context)
    {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.LONG, locale)).toPattern();
    }

    /** Formats the calendar with the pattern; "" when there is no calendar. */
    public static String fromCalendarToString(Calendar calendar, String pattern)
    {
        if (calendar == null)
        {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }
}

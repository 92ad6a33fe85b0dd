/*
 * Pairs the time of one lock notification with its message, both fixed at construction; Common's
 * settings callback hands lists of these to onNotificationLogUpdated.
 */
package com.evremex.systems.rentcafe.resident.cw.vertus.classes;

import java.util.Calendar;

/**
 * An entry of a lock's notification log.
 */
public class SmartHomeLockNotification
{
    private final Calendar mDate;
    private final String mMessage;

    public SmartHomeLockNotification(Calendar date, String message)
    {
        mDate = date;
        mMessage = message;
    }

    public Calendar getDate()
    {
        return mDate;
    }

    public String getMessage()
    {
        return mMessage;
    }
}

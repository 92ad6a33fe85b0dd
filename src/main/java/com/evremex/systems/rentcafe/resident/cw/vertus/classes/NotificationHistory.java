package com.evremex.systems.rentcafe.resident.cw.vertus.classes;

import java.util.Calendar;

/**
 * A push notification the property sent.
 */
public class NotificationHistory
{
    private final String mMessage;
    private final Calendar mDateSent;

    public NotificationHistory(String message, Calendar dateSent)
    {
        mMessage = message;
        mDateSent = dateSent;
    }

    public String getMessage()
    {
        return mMessage;
    }

    /** When it was sent; null when the server gave no date. */
    public Calendar getDateSent()
    {
        return mDateSent;
    }
}

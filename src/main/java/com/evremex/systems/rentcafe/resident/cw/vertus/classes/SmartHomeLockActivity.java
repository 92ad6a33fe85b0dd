/*
 * Pairs the time of one lock event with its text, both fixed at construction; Common's settings
 * callback passes lists of these.
 */
package com.evremex.systems.rentcafe.resident.cw.vertus.classes;

import java.util.Calendar;

/**
 * An entry of a lock's activity log.
 */
public class SmartHomeLockActivity
{
    private final Calendar mDate;
    private final String mDescription;

    public SmartHomeLockActivity(Calendar date, String description)
    {
        mDate = date;
        mDescription = description;
    }

    public Calendar getDate()
    {
        return mDate;
    }

    public String getDescription()
    {
        return mDescription;
    }
}

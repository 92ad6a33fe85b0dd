package com.evremex.systems.rentcafe.resident.cw.vertus.classes;

/**
 * A guest given access to a lock.
 */
public class SmartHomeLockGuest
{
    private final String mName;

    public SmartHomeLockGuest(String name)
    {
        mName = name;
    }

    public String getName()
    {
        return mName;
    }
}

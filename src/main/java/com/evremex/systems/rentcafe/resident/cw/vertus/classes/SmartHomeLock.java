/*
 * Holds one lock's id, name and code, and whether its code is shown. It is Serializable so
 * BlankActivity and SmartHomeLockFragment can pass it through intent extras and fragment
 * arguments.
 */
package com.evremex.systems.rentcafe.resident.cw.vertus.classes;

import java.io.Serializable;

/**
 * A smart lock of the resident's home.
 */
public class SmartHomeLock implements Serializable
{
    private String mId = "";
    private String mName = "";
    private String mLockCode = "";
    /**
     * SmartHomeLockFragment reads this to show or hide the code label; false keeps the code
     * hidden.
     */
    private boolean mShowingCode = false;

    public String getId()
    {
        return mId;
    }

    public void setId(String id)
    {
        mId = id;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public String getLockCode()
    {
        return mLockCode;
    }

    public void setLockCode(String lockCode)
    {
        mLockCode = lockCode;
    }

    public boolean isShowingCode()
    {
        return mShowingCode;
    }

    public void setShowingCode(boolean showingCode)
    {
        mShowingCode = showingCode;
    }
}

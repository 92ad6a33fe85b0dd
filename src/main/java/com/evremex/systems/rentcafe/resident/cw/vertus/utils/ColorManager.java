/*
 * Resolves colour resource ids to colour ints through ContextCompat, using one instance that is
 * created when the class loads and returned by getInstance.
 */
package com.evremex.systems.rentcafe.resident.cw.vertus.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Hands out the app's colours.
 */
public final class ColorManager
{
    private static final ColorManager sInstance = new ColorManager();

    public static ColorManager getInstance()
    {
        return sInstance;
    }

    private ColorManager()
    {
    }

    public int getColor(Context context, int colorResId)
    {
        return ContextCompat.getColor(context, colorResId);
    }
}

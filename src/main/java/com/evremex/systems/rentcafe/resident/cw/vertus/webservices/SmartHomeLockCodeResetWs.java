/*
 * Asks the server for a new code for one lock by posting an empty JSON object to that lock's code
 * path, then keeps the code from the answer.
 */
package com.evremex.systems.rentcafe.resident.cw.vertus.webservices;

import android.app.Activity;
import android.net.Uri;

import com.evremex.systems.rentcafe.resident.cw.vertus.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.SmartHomeLock;

import org.json.JSONObject;

/**
 * Makes a new code for a lock.
 */
public class SmartHomeLockCodeResetWs extends WebServiceBase
{
    private String mLockCode = "";

    public void resetLockCode(Activity activity, SmartHomeLock lock) throws RentCafeResidentException, RentCafeCertificateException
    {
        // Uri.encode escapes the id, so characters such as a slash or a space stay inside one path
        // segment. The non-null empty body makes call send it as a JSON POST.
        call(activity, "POST", "locks/" + Uri.encode(lock.getId()) + "/code", new JSONObject());
    }

    /** The new code. */
    public String getLockCode()
    {
        return mLockCode;
    }

    @Override
    protected void parse(JSONObject response)
    {
        mLockCode = response.optString("code");
    }
}

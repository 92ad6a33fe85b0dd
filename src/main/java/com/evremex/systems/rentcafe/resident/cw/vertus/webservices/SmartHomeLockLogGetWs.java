/*
 * Loads one lock's log in a single GET and splits the answer into four lists: guests with active
 * access, guests with inactive access, activities and notifications. parse fills the lists in that
 * order, and each list keeps the server's array order. The getters hand out the lists themselves,
 * so callers read them after getLockLog returns.
 */
package com.evremex.systems.rentcafe.resident.cw.vertus.webservices;

import android.app.Activity;
import android.net.Uri;

import com.evremex.systems.rentcafe.resident.cw.vertus.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.SmartHomeLock;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.SmartHomeLockActivity;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.SmartHomeLockGuest;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.SmartHomeLockNotification;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Gets a lock's log: its active and inactive guests, its activities and its notifications.
 */
public class SmartHomeLockLogGetWs extends WebServiceBase
{
    /**
     * All four lists are final and only appended to by parse, so a second call on the same object
     * adds to what the first call left.
     */
    private final ArrayList<SmartHomeLockGuest> mActiveAccessLog = new ArrayList<>();
    private final ArrayList<SmartHomeLockGuest> mInactiveAccessLog = new ArrayList<>();
    private final ArrayList<SmartHomeLockActivity> mActivities = new ArrayList<>();
    private final ArrayList<SmartHomeLockNotification> mNotifications = new ArrayList<>();

    public void getLockLog(Activity activity, SmartHomeLock lock) throws RentCafeResidentException, RentCafeCertificateException
    {
        call(activity, "GET", "locks/" + Uri.encode(lock.getId()) + "/log", null);
    }

    public ArrayList<SmartHomeLockGuest> getActiveAccessLog()
    {
        return mActiveAccessLog;
    }

    public ArrayList<SmartHomeLockGuest> getInactiveAccessLog()
    {
        return mInactiveAccessLog;
    }

    public ArrayList<SmartHomeLockActivity> getActivities()
    {
        return mActivities;
    }

    public ArrayList<SmartHomeLockNotification> getNotifications()
    {
        return mNotifications;
    }

    @Override
    protected void parse(JSONObject response) throws JSONException
    {
        // All four arrays are required, since getJSONArray throws when one is missing. Because the
        // lists fill in order, a failure on a later array leaves the earlier lists already filled.
        addGuests(response.getJSONArray("activeGuests"), mActiveAccessLog);
        addGuests(response.getJSONArray("inactiveGuests"), mInactiveAccessLog);
        JSONArray activities = response.getJSONArray("activities");
        for (int i = 0; i < activities.length(); i++)
        {
            JSONObject activity = activities.getJSONObject(i);
            // An entry without a date gets a null Calendar from parseDate. A date in any other
            // format throws JSONException and stops the rest of the parse.
            mActivities.add(new SmartHomeLockActivity(parseDate(activity.optString("date")), activity.optString("description")));
        }
        JSONArray notifications = response.getJSONArray("notifications");
        for (int i = 0; i < notifications.length(); i++)
        {
            JSONObject notification = notifications.getJSONObject(i);
            mNotifications.add(new SmartHomeLockNotification(parseDate(notification.optString("date")), notification.optString("message")));
        }
    }

    /**
     * Keeps only each guest's name, which becomes "" when absent. An element that is not an object
     * makes getJSONObject throw.
     */
    private static void addGuests(JSONArray guests, ArrayList<SmartHomeLockGuest> list) throws JSONException
    {
        for (int i = 0; i < guests.length(); i++)
        {
            list.add(new SmartHomeLockGuest(guests.getJSONObject(i).optString("name")));
        }
    }
}

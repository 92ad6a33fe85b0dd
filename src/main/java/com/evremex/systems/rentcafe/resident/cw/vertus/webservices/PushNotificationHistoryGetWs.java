/*
 * Fetches the property's sent push notifications with a GET on the notifications path. Each array
 * entry becomes a NotificationHistory of its message and send date, kept in a list that is read
 * through getNotifications after the call returns.
 */
package com.evremex.systems.rentcafe.resident.cw.vertus.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.cw.vertus.classes.NotificationHistory;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.RentCafeResidentException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Gets the property's push notification history.
 */
public class PushNotificationHistoryGetWs extends WebServiceBase
{
    /**
     * Filled by parse and never cleared, so a second call on the same object appends to the first
     * result rather than replacing it.
     */
    private final ArrayList<NotificationHistory> mNotifications = new ArrayList<>();

    public void getNotificationHistory(Activity activity) throws RentCafeResidentException, RentCafeCertificateException
    {
        call(activity, "GET", "notifications", null);
    }

    /** The notifications in the order the server sent them. */
    public ArrayList<NotificationHistory> getNotifications()
    {
        return mNotifications;
    }

    @Override
    protected void parse(JSONObject response) throws JSONException
    {
        // A response without the notifications array throws JSONException, which call rethrows as
        // RentCafeResidentException.
        JSONArray notifications = response.getJSONArray("notifications");
        for (int i = 0; i < notifications.length(); i++)
        {
            JSONObject notification = notifications.getJSONObject(i);
            // A missing message becomes "" through optString, and a missing dateSent becomes "",
            // which parseDate turns into a null date.
            mNotifications.add(new NotificationHistory(notification.optString("message"), parseDate(notification.optString("dateSent"))));
        }
    }
}

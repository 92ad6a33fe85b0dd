/*
 * Robolectric tests of the property notifications screen in CommonActivity, covering the
 * day-grouped list, a tap for the full message, pull to refresh, and a load that ends while the
 * screen is stopped. They also cover year-aware day headers, the empty state, a server that is
 * down, an expired session and an untrusted certificate. Most tests start the server, reshape
 * server.data to change the answer, open the screen and poll with waitFor, since the answer
 * arrives later.
 */
package com.evremex.systems.rentcafe.resident.cw.vertus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evremex.systems.rentcafe.resident.cw.vertus.views.CommonActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

public class PropertyNotificationsTest extends ScreenTest
{
    private static Activity open()
    {
        Intent intent = new Intent().putExtra(CommonActivity.EXTRA_FRAGMENT_NAME, "property_notifications");
        return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
    }

    private static String shown(Activity activity, int id)
    {
        return texts(activity.findViewById(id));
    }

    /** What a finished pull does: the layout spins and calls its refresh listener. */
    private static void pullToRefresh(Activity activity) throws Exception
    {
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh_fragment_property_notifications);
        // The listener field is private in SwipeRefreshLayout, so it is reached by reflection. The
        // name mListener must match the library's field, or getDeclaredField throws
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is turned on before the listener runs, matching the state a real gesture
        // leaves.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    @Test
    public void showsTheHistoryByDayAndTheWholeMessageOnTapAndReloadsOnPull() throws Exception
    {
        startServer();
        Activity activity = open();
        RecyclerView list = activity.findViewById(R.id.list_fragment_property_notifications);
        // One child per notification, four in the default data. A day header appears only on the
        // first row of each day, so the first day heads two messages.
        waitFor(() -> list.getChildCount() == 4);
        assertEquals("December 16, 2026\nYou have a package waiting in the package room.\n"
                + "Reminder: rent is due on the 1st of the month.\n"
                + "December 15, 2026\nWater will be shut off on floors 2-4 from 10:00 to 14:00 for pipe repairs.\n"
                + "December 14, 2026\nThe pool is closed this weekend for cleaning.\n", texts(list));

        // Child 1 is the second notification, whose row has no header; tapping it opens a dialog
        // with the whole message.
        list.getChildAt(1).performClick();
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("Reminder: rent is due on the 1st of the month."));

        // The new notification is appended at the end of server.data, yet it must show first, so
        // the list is ordered newest first.
        server.data.getJSONArray("notifications").put(new JSONObject().put("message", "Fire drill at noon.").put("dateSent", "2026-12-17T09:00:00"));
        pullToRefresh(activity);
        // The adapter reaching five items shows that the reload replaced the data with the
        // server's longer answer.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertTrue(texts(list).startsWith("December 17, 2026\nFire drill at noon.\nDecember 16, 2026\n"));
    }

    @Test
    public void aLoadThatRunsWhileTheUserIsAwayIsShownOnReturn() throws Exception
    {
        startServer();
        Intent intent = new Intent().putExtra(CommonActivity.EXTRA_FRAGMENT_NAME, "property_notifications");
        ActivityController<CommonActivity> controller;
        synchronized (server) // the stand-in answers the first load only once the screen is stopped
        {
            // Because setup, pause and stop all run while holding the server's lock, the first
            // answer can only go out once the activity is stopped.
            controller = Robolectric.buildActivity(CommonActivity.class, intent).setup().pause().stop();
        }
        RecyclerView list = controller.get().findViewById(R.id.list_fragment_property_notifications);
        // While the screen is stopped, only the adapter count is waited on; the rows become
        // children after start and resume.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        controller.start().resume();
        waitFor(() -> list.getChildCount() == 4);
        // An empty error label shows the result that arrived while the screen was stopped was
        // taken as a success.
        assertEquals("", shown(controller.get(), R.id.lbl_fragment_property_notifications_error));
    }

    @Test
    public void headersTellApartTheSameDayOfTwoYears() throws Exception
    {
        startServer();
        // Two notifications share a day and month but differ in year. The headers must tell them
        // apart, so each one includes the year, and the later one is listed first.
        server.data.put("notifications", new JSONArray()
                .put(new JSONObject().put("message", "Happy new year!").put("dateSent", "2026-01-01T09:00:00"))
                .put(new JSONObject().put("message", "Fireworks tonight.").put("dateSent", "2025-01-01T09:00:00")));
        Activity activity = open();
        waitFor(() -> shown(activity, R.id.list_fragment_property_notifications).length() > 0);
        assertEquals("January 1, 2026\nHappy new year!\nJanuary 1, 2025\nFireworks tonight.\n", shown(activity, R.id.list_fragment_property_notifications));
    }

    @Test
    public void noNotificationsShowTheEmptyLabel() throws Exception
    {
        startServer();
        // An empty array rather than a missing one, so the parse succeeds with zero items.
        server.data.put("notifications", new JSONArray());
        Activity activity = open();
        waitFor(() -> shown(activity, R.id.lbl_fragment_property_notifications_empty).length() > 0);
        // With no items, the list shows no text at all.
        assertEquals("", shown(activity, R.id.list_fragment_property_notifications));
    }

    @Test
    public void aServerThatIsDownShowsTheGeneralErrorInline() throws Exception
    {
        startServer();
        // Stopping the server before the screen opens makes the first call fail to connect, which
        // reaches the screen as its general error.
        server.stop();
        Activity activity = open();
        waitFor(() -> shown(activity, R.id.lbl_fragment_property_notifications_error).length() > 0);
        assertEquals(activity.getString(R.string.err_msg_general) + "\n", shown(activity, R.id.lbl_fragment_property_notifications_error));
    }

    @Test
    public void anExpiredSessionLogsOut() throws Exception
    {
        startServer();
        // The test only waits for the activity to finish; the session flag in the data is what
        // triggers it.
        server.data.put("sessionExpired", true);
        Activity activity = open();
        waitFor(activity::isFinishing);
    }

    @Test
    public void anUntrustedCertificateOffersRetry() throws Exception
    {
        startServer();
        // Pointing the preference at https on a server that speaks plain HTTP makes the TLS
        // handshake fail, taking the SSLException path and its retry dialog.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("web_service_url", "https://localhost:" + server.getPort() + "/").commit();
        Activity activity = open();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The address is restored before retry is clicked. Since call reads the preference on
        // every request, the retried call loads the four rows.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("web_service_url", "http://localhost:" + server.getPort() + "/").commit();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = activity.findViewById(R.id.list_fragment_property_notifications);
        waitFor(() -> list.getChildCount() == 4);
    }
}

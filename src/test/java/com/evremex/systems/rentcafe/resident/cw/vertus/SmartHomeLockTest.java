/*
 * Robolectric tests that drive the smart home lock screens against a local HTTP server reading
 * stubs/data.json. Each test starts the server, then openSettings shows BlankActivity with the
 * lock fragment for a lock with code 4821 and clicks through to SmartHomeLockSettingsFragment. The
 * test then clicks, presses back and confirms dialogs, and asserts on the visible texts and on the
 * server's in-memory JSON. After each click or back press, the helpers run the main looper for one
 * step so that posted work lands before the next assert.
 */
package com.evremex.systems.rentcafe.resident.cw.vertus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.cw.vertus.classes.SmartHomeLock;
import com.evremex.systems.rentcafe.resident.cw.vertus.views.BlankActivity;
import com.evremex.systems.rentcafe.resident.cw.vertus.views.CommonActivity;
import com.evremex.systems.rentcafe.resident.cw.vertus.views.SmartHomeLockSettingsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SmartHomeLockTest extends ScreenTest
{
    /** Opens the lock screen of a lock with code 4821, then its settings. */
    private static BlankActivity openSettings(String lockId) throws Exception
    {
        // The lock travels to the activity as an intent extra, and its id picks which lock in the
        // server data the settings fetch and reset ask for.
        SmartHomeLock lock = new SmartHomeLock();
        lock.setId(lockId);
        lock.setName("Front door");
        lock.setLockCode("4821");
        Intent intent = new Intent().putExtra(CommonActivity.EXTRA_FRAGMENT_NAME, "fragment_smart_home_lock")
                .putExtra(BlankActivity.EXTRA_SMART_LOCK, lock);
        BlankActivity activity = Robolectric.buildActivity(BlankActivity.class, intent).setup().get();
        // Before a reset the lock screen shows no code line; after one, the test expects "Code: …"
        // between the name and Settings.
        assertEquals("Front door\nSettings\n", content(activity));
        activity.findViewById(R.id.btn_fragment_smart_home_lock_settings).performClick();
        // The settings fragment replaces the lock fragment in the same container, so a non-null
        // result here shows the switch happened.
        waitFor(() -> settings(activity) != null);
        return activity;
    }

    private static SmartHomeLockSettingsFragment settings(BlankActivity activity)
    {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container_activity_blank_content);
        // Gives null while any other fragment fills the container, so waitFor can poll it.
        return shown instanceof SmartHomeLockSettingsFragment ? (SmartHomeLockSettingsFragment) shown : null;
    }

    private static String content(Activity activity)
    {
        return texts(activity.findViewById(R.id.container_activity_blank_content));
    }

    private static void click(Activity activity, int id) throws Exception
    {
        activity.findViewById(id).performClick();
        // An always-true condition makes waitFor idle the main looper for a single 20 ms step and
        // return.
        waitFor(() -> true);
    }

    private static void back(Activity activity) throws Exception
    {
        activity.onBackPressed();
        waitFor(() -> true);
    }

    private static void resetCode(Activity activity) throws Exception
    {
        click(activity, R.id.btn_fragment_smart_home_settings_reset_code);
        // The reset request is sent only after the confirmation dialog's positive button is
        // clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void settingsShowTheActivityLogAndResetTheCodeThatTheLockScreenThenShows() throws Exception
    {
        startServer();
        BlankActivity activity = openSettings("front-door");
        // The settings fragment fetches the log on its own, and the asserts expect two activities
        // for front-door in the data file.
        waitFor(() -> settings(activity).getActivityLog().size() == 2);
        click(activity, R.id.btn_fragment_smart_home_settings_activity_log);
        assertTrue(content(activity).endsWith("December 16, 2026\nUnlocked with code\nDecember 15, 2026\nLocked from inside\n"));
        back(activity);
        assertEquals("Activity log\nNotification log\nReset code\n", content(activity));

        resetCode(activity);
        // server.data is the live JSON that the code handler rewrites, so this object shows the
        // new code; it relies on front-door being the first lock.
        JSONObject lock = server.data.getJSONArray("locks").getJSONObject(0);
        // Waiting also for the dialog to close ensures the app has handled the reply before the
        // back press.
        waitFor(() -> !lock.optString("code").equals("4821") && !ShadowDialog.getLatestDialog().isShowing());
        String code = lock.getString("code");
        // The server keeps the old code's length, 4 here.
        assertEquals(4, code.length());
        back(activity);
        assertEquals("Front door\nCode: " + code + "\nSettings\n", content(activity));
    }

    @Test
    public void theNotificationLogListsTheLocksNotificationsAndOpeningItEarlyKeepsTheFetch() throws Exception
    {
        startServer();
        BlankActivity activity;
        SmartHomeLockSettingsFragment settings;
        // handle is synchronized on the server, so holding its monitor here stalls every request
        // until the block ends.
        synchronized (server) // the stand-in answers the log fetch only once the log screen is open
        {
            activity = openSettings("front-door");
            settings = settings(activity);
            click(activity, R.id.btn_fragment_smart_home_settings_notification_log);
        }
        // The fetch started before the block is answered after the log screen was opened, and it
        // still fills the settings fragment's log.
        waitFor(() -> settings.getActivityLog().size() == 2);
        back(activity);
        click(activity, R.id.btn_fragment_smart_home_settings_notification_log);
        assertTrue(content(activity).endsWith("Reset code\nDecember 16, 2026\nBattery low\n"));
        back(activity);
        assertEquals("Activity log\nNotification log\nReset code\n", content(activity));
    }

    @Test
    public void anUnknownLockHasAnEmptyLogAndItsResetShowsTheServersMessage() throws Exception
    {
        startServer();
        BlankActivity activity = openSettings("back-door");
        click(activity, R.id.btn_fragment_smart_home_settings_activity_log);
        // back-door has no match in the data, so the server answers 404 and the log screen shows
        // the empty-log text.
        assertTrue(content(activity).endsWith(activity.getString(R.string.iot_lock_log_empty) + "\n"));
        back(activity);
        resetCode(activity);
        // The server's message is shown outside the content container, so the whole window is
        // searched.
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains("Lock not found"));
    }

    @Test
    public void aServerThatIsDownGivesTheGeneralErrorOnReset() throws Exception
    {
        startServer();
        // With the port closed, every request fails, but the lock screen and settings still open
        // because they come from the intent's lock.
        server.stop();
        BlankActivity activity = openSettings("front-door");
        resetCode(activity);
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.err_msg_general)));
    }
}

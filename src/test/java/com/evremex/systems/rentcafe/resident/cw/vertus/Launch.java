/*
 * Runs as a JUnit method but acts as a command. It starts the server from a data file, builds a
 * SmartHomeLock from the first lock in that data, and opens the chosen screen with every extra any
 * screen may need. After waiting, it prints the visible texts and any dialog still showing.
 */
package com.evremex.systems.rentcafe.resident.cw.vertus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.evremex.systems.rentcafe.resident.cw.vertus.classes.SmartHomeLock;
import com.evremex.systems.rentcafe.resident.cw.vertus.views.BlankActivity;
import com.evremex.systems.rentcafe.resident.cw.vertus.views.CommonActivity;
import com.evremex.systems.rentcafe.resident.cw.vertus.views.RequestNewStep1Fragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.StandInServer;

/**
 * The start command, not a test: opens the screen named by -Dscreen under Robolectric, with the
 * stand-in server on stubs/data.json at the app's default address, and prints what it shows.
 * -Dtype=LeasingOffice picks the request type, -Dcanceled=true the fingerprint cancel mode.
 */
public class Launch extends ScreenTest
{
    @Test
    public void launch() throws Exception
    {
        server = StandInServer.start(8480, new File("stubs/data.json"));
        String screen = System.getProperty("screen", "property_notifications");
        // Only these two screen names are hosted by BlankActivity; every other name opens in
        // CommonActivity.
        boolean blank = screen.equals("fingerprint_setup_complete") || screen.equals("fragment_smart_home_lock");
        // The data file must hold a locks array whose first object has id, name and code, or
        // getJSONArray or getString throws before any screen opens.
        JSONObject lockData = server.data.getJSONArray("locks").getJSONObject(0);
        SmartHomeLock lock = new SmartHomeLock();
        lock.setId(lockData.getString("id"));
        lock.setName(lockData.getString("name"));
        lock.setLockCode(lockData.getString("code"));
        lock.setShowingCode(true);

        // Every extra is added whatever the screen, and each screen reads only those it uses.
        // Boolean.getBoolean yields true only when the canceled property is set to true.
        Intent intent = new Intent()
                .putExtra(CommonActivity.EXTRA_FRAGMENT_NAME, screen)
                .putExtra(RequestNewStep1Fragment.BUNDLE_KEY_REQUEST_TYPE, System.getProperty("type", "Maintenance"))
                .putExtra(BlankActivity.EXTRA_WAS_CANCELED, Boolean.getBoolean("canceled"))
                .putExtra(BlankActivity.EXTRA_SMART_LOCK, lock);
        Class<? extends Activity> host = blank ? BlankActivity.class : CommonActivity.class;
        Activity activity = Robolectric.buildActivity(host, intent).setup().get();
        // Sleeping a second gives background web calls time to answer before the screen is read.
        Thread.sleep(1000);
        waitFor(() -> true);

        // A screen that finished itself during setup is still printed, marked as finished.
        System.out.println("== " + screen + (activity.isFinishing() ? " (finished)" : ""));
        System.out.print(texts(activity.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog already dismissed, so only one that is still showing
        // is printed.
        if (dialog != null && dialog.isShowing())
        {
            System.out.print("dialog:\n" + texts(dialog.getWindow().getDecorView()));
        }
    }
}

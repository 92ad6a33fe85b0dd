/*
 * Robolectric tests of the two host activities: BlankActivity showing the fingerprint setup
 * result, and CommonActivity's back confirmation and progress dialog. Each test builds a fresh
 * activity through setup and drives it with clicks or back presses. After a dialog click, the test
 * idles the main looper so posted work runs before the assertions.
 */
package com.evremex.systems.rentcafe.resident.cw.vertus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evremex.systems.rentcafe.resident.cw.vertus.views.BlankActivity;
import com.evremex.systems.rentcafe.resident.cw.vertus.views.CommonActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class HostsTest extends ScreenTest
{
    /**
     * Opens BlankActivity on the fingerprint_setup_complete screen; wasCanceled selects between
     * the completed wording and the canceled wording.
     */
    private static Activity open(boolean wasCanceled)
    {
        Intent intent = new Intent()
                .putExtra(CommonActivity.EXTRA_FRAGMENT_NAME, "fingerprint_setup_complete")
                .putExtra(BlankActivity.EXTRA_WAS_CANCELED, wasCanceled);
        return Robolectric.buildActivity(BlankActivity.class, intent).setup().get();
    }

    @Test
    public void fingerprintSetupShowsItsModeAndClosesWithOkOnDoneAndBack()
    {
        Activity activity = open(false);
        View content = activity.findViewById(R.id.container_activity_blank_content);
        // The expected string holds the title, the message and the button label, each followed by
        // a newline, in screen order.
        assertEquals("Setup complete\nYou can now sign in with your fingerprint.\nDone\n", texts(content));
        // This host hides the action bar.
        assertFalse(((BlankActivity) activity).getSupportActionBar().isShowing());
        activity.findViewById(R.id.btn_fragment_fingerprint_setup_complete_done).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // The canceled mode must also finish with RESULT_OK, here reached through the back press
        // rather than the button.
        activity = open(true);
        assertTrue(texts(activity.findViewById(R.id.container_activity_blank_content)).startsWith("Setup canceled\nYou can turn it on again"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void backConfirmationLeavesOnlyWhenConfirmed()
    {
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class).setup().get();
        // With the flag set, back shows a dialog instead of finishing.
        activity.setNeedsBackConfirm(true);

        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button only dismisses. Idling the main looper lets the click's posted work
        // run before isFinishing is checked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The latest dialog is the second one shown; confirming it must finish the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheWebWork()
    {
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class).setup().get();
        // A one-element array gives the anonymous class a flag it can change while still capturing
        // an effectively final variable.
        boolean[] cancelled = {false};
        activity.addWebserviceActor(new CommonActivity.WebserviceActor()
        {
            @Override
            public void onCancelWebData()
            {
                cancelled[0] = true;
            }

            @Override
            public void refreshWebData()
            {
            }
        });
        // Cancelling the dialog returned by showProgressDialog(true) must reach the added actor's
        // onCancelWebData once the looper has run.
        activity.showProgressDialog(true).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
    }
}

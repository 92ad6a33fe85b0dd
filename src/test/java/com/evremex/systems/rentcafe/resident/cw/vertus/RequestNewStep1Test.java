/*
 * Robolectric tests of the first step of a new request in CommonActivity. They check that the
 * description survives recreation and that Next posts it and moves to a step showing the
 * recommendations. They also check that a description without recommendations moves to a later
 * step, that an empty description is stopped by inline validation, and that a server that is down
 * leaves Next usable. open passes the request type, Maintenance or LeasingOffice.
 */
package com.evremex.systems.rentcafe.resident.cw.vertus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evremex.systems.rentcafe.resident.cw.vertus.controls.FormEditText;
import com.evremex.systems.rentcafe.resident.cw.vertus.views.CommonActivity;
import com.evremex.systems.rentcafe.resident.cw.vertus.views.RequestNewStep1Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class RequestNewStep1Test extends ScreenTest
{
    /**
     * Returns the controller rather than the activity, so a test can recreate it.
     */
    private static ActivityController<CommonActivity> open(String type)
    {
        Intent intent = new Intent().putExtra(CommonActivity.EXTRA_FRAGMENT_NAME, "fragment_name_request_new_step_1")
                .putExtra(RequestNewStep1Fragment.BUNDLE_KEY_REQUEST_TYPE, type);
        return Robolectric.buildActivity(CommonActivity.class, intent).setup();
    }

    private static EditText description(Activity activity)
    {
        // FormEditText wraps the EditText that holds the typed text.
        return ((FormEditText) activity.findViewById(R.id.txt_fragment_request_new_step1_description)).getEditText();
    }

    private static String content(Activity activity)
    {
        return texts(activity.findViewById(R.id.container_activity_common_content));
    }

    @Test
    public void aDescriptionWithRecommendationsGoesToStep2AndSurvivesRecreation() throws Exception
    {
        startServer();
        ActivityController<CommonActivity> controller = open("Maintenance");
        description(controller.get()).setText("The kitchen sink has a leak");
        // recreate destroys and rebuilds the activity, and the typed text must come back in the
        // new instance's field.
        Activity activity = controller.recreate().get();
        assertEquals("The kitchen sink has a leak", description(activity).getText().toString());

        activity.findViewById(R.id.btn_fragment_request_new_step1_next).performClick();
        // The expected text is the recommendation, then the category and priority the server
        // suggested.
        waitFor(() -> content(activity).contains("Category: Plumbing"));
        assertEquals("Turn off the water valve under the sink and place a bucket under the leak. Keep towels nearby until maintenance arrives.\n"
                + "Category: Plumbing\nPriority: High\n", content(activity));
    }

    @Test
    public void aDescriptionWithoutRecommendationsGoesToStep3WithoutBrackets() throws Exception
    {
        startServer();
        Activity activity = open("LeasingOffice").get();
        // The type decides the title; LeasingOffice gives this upper-case title.
        assertEquals("NEW LEASING OFFICE REQUEST", ((CommonActivity) activity).getSupportActionBar().getTitle());
        description(activity).setText("Please repaint <b>the hallway</b>");
        activity.findViewById(R.id.btn_fragment_request_new_step1_next).performClick();
        // The angle brackets are dropped from the shown text while the letters and slash stay, and
        // no recommendation lines appear.
        waitFor(() -> content(activity).equals("Please repaint bthe hallway/b\n"));
    }

    @Test
    public void anEmptyDescriptionIsBlockedThenValidatedAsItChanges()
    {
        Activity activity = open("Maintenance").get();
        // Next with an empty field must show the inline message and open no dialog.
        activity.findViewById(R.id.btn_fragment_request_new_step1_next).performClick();
        assertTrue(content(activity).contains("A description is required."));
        assertNull(ShadowDialog.getLatestDialog());

        // Typing re-validates at once, without another tap on Next.
        description(activity).setText("Broken window");
        assertFalse(content(activity).contains("A description is required."));
    }

    @Test
    public void aServerThatIsDownGivesTheGeneralErrorAndContinueAgain() throws Exception
    {
        startServer();
        server.stop();
        Activity activity = open("Maintenance").get();
        description(activity).setText("The kitchen sink has a leak");
        activity.findViewById(R.id.btn_fragment_request_new_step1_next).performClick();
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.err_msg_general)));
        // After the failure, Next is enabled again so the user can retry.
        assertTrue(activity.findViewById(R.id.btn_fragment_request_new_step1_next).isEnabled());
    }
}

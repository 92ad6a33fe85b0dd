/*
 * Hosts the signed-in screens in one container, chosen on first creation by the fragment name
 * extra. It also gives them a bottom menu bar, control of a view pager's visibility, a progress
 * dialog and a Back confirmation. Screens register as web service actors, so cancelling the
 * progress dialog cancels their web work. Back goes first to the hosted fragment, then to the
 * confirmation if one was asked for, and only then to the default handling.
 */
package com.evremex.systems.rentcafe.resident.cw.vertus.views;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.cw.vertus.R;
import com.evremex.systems.rentcafe.resident.cw.vertus.controls.BottomMenuBar;
import com.evremex.systems.rentcafe.resident.cw.vertus.utils.Common;

import java.util.ArrayList;

/**
 * Hosts the signed-in screens, opening the one named by {@link #EXTRA_FRAGMENT_NAME}.
 */
public class CommonActivity extends AppCompatActivity
{
    public static final String EXTRA_FRAGMENT_NAME = "extra_fragment_name";

    /** A screen whose web work the activity can cancel or refresh. */
    public interface WebserviceActor
    {
        void onCancelWebData();

        void refreshWebData();
    }

    /**
     * The registered screens, each held once, whose web work a cancelled progress dialog stops.
     */
    private final ArrayList<WebserviceActor> mWebserviceActors = new ArrayList<>();
    /**
     * Set by a screen through setNeedsBackConfirm; true makes Back ask before leaving.
     */
    private boolean mNeedsBackConfirm = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);

        if (savedInstanceState == null)
        {
            Fragment fragment = null;
            switch (String.valueOf(getIntent().getStringExtra(EXTRA_FRAGMENT_NAME)))
            {
                case PropertyNotificationsFragment.FRAGMENT_NAME:
                    fragment = PropertyNotificationsFragment.newInstance();
                    break;
                case RequestNewStep1Fragment.FRAGMENT_NAME:
                    String type = getIntent().getStringExtra(RequestNewStep1Fragment.BUNDLE_KEY_REQUEST_TYPE);
                    // A missing type falls back to Maintenance. Any other value must be an exact
                    // constant name, because valueOf throws IllegalArgumentException otherwise.
                    fragment = RequestNewStep1Fragment.newInstance(type == null ? Common.RequestType.Maintenance : Common.RequestType.valueOf(type));
                    break;
            }
            if (fragment != null)
            {
                getSupportFragmentManager().beginTransaction().add(R.id.container_activity_common_content, fragment).commit();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        if (Common.handBackToFragment(this, R.id.container_activity_common_content))
        {
            return;
        }
        if (mNeedsBackConfirm)
        {
            // Inside the lambda, super is AppCompatActivity's handler, so confirming leaves
            // without asking again; Cancel only closes the dialog.
            Common.createWarningDialog(this, getString(R.string.back_confirm_title), getString(R.string.back_confirm_message),
                    getString(R.string.back_confirm_leave), getString(android.R.string.cancel),
                    (dialog, which) -> super.onBackPressed(), (dialog, which) -> dialog.dismiss());
            return;
        }
        super.onBackPressed();
    }

    public void setNeedsBackConfirm(boolean needsBackConfirm)
    {
        mNeedsBackConfirm = needsBackConfirm;
    }

    public void setViewPagerVisibility(int visibility)
    {
        findViewById(R.id.pager_activity_common).setVisibility(visibility);
    }

    public BottomMenuBar getBottomMenuBar()
    {
        return findViewById(R.id.container_activity_common_bottom_menu_bar);
    }

    public void addWebserviceActor(WebserviceActor actor)
    {
        // contains uses equals, so an actor registered twice is kept once and is cancelled once.
        if (!mWebserviceActors.contains(actor))
        {
            mWebserviceActors.add(actor);
        }
    }

    /** Shows the progress dialog; cancelling it cancels the web work of every actor. */
    public Dialog showProgressDialog(boolean cancelable)
    {
        Dialog dialog = Common.showProgressDialog(this);
        // Applied on every call, because the shared helper may return the dialog already showing,
        // which it made non-cancellable.
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(d -> {
            // Loops over a copy, so actors registered during cancellation do not disturb the loop.
            for (WebserviceActor actor : new ArrayList<>(mWebserviceActors))
            {
                actor.onCancelWebData();
            }
        });
        return dialog;
    }
}

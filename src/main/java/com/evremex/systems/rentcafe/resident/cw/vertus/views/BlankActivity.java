/*
 * Reads the fragment name from its intent, builds the matching screen from the other extras, and
 * adds it to its single container, but only on first creation. Back goes to that screen first and
 * reaches the activity only when the screen does not take it.
 */
package com.evremex.systems.rentcafe.resident.cw.vertus.views;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.cw.vertus.R;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.SmartHomeLock;
import com.evremex.systems.rentcafe.resident.cw.vertus.utils.Common;

/**
 * Hosts screens of their own, such as fingerprint setup and the smart lock, opening the one
 * named by {@link CommonActivity#EXTRA_FRAGMENT_NAME}.
 */
public class BlankActivity extends AppCompatActivity
{
    public static final String EXTRA_WAS_CANCELED = "extra_was_canceled";
    public static final String EXTRA_SMART_LOCK = "extra_smart_lock";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);

        // After recreation the fragment manager restores the fragment that was already added, so
        // adding it again would stack a duplicate.
        if (savedInstanceState == null)
        {
            Fragment fragment = null;
            // String.valueOf turns a missing name into text, because a switch on a null String
            // throws NullPointerException. An unknown name leaves the container empty.
            switch (String.valueOf(getIntent().getStringExtra(CommonActivity.EXTRA_FRAGMENT_NAME)))
            {
                case FingerprintSetupCompleteFragment.FRAGMENT_NAME:
                    fragment = FingerprintSetupCompleteFragment.newInstance(getIntent().getBooleanExtra(EXTRA_WAS_CANCELED, false));
                    break;
                case SmartHomeLockFragment.FRAGMENT_NAME:
                    fragment = SmartHomeLockFragment.newInstance((SmartHomeLock) getIntent().getSerializableExtra(EXTRA_SMART_LOCK));
                    break;
            }
            if (fragment != null)
            {
                getSupportFragmentManager().beginTransaction().add(R.id.container_activity_blank_content, fragment).commit();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        if (Common.handBackToFragment(this, R.id.container_activity_blank_content))
        {
            return;
        }
        super.onBackPressed();
    }
}

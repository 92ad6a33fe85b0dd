/*
 * Shows the last screen of a fingerprint setup flow, with either a success or a cancellation
 * message chosen by a boolean in the fragment arguments. newInstance stores the flag, and onCreate
 * reads it into isCancelMode before onCreateView uses it to pick the title and message text.
 * onResume hides and restyles the host's support action bar and colors the status bar. The Done
 * button and the back handler both set RESULT_OK on the host activity and finish it, so the host
 * gets the same result either way.
 */
package com.evremex.systems.rentcafe.resident.cw.vertus.views;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.transition.Slide;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.cw.vertus.R;
import com.evremex.systems.rentcafe.resident.cw.vertus.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.cw.vertus.utils.Common;

public class FingerprintSetupCompleteFragment extends Fragment implements Common.OnBackClickListener
{
    public static final String FRAGMENT_NAME = "fingerprint_setup_complete";
    /**
     * Key under which newInstance stores the flag and from which onCreate reads it back.
     */
    private static final String BUNDLE_KEY_WAS_CANCELED = "bundle_key_was_cancel";

    /**
     * Defaults to false, so a fragment created without arguments, or without the key, shows the
     * success text.
     */
    private boolean isCancelMode = false;

    /**
     * Stores the flag in the arguments Bundle rather than a field, so the framework restores it
     * when it recreates the fragment.
     */
    public static FingerprintSetupCompleteFragment newInstance(boolean wasCanceled)
    {
        Bundle args = new Bundle();
        args.putBoolean(BUNDLE_KEY_WAS_CANCELED, wasCanceled);

        FingerprintSetupCompleteFragment fragment = new FingerprintSetupCompleteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // Lifecycle events
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Slide exitTransition = new Slide();
        // GravityCompat resolves the relative START edge with this direction, giving LEFT for
        // left-to-right layouts and RIGHT for right-to-left ones.
        int orientation = getResources().getConfiguration().getLayoutDirection();
        int slideEdge = GravityCompat.getAbsoluteGravity(GravityCompat.START, orientation);
        exitTransition.setSlideEdge(slideEdge);
        // The exit slide lasts 300 milliseconds.
        exitTransition.setDuration(300);
        setExitTransition(exitTransition);

        // Read the cancel boolean
        if(getArguments() != null)
        {
            // Only overwrites the default when the key is present, so missing arguments leave the
            // success mode in place.
            if(getArguments().containsKey(BUNDLE_KEY_WAS_CANCELED))
            {
                isCancelMode = getArguments().getBoolean(BUNDLE_KEY_WAS_CANCELED);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_fingerprint_setup_complete, container, false);

        TextView tvTitle = layout.findViewById(R.id.lbl_fragment_fingerprint_setup_complete_title);
        TextView tvMessage = layout.findViewById(R.id.lbl_fragment_fingerprint_setup_complete_message);

        if(isCancelMode)
        {
            // Setup canceled
            tvTitle.setText(getString(R.string.biometric_cancel_success));
            tvMessage.setText(getString(R.string.biometric_re_enable));
        }
        else
        {
            // Setup succeeded
            tvTitle.setText(getString(R.string.biometric_setup_success));
            // The completion message is a format string that takes the fingerprint label as its
            // argument.
            tvMessage.setText(getString(R.string.biometric_complete, getString(R.string.biometric_fingerprint)));
        }

        // Setup Done button
        View btnDone = layout.findViewById(R.id.btn_fragment_fingerprint_setup_complete_done);
        // mutate() gives this button its own drawable state, so the tint does not spread to other
        // views that share the same background. SRC_IN keeps the drawable's shape and paints it in
        // the secondary color.
        btnDone.getBackground().mutate().setColorFilter(ColorManager.getInstance().getColor(getContext(), R.color.secondary), PorterDuff.Mode.SRC_IN);
        btnDone.setOnClickListener(v ->
        {
            // Guards against a click arriving after the fragment has been detached from its
            // activity.
            if(getActivity() != null)
            {
                getActivity().setResult(AppCompatActivity.RESULT_OK);
                getActivity().finish();
            }
        });

        // Set icon color
        ImageView imgIcon = layout.findViewById(R.id.img_fragment_fingerprint_setup_complete_icon);
        int iconColor = ColorManager.getInstance().getColor(getContext(), R.color.secondary);
        imgIcon.setColorFilter(iconColor);

        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Hide the soft keyboard
        Common.hideSoftKeyboard(getActivity());

        // Send analytics of this fragment
        Common.logAnalyticContentView(getActivity(), this.getClass().getSimpleName(), Common.AnalyticsContentType.Settings.name());
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Get the AppCompatActivity from the hosting activity, enable the Up-Arrow,
        // and setup the action bar to look like the rest of the existing UI flow.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The cast on the line above requires the host to be an AppCompatActivity. When there is
        // no support action bar, the styling below is skipped.
        if(actionBar != null)
        {
            // Hide the action bar
            actionBar.hide();

            // Set the background color to dark
            actionBar.setBackgroundDrawable(new ColorDrawable(ColorManager.getInstance().getColor(getActivity(), R.color.background_dark_content)));

            // Hide the title
            actionBar.setDisplayShowTitleEnabled(false);

            // Set the Home-as-up indicator
            actionBar.setDisplayHomeAsUpEnabled(true);
            // A close icon replaces the default back arrow in the up position.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_close_light);

            // Clear the title of the action bar
            actionBar.setTitle("");
        }

        // Change the color of status bar
        // This will override whatever was set in the style of the hosting activity
        // Get the current window reference
        Window window = getActivity().getWindow();

        // Configure status bar
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The status bar uses the same dark color as the action bar background. The flag added
        // above is needed for setStatusBarColor to take effect.
        window.setStatusBarColor(ColorManager.getInstance().getColor(getActivity(), R.color.background_dark_content));
    }

    @Override
    public boolean onBackClicked()
    {
        if(getActivity() != null)
        {
            getActivity().setResult(AppCompatActivity.RESULT_OK);
            getActivity().finish();
        }

        // Returns true even when no activity is attached.
        return true;
    }
}

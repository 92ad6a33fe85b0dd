/*
 * Shows a settings screen for one smart lock, with rows for the activity log, the notification log
 * and a lock code reset. The lock comes from the fragment arguments. Once the activity exists, a
 * background fetch fills four lists held by the fragment: active guests, inactive guests,
 * activities and notifications. The log rows hand two of those lists to a log fragment, and the
 * callback methods let other fragments read or replace them. The reset row asks for confirmation,
 * then runs a second background task that writes the new code onto the lock, which the back
 * handler later passes to the target fragment.
 */
package com.evremex.systems.rentcafe.resident.cw.vertus.views;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.evremex.systems.rentcafe.resident.cw.vertus.R;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.SmartHomeLock;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.SmartHomeLockActivity;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.SmartHomeLockGuest;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.SmartHomeLockNotification;
import com.evremex.systems.rentcafe.resident.cw.vertus.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.cw.vertus.utils.Common;
import com.evremex.systems.rentcafe.resident.cw.vertus.webservices.SmartHomeLockCodeResetWs;
import com.evremex.systems.rentcafe.resident.cw.vertus.webservices.SmartHomeLockLogGetWs;

import java.util.ArrayList;

/**
 * Implements three callback interfaces so that fragments opened from here, or the hosting
 * activity, can read and update the logs, report guest changes and forward back presses.
 */
public class SmartHomeLockSettingsFragment extends DialogFragment implements
        Common.OnBackClickListener, Common.SmartHomeLockSettingsCallback, Common.SmartHomeLockGuestCallback
{
    public static final String FRAGMENT_NAME = "fragment_smart_home_lock_settings";

    /**
     * The same key is used to write the lock in newInstance and to read it in onCreate, so the two
     * must stay identical.
     */
    private static final String BUNDLE_KEY_SMART_LOCK = "bundle_key_smart_lock";
    private SmartHomeLock mLock;
    /**
     * All four lists are final and are only cleared and refilled in place, so any holder of one of
     * these list objects sees later updates.
     */
    private final ArrayList<SmartHomeLockGuest> mActiveAccessLog = new ArrayList<>();
    private final ArrayList<SmartHomeLockGuest> mInactiveAccessLog = new ArrayList<>();
    private final ArrayList<SmartHomeLockActivity> mActivities = new ArrayList<>();
    private final ArrayList<SmartHomeLockNotification> mNotifications = new ArrayList<>();

    /**
     * The running tasks are kept so that a new run can cancel the previous one, and so that onStop
     * can cancel the fetch.
     */
    private GetLockLogTask mGetLogTask;
    private ResetCodeTask mResetCodeTask;

    /**
     * The lock goes into the arguments Bundle rather than a field, so the framework can restore it
     * if it re-creates the fragment.
     */
    public static SmartHomeLockSettingsFragment newInstance(SmartHomeLock lock)
    {
        SmartHomeLockSettingsFragment fragment = new SmartHomeLockSettingsFragment();

        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_SMART_LOCK, lock);
        fragment.setArguments(args);
        return fragment;
    }

    public SmartHomeLockSettingsFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // If there is no argument, mLock falls back to an empty lock, so the rest of the class
        // never has to check for null.
        if (getArguments() != null && getArguments().getSerializable(BUNDLE_KEY_SMART_LOCK) != null)
        {
            mLock = (SmartHomeLock) getArguments().getSerializable(BUNDLE_KEY_SMART_LOCK);
        }

        if (mLock == null)
        {
            mLock = new SmartHomeLock();
        }

        // A retained instance keeps the lists, the lock and the task fields across configuration
        // changes. onCreate is then skipped, but onCreateView and onActivityCreated run again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View thisView;

        thisView = inflater.inflate(R.layout.fragment_smart_home_lock_settings, container, false);

        // Each row is a list item layout, and its title label is looked up inside that row rather
        // than in the whole fragment view.
        View button = thisView.findViewById(R.id.btn_fragment_smart_home_settings_activity_log);
        ((TextView) button.findViewById(R.id.lbl_list_item_simple_title)).setText(getString(R.string.iot_lock_activity_log));
        button.setOnClickListener(v -> {
            // Both log rows pass the activity and notification lists, and the LockLogType value
            // picks which log is shown. The new fragment gets this fragment as its target.
            SmartHomeLockLogFragment fragment = SmartHomeLockLogFragment.newInstance(mLock, mActivities, mNotifications, SmartHomeLockLogFragment.LockLogType.Activity);
            fragment.setTargetFragment(SmartHomeLockSettingsFragment.this, 0);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Add rather than replace keeps this fragment underneath. Both log rows use the same
            // tag and back stack name.
            transaction.add(R.id.container_activity_blank_content, fragment, "fragment_smart_home_lock_dialog");
            transaction.addToBackStack("fragment_smart_home_lock_dialog");
            transaction.commit();
        });

        button = thisView.findViewById(R.id.btn_fragment_smart_home_settings_notification_log);
        ((TextView) button.findViewById(R.id.lbl_list_item_simple_title)).setText(getString(R.string.iot_lock_notification_log));
        button.setOnClickListener(v -> {
            SmartHomeLockLogFragment fragment = SmartHomeLockLogFragment.newInstance(mLock, mActivities, mNotifications, SmartHomeLockLogFragment.LockLogType.Notification);
            fragment.setTargetFragment(SmartHomeLockSettingsFragment.this, 0);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Added on top like the activity log, so this fragment is not stopped and its log
            // fetch goes on. Both go on the back stack so back returns here.
            transaction.add(R.id.container_activity_blank_content, fragment, "fragment_smart_home_lock_dialog");
            transaction.addToBackStack("fragment_smart_home_lock_dialog");
            transaction.commit();
        });

        button = thisView.findViewById(R.id.btn_fragment_smart_home_settings_reset_code);
        ((TextView) button.findViewById(R.id.lbl_list_item_simple_title)).setText(getString(R.string.iot_lock_reset_code));
        // Only the positive button of the warning dialog starts a reset. The negative button just
        // dismisses the dialog.
        button.setOnClickListener(v -> Common.createWarningDialog(getActivity(), getString(R.string.iot_lock_reset_title), getString(R.string.iot_lock_reset_message), getString(R.string.iot_lock_reset), getString(android.R.string.cancel), (dialog, which) -> {
            // A second confirmation cancels the reset that is still running. AsyncTask then calls
            // that task's onCancelled, which hides the progress dialog and shows the general
            // error.
            if (mResetCodeTask != null)
            {
                mResetCodeTask.cancel(true);
            }

            mResetCodeTask = new ResetCodeTask();
            // THREAD_POOL_EXECUTOR lets the reset run alongside the log fetch instead of queuing
            // behind it on AsyncTask's default serial executor.
            mResetCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }, (dialog, which) -> dialog.dismiss()));

        return thisView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // With a retained instance this method runs on every re-attachment, so a fetch that is
        // still running is cancelled before a fresh one starts.
        if (mGetLogTask != null)
        {
            mGetLogTask.cancel(true);
        }

        mGetLogTask = new GetLockLogTask();
        mGetLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public void onResume()
    {
        super.onResume();

        Common.checkUserInactivity(getActivity());
        Common.setCustomTitle(getActivity(), getString(R.string.iot_device_settings));

        // The cast assumes the host is an AppCompatActivity; any other host throws
        // ClassCastException here.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null)
        {
            // Set action bar color to match view backgrounds
            actionBar.setBackgroundDrawable(new ColorDrawable(ColorManager.getInstance().getColor(getActivity(), R.color.background_dark_content)));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // Passing null restores the theme's default up indicator.
            actionBar.setHomeAsUpIndicator(null);
            actionBar.setTitle("");
        }

        Window window = getActivity().getWindow();

        // The window must draw the system bar backgrounds, or setStatusBarColor has no visible
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ColorManager.getInstance().getColor(getActivity(), R.color.background_dark_content));
    }


    @Override
    public void onStop()
    {
        try
        {
            // Only the fetch is cancelled when the fragment stops; a reset in progress keeps
            // running and reports through its own guards. Cancelling means onPostExecute is not
            // called, so the lists keep their previous contents.
            if (mGetLogTask != null)
            {
                mGetLogTask.cancel(true);
            }
        }
        catch (Exception ex)
        {
            Common.logException(ex);
        }

        super.onStop();
    }

    /**
     * Shows errorMessage in a Snackbar. Snackbar needs a view to attach to, so nothing happens
     * once the view is gone.
     */
    private void onAsyncTaskFailed(String errorMessage)
    {
        try
        {
            View view = getView();

            // Make sure we are in a working state
            if (view != null)
            {
                Common.hideProgressDialog(getActivity());
                Snackbar.make(view, errorMessage, Snackbar.LENGTH_LONG).show();
            }
        }
        catch (Exception ex)
        {
            Common.logException(ex);
        }
    }


    /**
     * Both methods do nothing here. The lists change only through the fetch task and the update
     * methods below.
     */
    @Override
    public void onSmartLockUpdated(SmartHomeLock lock) { }

    @Override
    public void refreshAccessLog() { }


    /* Begin - SmartHomeLockSettingsCallback Implementation */
    @Override
    public ArrayList<SmartHomeLockGuest> getActiveAccessLog()
    {
        // Each getter returns the live list, not a copy, so a caller that modifies it changes this
        // fragment's state.
        return mActiveAccessLog;
    }

    @Override
    public ArrayList<SmartHomeLockGuest> getInactiveAccessLog()
    {
        return mInactiveAccessLog;
    }

    @Override
    public ArrayList<SmartHomeLockActivity> getActivityLog()
    {
        return mActivities;
    }

    @Override
    public void onActiveAccessLogUpdated(ArrayList<SmartHomeLockGuest> activeGuests)
    {
        // Null leaves the list untouched, while an empty list clears it. The same rule applies to
        // the three update methods below.
        if (activeGuests != null)
        {
            mActiveAccessLog.clear();
            mActiveAccessLog.addAll(activeGuests);
        }
    }

    @Override
    public void onInactiveAccessLogUpdated(ArrayList<SmartHomeLockGuest> inactiveGuests)
    {
        if (inactiveGuests != null)
        {
            mInactiveAccessLog.clear();
            mInactiveAccessLog.addAll(inactiveGuests);
        }
    }

    @Override
    public void onActivityLogUpdated(ArrayList<SmartHomeLockActivity> activities)
    {
        if (activities != null)
        {
            mActivities.clear();
            mActivities.addAll(activities);
        }
    }

    @Override
    public void onNotificationLogUpdated(ArrayList<SmartHomeLockNotification> notifications)
    {
        if (notifications != null)
        {
            mNotifications.clear();
            mNotifications.addAll(notifications);
        }
    }
    /* End - SmartHomeLockSettingsCallback Implementation */


    /* Begin - SmartHomeLockGuestCallback Implementation */
    @Override
    public void onGuestCreated()
    {
        // Each guest callback pops the top back stack entry, returning to the screen beneath the
        // one that reported the change.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onGuestUpdated()
    {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onGuestRevoked()
    {
        getFragmentManager().popBackStack();
    }
    /* End - SmartHomeLockGuestCallback Implementation */

    /* Begin - Common.OnBackClickListener Implementation */
    @Override
    public boolean onBackClicked()
    {
        // findFragmentById returns the fragment most recently added to the container. Because log
        // fragments are added on top, this is true only when no log fragment covers this screen.
        boolean isSettingsShown = getFragmentManager().findFragmentById(R.id.container_activity_blank_content) instanceof SmartHomeLockSettingsFragment;

        // The target receives mLock, which may by now hold a code written by ResetCodeTask.
        if (getTargetFragment() != null && getTargetFragment() instanceof Common.SmartHomeLockCallback && isSettingsShown)
        {
            ((Common.SmartHomeLockCallback) getTargetFragment()).showSmartLockDrawerView(mLock);
        }

        // The method pops the back stack in every case and returns true, so the back press is
        // always consumed here.
        getFragmentManager().popBackStack();

        return true;
    }
    /* End - Common.OnBackClickListener Implementation */



    /* Begin - Web Service Tasks */
    private class GetLockLogTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Each task creates its own web service object, so error state from an earlier run never
         * carries over.
         */
        private final SmartHomeLockLogGetWs mWebService;

        GetLockLogTask()
        {
            super();
            mWebService = new SmartHomeLockLogGetWs();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                mWebService.getLockLog(SmartHomeLockSettingsFragment.this.getActivity(), mLock);
            }
            catch (RentCafeResidentException ex)
            {
                // Calling cancel inside doInBackground makes AsyncTask skip onPostExecute. With no
                // onCancelled override here, any failure leaves the lists as they were, with no
                // message shown.
                cancel(true);
            }
            catch (RentCafeCertificateException ex)
            {
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            }
            catch (Exception ex)
            {
                Common.logException(ex);
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            try
            {
                // The guard returns early when the fragment has lost its activity or its view,
                // because the code below uses the activity.
                if (SmartHomeLockSettingsFragment.this.getActivity() == null || SmartHomeLockSettingsFragment.this.getActivity().isFinishing() || SmartHomeLockSettingsFragment.this.getView() == null)
                {
                    // Make sure the fragment is still alive and active
                    return;
                }

                // The timeout check comes first. Otherwise an empty error message counts as
                // success, and any other message is ignored.
                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR)
                {
                    Common.timeoutLogout(SmartHomeLockSettingsFragment.this.getActivity());
                }
                else if (mWebService.getErrorMessage().length() == 0)
                {
                    // The lists are cleared and refilled rather than reassigned, because they are
                    // final and shared with the getters.
                    mActiveAccessLog.clear();
                    mInactiveAccessLog.clear();
                    mActivities.clear();
                    mNotifications.clear();

                    mActiveAccessLog.addAll(mWebService.getActiveAccessLog());
                    mInactiveAccessLog.addAll(mWebService.getInactiveAccessLog());
                    mActivities.addAll(mWebService.getActivities());
                    mNotifications.addAll(mWebService.getNotifications());
                }
            }
            catch (Exception ex)
            {
                Common.logException(ex);
            }
        }
    }


    private class ResetCodeTask extends AsyncTask<Void, Void, Void>
    {
        private final SmartHomeLockCodeResetWs mWebService;

        /**
         * The progress dialog opens on the UI thread in onPreExecute. onPostExecute closes it on
         * success, onCancelled after a thrown exception, and onAsyncTaskFailed when the failure
         * handler runs.
         */
        ResetCodeTask()
        {
            super();
            this.mWebService = new SmartHomeLockCodeResetWs();
        }

        @Override
        protected void onPreExecute()
        {
            Common.showProgressDialog(SmartHomeLockSettingsFragment.this.getActivity());
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                this.mWebService.resetLockCode(SmartHomeLockSettingsFragment.this.getActivity(), mLock);
            }
            catch (RentCafeResidentException ex)
            {
                // The exception text is stored on the service, but cancel means onCancelled runs
                // instead of onPostExecute, and onCancelled shows the general error string.
                this.mWebService.setErrorMessage(ex.getMessage());
                cancel(true);
            }
            catch (RentCafeCertificateException ex)
            {
                this.mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            }
            catch (Exception ex)
            {
                Common.logException(ex);
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            try
            {
                // Make sure the fragment is still alive and active
                if (SmartHomeLockSettingsFragment.this.getActivity() == null || SmartHomeLockSettingsFragment.this.getActivity().isFinishing() || SmartHomeLockSettingsFragment.this.getView() == null)
                {
                    return;
                }

                // The dialog is hidden before branching, so every outcome below closes it.
                Common.hideProgressDialog(SmartHomeLockSettingsFragment.this.getActivity());

                if (this.mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR)
                {
                    // Timeout! Logout...
                    Common.timeoutLogout(SmartHomeLockSettingsFragment.this.getActivity());
                }
                else if (this.mWebService.getErrorMessage().length() == 0)
                {
                    // The new code is written onto the shared mLock object, which is the same lock
                    // that onBackClicked passes to the target.
                    mLock.setLockCode(this.mWebService.getLockCode());
                    mLock.setShowingCode(true);
                }
                else
                {
                    // A non-empty error message with no timeout means the service reported an
                    // error without throwing, and that text is shown as-is.
                    onAsyncTaskFailed(this.mWebService.getErrorMessage());
                }
            }
            catch (Exception e)
            {
                Common.logException(e);
                // If handling the result throws, the general error text is shown instead.
                onAsyncTaskFailed(SmartHomeLockSettingsFragment.this.getString(R.string.err_msg_general));
            }
        }

        @Override
        protected void onCancelled()
        {
            try
            {
                // onCancelled replaces onPostExecute for every cancel, both from this class's
                // catch blocks and from a newer reset. isAdded guards getString, which needs an
                // attached fragment.
                Common.hideProgressDialog(SmartHomeLockSettingsFragment.this.getActivity());

                if (SmartHomeLockSettingsFragment.this.isAdded())
                {
                    onAsyncTaskFailed(SmartHomeLockSettingsFragment.this.getString(R.string.err_msg_general));
                }
            }
            catch (Exception ex)
            {
                Common.logException(ex);
            }
        }
    }
}

/*
 * Gathers what the screens share: enums, callback interfaces, Back delegation to fragments, and
 * helpers for the keyboard, titles, logging and dialogs. It also keeps two pieces of static state.
 * One is the time of the last recorded use, which checkUserInactivity compares with the timeout
 * and timeoutLogout clears. The other maps each activity to its progress dialog, so
 * showProgressDialog and hideProgressDialog act on the same dialog.
 */
package com.evremex.systems.rentcafe.resident.cw.vertus.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evremex.systems.rentcafe.resident.cw.vertus.R;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.SmartHomeLock;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.SmartHomeLockActivity;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.SmartHomeLockGuest;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.SmartHomeLockNotification;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Types and helpers shared by the screens.
 */
public final class Common
{
    private static final String TAG = "RentCafeResident";
    /** Turns on the accessibility ids that the QA automation reads. */
    public static final boolean IS_QA = false;
    /** How long the app may go unused before the user is logged out. */
    private static final long INACTIVITY_TIMEOUT_MS = 15 * 60 * 1000;

    /**
     * The uptime of the last recorded use, taken from SystemClock.elapsedRealtime. 0 means no use
     * is recorded yet, and checkUserInactivity skips the timeout then.
     */
    private static long sLastUseTime = 0;
    /**
     * Keyed by activity, so each activity has at most one tracked progress dialog; a WeakHashMap
     * holds its keys weakly.
     */
    private static final WeakHashMap<Activity, ProgressDialog> sProgressDialogs = new WeakHashMap<>();

    public enum AnalyticsContentType { Property, Settings, WorkOrder }

    public enum WebServiceErrorCode { TIMEOUT_ERROR, CERTIFICATE_ERROR }

    /**
     * CommonActivity parses this from a string extra with valueOf, so the extra must hold one of
     * these constant names exactly.
     */
    public enum RequestType { Maintenance, LeasingOffice }

    /** A screen that wants Back before its host handles it; true when it handled it. */
    public interface OnBackClickListener
    {
        boolean onBackClicked();
    }

    /** The lock screen, shown again with the lock when its settings close. */
    public interface SmartHomeLockCallback
    {
        void showSmartLockDrawerView(SmartHomeLock lock);
    }

    /**
     * Implemented by the host of the lock settings screens: it takes lock changes, returns the
     * guest and activity lists through its getters, and takes updated lists back through the
     * on...Updated methods.
     */
    public interface SmartHomeLockSettingsCallback
    {
        void onSmartLockUpdated(SmartHomeLock lock);

        void refreshAccessLog();

        ArrayList<SmartHomeLockGuest> getActiveAccessLog();

        ArrayList<SmartHomeLockGuest> getInactiveAccessLog();

        ArrayList<SmartHomeLockActivity> getActivityLog();

        void onActiveAccessLogUpdated(ArrayList<SmartHomeLockGuest> activeGuests);

        void onInactiveAccessLogUpdated(ArrayList<SmartHomeLockGuest> inactiveGuests);

        void onActivityLogUpdated(ArrayList<SmartHomeLockActivity> activities);

        void onNotificationLogUpdated(ArrayList<SmartHomeLockNotification> notifications);
    }

    public interface SmartHomeLockGuestCallback
    {
        void onGuestCreated();

        void onGuestUpdated();

        void onGuestRevoked();
    }

    private Common()
    {
    }

    /** Hands Back to the fragment shown in the container; true when that fragment handled it. */
    public static boolean handBackToFragment(FragmentActivity activity, int containerId)
    {
        // findFragmentById gives null when the container is empty, and instanceof is false for
        // null, so Back then falls through to the caller.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(containerId);
        return fragment instanceof OnBackClickListener && ((OnBackClickListener) fragment).onBackClicked();
    }

    public static void hideSoftKeyboard(Activity activity)
    {
        if (activity == null)
        {
            return;
        }
        // With nothing focused, the decor view's token is used, because hideSoftInputFromWindow
        // needs a token from this window.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** The analytics service is not part of this build: the content view is written to the log. */
    public static void logAnalyticContentView(Activity activity, String contentName, String contentType)
    {
        // The activity is not used; only the name and type reach the log.
        Log.i(TAG, "Content view: " + contentName + " (" + contentType + ")");
    }

    public static void logException(Exception ex)
    {
        Log.e(TAG, "Exception", ex);
    }

    /** Logs the user out when the app went unused for longer than the timeout; else counts as use. */
    public static void checkUserInactivity(Activity activity)
    {
        // elapsedRealtime keeps counting during deep sleep and ignores wall clock changes, so an
        // idle phone still times out.
        long now = SystemClock.elapsedRealtime();
        // Example: last use at 1,000,000 ms and now 1,900,001 ms gives 900,001 ms. That is over
        // the 900,000 ms limit, so the user is logged out. At exactly 900,000 ms nothing happens.
        // A stored 0 skips the check.
        if (sLastUseTime > 0 && now - sLastUseTime > INACTIVITY_TIMEOUT_MS)
        {
            timeoutLogout(activity);
            return;
        }
        // Only a check that passes records use, so the window runs from the last passing call.
        sLastUseTime = now;
    }

    public static void setCustomTitle(Activity activity, String title)
    {
        // The cast requires an AppCompatActivity; any other activity throws ClassCastException
        // here.
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setTitle(title);
        }
    }

    /** Ends the signed-in screens once the session is over. */
    public static void timeoutLogout(Activity activity)
    {
        // Clearing the time means the next check records use rather than logging out again at
        // once.
        sLastUseTime = 0;
        if (activity != null)
        {
            activity.finishAffinity();
        }
    }

    public static AlertDialog getInvalidCertificateAlertDialog(Activity activity, Runnable retry)
    {
        // The dialog is built but not shown, so the caller decides when to show it. Retry runs the
        // given action; Cancel has no listener and only closes the dialog.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.err_certificate_title)
                .setMessage(R.string.err_certificate_message)
                .setPositiveButton(R.string.retry, (dialog, which) -> retry.run())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public static void createInformationDialog(Activity activity, String title, String message)
    {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void createWarningDialog(Activity activity, String title, String message, String positiveText, String negativeText,
                                           DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener)
    {
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
    }

    public static void announceAccessibility(Activity activity, String text)
    {
        if (activity != null)
        {
            // The text is announced through the decor view, so no particular view needs focus; a
            // null activity is ignored.
            activity.getWindow().getDecorView().announceForAccessibility(text);
        }
    }

    /** Shows the activity's one progress dialog, or returns it when it already shows. */
    public static Dialog showProgressDialog(Activity activity)
    {
        ProgressDialog dialog = sProgressDialogs.get(activity);
        // A dialog that was dismissed, or never made, is replaced by a new one. A dialog already
        // showing is returned as it is, so repeated calls leave one dialog on screen.
        if (dialog == null || !dialog.isShowing())
        {
            dialog = new ProgressDialog(activity);
            dialog.setMessage(activity.getString(R.string.loading));
            dialog.setCancelable(false);
            dialog.show();
            sProgressDialogs.put(activity, dialog);
        }
        return dialog;
    }

    public static void hideProgressDialog(Activity activity)
    {
        // The entry is removed before dismissal, so the next show creates a fresh dialog even if
        // this one was no longer showing.
        ProgressDialog dialog = sProgressDialogs.remove(activity);
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }
}

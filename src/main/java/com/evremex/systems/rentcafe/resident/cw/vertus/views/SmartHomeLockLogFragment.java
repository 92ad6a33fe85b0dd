/*
 * Builds a static list of log rows for one lock. newInstance stores the caller's activity list,
 * notification list and chosen log type. onCreateView reads whichever list the type picks and
 * inflates one row per entry, with the formatted date as the header and the text as the title.
 * Rows go straight into a ViewGroup rather than through an adapter, so later changes to the lists
 * appear only when the view is created again. When the chosen list has no entries, an empty label
 * shows instead.
 */
package com.evremex.systems.rentcafe.resident.cw.vertus.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.cw.vertus.R;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.SmartHomeLock;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.SmartHomeLockActivity;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.SmartHomeLockNotification;
import com.evremex.systems.rentcafe.resident.cw.vertus.utils.Formatter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lists a lock's activity log or notification log, each entry's date over its text.
 */
public class SmartHomeLockLogFragment extends Fragment
{
    /**
     * Picks which of the two lists onCreateView reads; the other list is held but never shown.
     */
    public enum LockLogType { Activity, Notification }

    // The lists handed in are kept, not copied: the settings screen refills them in place.
    private ArrayList<SmartHomeLockActivity> mActivities = new ArrayList<>();
    private ArrayList<SmartHomeLockNotification> mNotifications = new ArrayList<>();
    private LockLogType mLogType = LockLogType.Activity;

    /**
     * The lock argument is not stored, only the lists and the type. The list that the type picks
     * must not be null, since onCreateView reads its size.
     */
    public static SmartHomeLockLogFragment newInstance(SmartHomeLock lock, ArrayList<SmartHomeLockActivity> activities,
                                                       ArrayList<SmartHomeLockNotification> notifications, LockLogType logType)
    {
        SmartHomeLockLogFragment fragment = new SmartHomeLockLogFragment();
        fragment.mActivities = activities;
        fragment.mNotifications = notifications;
        fragment.mLogType = logType;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The lists are not parcelable, so the fragment is kept across recreation instead.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.fragment_smart_home_lock_log, container, false);
        ViewGroup list = layout.findViewById(R.id.list_fragment_smart_home_lock_log);
        String dateFormat = Formatter.getLocalizedLongDateFormatPattern(getActivity());
        // All three ternaries test mLogType the same way, so count, date and text always come from
        // one list. For Activity with three entries, the loop runs over indices 0 to 2 of
        // mActivities only.
        int count = mLogType == LockLogType.Activity ? mActivities.size() : mNotifications.size();
        for (int i = 0; i < count; i++)
        {
            Calendar date = mLogType == LockLogType.Activity ? mActivities.get(i).getDate() : mNotifications.get(i).getDate();
            String text = mLogType == LockLogType.Activity ? mActivities.get(i).getDescription() : mNotifications.get(i).getMessage();
            View row = inflater.inflate(R.layout.list_item_simple, list, false);
            ((TextView) row.findViewById(R.id.lbl_list_item_simple_header)).setText(Formatter.fromCalendarToString(date, dateFormat));
            ((TextView) row.findViewById(R.id.lbl_list_item_simple_title)).setText(text);
            // The shared row layout has a third label that this log does not use, so it is removed
            // from the layout rather than left blank.
            row.findViewById(R.id.lbl_list_item_simple_detail).setVisibility(View.GONE);
            list.addView(row);
        }
        // Zero entries shows the empty label; one or more entries hides it.
        layout.findViewById(R.id.lbl_fragment_smart_home_lock_log_empty).setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        return layout;
    }
}

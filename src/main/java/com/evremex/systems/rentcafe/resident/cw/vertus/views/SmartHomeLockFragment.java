/*
 * Shows one smart lock taken from its fragment arguments: always its name, and its code only while
 * the lock says the code is showing. The settings button puts the lock settings screen in this
 * screen's place in BlankActivity's container, on the back stack, with this fragment as its
 * target. showSmartLockDrawerView takes an updated lock and redraws if the view still exists;
 * otherwise the next onCreateView draws it.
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
import com.evremex.systems.rentcafe.resident.cw.vertus.utils.Common;

/**
 * The lock screen: the lock's name, its code while it is showing, and the way to its settings.
 */
public class SmartHomeLockFragment extends Fragment implements Common.SmartHomeLockCallback
{
    public static final String FRAGMENT_NAME = "fragment_smart_home_lock";
    private static final String BUNDLE_KEY_SMART_LOCK = "bundle_key_smart_lock";

    /**
     * The lock being shown; it starts as the argument and is replaced by showSmartLockDrawerView.
     */
    private SmartHomeLock mLock;

    public static SmartHomeLockFragment newInstance(SmartHomeLock lock)
    {
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_SMART_LOCK, lock);
        SmartHomeLockFragment fragment = new SmartHomeLockFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Read in onCreate, which runs before onCreateView, so showLock has a lock to draw.
        mLock = (SmartHomeLock) getArguments().getSerializable(BUNDLE_KEY_SMART_LOCK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.fragment_smart_home_lock, container, false);
        layout.findViewById(R.id.btn_fragment_smart_home_lock_settings).setOnClickListener(v -> {
            SmartHomeLockSettingsFragment fragment = SmartHomeLockSettingsFragment.newInstance(mLock);
            fragment.setTargetFragment(this, 0);
            // Uses the blank activity's container id, so this fragment expects BlankActivity as
            // its host. The back stack entry lets Back return here, which rebuilds this view from
            // the current mLock.
            getFragmentManager().beginTransaction()
                    .replace(R.id.container_activity_blank_content, fragment)
                    .addToBackStack(SmartHomeLockSettingsFragment.FRAGMENT_NAME)
                    .commit();
        });
        showLock(layout);
        return layout;
    }

    @Override
    public void showSmartLockDrawerView(SmartHomeLock lock)
    {
        mLock = lock;
        // While the settings screen is in this one's place, the view is gone and getView is null;
        // only mLock is kept then.
        if (getView() != null)
        {
            showLock(getView());
        }
    }

    private void showLock(View layout)
    {
        ((TextView) layout.findViewById(R.id.lbl_fragment_smart_home_lock_name)).setText(mLock.getName());
        TextView code = layout.findViewById(R.id.lbl_fragment_smart_home_lock_code);
        code.setText(getString(R.string.iot_lock_code, mLock.getLockCode()));
        code.setVisibility(mLock.isShowingCode() ? View.VISIBLE : View.GONE);
    }
}

/*
 * Shows the third step of a new request: the full description of the draft Request passed in
 * through the fragment arguments, in a layout whose root is a single TextView.
 */
package com.evremex.systems.rentcafe.resident.cw.vertus.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.cw.vertus.R;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.Request;
import com.evremex.systems.rentcafe.resident.cw.vertus.utils.Common.RequestType;

/**
 * Step 3 of a new request: the request, for review.
 */
public class RequestNewStep3Fragment extends Fragment
{
    private static final String BUNDLE_KEY_REQUEST = "bundle_key_request";

    /** The type is that of step 1, whose title stays in the action bar. */
    public static RequestNewStep3Fragment newInstance(Request request, RequestType type)
    {
        Bundle arguments = new Bundle();
        // The request is kept in the arguments, which Android preserves when the fragment is
        // recreated, so the review survives a rotation.
        arguments.putSerializable(BUNDLE_KEY_REQUEST, request);
        RequestNewStep3Fragment fragment = new RequestNewStep3Fragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The cast requires the root of the step 3 layout to be the TextView itself.
        TextView layout = (TextView) inflater.inflate(R.layout.fragment_request_new_step3, container, false);
        layout.setText(((Request) getArguments().getSerializable(BUNDLE_KEY_REQUEST)).getFullDescription());
        return layout;
    }
}

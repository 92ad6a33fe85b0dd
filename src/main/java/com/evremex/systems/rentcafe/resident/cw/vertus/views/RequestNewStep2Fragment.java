/*
 * Shows the second step of a new request. It reads the draft Request from its arguments and fills
 * in the recommendations text. It also fills in the suggested category and priority, each inserted
 * into its own string resource.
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
 * Step 2 of a new request: the recommendations for its description, with the suggested category
 * and priority.
 */
public class RequestNewStep2Fragment extends Fragment
{
    private static final String BUNDLE_KEY_REQUEST = "bundle_key_request";

    /** The type is that of step 1, whose title stays in the action bar. */
    public static RequestNewStep2Fragment newInstance(Request request, RequestType type)
    {
        Bundle arguments = new Bundle();
        // Stored as Serializable, which Request implements, so the draft stays in the arguments
        // that Android keeps with the fragment's saved state.
        arguments.putSerializable(BUNDLE_KEY_REQUEST, request);
        RequestNewStep2Fragment fragment = new RequestNewStep2Fragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.fragment_request_new_step2, container, false);
        // The fragment must come from newInstance, which puts the request into the arguments read
        // here. The request's fields default to empty text, so a suggestion that was never set
        // shows the resource text with an empty insert.
        Request request = (Request) getArguments().getSerializable(BUNDLE_KEY_REQUEST);
        ((TextView) layout.findViewById(R.id.lbl_fragment_request_new_step2_recommendations)).setText(request.getRecommendations());
        ((TextView) layout.findViewById(R.id.lbl_fragment_request_new_step2_category)).setText(getString(R.string.wo_suggested_category, request.getSuggestedCategory()));
        ((TextView) layout.findViewById(R.id.lbl_fragment_request_new_step2_priority)).setText(getString(R.string.wo_suggested_priority, request.getSuggestedPriority()));
        return layout;
    }
}

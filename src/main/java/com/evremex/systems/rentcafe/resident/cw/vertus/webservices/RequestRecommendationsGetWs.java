/*
 * Posts a request description to the recommendations path and keeps the three strings of the
 * answer; each stays "" until a successful call has been parsed.
 */
package com.evremex.systems.rentcafe.resident.cw.vertus.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.cw.vertus.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.RentCafeResidentException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for recommendations, a category and a priority that fit a request's description.
 */
public class RequestRecommendationsGetWs extends WebServiceBase
{
    private String mRecommendations = "";
    private String mSuggestedPriority = "";
    private String mSuggestedCategory = "";

    public void getRecommendations(Activity activity, String description) throws RentCafeResidentException, RentCafeCertificateException
    {
        try
        {
            // The body is a one-field JSON object holding the description. Because JSONObject.put
            // declares JSONException, its failure is rewrapped as the same exception type that
            // call throws.
            call(activity, "POST", "recommendations", new JSONObject().put("description", description));
        }
        catch (JSONException ex)
        {
            throw new RentCafeResidentException(ex.getMessage(), ex);
        }
    }

    public String getRecommendations()
    {
        return mRecommendations;
    }

    public String getSuggestedPriority()
    {
        return mSuggestedPriority;
    }

    public String getSuggestedCategory()
    {
        return mSuggestedCategory;
    }

    @Override
    protected void parse(JSONObject response)
    {
        // Any field the server leaves out becomes "" through optString, so callers test for empty
        // text, not null.
        mRecommendations = response.optString("recommendations");
        mSuggestedPriority = response.optString("suggestedPriority");
        mSuggestedCategory = response.optString("suggestedCategory");
    }
}

/*
 * Holds the draft of a new request while the request steps fill it in. It is Serializable so
 * RequestNewStep2Fragment and RequestNewStep3Fragment can carry it in their argument bundles and
 * read it back in onCreateView.
 */
package com.evremex.systems.rentcafe.resident.cw.vertus.classes;

import java.io.Serializable;

/**
 * A maintenance or leasing office request being written.
 */
public class Request implements Serializable
{
    /**
     * Every text field starts as an empty string rather than null, so a step can show a draft that
     * was never filled in without null checks.
     */
    private String mFullDescription = "";
    private boolean mUsingVirtuoso = false;
    private String mRecommendations = "";
    private String mSuggestedPriority = "";
    private String mSuggestedCategory = "";

    public String getFullDescription()
    {
        return mFullDescription;
    }

    public void setFullDescription(String fullDescription)
    {
        mFullDescription = fullDescription;
    }

    /** Whether the request takes the recommendations the service suggested. */
    public void setUsingVirtuoso(boolean usingVirtuoso)
    {
        mUsingVirtuoso = usingVirtuoso;
    }

    public String getRecommendations()
    {
        return mRecommendations;
    }

    public void setRecommendations(String recommendations)
    {
        mRecommendations = recommendations;
    }

    public String getSuggestedPriority()
    {
        return mSuggestedPriority;
    }

    public void setSuggestedPriority(String suggestedPriority)
    {
        mSuggestedPriority = suggestedPriority;
    }

    public String getSuggestedCategory()
    {
        return mSuggestedCategory;
    }

    public void setSuggestedCategory(String suggestedCategory)
    {
        mSuggestedCategory = suggestedCategory;
    }
}

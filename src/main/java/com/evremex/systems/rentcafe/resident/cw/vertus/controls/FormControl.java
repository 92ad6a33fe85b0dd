package com.evremex.systems.rentcafe.resident.cw.vertus.controls;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evremex.systems.rentcafe.resident.cw.vertus.R;

import java.util.ArrayList;

/**
 * A form field with validation rules; its errors show under the field. The validation mode is a
 * bit set of when the field validates: as it changes, when it loses focus, and on submit.
 */
public abstract class FormControl extends LinearLayout
{
    public static final int VALIDATE_ON_CHANGE = 1;
    public static final int VALIDATE_ON_FOCUS_LOST = 2;
    public static final int VALIDATE_ON_SUBMIT = 4;

    /** A rule gets the control and answers whether it passes; it may add to the control's errors. */
    public interface ValidationRule
    {
        boolean validate(FormControl control);
    }

    private final ArrayList<ValidationRule> mRules = new ArrayList<>();
    private final ArrayList<String> mValidationErrors = new ArrayList<>();
    private final TextView mErrorLabel;
    private int mValidationMode = 0;

    public FormControl(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
        mErrorLabel = new TextView(context);
        mErrorLabel.setTextColor(ContextCompat.getColor(context, R.color.error));
        mErrorLabel.setVisibility(View.GONE);
    }

    /** Called by subclasses once their field is added, so the errors come under it. */
    protected void addErrorLabel()
    {
        addView(mErrorLabel);
    }

    public abstract String getValue();

    public int getValidationMode()
    {
        return mValidationMode;
    }

    public void setValidationMode(int validationMode)
    {
        mValidationMode = validationMode;
    }

    public void addValidationRule(ValidationRule rule)
    {
        mRules.add(rule);
    }

    public ArrayList<String> getValidationErrors()
    {
        return mValidationErrors;
    }

    /** Runs every rule and shows the errors they left; true when all passed. */
    public boolean validate()
    {
        boolean valid = true;
        for (ValidationRule rule : mRules)
        {
            valid &= rule.validate(this);
        }
        mErrorLabel.setText(TextUtils.join("\n", mValidationErrors));
        mErrorLabel.setVisibility(mValidationErrors.isEmpty() ? View.GONE : View.VISIBLE);
        return valid;
    }

    /** What is announced for the field: its errors. */
    public String getAccessibilityLabel()
    {
        return TextUtils.join(" ", mValidationErrors);
    }
}

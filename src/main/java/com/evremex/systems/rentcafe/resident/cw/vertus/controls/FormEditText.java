/*
 * Wraps one EditText as a FormControl: its text is the control's value, and it runs the inherited
 * validate() when the bits of the validation mode ask for it.
 */
package com.evremex.systems.rentcafe.resident.cw.vertus.controls;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text field of a form.
 */
public class FormEditText extends FormControl
{
    private final EditText mEditText;

    public FormEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mEditText = new EditText(context);
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Added after the EditText so the error label sits beneath the field in this vertical
        // layout.
        addErrorLabel();

        mEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                // A bit test: mode 3 (change plus focus lost) validates here on every edit, while
                // mode 4 (submit only) never does. setValue also reaches this, because setText
                // fires the watcher.
                if ((getValidationMode() & VALIDATE_ON_CHANGE) != 0)
                {
                    validate();
                }
            }
        });
        mEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus && (getValidationMode() & VALIDATE_ON_FOCUS_LOST) != 0)
            {
                validate();
            }
        });
    }

    public EditText getEditText()
    {
        return mEditText;
    }

    @Override
    public String getValue()
    {
        return mEditText.getText().toString();
    }

    public void setValue(String value)
    {
        mEditText.setText(value);
    }
}

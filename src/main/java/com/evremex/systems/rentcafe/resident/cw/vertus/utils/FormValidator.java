package com.evremex.systems.rentcafe.resident.cw.vertus.utils;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.cw.vertus.controls.FormControl;

import java.util.ArrayList;

/**
 * Validates the controls of one form together.
 */
public class FormValidator
{
    private final ArrayList<FormControl> mControls = new ArrayList<>();

    public FormValidator(Context context)
    {
    }

    public void addControl(FormControl control)
    {
        mControls.add(control);
    }

    /** Validates every control whose mode includes submit; true only when all of them pass. */
    public boolean validate()
    {
        boolean valid = true;
        for (FormControl control : mControls)
        {
            if ((control.getValidationMode() & FormControl.VALIDATE_ON_SUBMIT) != 0)
            {
                valid &= control.validate();
            }
        }
        return valid;
    }

    /** Sets the mode of every control whose mode is not {@code except}. */
    public void setValidationModeAllExcept(int mode, int except)
    {
        for (FormControl control : mControls)
        {
            if (control.getValidationMode() != except)
            {
                control.setValidationMode(mode);
            }
        }
    }
}

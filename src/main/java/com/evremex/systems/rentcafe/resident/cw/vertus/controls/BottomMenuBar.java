/*
 * Gives screens the action button inside the bottom bar by looking it up by id among the bar's
 * children on each call, without keeping a reference to it.
 */
package com.evremex.systems.rentcafe.resident.cw.vertus.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evremex.systems.rentcafe.resident.cw.vertus.R;

/**
 * The bar at the bottom of the common screens, with its action button.
 */
public class BottomMenuBar extends LinearLayout
{
    public BottomMenuBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public Button getActionButton()
    {
        return findViewById(R.id.btn_bottom_menu_bar_action);
    }

    public void hideActionButton()
    {
        // GONE rather than INVISIBLE, so the button also gives up its space in the bar.
        getActionButton().setVisibility(View.GONE);
    }
}

/*
 * Pro variant of the main activity: it keeps the base onCreate, hides the buy-pro button when the
 * layout contains it, and returns null as the activity title.
 */
package com.EvdeRix.calendarstatuspro;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.EvdeRix.calendarstatusbase.MainActivity;

public class MainActivityPro extends MainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleProButtonAndHeaderImage() {
        // Hide the BUY_PRO button
        LinearLayout proLayout = (LinearLayout)findViewById(R.id.button_buy_pro);
        if (proLayout != null){
            proLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }
}

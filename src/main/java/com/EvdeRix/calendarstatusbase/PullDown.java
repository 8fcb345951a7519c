/*
 * Shows a one-time hint screen after the setup wizard, fading in a shadow and an instruction image
 * over the layout. The OK button simply closes the screen.
 */
package com.EvdeRix.calendarstatusbase;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

public class PullDown extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulldown);

        Button mOkB = findViewById(R.id.instruction_ok_buttun);
        if (mOkB != null) {
            mOkB.setOnClickListener(getOnSharedOptionsPrefClickListener());
        }

        ImageView shadow = (ImageView)findViewById(R.id.pull_down_shadow_id);
        // One Animation instance drives both images, so the shadow and the instruction fade in
        // together.
        Animation animFadein = AnimationUtils.loadAnimation(PullDown.this,
                R.anim.fade_in);
        shadow.startAnimation(animFadein);
        
        ImageView img = (ImageView)findViewById(R.id.pull_down_instruction_id);
        img.startAnimation(animFadein);

    }

    protected View.OnClickListener getOnSharedOptionsPrefClickListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                // Closing the activity is the button's only effect, which returns the user to the
                // main screen.
                finish();
            }

        };

    }

}

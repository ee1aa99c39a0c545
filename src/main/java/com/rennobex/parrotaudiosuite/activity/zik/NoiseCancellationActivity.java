/*
 * Shows the noise cancellation screen by inflating its layout on top of the shared ZikBaseActivity
 * setup and titling it with the noise cancellation string.
 */
package com.rennobex.parrotaudiosuite.activity.zik;

import android.os.Bundle;

import com.rennobex.parrotaudiosuite.activity.R;

public class NoiseCancellationActivity extends ZikBaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zik_anc);
        setTitle(getResources().getString(R.string.noise_cancellation));
    }

}

/*
 * Zik concert hall effect screen. After the ZikBaseActivity setup it inflates the concert hall
 * effect layout and takes its title from a string resource.
 */
package com.rennobex.parrotaudiosuite.activity.zik;

import android.os.Bundle;

import com.rennobex.parrotaudiosuite.activity.R;

/**
 * Concert hall effect activity.
 */
public class ConcertHallEffectActivity extends ZikBaseActivity {
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zik_che);
		// Get string from resource
	    setTitle(getResources().getString(R.string.concert_hall_effect));
	}
}

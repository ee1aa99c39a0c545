/*
 * Zik accessories slider screen. It runs the ZikBaseActivity setup, then sets the slider layout
 * and the same Accessories title as the list screen.
 */
package com.rennobex.parrotaudiosuite.activity.zik;

import android.os.Bundle;

import com.rennobex.parrotaudiosuite.activity.R;

/**
 * Accessories slider activity.
 */
public class AccessoriesSliderActivity extends ZikBaseActivity {
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zik_accessories_slider);
		setTitle(R.string.Accessories);
	}
}

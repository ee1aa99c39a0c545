/*
 * Zik equalizer screen. In landscape it switches to the ParrotThemeEQLand theme. The setTheme call
 * comes before super.onCreate so the theme is in place before the base class and setContentView
 * build the window.
 */
package com.rennobex.parrotaudiosuite.activity.zik;

import android.content.res.Configuration;
import android.os.Bundle;

import com.rennobex.parrotaudiosuite.activity.R;

/**
 * Equalizer activity.
 */
public class EqualizerActivity extends ZikBaseActivity {
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			setTheme(R.style.ParrotThemeEQLand);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zik_eq);
		// Get string from resource
	    setTitle(getResources().getString(R.string.equalizer));
	}
	
		
}

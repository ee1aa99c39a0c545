/*
 * Zik battery level screen. It runs the ZikBaseActivity setup, sets the battery layout, and
 * resolves its title from the battery_level string resource.
 */
package com.rennobex.parrotaudiosuite.activity.zik;

import android.os.Bundle;

import com.rennobex.parrotaudiosuite.activity.R;

/**
 * Battery level activity.
 */
public class BatteryActivity extends ZikBaseActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zik_battery);
	    setTitle(getResources().getString(R.string.battery_level));
		
	}

}

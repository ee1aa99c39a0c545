/*
 * Zik auto power off screen. After the ZikBaseActivity setup it inflates its own layout and takes
 * its title from the auto_power_off string.
 */
package com.rennobex.parrotaudiosuite.activity.zik;

import android.os.Bundle;

import com.rennobex.parrotaudiosuite.activity.R;

/**
 * Auto power off activity.
 */
public class AutoPowerOffActivity extends ZikBaseActivity {
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zik_auto_power_off);
		setTitle(R.string.auto_power_off);
	}
}

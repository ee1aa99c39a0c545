/*
 * Zik help desk screen. Its title is the headset's friendly name read from ZikOptions, not a fixed
 * string, so it changes with the connected device.
 */
package com.rennobex.parrotaudiosuite.activity.zik;

import android.os.Bundle;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.entity.ZikOptions;

/**
 * Helpdesk.
 */
public class HelpDeskActivity extends ZikBaseActivity {
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zik_helpdesk);
		setTitle(ZikOptions.getInstance(this).getFriendlyName());
	}
}

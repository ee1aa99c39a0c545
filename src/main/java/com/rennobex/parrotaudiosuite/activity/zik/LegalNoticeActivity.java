/*
 * Zik legal notice screen. It runs the ZikBaseActivity setup, then sets its layout and uses the
 * shared system string as its title.
 */
package com.rennobex.parrotaudiosuite.activity.zik;

import android.os.Bundle;

import com.rennobex.parrotaudiosuite.activity.R;

/**
 * Legal notice.
 */
public class LegalNoticeActivity extends ZikBaseActivity {
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zik_legal_notice);
		setTitle(R.string.system);
	}
}

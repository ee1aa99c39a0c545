/*
 * Zik accessories list screen. The ZikBaseActivity setup runs first, then the layout is inflated
 * and the title is set from a string resource.
 */
package com.rennobex.parrotaudiosuite.activity.zik;

import android.os.Bundle;

import com.rennobex.parrotaudiosuite.activity.R;

/**
 * Accessories.
 */
public class AccessoriesListActivity extends ZikBaseActivity {
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zik_accessories_list);
		setTitle(R.string.Accessories);
	}
}

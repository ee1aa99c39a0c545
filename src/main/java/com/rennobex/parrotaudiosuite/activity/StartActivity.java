/*
 * Entry step that reads the screen_type string resource and opens the tablet or phone splash
 * activity with a fade. It then finishes itself, so it leaves no screen behind on the back stack.
 * Only the exact value "tablet" selects the tablet splash, and every other value falls through to
 * the phone splash. The PromotionalOptions instance is fetched before super.onCreate runs.
 */
package com.rennobex.parrotaudiosuite.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.rennobex.parrotaudiosuite.entity.PromotionalOptions;

public class StartActivity extends Activity {
	PromotionalOptions promotionalOptions;

	private static final String TAG = "StartActivity";
	private static final boolean DEBUG = true;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		promotionalOptions = PromotionalOptions.getInstance(this);
		super.onCreate(savedInstanceState);

		String type = getString(R.string.screen_type);
		if (DEBUG)
			Log.d(TAG, "onCreate");
		// String.equals is case-sensitive, so "Tablet" or an empty value also opens the phone
		// splash.
		if (type.equals("tablet")) {
			if (DEBUG)
				Log.d(TAG, "onCreate tablet");
			startActivity(new Intent(this, SplashTabletActivity.class));
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			this.finish();

		} else {
			if (DEBUG) 
				Log.d(TAG, "onCreate phone");
		    Intent intent = new Intent(this,SplashPhoneActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out); 
			this.finish();              
			
		}
	}
}

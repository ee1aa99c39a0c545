/*
 * Phone form of the splash screen, which StartActivity opens for any screen type other than
 * tablet; it adds no behaviour to SplashActivity.
 */
package com.rennobex.parrotaudiosuite.activity;

import android.os.Bundle;

public class SplashPhoneActivity extends SplashActivity {
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    
}

/*
 * Tablet form of the splash screen, which StartActivity opens when screen_type is "tablet"; it
 * adds no behaviour to SplashActivity.
 */
package com.rennobex.parrotaudiosuite.activity;

import android.os.Bundle;

public class SplashTabletActivity extends SplashActivity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
  
    }
}

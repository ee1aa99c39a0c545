/*
 * Tablet form of the device chooser, started by BaseActivity; it behaves exactly like
 * ChooseDeviceActivity.
 */
package com.rennobex.parrotaudiosuite.activity;

import android.os.Bundle;

public class ChooseActivityLand extends ChooseDeviceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

/*
 * Phone form of the device chooser, started by BaseActivity; it behaves exactly like
 * ChooseDeviceActivity.
 */
package com.rennobex.parrotaudiosuite.activity;

import android.os.Bundle;

public class ChooseActivityPort extends ChooseDeviceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

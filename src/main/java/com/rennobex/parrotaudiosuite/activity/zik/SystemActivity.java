/*
 * Shows the system screen, where UpdatingFirmwareActivity returns once the user confirms any of
 * its result dialogs.
 */
package com.rennobex.parrotaudiosuite.activity.zik;

import android.os.Bundle;

import com.rennobex.parrotaudiosuite.activity.R;

public class SystemActivity extends ZikBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zik_system);
        setTitle(getResources().getString(R.string.system));
    }

}

/*
 * Shows the remove-battery screen, which UpdatingFirmwareActivity opens when the update service
 * sends its freeze code; the title reuses the system string.
 */
package com.rennobex.parrotaudiosuite.activity.zik;

import android.os.Bundle;

import com.rennobex.parrotaudiosuite.activity.R;

public class RemoveBatteryActivity extends ZikBaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zik_remove_battery);
        setTitle(getResources().getString(R.string.system));
    }

}

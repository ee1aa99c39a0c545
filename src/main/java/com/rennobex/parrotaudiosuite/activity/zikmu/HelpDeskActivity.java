/*
 * Shows the help desk layout in its own screen, titled with the friendly name taken from the
 * shared ZikmuOptions instance.
 */
package com.rennobex.parrotaudiosuite.activity.zikmu;

import android.os.Bundle;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;

public class HelpDeskActivity extends ZikmuBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zik_helpdesk);
        setTitle(ZikmuOptions.getInstance(this).getFriendlyName());
    }

}

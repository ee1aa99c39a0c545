/*
 * Hosts the Zikmu menu fragment on a phone screen and binds to ParrotService while the activity is
 * in the foreground. onCreate adds the menu under the tag "menu" on a fresh start, so the tag
 * lookup can find it again after recreation. onResume binds and onPause unbinds, so the service
 * connection exists only between those two calls. When the service reports a language change on
 * connect, the activity finishes and starts itself again with a fade.
 */
package com.rennobex.parrotaudiosuite.activity.zikmu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.aidl.IParrotRemoteService;
import com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentMenu;
import com.rennobex.parrotaudiosuite.service.ParrotService;

public class PhoneActivity extends ZikmuBaseActivity {

    private static final String TAG = "PhoneActivity";
    private static final boolean DEBUG = false;

    /**
     * Kept so touch events can be forwarded to the menu; it stays null if the tag lookup after
     * recreation finds no fragment.
     */
    FragmentMenu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zikmu_main);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A recreated activity gets its menu back from the saved state, even under a detail
        // fragment.
        if (savedInstanceState != null) {
            menu = (FragmentMenu) fragmentManager.findFragmentByTag("menu");
            return;
        }
        FragmentTransaction fr = fragmentManager.beginTransaction();

        menu = new FragmentMenu();
        fr.add(R.id.content, menu, "menu");
        fr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fr.commit();

    }

    @Override
    protected void onResume() {
        // Matched by unbindService in onPause, so each resume makes a new binding and
        // onServiceConnected runs again, which rechecks the language flag every time the screen
        // returns.
        bindService(new Intent(this, ParrotService.class), mParrotConnection,
                Context.BIND_AUTO_CREATE);
        super.onResume();
    }

    /**
     * Set by the connection callbacks; null before the first connection and after a disconnect.
     */
    private IParrotRemoteService mParrotService;

    private ServiceConnection mParrotConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mParrotService = IParrotRemoteService.Stub.asInterface(service);
            try {
                // Restart the activity after a language change
                if (mParrotService.isChangedLang()) {
                    finish();
                    Intent intent = new Intent();
                    // REORDER_TO_FRONT moves an existing PhoneActivity in the task to the front
                    // instead of stacking another one, and the fade pair replaces the default
                    // window animation.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.setClass(PhoneActivity.this, PhoneActivity.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                }
            } catch (RemoteException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mParrotService = null;
        }
    };

    /**
     * Starts HelpDeskActivity with the boolean extra is_safir set to true, fading between the two
     * screens instead of using the default animation.
     */
    public void startHelpdesk() {
        Bundle args = new Bundle();
        args.putBoolean("is_safir", true);

        Intent i = new Intent(this, HelpDeskActivity.class);
        i.putExtras(args);
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    @Override
    protected void onPause() {
        unbindService(mParrotConnection);
        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swipes reach the menu's sweepToggle only while the menu exists and is visible; the base
        // handler's result is returned in every case.
        if (menu != null && menu.isVisible()) {
            menu.sweepToggle(event);
        }
        return super.onTouchEvent(event);
    }
}

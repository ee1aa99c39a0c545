/*
 * Device chooser with two buttons, Zik and Zikmu, that sends the user to the matching screens
 * either after a tap or automatically once ParrotService reports a connected device. While the
 * screen is visible, a FlickerThread steps a background alpha every 8 ms and posts each value
 * through HandlerExtension, so the two button images pulse in turn on the UI thread. onResume
 * binds to the service and starts the pulse; onPause unbinds and stops it. A broadcast receiver,
 * registered in onCreate and removed in onDestroy, handles connection-state and firmware notices.
 */
package com.rennobex.parrotaudiosuite.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.rennobex.parrotaudiosuite.ParrotAudioSuite;
import com.rennobex.parrotaudiosuite.activity.zik.MainTabletActivity;
import com.rennobex.parrotaudiosuite.activity.zik.MenuActivity;
import com.rennobex.parrotaudiosuite.activity.zikmu.PhoneActivity;
import com.rennobex.parrotaudiosuite.activity.zikmu.TabletActivity;
import com.rennobex.parrotaudiosuite.aidl.IParrotRemoteService;
import com.rennobex.parrotaudiosuite.bluetooth.Connector;
import com.rennobex.parrotaudiosuite.entity.PromotionalOptions;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;
import com.rennobex.parrotaudiosuite.service.ParrotService;
import com.rennobex.parrotaudiosuite.util.AppConfig;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;

import java.lang.ref.WeakReference;

/**
 * Choose device activity.
 * 
 */
public class ChooseDeviceActivity extends Activity implements View.OnTouchListener {
    private static final String TAG = "ChooseDeviceActivity";
    private static final boolean DEBUG = false;
    private Button btnZikmu;
    private Button btnZik;

    /**
     * Button backgrounds, loaded once in onResume and changed in place; they must be loaded before
     * refreshBtnState or the handler touches them.
     */
    private BitmapDrawable zikmu;
    private BitmapDrawable zik;
    /*
     * Min alpha for image background.
     */
    private static final int startAlpha = 38;
    /**
     * Bounds of the pressed button in its parent's coordinates, recorded on ACTION_DOWN and tested
     * on ACTION_UP.
     */
    private Rect rect;
    /**
     * The running pulse thread, or null when stopped; HandlerExtension drops messages while this
     * is null, so clearing it also stops late updates.
     */
    private FlickerThread flickerThread;
    private Handler mHandler;
    private IParrotRemoteService mParrotService;

    PromotionalOptions promotionalOptions;

    private IntentFilter filter = new IntentFilter("com.rennobex.parrotaudiosuite.service.PARROT_CHANGE_STATE");
    private IntentFilter filter2 = new IntentFilter("com.rennobex.parrotaudiosuite.service.PARROT_ACTION_NEED_ANOTHER_FIRMWARE_SAFIR");

    private Handler handlerTimer = new Handler();
    /**
     * Set on the first qualifying connected broadcast and never cleared here, so at most one
     * delayed device-type check is scheduled per activity instance.
     */
    private boolean doubleEvent = false;

    private final BroadcastReceiver mReceiverDeviceState = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.rennobex.parrotaudiosuite.service.PARROT_CHANGE_STATE")) {
                int state = intent.getIntExtra("state", 0);
                int typeDevice = intent.getIntExtra("typeOfDevice", 1);
                // state 2 means the device is connected
                if (state == Connector.ST_CONNECTED && typeDevice != Connector.DEVICE_TYPE_UNKNOWN && !doubleEvent) {
                    // Stops repeated connected broadcasts from scheduling several checks.
                    doubleEvent = true;
                    // Waits 500 ms before asking the service for the device type; any exception,
                    // including a service that is not bound yet, is swallowed and no screen is
                    // opened.
                    handlerTimer.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                checkDeviceType(mParrotService.getDeviceType());
                            } catch (Exception e) {
                                //
                            }
                        }
                    }, 500);
                }
            } else if (action.equals("com.rennobex.parrotaudiosuite.service.PARROT_ACTION_NEED_ANOTHER_FIRMWARE_SAFIR")) {
                // A firmware notice sends the user straight to the Zikmu screens.
                startZikMuActivity();
            }
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        ParrotAudioSuite.setBG(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_device);
        promotionalOptions = PromotionalOptions.getInstance(this);
        btnZikmu = (Button) findViewById(R.id.btnZikmu);
        btnZikmu.setOnTouchListener(this);
        if (AppConfig.isTablet(this)) {
            ImageView logoSplash = (ImageView) findViewById(R.id.logoSplash);
            // On tablets the logo background is dimmed to alpha 150 out of 255.
            logoSplash.getBackground().setAlpha(150);
        }
        btnZik = (Button) findViewById(R.id.btnZik);
        btnZik.setOnTouchListener(this);
        mHandler = new HandlerExtension(this);
        // The same receiver is registered for both actions; the single unregisterReceiver in
        // onDestroy removes it for both.
        registerReceiver(mReceiverDeviceState, filter);
        registerReceiver(mReceiverDeviceState, filter2);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean returnValue;
        switch (item.getItemId()) {
            case R.id.menuQuit: {
                // Quit here stops the service and closes the chooser directly.
                stopService(new Intent(this, ParrotService.class));
                finish();
                returnValue = true;
                break;
            }

            default: {
                returnValue = super.onOptionsItemSelected(item);
                break;
            }
        }
        return returnValue;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // A press stops any pulse, resets both buttons to the minimum alpha and then lights only
        // the pressed one fully.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (flickerThread != null) {
                flickerThread.shouldContinue = false;
                flickerThread = null;
            }
            refreshBtnState();
            rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            switch (v.getId()) {
                case R.id.btnZikmu: {
                    zikmu.setAlpha(255);
                    break;
                }
                case R.id.btnZik: {
                    zik.setAlpha(255);
                    break;
                }
                default: {
                    break;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Converts the release point from view-relative to parent coordinates so it can be
            // compared with rect. For example, a button spanning left 100 to 300 and top 200 to
            // 260, released at (50, 30), gives (150, 230), which is inside, so it counts as a tap.
            if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                refreshBtnState();
                // Released outside: the pulse restarts, beginning on the other button (releasing
                // Zikmu restarts on Zik, and the reverse).
                switch (v.getId()) {
                    case R.id.btnZikmu: {
                        flickerThread = new FlickerThread(FlickerThread.ZIK);
                        flickerThread.start();
                        break;
                    }
                    case R.id.btnZik: {
                        flickerThread = new FlickerThread(FlickerThread.ZIKMU);
                        flickerThread.start();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } else {
                switch (v.getId()) {
                    case R.id.btnZikmu: {
                        startZikMuActivity();
                        break;
                    }
                    case R.id.btnZik: {
                        startZikActivity();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
        // Returning false lets the Button handle the touch as well.
        return false;
    }

    @Override
    protected void onUserLeaveHint() {
        // Marks the app as backgrounded when the user leaves; the service connection counts the
        // return.
        ParrotAudioSuite.setBG(true);
        super.onUserLeaveHint();
    }

    @Override
    protected void onResume() {
        GoogleAnaliticsUtil.sendView(getString(R.string.track_select_page));
        if (zikmu == null) {
            zikmu = (BitmapDrawable) getResources().getDrawable(R.drawable.sp_choose_on);
        }
        if (zik == null) {
            zik = (BitmapDrawable) getResources().getDrawable(R.drawable.head_choose_on);
        }
        // Bound here and unbound in onPause, so the service handle is only set while the screen is
        // in the foreground.
        bindService(new Intent(this, ParrotService.class), mParrotConnection, Context.BIND_AUTO_CREATE);
        refreshBtnState();
        flickerThread = new FlickerThread();
        flickerThread.start();
        // A pending firmware upgrade skips the chooser and opens the Zikmu screens at once.
        if (ZikmuOptions.getInstance(this).isNeedUpgradeFirmware()) {
            startZikMuActivity();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        unbindService(mParrotConnection);
        // Stops the pulse; because flickerThread is now null, the handler also ignores messages
        // already queued.
        if (flickerThread != null) {
            flickerThread.shouldContinue = false;
            flickerThread = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiverDeviceState);
        super.onDestroy();
    }

    private ServiceConnection mParrotConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mParrotService = IParrotRemoteService.Stub.asInterface(service);
            // Each return from background, as flagged by onUserLeaveHint, raises the promotional
            // background/foreground counter by one and then clears the flag.
            if (ParrotAudioSuite.isAppInBG()) {
                promotionalOptions.setNumBGFG(promotionalOptions.getNumBGFG() + 1);
                ParrotAudioSuite.setBG(false);
            }
        };

        public void onServiceDisconnected(ComponentName className) {
            mParrotService = null;
        };
    };

    private void refreshBtnState() {
        // Both images go to the minimum alpha and are reassigned as backgrounds so the change
        // shows.
        zik.setAlpha(startAlpha);
        btnZik.setBackgroundDrawable(zik);
        zikmu.setAlpha(startAlpha);
        btnZikmu.setBackgroundDrawable(zikmu);
    }

    /**
     * Worker that drives the pulse: current names the button being animated (ZIK or ZIKMU), and
     * alpha moves one step per loop between 255 and startAlpha.
     */
    private class FlickerThread extends Thread {

        public static final int ZIK = 1;
        public static final int ZIKMU = 2;

        public boolean shouldContinue = true;
        int current;

        public FlickerThread() {
            current = ZIKMU;
        }

        public FlickerThread(int active) {
            current = active;
        }

        private int switchFlicker(int current) {
            return current == ZIKMU ? ZIK : ZIKMU;
        }

        /**
         * alpha starts at 255 and falls by one each step; on reaching startAlpha the target
         * switches to the other button, which rises to 255 and falls back before the next switch.
         * With 217 steps each way and sleeps of at least 8 ms, one rise-and-fall takes roughly 3.5
         * s.
         */
        public void run() {
            int alpha = 255;
            boolean revert = false;
            while (shouldContinue) {
                try {
                    sleep(8);
                } catch (Exception e) {
                    //
                }
                if (alpha == 255) {
                    revert = false;
                } else if (alpha == startAlpha) {
                    // revert makes the switch happen once per trough, on the step that first
                    // reaches startAlpha.
                    if (!revert) {
                        current = switchFlicker(current);
                    }
                    revert = true;
                }
                // Each step sends the target in what and the boxed alpha in obj; the handler
                // applies it on the UI thread.
                Message msg = new Message();
                msg.what = current;
                msg.obj = alpha;
                mHandler.sendMessage(msg);
                if (revert) {
                    alpha++;
                } else {
                    alpha--;
                }
            }
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a finished activity in memory.
     */
    private static final class HandlerExtension extends Handler {
        WeakReference<ChooseDeviceActivity> mAct;

        HandlerExtension(ChooseDeviceActivity act) {
            mAct = new WeakReference<ChooseDeviceActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            ChooseDeviceActivity act = mAct.get();
            if (act.flickerThread != null) {
                switch (msg.what) {
                    case FlickerThread.ZIK: {
                        act.zik.setAlpha((Integer) msg.obj);
                        act.btnZik.setBackgroundDrawable(act.zik);
                        break;
                    }
                    case FlickerThread.ZIKMU: {
                        act.zikmu.setAlpha((Integer) msg.obj);
                        act.btnZikmu.setBackgroundDrawable(act.zikmu);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Also sets doubleEvent so later broadcasts do not reschedule; any other type value leaves the
     * user on this screen.
     */
    private void checkDeviceType(int typeDevice) {
        // 1 is a Zik device, 2 is a Zikmu device
        if (typeDevice == Connector.DEVICE_TYPE_ZIK) {
            doubleEvent = true;
            startZikActivity();
        } else if (typeDevice == Connector.DEVICE_TYPE_ZIKMU) {
            doubleEvent = true;
            startZikMuActivity();
        }
    }

    /**
     * REORDER_TO_FRONT brings an existing instance of the target forward, and the chooser finishes
     * so Back does not return to it. Tablets open MainTabletActivity and phones open MenuActivity.
     */
    private void startZikActivity() {
        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (AppConfig.isTablet(this)) {
            i.setClass(this, MainTabletActivity.class);
        } else {
            i.setClass(this, MenuActivity.class);
        }
        startActivity(i);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Same pattern as startZikActivity, but for the Zikmu screens: TabletActivity on tablets,
     * PhoneActivity on phones.
     */
    private void startZikMuActivity() {
        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (AppConfig.isTablet(this)) {
            i.setClass(this, TabletActivity.class);
        } else {
            i.setClass(this, PhoneActivity.class);
        }
        startActivity(i);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        // Back from the chooser stops ParrotService as well as closing the screen, like the quit
        // menu item.
        stopService(new Intent(this, ParrotService.class));
        finish();
        super.onBackPressed();
    }

}

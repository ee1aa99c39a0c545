/*
 * Shared base for app screens that adds a rightward swipe acting as Back, a common options menu
 * with quit and change-device items, and the rule for sending the user back to the device chooser.
 * Quitting on phones travels as an "exit" extra: an activity built on this class and created with
 * that extra stops ParrotService and finishes. Subclasses say whether they are the main screen and
 * whether a device is connected, and can turn off the swipe or lock Back through the setters.
 */
package com.rennobex.parrotaudiosuite.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.rennobex.parrotaudiosuite.ParrotAudioSuite;
import com.rennobex.parrotaudiosuite.activity.zik.MenuActivity;
import com.rennobex.parrotaudiosuite.service.ParrotService;
import com.rennobex.parrotaudiosuite.util.AppConfig;

/**
 * Base activity that has swip.
 * 
 */
public class BaseActivity extends FragmentActivity {

    private static final String TAG = "BaseActivity";
    private static final boolean DEBUG = false;

    private float startPositionX;
    private float startPositionY;
    private boolean turnSwipe = true;
    /**
     * Time of the last swipe-triggered Back, used to ignore repeat triggers within 200 ms.
     */
    private long timeLastBackPressed;
    /**
     * When true, Back may jump to the device chooser instead of just closing this screen.
     */
    protected boolean isMainScreen = false;
    private boolean isLockBackPressed = false;
    /**
     * Read only by checkMainScreen: while false on the main screen, Back leads to the device
     * chooser.
     */
    protected boolean isConnect = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        ParrotAudioSuite.setBG(false);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Set by the quit menu item below; when present, this activity shuts the service down and
        // closes instead of showing itself.
        boolean exit = intent.getBooleanExtra("exit", false);
        if (exit) {
            stopService(new Intent(this, ParrotService.class));
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    protected void onResume() {
        // Makes onCreateOptionsMenu run again, so the menu is rebuilt each time the screen comes
        // back.
        supportInvalidateOptionsMenu();
        super.onResume();
    }

    @Override
    @SuppressLint("InlinedApi")
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean returnValue;
        switch (item.getItemId()) {
            case R.id.menuQuit: {
                // On tablets this screen is closed directly; on phones quitting goes through
                // MenuActivity so the back stack is cleared first.
                if (AppConfig.isTablet(this)) {
                    stopService(new Intent(this, ParrotService.class));
                    finish();
                } else {
                    Intent intent = new Intent(this, MenuActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // FLAG_ACTIVITY_CLEAR_TASK is used only above Honeycomb; with it the new task
                    // holds just MenuActivity, which then receives the exit extra.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                    intent.putExtra("exit", true);
                    startActivity(intent);
                    finish();

                }
                returnValue = true;
                break;
            }
            case R.id.menuChangeDevice:
                startChangeDeviceActivity();
                returnValue = true;
                break;

            default: {
                returnValue = super.onOptionsItemSelected(item);
                break;
            }
        }
        return returnValue;
    }

    /** Set flag to turn swip. */
    public void setSwip(boolean turnSwip) {
        this.turnSwipe = turnSwip;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        super.onTouchEvent(event);
        if (turnSwipe) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startPositionX = event.getX();
                startPositionY = event.getY();
            } else {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    // Fires when the finger has moved right by more than a quarter of the screen
                    // width while staying within 70 px vertically. For example, a width of 1080
                    // gives 270, so a touch starting at x 100 triggers once it passes x 370. A
                    // start X of 0 means no swipe is armed.
                    if (startPositionX + getWindowManager().getDefaultDisplay().getWidth() / 4 < event.getX()
                            && startPositionX != 0 && Math.abs(startPositionY - event.getY()) < 70) {
                        // Move events keep coming while the finger is down; within 200 ms of the
                        // last Back the swipe is disarmed by zeroing the start X, so one gesture
                        // cannot pop several screens.
                        if (System.currentTimeMillis() > timeLastBackPressed + 200) {
                            onBackPressed();
                            timeLastBackPressed = System.currentTimeMillis();
                        } else {
                            startPositionX = 0;
                        }

                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // While locked, Back does nothing, and that includes the swipe, which calls this method.
        if (!isLockBackPressed) {
            if (AppConfig.isTablet(this)) {
                FragmentManager fm = getSupportFragmentManager();
                // On a tablet, an empty fragment back stack means Back would leave this activity,
                // so the screen counts as the main screen.
                if (fm.getBackStackEntryCount() <= 0) {
                    isMainScreen = true;
                }
            }
            // The jump to the chooser is skipped in Zik-only configuration; the normal Back still
            // runs afterwards in every case.
            if (!AppConfig.isZikOnly(this)) {
                checkMainScreen();
            }
            super.onBackPressed();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    private boolean checkMainScreen() {
        final boolean returnValue;
        // Only the main screen with no connected device sends the user to the chooser.
        if (isMainScreen && !isConnect && !AppConfig.isZikOnly(this)) {
            startChangeDeviceActivity();
            returnValue = true;
        } else {
            returnValue = false;
        }
        return returnValue;
    }

    /** Start changing device. */
    private void startChangeDeviceActivity() {
        Intent i = new Intent();
        // Tablets get the landscape chooser, phones the portrait one.
        if (AppConfig.isTablet(this)) {
            i.setClass(this, ChooseActivityLand.class);
        } else {
            i.setClass(this, ChooseActivityPort.class);
        }
        // CLEAR_TOP and NEW_TASK, together with the finish() below, replace this screen with the
        // chooser instead of stacking it on top.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /** Set flag to check if is main screen. */
    public void setMainScreen(boolean isFirstScreen) {
        this.isMainScreen = isFirstScreen;
    }

    /** Set flag to lock back pressed. */
    public void setLockBackPressed(boolean isLockBackPressed) {
        this.isLockBackPressed = isLockBackPressed;
    }
}

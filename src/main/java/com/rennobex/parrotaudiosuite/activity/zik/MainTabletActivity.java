/*
 * Tablet dashboard activity that mirrors the audio settings held in the shared ZikOptions object
 * and switches a content area between setting fragments. On resume it binds ParrotService through
 * IParrotRemoteService and registers one receiver for two service broadcasts. The service
 * connection and the receiver both feed updateDataToggle and updateBattery, which redraw the four
 * toggles and the battery icon from ZikOptions. User changes flow the other way: toggleClicker
 * writes to ZikOptions or to the service and refreshes any dependent fragment that is showing.
 * While the battery is charging, a background ChargingThread builds icon frames and hands them to
 * mHandler, which puts them on the UI thread; isCh and mChargingThread together start and stop it.
 */
package com.rennobex.parrotaudiosuite.activity.zik;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.aidl.IParrotRemoteService;
import com.rennobex.parrotaudiosuite.dialogs.RemoveBatteryDialog;
import com.rennobex.parrotaudiosuite.dialogs.UpdatingFirmwareZikDialog;
import com.rennobex.parrotaudiosuite.entity.ZikOptions;
import com.rennobex.parrotaudiosuite.entity.ZikOptions.BatteryLevelType;
import com.rennobex.parrotaudiosuite.fragments.zik.FragmentANC;
import com.rennobex.parrotaudiosuite.fragments.zik.FragmentAccessoriesList;
import com.rennobex.parrotaudiosuite.fragments.zik.FragmentBattery;
import com.rennobex.parrotaudiosuite.fragments.zik.FragmentCHE;
import com.rennobex.parrotaudiosuite.fragments.zik.FragmentEQ;
import com.rennobex.parrotaudiosuite.fragments.zik.FragmentLouReed;
import com.rennobex.parrotaudiosuite.fragments.zik.FragmentSystem;
import com.rennobex.parrotaudiosuite.service.ParrotService;
import com.rennobex.parrotaudiosuite.ui.ParrotTextView;
import com.rennobex.parrotaudiosuite.ui.ParrotToggleButton;

/**
 * Handles clicks on the menu rows and the settings button itself; the four toggles use the
 * separate toggleClicker listener.
 */
public class MainTabletActivity extends ZikBaseActivity implements
        View.OnClickListener {

    /**
     * Gates the verbose lifecycle and update logs; the menu and toggle click logs are written
     * regardless.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = "MainTabletActivity";

    /**
     * Minimum gap in milliseconds between two accepted menu clicks in onClick; a click within 500
     * ms of the last accepted one is ignored.
     */
    public static final long MENU_DELAY = 500;

        /**
         * Ids passed to onCreateDialog; each of the three selects one OK-only alert.
         */
        public static final int DIALOG_ERROR = 1;

        public static final int DIALOG_SUCCESSFUL = 2;

        public static final int DIALOG_SUCCESSFUL_RECONNECT = 3;

    /** The m parrot service. */
    private IParrotRemoteService mParrotService;

    /** Zik options . */
    private ZikOptions mZikOptions;
    /** top menu views */
    private ImageView imgBattery;
    private LinearLayout lineBattery, lineNoiseCancellation, lineSoundEffect,
            lineEqualizer;
    private ParrotTextView tvSoundEffect, tvEqualizer, tvNoiseCancellation,
            tvBattery, tvLouReed, tvAccessories;
    private ParrotToggleButton toggleSoundEffect, toggleEqualizer,
            toggleNoiseCancellation, toggleLouReed;
    /**
     * selectedItemMenu remembers the last view marked by a select method, so that clearSelection
     * can unmark it.
     */
    private View itemSoundEffect, itemEqualizer, itemNoiseCancellation,
            itemLouReed, selectedItemMenu;
    private ImageView imgSoundEffect, imgEqualizer;
    private LinearLayout lineLouReed;
    private LinearLayout lineAccessories;
    private ImageButton btnSettings;
    /** fragments */
    private FragmentSystem systemFragment;
    /**
     * Section fragments are created the first time their menu row is clicked and then kept, so
     * later clicks reuse the same instance.
     */
    private FragmentANC noiseFragment;
    private FragmentCHE concertFragment;
    private FragmentLouReed louReedFragment;
    private FragmentEQ eqFragment;
    private FragmentBattery batteryFragment;
    private FragmentAccessoriesList accessoriesListFragment;
    private FragmentManager fragmentManager;

    /**
     * Delivers battery icon frames from ChargingThread to the UI thread; it is created in
     * onCreate, before any thread can post to it.
     */
    private Handler mHandler;

    private final boolean isBatteryDemo = false;
    /**
     * Loop flag read by DemoThread on each pass; the thread ends once it is false.
     */
    private boolean isDemoIntr = true;
    /**
     * Loop flag read by ChargingThread; it is set true just before the thread starts and false
     * wherever mChargingThread is dropped.
     */
    private boolean isCh = true;

    private DemoThread mDemoThread;
    private ChargingThread mChargingThread;

    /**
     * Both filters are registered with the same mReceiver, which tells the two broadcasts apart by
     * action string.
     */
    private IntentFilter filter = new IntentFilter(
            "com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_DASHBOADR");
    private IntentFilter filterBattery = new IntentFilter(
            "com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_BATTERY");

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.activity_zik_main);

        // init top menu views
        imgBattery = (ImageView) findViewById(R.id.imgBattery);
        imgSoundEffect = (ImageView) findViewById(R.id.imgSoundEffect);
        imgEqualizer = (ImageView) findViewById(R.id.imgEqualizer);

        tvLouReed = (ParrotTextView) findViewById(R.id.tvLouReed);
        tvLouReed.setText(getString(R.string.tuned_by_lou_reed_for_icon)
                .toUpperCase());
        lineLouReed = (LinearLayout) findViewById(R.id.lineLouReed);
        lineLouReed.setOnClickListener(this);
        itemLouReed = findViewById(R.id.itemLouReed);
        toggleLouReed = (ParrotToggleButton) findViewById(R.id.toggleLouReed);
        toggleLouReed.setOnClickListener(toggleClicker);

        tvNoiseCancellation = (ParrotTextView) findViewById(R.id.tvNoiseCancellation);
        tvNoiseCancellation.setText(getString(
                R.string.active_noise_cancellation).toUpperCase());
        lineNoiseCancellation = (LinearLayout) findViewById(R.id.lineNoiseCancellation);
        lineNoiseCancellation.setOnClickListener(this);
        itemNoiseCancellation = findViewById(R.id.itemNoiseCancellation);
        toggleNoiseCancellation = (ParrotToggleButton) findViewById(R.id.toggleNoiseCancellation);
        toggleNoiseCancellation.setOnClickListener(toggleClicker);

        tvSoundEffect = (ParrotTextView) findViewById(R.id.tvSoundEffect);
        tvSoundEffect.setText(getString(R.string.concert_hall_effect)
                .toUpperCase());
        lineSoundEffect = (LinearLayout) findViewById(R.id.lineSoundEffect);
        lineSoundEffect.setOnClickListener(this);
        itemSoundEffect = findViewById(R.id.itemSoundEffect);
        toggleSoundEffect = (ParrotToggleButton) findViewById(R.id.toggleSoundEffect);
        toggleSoundEffect.setOnClickListener(toggleClicker);

        tvEqualizer = (ParrotTextView) findViewById(R.id.tvEqualizer);
        tvEqualizer.setText(getString(R.string.equalizer).toUpperCase());
        lineEqualizer = (LinearLayout) findViewById(R.id.lineEqualizer);
        lineEqualizer.setOnClickListener(this);
        itemEqualizer = findViewById(R.id.itemEqualizer);
        toggleEqualizer = (ParrotToggleButton) findViewById(R.id.toggleEqualizer);
        toggleEqualizer.setOnClickListener(toggleClicker);

        tvBattery = (ParrotTextView) findViewById(R.id.tvBattery);
        tvBattery.setText(getString(R.string.battery_level).toUpperCase());
        lineBattery = (LinearLayout) findViewById(R.id.lineBattery);
        lineBattery.setOnClickListener(this);

        tvAccessories = (ParrotTextView) findViewById(R.id.tvAccessories);
        tvAccessories.setText(getString(R.string.Accessories).toUpperCase());
        lineAccessories = (LinearLayout) findViewById(R.id.lineAccessories);
        lineAccessories.setOnClickListener(this);

        btnSettings = (ImageButton) findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(this);

        // load fragment lou reed
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // The louReed section is the initial content; it is stored in louReedFragment so a later
        // menu click can tell whether it is already visible.
        louReedFragment = new FragmentLouReed();
        fragmentTransaction.replace(R.id.tabletContent, louReedFragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
        // Shared options object that the toggles, the battery icon and the threads all read and
        // write.
        mZikOptions = ZikOptions.getInstance(this);

        // Frames are applied only while a charging thread exists, so a frame posted just before
        // the thread was dropped does not overwrite the static icon that follows.
        mHandler = new Handler() {

            @Override
            public void handleMessage(final Message msg) {
                // A message with what 1 is skipped; ChargingThread sends what as its alpha, a
                // multiple of 5, so its frames never equal 1.
                if ((msg.what != 1) && (mChargingThread != null)) {
                    imgBattery.setImageBitmap((Bitmap) msg.obj);
                }

            }
        };
    }

    /**
     * Shows the firmware update progress dialog through the support fragment manager under a fixed
     * tag.
     */
    public void showUpdatingFirmwareDialog() {
        FragmentManager fm = getSupportFragmentManager();
        UpdatingFirmwareZikDialog dialog = new UpdatingFirmwareZikDialog();
        dialog.show(fm, "fragment_edit_name");
    }

    /**
     * Starts the firmware update unless one is already running.
     */
    public void startUpdate() {
        // Asks the service first and calls startUpdate only when no update is in progress; the
        // outer catch discards a failure of that first query.
        try {
            if (!mParrotService.isFirmwareUpdating()) {
                try {
                    mParrotService.startUpdate();
                } catch (RemoteException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        } catch (RemoteException e) {

        }
    }

    /**
     * {@inheritDoc}
     * 
     * This implementation binds the service and registers the receivers.
     */
    @Override
    protected void onResume() {
        // Paired with onPause: binding here leads to onServiceConnected, which refreshes the
        // toggles and battery icon each time the activity returns.
        super.onResume();
        if (DEBUG)
            Log.v(TAG, "bind parrot service");
        bindService(new Intent(this, ParrotService.class), mParrotConnection,
                Context.BIND_AUTO_CREATE);
        // The same receiver is registered for two filters, so one unregisterReceiver call in
        // onPause removes both registrations.
        registerReceiver(mReceiver, filter);
        registerReceiver(mReceiver, filterBattery);
    }

    /**
     * {@inheritDoc}
     * 
     * This implementation unbind service.
     */
    @Override
    protected void onPause() {
        // Undoes onResume: the service is unbound and both receiver registrations are removed
        // together.
        super.onPause();
        if (DEBUG)
            Log.v(TAG, "unBind parrot service");
        unbindService(mParrotConnection);
        unregisterReceiver(mReceiver);
        // Resets the stored animation count to 0 each time the activity leaves the foreground.
        mZikOptions.setNumLouReedAnimated(0);
        // Stops the charging animation by clearing isCh; if the device is still charging, the next
        // onServiceConnected calls updateBattery, which starts a new thread.
        if (mChargingThread != null) {
            isCh = false;
            mChargingThread = null;
        }
    }

    /**
     * Clear selection.
     */
    public void clearSelection() {
        // Unmarks only the view last recorded by a select method; with nothing recorded it does
        // nothing.
        if (selectedItemMenu != null) {
            selectedItemMenu.setSelected(false);
        }
    }

    /**
     * Select lou reed.
     */
    public void selectLouReed() {
        itemLouReed.setSelected(true);
        selectedItemMenu = itemLouReed;
    }

    /**
     * Each select method marks one menu view and records it, but none of them unmarks the previous
     * view, so callers must call clearSelection first to keep a single item selected.
     */
    public void selectNC() {
        itemNoiseCancellation.setSelected(true);
        selectedItemMenu = itemNoiseCancellation;
    }

    public void selectSE() {
        itemSoundEffect.setSelected(true);
        selectedItemMenu = itemSoundEffect;
    }

    public void selectEQ() {
        itemEqualizer.setSelected(true);
        selectedItemMenu = itemEqualizer;
    }

    public void selectAccessories() {
        lineAccessories.setSelected(true);
        selectedItemMenu = lineAccessories;
    }

    public void selectBattery() {
        lineBattery.setSelected(true);
        selectedItemMenu = lineBattery;
    }

    // castom click time
    private long lastClicked = 0;

    @Override
    public void onClick(final View v) {
        int id = v.getId();

        // Debounce: for example, with lastClicked at 10000 ms, a click at 10400 ms is ignored and
        // one at 10600 ms is accepted.
        if ((System.currentTimeMillis() - lastClicked) > MENU_DELAY) {
            // executePendingTransactions returns true when it had queued work to run; the click is
            // then dropped, so a new transaction is never stacked on one still in flight.
            if (!fragmentManager.executePendingTransactions()) {
                // The timestamp is recorded only for accepted clicks, so ignored clicks do not
                // extend the delay.
                lastClicked = System.currentTimeMillis();

                FragmentTransaction ft = fragmentManager.beginTransaction();
                // popBackStack is asynchronous, so the count stays the same during the loop and
                // one pop is queued per entry; with two entries, two pops are queued before the
                // replace.
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                        fragmentManager.popBackStack();
                    }
                }

                switch (id) {

                case R.id.btnSettings:
                    Log.v(TAG, "btnSystem");
                    ft.setCustomAnimations(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    // Each section follows the same pattern: create the fragment lazily, then
                    // replace the content only when it is not already visible, so tapping the
                    // current section does not reload it.
                    if (systemFragment == null) {
                        systemFragment = new FragmentSystem();
                    }
                    // When the fragment is already visible the transaction is never committed and
                    // is simply discarded.
                    if (!systemFragment.isVisible()) {
                        ft.replace(R.id.tabletContent, systemFragment);
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        ft.commit();
                    }
                    break;

                case R.id.lineLouReed:
                    Log.v(TAG, "lineLouReed");
                    ft.setCustomAnimations(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    if (louReedFragment == null) {
                        louReedFragment = new FragmentLouReed();
                    }
                    if (!louReedFragment.isVisible()) {
                        ft.replace(R.id.tabletContent, louReedFragment);
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        ft.commit();
                    }
                    break;

                case R.id.lineNoiseCancellation:
                    Log.v(TAG, "btnNoiseCancellation");
                    ft.setCustomAnimations(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    if (noiseFragment == null) {
                        noiseFragment = new FragmentANC();
                    }
                    if (!noiseFragment.isVisible()) {
                        ft.replace(R.id.tabletContent, noiseFragment);
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        ft.commit();
                    }
                    break;

                case R.id.lineSoundEffect:
                    Log.v(TAG, "btnSoundEffect");
                    ft.setCustomAnimations(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    if (concertFragment == null) {
                        concertFragment = new FragmentCHE();
                    }
                    if (!concertFragment.isVisible()) {
                        ft.replace(R.id.tabletContent, concertFragment);
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        ft.commit();
                    }
                    break;

                case R.id.lineEqualizer:
                    Log.v(TAG, "btnEqualizer");
                    ft.setCustomAnimations(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    if (eqFragment == null) {
                        eqFragment = new FragmentEQ();
                    }
                    if (!eqFragment.isVisible()) {
                        ft.replace(R.id.tabletContent, eqFragment);
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        ft.commit();
                    }
                    break;

                case R.id.lineBattery:
                    Log.v(TAG, "btnBattery");
                    ft.setCustomAnimations(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    if (batteryFragment == null) {
                        batteryFragment = new FragmentBattery();
                    }
                    if (!batteryFragment.isVisible()) {
                        ft.replace(R.id.tabletContent, batteryFragment);
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        ft.commit();
                    }
                    break;

                case R.id.lineAccessories:
                    Log.v(TAG, "btnAccessories");
                    // This row opens no fragment; it hands off to goToCountryStore instead.
                    goToCountryStore();
                    break;

                default:
                    break;
                }
            }
        }

    }

    /**
     * Connection to parrot service.
     */
    private ServiceConnection mParrotConnection = new ServiceConnection() {
        // Runs after bindService in onResume succeeds; the service handle is stored before any of
        // the refresh calls that use it.
        @Override
        public void onServiceConnected(final ComponentName className,
                final IBinder service) {

            if (DEBUG)
                Log.v(TAG, "onServiceConnected()");
            // This is called when the connection with the service has been
            // established, giving us the object we can use to
            // interact with the service. We are communicating with our
            // service through an IDL interface, so get a client-side
            // representation of that from the raw service object.
            mParrotService = IParrotRemoteService.Stub.asInterface(service);
            // Redraws the toggles and the battery icon from ZikOptions before the device state is
            // read from the service.
            updateDataToggle();
            updateBattery();
            try {
                // A RemoteException here is logged and the language check below still runs.
                setDeviceState(mParrotService.getStatus(),
                        mParrotService.getDeviceType());
            } catch (RemoteException e) {
                Log.e(TAG, "onServiceConnected  error " + e.getMessage());

            }
            try {
                // When the service reports a language change, the activity finishes and starts a
                // fresh copy of itself so that its strings are reloaded, using a fade in place of
                // the default transition.
                if (mParrotService.isChangedLang()) {
                    finish();
                    Intent intent = new Intent();
                    // REORDER_TO_FRONT brings an existing instance of this activity in the task to
                    // the front instead of stacking a second one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.setClass(MainTabletActivity.this,
                            MainTabletActivity.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                }
            } catch (RemoteException e) {

            }

        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            if (DEBUG)
                Log.v(TAG, "onServiceDisconnected()");
            // Cleared on disconnect; toggleClicker checks for null before each service call.
            mParrotService = null;
        }
    };

    /**
     * Copies the stored states into the four toggles and the title, then lets checkLouReed apply
     * the louReed dependencies on top.
     */
    public void updateDataToggle() {
        // On a connected device where checkVersionBad(1.08f) is true, louReed is forced off in the
        // options before the toggles are filled, so the toggle can never show it as on.
        if (mZikOptions.isConnected() && checkVersionBad(1.08f)) {
            mZikOptions.setLouReed(false);
        }
        if (DEBUG)
            Log.v(TAG, "updateData");

        toggleLouReed.setChecked(ZikOptions.getInstance(this).isLouReed());
        toggleNoiseCancellation.setChecked(ZikOptions.getInstance(this)
                .isNoiseCancellation());
        toggleSoundEffect.setChecked(ZikOptions.getInstance(this)
                .isSoundEffect());
        toggleEqualizer.setChecked(ZikOptions.getInstance(this).isEqualizer());
        setTitle(ZikOptions.getInstance(this).getFriendlyName());
        // Runs last so that the sound effect and equalizer values loaded above are overridden
        // while louReed is on.
        checkLouReed();
    }

    /**
     * Check lou reed.
     */
    private void checkLouReed() {
        // Locks or unlocks the sound effect and equalizer toggles according to the louReed toggle,
        // and dims or restores their icons, labels and switches.
        AlphaAnimation alpha;
        // While connected with louReed on, sound effect is shown on and equalizer off, and both
        // are disabled, so onTouchEvent also skips them.
        if (mZikOptions.isConnected() && toggleLouReed.isChecked()) {
            toggleSoundEffect.setEnabled(false);
            toggleSoundEffect.setChecked(true);
            toggleEqualizer.setEnabled(false);
            toggleEqualizer.setChecked(false);
            // Start and end alpha are equal, so the animation only fixes an opacity of 0.3 for the
            // locked controls.
            alpha = new AlphaAnimation(.3F, .3F);
        } else {
            toggleSoundEffect.setEnabled(true);
            toggleSoundEffect.setChecked(mZikOptions.isSoundEffect());
            toggleEqualizer.setEnabled(true);
            toggleEqualizer.setChecked(mZikOptions.isEqualizer());
            // Unlocked controls take their checked state back from the options, undoing the values
            // forced by the locked branch.
            alpha = new AlphaAnimation(.999F, .999F);
        }
        // A zero-length animation with fillAfter keeps the chosen alpha applied after it ends, so
        // the views stay dimmed or restored until the next call.
        alpha.setDuration(0);
        alpha.setFillAfter(true);

        imgSoundEffect.startAnimation(alpha);
        imgEqualizer.startAnimation(alpha);
        tvSoundEffect.startAnimation(alpha);
        tvEqualizer.startAnimation(alpha);
        toggleSoundEffect.startAnimation(alpha);
        toggleEqualizer.startAnimation(alpha);
    }

    /**
     * Writes the new state of the switcher to the service.
     */
    private View.OnClickListener toggleClicker = new View.OnClickListener() {

            // By the time this runs the toggle has already flipped, so isChecked gives the state
            // the user asked for.
            @Override
            public void onClick(final View v) {


                switch (v.getId()) {
                    case R.id.toggleLouReed:
                        Log.v(TAG, "toggleLouReed");
                        // The same version check as updateDataToggle: the request is refused with
                        // a dialog and the toggle is flipped back to its previous state.
                        if (mZikOptions.isConnected() && checkVersionBad(1.08f)) {

                            showDialogVersionNotAllow();
                            ((ToggleButton) v)
                                    .setChecked(!((ToggleButton) v).isChecked());
                        } else {
                            // The options are updated before checkLouReed runs, because the
                            // unlocked branch there reads sound effect and equalizer back from the
                            // options.
                            mZikOptions
                                    .setLouReed(((ToggleButton) v).isChecked());
                            checkLouReed();
                            if (mParrotService != null) {
                                try {
                                    mParrotService
                                            .setLouReed(toggleLouReed
                                                    .isChecked());
                                } catch (RemoteException e) {

                                }
                            }

                            // The equalizer and concert fragments show values that depend on
                            // louReed, so each is refreshed only when it is added and not hidden.
                            if ((eqFragment != null && !eqFragment.isHidden())
                                    && (eqFragment != null && eqFragment
                                            .isAdded())) {
                                eqFragment.updateEQ();
                            }
                            if ((concertFragment != null && !concertFragment
                                    .isHidden())
                                    && (concertFragment != null && concertFragment
                                            .isAdded())) {
                                concertFragment.updateData();
                            }
                        }
                        break;

                    case R.id.toggleEqualizer:
                        Log.v(TAG, "toggleEqualizer");
                        // The equalizer, noise cancellation and sound effect toggles only forward
                        // their new state to the service; with no service bound the change is not
                        // sent, and a RemoteException is discarded.
                        if (mParrotService != null) {
                            try {
                                mParrotService.setEqualizer(toggleEqualizer
                                        .isChecked());
                            } catch (RemoteException e) {

                            }
                        }
                        break;

                    case R.id.toggleNoiseCancellation:
                        Log.v(TAG, "toggleNoiseCancellation");
                        if (mParrotService != null) {
                            try {
                                mParrotService
                                        .setNoiseCancellation(toggleNoiseCancellation
                                                .isChecked());
                            } catch (RemoteException e) {

                            }
                        }
                        // The system fragment is refreshed after a noise cancellation change, only
                        // when it is added and not hidden.
                        if ((systemFragment != null && !systemFragment
                                .isHidden())
                                && (systemFragment != null && systemFragment
                                        .isAdded())) {
                            systemFragment.updateData();
                        }
                        break;

                    case R.id.toggleSoundEffect:
                        Log.v(TAG, "toggleSoundEffect");
                        if (mParrotService != null) {
                            try {
                                mParrotService.setSoundEffect(toggleSoundEffect
                                        .isChecked());
                            } catch (RemoteException e) {

                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        };

    /** Receiver for get info from service. */
        private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {

                if (DEBUG)
                    Log.v(TAG, "update data");
                // The dashboard action re-reads every toggle state from the options.
                if (intent.getAction().equals(
                        "com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_DASHBOADR")) {
                    updateDataToggle();
                } else if (intent.getAction()
                        .equals("com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_BATTERY")) {
                    // When the battery is no longer charging, the animation thread is stopped
                    // before updateBattery, so the static icon it sets is not replaced by a late
                    // charging frame.
                    if (mZikOptions.getBatteryLevelType() != BatteryLevelType.ST_CHARGING) {
                        if (mChargingThread != null) {
                            isCh = false;
                            mChargingThread = null;
                        }
                    }
                    // If charging continues, mChargingThread is still set, so updateBattery does
                    // not start a second thread.
                    updateBattery();
                }
            }
        };

    /**
     * {@inheritDoc}
     * 
     * This implementation passes the event to the enabled toggles.
     * 
     * @return TouchEvent
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Touches on the activity are forwarded to each enabled toggle's checkSmoothToggle;
        // toggles disabled by checkLouReed receive nothing, and true is returned so the event
        // counts as consumed.
        super.onTouchEvent(event);
        if (DEBUG)
            Log.v(TAG, "onTouchEvent");
        if (toggleLouReed.isEnabled()) {
            toggleLouReed.checkSmoothToggle(event);
        }
        if (toggleNoiseCancellation.isEnabled()) {
            toggleNoiseCancellation.checkSmoothToggle(event);
        }
        if (toggleSoundEffect.isEnabled()) {
            toggleSoundEffect.checkSmoothToggle(event);
        }
        if (toggleEqualizer.isEnabled()) {
            toggleEqualizer.checkSmoothToggle(event);
        }
        return true;
    }

    /**
     * Create custom dialogs for this activity
     * 
     * {@inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(final int id) {
        // A dialog from the superclass wins; the local ids are built only when it returns null.
        Dialog dialog = super.onCreateDialog(id);

        if (dialog == null) {
            switch (id) {

                    // All three alerts have an OK button whose listener does nothing; AlertDialog
                    // buttons dismiss the dialog by themselves.
                    case DIALOG_ERROR:
                        dialog = new AlertDialog.Builder(this)
                                .setTitle(
                                R.string.the_installation_failed)
                                .setPositiveButton(R.string.alert_dialog_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int whichButton) {
                                        }
                                    }).create();
                        break;

                    case DIALOG_SUCCESSFUL:
                        dialog = new AlertDialog.Builder(this)
                                .setTitle(
                                R.string.the_installation_was_successful)
                                .setPositiveButton(R.string.alert_dialog_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int whichButton) {
                                        }
                                    }).create();
                        break;

                    case DIALOG_SUCCESSFUL_RECONNECT:
                        dialog = new AlertDialog.Builder(this)
                                .setMessage(
                                R.string.the_installation_was_successful_reconnect_it)
                                .setPositiveButton(R.string.alert_dialog_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int whichButton) {
                                        }
                                    }).create();
                        break;
                    // Unknown ids yield null, which the framework treats as a dialog that could
                    // not be created.
                    default:
                        dialog = null;
            }

        }

        return dialog;
    }


    /**
     * Shows the remove battery dialog.
     */
    public void showRemoveBatteryDialog() {
        // Shows the remove-battery dialog fragment under its own tag.
        FragmentManager fm = getSupportFragmentManager();
        RemoveBatteryDialog dialog = new RemoveBatteryDialog();
        dialog.show(fm, "fragment_remove_battery");
    }

    /**
     * Picks a base icon from the battery state in ZikOptions and sets it on imgBattery; in the
     * charging case the icon frames come from ChargingThread instead.
     */
    private void updateBattery() {
        Bitmap originalImage;
        // Decoded resource bitmaps are immutable, so the cases that draw on the icon first make a
        // mutable ARGB_8888 copy, since a Canvas needs a mutable bitmap.
        switch (mZikOptions.getBatteryLevelType()) {

        // An unknown state shows the attention icon unchanged.
        case ST_UNKNOWN:
            originalImage = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon_battery_attention);
            break;

        // Discharging starts from the full icon and clears the empty part above the current level
        // in updateImage.
        case ST_DISCHARGING:
            originalImage = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon_battery_use_100);

            Bitmap originalImageMut = originalImage.copy(
                    Bitmap.Config.ARGB_8888, true);
            updateImage(originalImageMut);
            originalImage = originalImageMut;
            break;

        // Charging starts from the empty icon and starts the animation thread only if none is
        // running; isCh is set true before start so the loop does not exit at once.
        case ST_CHARGING:
            originalImage = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon_battery_use_0);

            Bitmap originalImageMut1 = originalImage.copy(
                    Bitmap.Config.ARGB_8888, true);
            updateImage(originalImageMut1);
            // the charging thread updates the icon from now on
            if (mChargingThread == null) {
                mChargingThread = new ChargingThread();
                isCh = true;
                mChargingThread.start();
            }
            // Returns without setting imgBattery, leaving the icon to the frames posted through
            // mHandler.
            return;

        // A charged battery shows the full icon without changes.
        case ST_CHARGED:
            originalImage = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon_battery_use_100);
            break;

        // Any other state leaves the current icon in place.
        default:
            return;
        }
        imgBattery.setImageBitmap(originalImage);
    }

    /**
     * Passes an alpha of -1; the discharging path ignores alpha.
     */
    private void updateImage(final Bitmap originalImage) {
        updateImage(originalImage, -1);
    }

    private void updateImage(final Bitmap originalImage, final int alpha) {
        // At level 100 nothing is drawn, so both the full discharging icon and the charging base
        // stay as decoded.
        if (mZikOptions.getBatteryLevel() != 100) {
            final int width = originalImage.getWidth();
            final int height = originalImage.getHeight();

            // Each inset is a fixed fraction of the icon size; the bottom inset is taken from the
            // width, not the height.
            final int paddingTop = (int) (height * .182d);
            final int paddingLeftRight = (int) (width * .317d);
            final int paddingBottom = (int) (width * .115d);
            final int heightProgressBar = (int) (height * .689d);

            Canvas canvas = new Canvas(originalImage);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // While charging, the charging overlay is drawn over the base icon with the given
            // alpha, so ChargingThread can fade it in and out.
            if (mZikOptions.getBatteryLevelType() == BatteryLevelType.ST_CHARGING) {
                Bitmap chargingImage = BitmapFactory.decodeResource(
                        getResources(), R.drawable.icon_battery_charging);
                // Paint alpha runs from 0 for transparent to 255 for opaque, the same range
                // ChargingThread steps through.
                paint.setAlpha(alpha);
                canvas.drawBitmap(chargingImage, 0, 0, paint);
            } else {
                // For a 100x100 icon at level 40: bottom inset 11, bar height 68, so stopHeight =
                // (int)(100 - 11 - 27.2) = 61, and the rectangle from (31,18) to (69,61) is
                // cleared, leaving the lower part drawn.
                int stopHeight = (int) (height - paddingBottom - heightProgressBar
                        / 100F * mZikOptions.getBatteryLevel());
                final Rect mRect = new Rect(paddingLeftRight, paddingTop,
                        width - paddingLeftRight, stopHeight);
                // CLEAR mode sets the covered pixels to fully transparent instead of painting over
                // them; the mode is reset afterwards.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawRect(mRect, paint);
                paint.setXfermode(null);
            }
        }
    }

    /**
     * Animates the charging icon: every 50 ms it redraws a copy of the empty icon with the overlay
     * at the next alpha and posts it to mHandler, until isCh turns false.
     */
    private class ChargingThread extends Thread {

        /**
         * The base icon is decoded once when the thread object is created and copied on every
         * frame, so each frame starts from the empty icon.
         */
        Bitmap originalImage = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_battery_use_0);


        public ChargingThread() {

        }

        @Override
        public void run() {


            // Alpha bounces between 0 and 255 in steps of 5: 0, 5, …, 255, 250, …, 0, about 102
            // frames, or roughly 5 seconds per cycle at 50 ms a frame.
            boolean revert = true;
            int alpha = 0;
            // isCh is checked once per frame, so a frame can still be posted after it is cleared;
            // the handler drops it because mChargingThread is null by then.
            while (isCh) {


                try {
                    // An interrupted sleep is ignored and the loop goes on.
                    sleep(50);
                } catch (Exception e) {
                }
                // A fresh mutable copy is drawn on and sent each time, so the bitmap shown on
                // screen is never drawn on again.
                Bitmap originalImageMut = originalImage.copy(
                        Bitmap.Config.ARGB_8888, true);
                updateImage(originalImageMut, alpha);

                Message msg = new Message();
                // The alpha travels as message.what, which the handler checks against 1.
                msg.what = alpha;
                msg.obj = originalImageMut;
                mHandler.sendMessage(msg);

                // The direction flips only at exactly 255 or 0, which the steps of 5 from 0 always
                // reach.
                if (alpha == 255) {
                    revert = false;
                } else if (alpha == 0) {
                    revert = true;
                }
                if (revert) {
                    alpha += 5;
                } else {
                    alpha -= 5;
                }
            }
        }
    }

    /**
     * Cycles the stored battery state through unknown, charging, charged and discharging, stepping
     * the level during discharge, for as long as isDemoIntr is true.
     */
    private class DemoThread extends Thread {

        private int level = 0;

        /**
         * The constructor resets the stored state to unknown at level 0, so a run always starts at
         * the top of the cycle.
         */
        public DemoThread() {
            mZikOptions.setBatteryLevelType(BatteryLevelType.ST_UNKNOWN);
            mZikOptions.setBatteryLevel(level);
        }

        @Override
        public void run() {

            // Each pass stops a running charging animation whenever the state is not charging, the
            // same way the battery broadcast handler does.
            while (isDemoIntr) {
                if (mZikOptions.getBatteryLevelType() != BatteryLevelType.ST_CHARGING) {
                    if (mChargingThread != null) {
                        isCh = false;
                        mChargingThread = null;
                    }
                }

                // Order of states: UNKNOWN to CHARGING to CHARGED to DISCHARGING, then back to
                // UNKNOWN once discharge ends.
                switch (mZikOptions.getBatteryLevelType()) {

                case ST_UNKNOWN:
                    mZikOptions.setBatteryLevelType(BatteryLevelType.ST_CHARGING);
                    break;
                case ST_DISCHARGING:
                    // Discharge writes levels 0 to 99, one per pass; on the pass where level
                    // reaches 100 it resets to 0 and goes back to unknown, so 100 itself is never
                    // stored.
                    if (level == 100) {
                        level = 0;
                        mZikOptions
                                .setBatteryLevelType(BatteryLevelType.ST_UNKNOWN);
                    } else {
                        mZikOptions.setBatteryLevel(level);
                        level++;
                    }
                    break;
                case ST_CHARGING:
                    mZikOptions.setBatteryLevelType(BatteryLevelType.ST_CHARGED);
                    break;
                case ST_CHARGED:
                    mZikOptions
                            .setBatteryLevelType(BatteryLevelType.ST_DISCHARGING);
                    break;

                default:
                    break;
                }

                // Sends message 1 when no charging thread exists; the handler skips what 1.
                if (mChargingThread == null) {
                    mHandler.sendEmptyMessage(1);
                }
                try {
                    // Discharge steps every 200 ms, so a full 0–99 sweep takes about 20 seconds;
                    // every other state holds for 3 seconds.
                    if (mZikOptions.getBatteryLevelType() == BatteryLevelType.ST_DISCHARGING) {
                        sleep(200);
                    } else {
                        sleep(3000);
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}

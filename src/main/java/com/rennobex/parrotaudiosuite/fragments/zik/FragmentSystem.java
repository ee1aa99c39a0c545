/*
 * Shows and edits the settings of a connected headset: its Bluetooth name, firmware version and
 * update offer, auto power-off, and the toggles for ANC during calls, Bluetooth auto-connect and
 * head detection. In onResume the fragment registers a UI-refresh broadcast receiver and binds to
 * ParrotService, and onPause undoes both, so the two methods must stay paired. Values are read
 * from the shared ZikOptions singleton by updateData, which runs on connection and on each refresh
 * broadcast. User changes are sent through the bound remote service, but only after checkVersion
 * confirms the headset firmware supports the feature. Otherwise a dialog from showDialog offers a
 * firmware update. On tablets, sub-screens replace the tabletContent container; on phones, they
 * start separate activities.
 */
package com.rennobex.parrotaudiosuite.fragments.zik;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.activity.zik.AutoPowerOffActivity;
import com.rennobex.parrotaudiosuite.activity.zik.HelpDeskActivity;
import com.rennobex.parrotaudiosuite.activity.zik.LegalNoticeActivity;
import com.rennobex.parrotaudiosuite.activity.zik.MainTabletActivity;
import com.rennobex.parrotaudiosuite.activity.zik.UpdatingFirmwareActivity;
import com.rennobex.parrotaudiosuite.activity.zik.ZikBaseActivity;
import com.rennobex.parrotaudiosuite.aidl.IParrotRemoteService;
import com.rennobex.parrotaudiosuite.bluetooth.Connector;
import com.rennobex.parrotaudiosuite.entity.ZikOptions;
import com.rennobex.parrotaudiosuite.fragments.FragmentHelpDesk;
import com.rennobex.parrotaudiosuite.fragments.FragmentNotice;
import com.rennobex.parrotaudiosuite.service.InternetIntentService;
import com.rennobex.parrotaudiosuite.service.ParrotService;
import com.rennobex.parrotaudiosuite.ui.ParrotEditText;
import com.rennobex.parrotaudiosuite.ui.ParrotTextView;
import com.rennobex.parrotaudiosuite.ui.ParrotToggleButtonHor;
import com.rennobex.parrotaudiosuite.util.AppConfig;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;
import com.rennobex.parrotaudiosuite.util.HttpManager;

/**
 * Acts as the key listener for the name field and as the shared click listener for the ANC and
 * auto-connect toggles; head detection has its own listener with a different firmware threshold.
 */
public class FragmentSystem extends Fragment implements OnKeyListener, OnClickListener {

    /** Tag for debug. */
    private static final String TAG = "SystemActivity";

    /** Debug flag. */
    private static final boolean DEBUG = false;

    /** Popup for Version not allow. */
    private static final int DIALOG_VERSION_NOT_ALLOW = 1200;

    /** Dialog YES/NO message. */
    private static final int DIALOG_YES_NO_MESSAGE = 64;

    /**
     * The value the trimmed password-dialog input must equal before the server configuration row
     * is revealed.
     */
    public static final String PASS = "Parrot";

    /**
     * Dialog ids passed to showDialog, alongside the two above; the switch there picks the builder
     * by id.
     */
    private static final int DIALOG_ANC_DISABLED = 2100;
    private static final int DIALOG_PASSWORD = 2101;

    /** Bluetooth name. */
    private ParrotEditText editBluetoothName;

    /** Version software. */
    private ParrotTextView textVersionFirmware;

    /** Version available. */
    private ParrotTextView textVersionAvailable;

    /** Version available layout. */
    private View linearVerionAvailable;

    /** Notice Layout. */
    private LinearLayout linearNotice;

    /** Help Desk Layout. */
    private LinearLayout linearHelpDesk;

    /** Auto power layout. */
    private LinearLayout linearAutoPowerOff;

    /** Auto power. */
    private ParrotTextView textAutoPowerOff;

    /** ANC during Call. */
    private ToggleButton toggleAncDuringCall;

    /** Bluetooth automatically. */
    private ToggleButton toggleBluetoothAuto;

    /** Head detected. */
    private ToggleButton toggleHeadDetected;

    /** Layout Server select. */
    private LinearLayout lnPASVersion, lnServer;

    /** Debug mode. **/
    private ToggleButton toggleDEBUG;

    /** Friendly name. */
    private String friendlyName;

    /** Headset options. */
    private ZikOptions zikOptions;

    /** Dialog. */
    private Dialog mDialog;

    /** Parrot Service. */
    private IParrotRemoteService mParrotService;

    /** ScrollView. */
    private ScrollView screenView;

    /** Layout of the password dialog. */
    private View view;

    /**
     * Label beside the firmware version, switched between the version caption and the
     * not-connected text by updateData.
     */
    private ParrotTextView tvVersion;

    /** Status of update firmware. */
    private boolean isFirmwareUpdating = false;

    /** Status of downloading firmware. */
    private boolean startDownloadDialog = false;

    /**
     * Arrow on the update row, visible only while an update is offered to a connected headset.
     */
    private ImageView arrowRight;

    /**
     * Password field, re-inflated each time the password dialog is built.
     */
    private ParrotEditText edtPass;

    /**
     * Filter for intent.
     */
    private IntentFilter filter = new IntentFilter(
            "com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_SYSTEM");

    /** Receiver from Service, refreshes the UI. */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // The action is checked again even though the filter registers only this action, so any
        // other intent is ignored.
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(
                    "com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_SYSTEM"))
                updateData();

        }
    };

    /** Sevice Connection. */
    private ServiceConnection mParrotConnection = new ServiceConnection() {

        // Runs each time onResume's bind completes; the proxy is stored in mParrotService, which
        // every setter call in this fragment checks or uses.
        public void onServiceConnected(ComponentName name, IBinder service) {

            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service. We are communicating with our
            // service through an IDL interface, so get a client-side
            // representation of that from the raw service object.
            mParrotService = IParrotRemoteService.Stub.asInterface(service);

            // Any exception from the service is swallowed, so the UI is still refreshed below from
            // whatever ZikOptions already holds.
            try {
                // Cached here so a tap on the update row can jump straight to the progress screen
                // instead of asking again.
                isFirmwareUpdating = mParrotService.isFirmwareUpdating();
                // The ANC-during-call refresh is requested only for the Zik device type.
                if (Connector.getInstance().getDeviceType() == Connector.DEVICE_TYPE_ZIK) {
                    mParrotService.updateAncDuringCall();
                }
            } catch (Exception e) {
            }

            // Fills the form once the service is available; this also sets friendlyName, which
            // saveName needs before it will save anything.
            updateData();
        }

        // After this, toggle listeners skip their service calls until the next bind succeeds.
        public void onServiceDisconnected(ComponentName name) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected.

            mParrotService = null;
        }
    };

    /** Toggle head detection. */
    private android.view.View.OnClickListener headToggleListener = new OnClickListener() {

        // The click has already flipped the toggle, so on an old firmware the state is flipped
        // back to undo it; for example, on firmware 1.05, checkVersion(1.08f) is true and the
        // dialog appears instead.
        public void onClick(View v) {

            // This check uses zikOptions.isConnected(), while the other feature rows ask the host
            // activity; when not connected, the change is sent without any version check.
            if (zikOptions.isConnected() && checkVersion(1.08f)) {
                // Info Version
                showDialog(DIALOG_VERSION_NOT_ALLOW);
                ((ToggleButton) v).setChecked(!((ToggleButton) v).isChecked());
            } else if (mParrotService != null) {
                // A failed remote call is ignored, and the toggle keeps its new state.
                try {
                    mParrotService.setHeadDetection(toggleHeadDetected
                            .isChecked());
                } catch (RemoteException e) {
                }
            }
        }
    };

    /**
     *
     * @return The view of the system settings.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // to remove selected item
        if (AppConfig.isTablet(getActivity())) {
            // On tablets the host must be MainTabletActivity; its list selection is cleared when
            // this screen opens.
            MainTabletActivity mta = (MainTabletActivity) getActivity();
            mta.clearSelection();
        }

        View v = inflater.inflate(R.layout.fragment_zik_system, container,
                false);

        zikOptions = ZikOptions.getInstance(getActivity());

        editBluetoothName = (ParrotEditText) v
                .findViewById(R.id.editBluetoothName);
        editBluetoothName.setOnKeyListener(this);

        textVersionFirmware = (ParrotTextView) v
                .findViewById(R.id.textVersionFormware);
        tvVersion = (ParrotTextView) v.findViewById(R.id.tvVersion);

        textVersionAvailable = (ParrotTextView) v
                .findViewById(R.id.textVersionAvailable);
        // The same id is a LinearLayout in the tablet layout and a RelativeLayout in the phone
        // layout, so the cast depends on the device type; the field is typed View to hold either.
        if (AppConfig.isTablet(getActivity())) {
            linearVerionAvailable = (LinearLayout) v
                    .findViewById(R.id.linearVerionAvailable);
        } else {
            linearVerionAvailable = (RelativeLayout) v
                    .findViewById(R.id.linearVerionAvailable);
        }
        linearNotice = (LinearLayout) v.findViewById(R.id.linearNotice);
        linearNotice.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                // Tablets swap the notice fragment into the shared content pane and add the swap
                // to the back stack, so Back returns here; phones open a separate activity with
                // the same fade.
                if (AppConfig.isTablet(getActivity())) {
                    FragmentManager fragmentManager = getActivity()
                            .getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager
                            .beginTransaction();
                    ft.setCustomAnimations(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    FragmentNotice legacy_notice = new FragmentNotice();
                    ft.replace(R.id.tabletContent, legacy_notice);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.addToBackStack(null);
                    ft.commit();                    
                } else {

                    startActivity(new Intent(getActivity(),
                            LegalNoticeActivity.class));
                    getActivity().overridePendingTransition(
                            android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });
        linearHelpDesk = (LinearLayout) v.findViewById(R.id.linearHelpDesk);
        linearHelpDesk.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {


                // Same tablet/phone split as the notice row, here for the help desk screen.
                if (AppConfig.isTablet(getActivity())) {
                    FragmentManager fragmentManager = getActivity()
                            .getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager
                            .beginTransaction();
                    ft.setCustomAnimations(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    FragmentHelpDesk helpDeskFragment = new FragmentHelpDesk();
                    ft.replace(R.id.tabletContent, helpDeskFragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.addToBackStack(null);
                    ft.commit();                    
                } else {

                startActivity(new Intent(getActivity(), HelpDeskActivity.class));
                getActivity().overridePendingTransition(
                        android.R.anim.fade_in, android.R.anim.fade_out);
                }

            }
        });

        textAutoPowerOff = (ParrotTextView) v
                .findViewById(R.id.textAutoPowerOff);
        linearAutoPowerOff = (LinearLayout) v
                .findViewById(R.id.linearAutoPowerOff);
        linearAutoPowerOff.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                // Auto power-off needs firmware 1.04 or later; with a connected older headset, the
                // version dialog is shown instead of the settings screen.
                if (((ZikBaseActivity) getActivity()).isConnected()
                        && checkVersion(1.04f)) {
                    showDialog(DIALOG_VERSION_NOT_ALLOW);
                } else {
                    if (AppConfig.isTablet(getActivity())) {
                        FragmentManager fragmentManager = getActivity()
                                .getSupportFragmentManager();
                        FragmentTransaction ft = fragmentManager
                                .beginTransaction();
                        ft.setCustomAnimations(android.R.anim.fade_in,
                                android.R.anim.fade_out);
                        FragmentAutoPowerOff ap = new FragmentAutoPowerOff();
                        ft.replace(R.id.tabletContent, ap);
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        ft.addToBackStack(null);
                        ft.commit();                    
                    } else {
                    startActivity(new Intent(getActivity(),
                            AutoPowerOffActivity.class));

                    getActivity().overridePendingTransition(
                            android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }

            }
        });

        // Enlarge the touch areas of the toggles once the layout is done
        final View mParent = v
                .findViewById(R.id.toggleAncDuringCall222);
        // Posted so it runs after layout, when hit rectangles are known; by then the toggle fields
        // assigned further below are already set, which this code relies on.
        mParent.post(new Runnable() {
            public void run() {
                final Rect bounds = new Rect();
                final Rect bounds2 = new Rect();
                final Rect bounds3 = new Rect();

                int left;
                int top;
                int bottom;
                int right;

                // Margins in pixels added around each toggle's hit rectangle; tablets get larger
                // ones.
                if (AppConfig.isTablet(getActivity())) {
                    left = 60;
                    top = 50;
                    bottom = 50;
                    right = 60;
                } else {
                    left = 40;
                    top = 30;
                    bottom = 30;
                    right = 30;

                }

                // Example on a phone: a hit rect of (100,200,180,240) becomes (60,170,210,270),
                // and taps there are routed to the toggle.
                toggleAncDuringCall.getHitRect(bounds);
                bounds.left -= left;
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.right += right;
                final TouchDelegate touchDelegate = new TouchDelegate(bounds,
                        toggleAncDuringCall);

                toggleBluetoothAuto.getHitRect(bounds2);
                bounds2.left -= left;
                bounds2.top -= top;
                bounds2.bottom += bottom;
                bounds2.right += right;
                final TouchDelegate touchDelegate2 = new TouchDelegate(bounds2,
                        toggleBluetoothAuto);

                toggleHeadDetected.getHitRect(bounds3);
                bounds3.left -= left;
                bounds3.top -= top;
                bounds3.bottom += bottom;
                bounds3.right += right;
                final TouchDelegate touchDelegate3 = new TouchDelegate(bounds3,
                        toggleHeadDetected);

                // setTouchDelegate replaces any earlier delegate on that parent, so all three
                // enlargements take effect only if each toggle has a different parent.
                if (View.class
                        .isInstance(toggleAncDuringCall.getParent())) {
                    ((View) toggleAncDuringCall.getParent())
                            .setTouchDelegate(touchDelegate);
                }

                if (View.class.isInstance(toggleBluetoothAuto.getParent())) {
                    ((View) toggleBluetoothAuto.getParent())
                            .setTouchDelegate(touchDelegate2);
                }

                if (View.class.isInstance(toggleHeadDetected.getParent())) {
                    ((View) toggleHeadDetected.getParent())
                            .setTouchDelegate(touchDelegate3);
                }
            }
        });

        toggleAncDuringCall = (ToggleButton) v
                .findViewById(R.id.toggleAncDuringCall);

        toggleAncDuringCall.setOnClickListener(this);

        toggleBluetoothAuto = (ToggleButton) v
                .findViewById(R.id.toggleBluetoothAuto);
        toggleBluetoothAuto.setOnClickListener(this);

        toggleHeadDetected = (ToggleButton) v
                .findViewById(R.id.toggleHeadDetection);
        toggleHeadDetected.setOnClickListener(headToggleListener);

        // Does nothing unless an update version is known; an update already in progress goes to
        // the progress UI, and otherwise a confirmation dialog is shown.
        linearVerionAvailable.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                if (zikOptions.getAvailableUpdate() != null) {

                    if (isFirmwareUpdating) {
                        if (AppConfig.isTablet(getActivity())) {
                            ((MainTabletActivity) getActivity())
                                    .showUpdatingFirmwareDialog();
                        } else {
                            startActivity(new Intent(getActivity(),
                                    UpdatingFirmwareActivity.class));
                            // On phones, this screen's activity is finished once the update screen
                            // is started.
                            getActivity().finish();
                        }
                    } else {
                        showDialog(DIALOG_YES_NO_MESSAGE);
                    }

                }
            }
        });

        arrowRight = (ImageView) v.findViewById(R.id.arrowRight);

        // Set through setStartDownloadDialog before the view is built; this cast requires the host
        // to be MainTabletActivity.
        if (startDownloadDialog) {
            ((MainTabletActivity) getActivity())
                    .showUpdatingFirmwareDialog();
        }

        lnServer = (LinearLayout) v.findViewById(R.id.lnServer);
        toggleDEBUG = (ToggleButton) v.findViewById(R.id.toggleDEBUG);

        lnPASVersion = (LinearLayout) v.findViewById(R.id.lnPASVersion);

        // The hidden server/debug row can be unlocked only when the server switch is enabled in
        // AppConfig.
        if (AppConfig.SERVER_SWITCH_ENABLED) {
            lnPASVersion.setOnClickListener(new View.OnClickListener() {

                // The count lives in this listener instance, so it survives across taps until the
                // view is rebuilt.
                int clickCount = 0;

                @Override
                public void onClick(View v) {

                    clickCount++;

                    // At exactly the fifth tap, either the password dialog opens and the count
                    // restarts, so five more taps are needed to try again, or the row unlocks
                    // directly.
                    if (clickCount == 5) {

                        if (AppConfig.SERVER_SWITCH_REQUIRE_PASS) {
                            showDialog(DIALOG_PASSWORD);
                            clickCount = 0;
                        } else {
                            enableChangeServerConfig();
                        }

                    }

                }
            });
        }
        return v;
    }

    /**
     * Shows the server row and wires its debug toggle; called from the fifth tap or from a correct
     * password.
     */
    public void enableChangeServerConfig() {
        /**
         * Just a show configuration of server.
         */
        lnPASVersion.setOnClickListener(null);
        lnServer.setVisibility(View.VISIBLE);
        // AppConfig.DEBUG is a shared static flag, so the toggle starts from its current value and
        // writes back to it.
        toggleDEBUG.setChecked(AppConfig.DEBUG);
        toggleDEBUG.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                AppConfig.DEBUG = toggleDEBUG.isChecked();

                // The cached offer is cleared before updateData, so the row shows "up to date" or
                // "no internet" until a new check for the switched server repopulates ZikOptions.
                zikOptions.setAvailableUpdate(null);
                zikOptions.setUrlAvailableUpdate(null);
                zikOptions.setSizeAvailableUpdate(0);

                updateData();

                // Re-arms the update suggestion so the result of the new check can be offered
                // again.
                zikOptions.setNeedSuggestUpdate(true);
                ((ZikBaseActivity) getActivity())
                        .setAvailableSuggestedVersion(null);
                checkZikAvailableFirmware();

            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The scroll view exists only in the phone layout. Its touches are forwarded to the
        // activity, and false is returned so scrolling still works.
        if (!AppConfig.isTablet(getActivity())) {
            screenView = (ScrollView) getActivity().findViewById(
                    R.id.scrollViewSystem);
            screenView.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    if (getActivity() != null) {
                        ((ZikBaseActivity) getActivity())
                                .onTouchEvent(event);
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        GoogleAnaliticsUtil.sendView(getString(R.string.track_zik_settings));

        // Must stay paired with unregisterReceiver and unbindService in onPause, because every
        // resume registers and binds again.
        getActivity().registerReceiver(mReceiver, filter);

        // Bind for get Friendly name
        getActivity().bindService(
                new Intent(getActivity(), ParrotService.class),
                mParrotConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * Saves only after updateData has set friendlyName and the field text differs from it. An
     * empty field is reset to the stored name, not saved; otherwise the name goes to ZikOptions
     * and, if bound, to the headset.
     */
    private void saveName() {
        if (friendlyName != null
                && !friendlyName.equals(editBluetoothName.getText()
                        .toString())) {
            if (editBluetoothName.getText().length() == 0) {
                editBluetoothName.setText(zikOptions.getFriendlyName());
            } else {
                zikOptions.setFriendlyName(editBluetoothName.getText()
                        .toString());

                if (mParrotService != null) {
                    try {
                        mParrotService.setFriendlyName(editBluetoothName.getText().toString());
                    } catch (RemoteException e) {
                    }
                }

                // Tablets also refresh the host activity's toggles so they show the new name.
                if (AppConfig.isTablet(getActivity())) {
                    ((MainTabletActivity) getActivity()).updateDataToggle();
                }

            }
        }
    }

    /**
     * Enter on key-down saves the name and hides the keyboard. Returning false lets the field
     * still handle the key.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {

                saveName();

                InputMethodManager inputManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the activity's focused view for the window token, so it assumes some view
                // holds focus when Enter arrives.
                inputManager.hideSoftInputFromWindow(getActivity()
                        .getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        // Saves any unsubmitted name edit before the service is unbound, while mParrotService can
        // still send it.
        saveName();

        // Unbind service
        getActivity().unbindService(mParrotConnection);

        getActivity().unregisterReceiver(mReceiver);

        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editBluetoothName.getWindowToken(), 0);
        }
        super.onPause();
    }

    /**
     * Update UI.
     */
    public void updateData() {

        // The version caption is reused as a prefix, for example the caption, a space, then the
        // offered version.
        String prefVersion = (String) getResources().getText(R.string.version);

        // An update is offered only when a version is cached and the host activity reports a
        // connection; otherwise the row says "up to date" or "no internet", depending on
        // connectivity.
        if (zikOptions.getAvailableUpdate() != null
                && ((ZikBaseActivity) getActivity()).isConnected()) {

            // Tablets mark an offered update with black text, and phones mark it with the semibold
            // font; the non-offer branch sets the medium font on both.
            if (AppConfig.isTablet(getActivity())) {
                textVersionAvailable.setTextColor(Color.BLACK);
            } else {
                Typeface face = Typeface.createFromAsset(getActivity()
                        .getAssets(), "fonts/IdealSans-Semibold.otf");
                textVersionAvailable.setTypeface(face);
            }

            textVersionAvailable.setText(prefVersion + " "
                    + zikOptions.getAvailableUpdate());
            arrowRight.setVisibility(View.VISIBLE);

        } else {
            Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/IdealSans-Medium.otf");

            textVersionAvailable.setTypeface(face);

            arrowRight.setVisibility(View.GONE);

            if (HttpManager.isInternet(getActivity())) {
                String versionF = (String) getResources().getText(
                        R.string.firmware_is_up_to_date);

                textVersionAvailable.setText(versionF);

            } else {

                String versionNo = (String) getResources().getText(
                        R.string.no_internet_connection);

                textVersionAvailable.setText(versionNo);

            }

        }

        // Firmware text is made invisible rather than gone when disconnected, so the row keeps its
        // space.
        if (zikOptions.isConnected()) {
            textVersionFirmware.setVisibility(View.VISIBLE);
            textVersionFirmware.setText(zikOptions.getSoftwareVersion());
            tvVersion.setText(R.string.version);

        } else {
            textVersionFirmware.setVisibility(View.INVISIBLE);
            tvVersion.setText(R.string.battery_level_type_not_connected);
        }

        String name = zikOptions.getFriendlyName();
        editBluetoothName.setText(name);
        // Records the name just shown, which saveName compares against to decide whether the user
        // changed it.
        friendlyName = name;

        // With noise cancellation off, the ANC-during-call toggle shows unchecked whatever its
        // stored value.
        if (!zikOptions.isNoiseCancellation()) {
            toggleAncDuringCall.setChecked(false);
        } else {
            toggleAncDuringCall.setChecked(zikOptions.isAncDuringCall());
        }

        toggleBluetoothAuto.setChecked(zikOptions.isBTAutoConnect());
        toggleHeadDetected.setChecked(zikOptions.isHeadDecetion());

        // Headsets below firmware 1.04 get auto power-off forced to 0 in ZikOptions, so the row
        // reads as disabled.
        if (((ZikBaseActivity) getActivity()).isConnected()
                && checkVersion(1.04f)) {
            zikOptions.setAutoPowerOff(0);
        }

        String minutes = (String) getActivity().getResources().getText(
                R.string.minutes);
        // A value of 0 shows the disabled text; for example, 30 shows as 30, a space, then the
        // minutes string.
        if (zikOptions.getAutoPowerOff() == 0) {
            textAutoPowerOff.setText(R.string.disabled);
        } else {
            textAutoPowerOff.setText(zikOptions.getAutoPowerOff() + " "
                    + minutes);
        }

    }

    /**
     * Show dialog.
     */
    protected Dialog showDialog(int id) {
        // Each dialog is built, shown and stored in mDialog before being returned. An unknown id
        // builds nothing and returns null.
        Dialog dialog = null;

        switch (id) {

        // Update confirmation: OK opens the tablet progress dialog, or on phones starts the update
        // activity and finishes this one; Cancel only closes.
        case DIALOG_YES_NO_MESSAGE: {

            mDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.title_dialog_update_zik)
                    .setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {

                                    if (AppConfig.isTablet(getActivity())) {
                                        ((MainTabletActivity) getActivity())
                                                .showUpdatingFirmwareDialog();
                                    } else {
                                        startActivity(new Intent(
                                                getActivity(),
                                                UpdatingFirmwareActivity.class));
                                        getActivity().finish();
                                    }

                                }
                            })
                    .setNegativeButton(R.string.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {

                                }
                            }).create();

            mDialog.show();
            dialog = mDialog;
            break;
        }
        // Shown when the headset firmware is too old. OK goes to the update flow only if an update
        // version is cached, and otherwise just closes.
        case DIALOG_VERSION_NOT_ALLOW: {
            mDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.text_dialog_version_not_allow)
                    .setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    if (zikOptions.getAvailableUpdate() != null) {
                                        if (AppConfig.isTablet(getActivity())) {
                                            ((MainTabletActivity) getActivity())
                                                    .showUpdatingFirmwareDialog();
                                        } else {
                                            startActivity(new Intent(
                                                    getActivity(),
                                                    UpdatingFirmwareActivity.class));
                                            getActivity().finish();
                                        }
                                    }
                                }
                            })
                    .setNegativeButton(R.string.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {

                                }
                            }).create();

            mDialog.show();
            dialog = mDialog;
            break;
        }
        // The password dialog cannot be dismissed by Back or an outside tap, and has only OK; a
        // wrong entry simply closes it, and the row stays locked.
        case DIALOG_PASSWORD: {
            view = getActivity().getLayoutInflater().inflate(
                    R.layout.dialog_pass, null);
            edtPass = (ParrotEditText) view.findViewById(R.id.edtPass);

            mDialog = new AlertDialog.Builder(getActivity())
                    .setView(view)
                    .setMessage(R.string.input_pass)
                    .setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dlg,
                                        int whichButton) {
                                    final String pass = edtPass.getText()
                                            .toString().trim();

                                    if (PASS.equals(pass)) {
                                        enableChangeServerConfig();
                                    }

                                }
                            }).create();

            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
            dialog = mDialog;
            break;
        }
        // OK turns noise cancellation on, then ANC during call, then checks the toggle. A remote
        // failure after the first call leaves the rest undone.
        case DIALOG_ANC_DISABLED: {
            mDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.text_dialog_anc_disabled)
                    .setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {

                                    try {
                                        mParrotService
                                                .setNoiseCancellation(true);
                                        mParrotService.setAncDuringCall(true);

                                        toggleAncDuringCall.setChecked(true);

                                        if (AppConfig
                                                .isTablet(getActivity())) {
                                            ((MainTabletActivity) getActivity())
                                                    .updateDataToggle();
                                        }

                                    } catch (RemoteException e) {
                                    }

                                }
                            })
                    .setNegativeButton(R.string.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {

                                }
                            }).create();

            mDialog.show();
            dialog = mDialog;
            break;
        }
        }
        return dialog;
    }

    /**
     * Running service for checking available firmware version.
     */
    private void checkZikAvailableFirmware() {
        // No request is made when the headset is disconnected or there is no internet; the action
        // to run is passed to the intent service as an extra.
        if (zikOptions.isConnected() && HttpManager.isInternet(getActivity())) {
            Intent intent = new Intent(getActivity(),
                    InternetIntentService.class);
            intent.putExtra("extra_name_action", InternetIntentService.EVENT_CHECK_ZIK_AVAILALE_FIMRWARE);
            getActivity().startService(intent);
        }

    }

    /**
     * When user clicking for OK for confirm to update firmware.
     *
     */
    public void setStartDownloadDialog(boolean startDownloadDialog) {
        // Read only in onCreateView, so it must be set before the view is created to take effect.
        this.startDownloadDialog = startDownloadDialog;
    }

    /** Button listener for ANC and Bluetooth connect. */
    @Override
    public void onClick(View v) {
        // Firmware below 1.03 blocks both toggles: the dialog is shown and the click's flip is
        // undone, which requires the clicked view to be a ParrotToggleButtonHor.
        if (((ZikBaseActivity) getActivity()).isConnected()
                && checkVersion(1.03f)) {
            // Info Version
            showDialog(DIALOG_VERSION_NOT_ALLOW);
            ((ParrotToggleButtonHor) v).setChecked(!((ParrotToggleButtonHor) v)
                    .isChecked());
        } else if (mParrotService != null) {

            // The view id picks which remote setter receives the toggle's new state; other ids are
            // ignored.
            switch (v.getId()) {

            case R.id.toggleAncDuringCall:
                // mParrotService is null until the service connects; nothing is sent then.
                try {
                    mParrotService.setAncDuringCall(toggleAncDuringCall
                            .isChecked());
                } catch (RemoteException e) {
                }
                break;
            // A failed remote call is ignored, so the toggle can show a state the headset did not
            // accept.
            case R.id.toggleBluetoothAuto:
                try {
                    mParrotService.setBTAutoConnect(toggleBluetoothAuto
                            .isChecked());
                } catch (RemoteException e) {
                }
                break;

            default:
                break;
            }
        }
    }

    /**
     * Check a version zik before which functions are not supporting.
     *
     * @param version
     *            a version Zik.
     * @return true if the Zik's version is lower than {@code version}.
     */
    private boolean checkVersion(float version) {
        // Returns true when the required version is higher than the parsed headset firmware; for
        // example, required 1.04 against firmware 1.03 gives true, so the feature is blocked.
        float softwareVersion = zikOptions.getSoftwareVersionPars();
        return version > softwareVersion;
    }

}

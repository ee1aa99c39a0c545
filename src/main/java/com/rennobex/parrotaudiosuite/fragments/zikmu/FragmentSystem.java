/*
 * Builds a settings screen for a connected audio device that shows the firmware version, any
 * available update, the Wi-Fi state and an auto-update toggle, and lets the user edit the device's
 * Bluetooth name. Every displayed value comes from a shared options object. onCreateView wires the
 * views, and onResume registers a broadcast receiver and binds the background service, whose
 * connection callback stores the remote proxy and calls updateData to fill the views. onPause
 * saves the name, then unbinds and unregisters, so these calls stay paired across the lifecycle.
 * Row clicks either replace the content container with a sub-screen or, for the update row,
 * compare firmware versions to open a help desk screen or offer to install.
 */
package com.rennobex.parrotaudiosuite.fragments.zikmu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.activity.zikmu.TabletActivity;
import com.rennobex.parrotaudiosuite.activity.zikmu.ZikmuBaseActivity;
import com.rennobex.parrotaudiosuite.aidl.IParrotRemoteService;
import com.rennobex.parrotaudiosuite.bluetooth.Connector;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;
import com.rennobex.parrotaudiosuite.fragments.FragmentHelpDesk;
import com.rennobex.parrotaudiosuite.fragments.FragmentNotice;
import com.rennobex.parrotaudiosuite.service.ParrotService;
import com.rennobex.parrotaudiosuite.ui.ParrotEditText;
import com.rennobex.parrotaudiosuite.ui.ParrotTextView;
import com.rennobex.parrotaudiosuite.util.AppConfig;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;
import com.rennobex.parrotaudiosuite.util.StrUtil;

/**
 * First fragment for Zikmu settings.
 */
public class FragmentSystem extends Fragment implements View.OnClickListener {

    private static final String TAG = "FragmentSystem";
    private static final boolean DEBUG = false;

    /**
     * Id passed to showDialog to build the dialog that confirms installing a firmware update.
     */
    private static final int DIALOG_YES_NO_MESSAGE = 0x40;

    private LinearLayout linearConfig;
    private LinearLayout linearConnectWifi;
    private LinearLayout linearNotice;
    private LinearLayout linearVerionAvailable;
    private ParrotTextView textVersionFirmware, textVersionAvailable, textWifiSource,
            textWifiSource1, textWifiSource2;
    private ParrotTextView textLabelVersionAvailable;
    private ToggleButton toggleAutoUpdate;
    /**
     * Shared options object fetched in onCreateView; updateData reads it and saveName writes the
     * edited name into it.
     */
    private ZikmuOptions zikmuOptions;

    /**
     * Both filters are registered on the same receiver in onResume, and the single
     * unregisterReceiver call in onPause removes both registrations.
     */
    private IntentFilter filter = new IntentFilter(ACTION_UPDATE_UI);
    private IntentFilter filter2 = new IntentFilter("com.rennobex.parrotaudiosuite.service.PARROT_CHANGE_STATE");

    private FragmentManager fragmentManager;
    private IParrotRemoteService mParrotService;

    private ParrotEditText editBluetoothName;
    private LinearLayout linearDrivesSelection;
    /**
     * Name last loaded by updateData; saveName compares against it so an unchanged name is not
     * sent again. It stays null until the first updateData, so before then any non-empty name
     * counts as changed.
     */
    private String friendlyName;

    protected final int tostDurationTime = 300;
    /**
     * Starts at 0, so the first error toast always shows; later ones are throttled against this
     * time.
     */
    private long previousErrorTime;
    private boolean replace = false;

    /**
     * Read from resources in onCreateView before the input filter is attached, because the filter
     * calls startsWith on it and would fail while it is still null.
     */
    private String defaultName;
    public static final String ACTION_UPDATE_UI = "com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentSystem.ACTION_UPDATE_UI";

    /** Error delay for the toast */
    private static final int errorDelay = 5000;

    private static final int DIALOG_CHARACTER_NOT_ALLOWED = 1200;
    private String nameBeforeChanges;

    /**
     * Runs for each insertion or replacement in the name field; returning source keeps the typed
     * text and returning "" rejects all of it. Text that starts with the default name skips every
     * check. Because the whole inserted chunk is matched, a paste with one bad character is
     * rejected entirely, not trimmed.
     */
    InputFilter alphaNumericFilter = new InputFilter(){
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            CharSequence sequence = source;
            String newName = sequence.toString();
            //*** check if name starts with the default name (a deletion inserts nothing to check)
            if(newName.length() > 0 && !newName.startsWith(defaultName)){
                if(newName.matches("[a-zA-Z0-9-]+")) {
                    // This length is the name's length once the edit is applied.
                    if(dest.length() - (dend - dstart) + (end - start) > 19){
                        showErrorCharacter(R.string.no_more_19_symbols);
                        sequence = "";
                    }else{
                        // A dash is refused only when it is the first inserted character and lands
                        // at position 0; a dash typed later in the name passes.
                        if((source.charAt(0)=='-')&&(dstart==0)){
                            showErrorCharacter(R.string.could_not_use_dash_as_1_char);
                            sequence = "";
                        }
                    }
                }else{
                    showErrorCharacter(R.string.character_not_allowed);
                    sequence = "";
                }
            }
            return sequence;
        }
    };

    TextWatcher  nameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // if name doesn't match regular expression - restore name before before
            // the last change
            if ( before<=count ){
                String newName = s.toString();
                if (!newName.startsWith(defaultName)){
                    if(newName.matches("[a-zA-Z0-9-]+")) {
                        //name length after change
                        if(editBluetoothName.length() <= 19)
                        //name changed, but could contain some prohibited characters char (like - as 1 char)
                        {
                            if(s.charAt(0)=='-'){
                                //cutting restricted symbol
                                showErrorCharacter(R.string.could_not_use_dash_as_1_char);
                                editBluetoothName.setText(newName.substring(1));
                            }
                            return;
                        }else
                        //name longer than 19 symbols. Need possible restoration
                        {
                                showErrorCharacter(R.string.no_more_19_symbols);
                        }
                    }else
                    //name contains prohibited symbols. Restoration
                    {
                        Log.e(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
                        showErrorCharacter(R.string.character_not_allowed);
                    }
                    // Empty text handler
                    if( newName.length() == 0 ) {
                        return;
                    }
                    editBluetoothName.setText(newName.substring(0,newName.length()-1));
                    editBluetoothName.setSelection(newName.length() -1);
                }
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * keys used for nameView. Catches ENTER button to set new name for zikmu
     */
    View.OnKeyListener keys = new View.OnKeyListener() {
        // Only key-down counts, so one Enter press saves once and not again on key-up. Returning
        // false lets the field still handle the key itself.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    saveName();
                    //*** hide keyboard when enter was pressed            
                    InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getActivity()
                        .getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

                }
            }
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // On tablets the host activity is cast to TabletActivity so it can mark the system entry
        // as selected in its menu.
        if(AppConfig.isTablet(getActivity())){
            TabletActivity ta = ((TabletActivity)getActivity());
            ta.clearSelection();
            ta.selectSystem();
        }
        View v = inflater.inflate(R.layout.fragment_zikmu_system, container, false);
        zikmuOptions = ZikmuOptions.getInstance(getActivity());
        editBluetoothName = (ParrotEditText) v.findViewById(R.id.editBluetoothName);
        editBluetoothName.setOnKeyListener(keys);
        // Must run before the setText below, which shows this default when the options hold no
        // name yet.
        defaultName = (String) (getActivity().getResources().getText(R.string.safir_default_name));
        if (zikmuOptions.getFriendlyName() == null) {
            editBluetoothName.setText(defaultName);
        } else {
            editBluetoothName.setText(zikmuOptions.getFriendlyName());
        }
        // Attached after the initial setText, so the first value shown is not passed through the
        // filter.
        editBluetoothName.setFilters(new InputFilter[] {alphaNumericFilter});
        linearConnectWifi = (LinearLayout) v.findViewById(R.id.linearConnectWifi);
        linearConnectWifi.setOnClickListener(this);
        linearDrivesSelection = (LinearLayout) v.findViewById(R.id.linearDrivesSelection);
        linearDrivesSelection.setOnClickListener(this);
        linearConfig = (LinearLayout) v.findViewById(R.id.linearConfig);
        linearConfig.setOnClickListener(this);
        linearNotice = (LinearLayout) v.findViewById(R.id.linearNotice);
        linearNotice.setOnClickListener(this);
        textVersionFirmware = (ParrotTextView) v.findViewById(R.id.textVersionFirmware);
        textVersionAvailable = (ParrotTextView) v.findViewById(R.id.textVersionAvailable);
        textWifiSource = (ParrotTextView) v.findViewById(R.id.textWifiSource);
        textWifiSource1 = (ParrotTextView) v.findViewById(R.id.textWifiSource1);
        textWifiSource2 = (ParrotTextView) v.findViewById(R.id.textWifiSource2);
        linearVerionAvailable = (LinearLayout) v.findViewById(R.id.linearVerionAvailable);
        linearVerionAvailable.setOnClickListener(this);
        textLabelVersionAvailable = (ParrotTextView) v.findViewById(R.id.textLabelVersionAvailable);

        // Enlarge the touch area of the auto update toggle
        View mParent = v.findViewById(R.id.toggleParent);
        // The runnable runs after onCreateView returns and layout completes, so toggleAutoUpdate
        // is assigned below before it is read here. The hit rect grows 40 px on the left and 30 px
        // on the other sides; for example, bounds (100,10,160,50) become (60,-20,190,80).
        mParent.post( new Runnable() {
            @Override
            public void run() {
                // Post in the parent's message queue to make sure the parent
                // lays out its children before we call getHitRect()
                Rect bounds = new Rect();
                toggleAutoUpdate.getHitRect(bounds);
                bounds.left -= 40;
                bounds.top -= 30;
                bounds.bottom += 30;
                bounds.right += 30;
                TouchDelegate touchDelegate = new TouchDelegate(bounds, toggleAutoUpdate);
                // The delegate is installed on the toggle's direct parent, and only when that
                // parent is a View, since only a View can route touches to it.
                if (View.class.isInstance(toggleAutoUpdate.getParent())) {
                    ((View) toggleAutoUpdate.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
        toggleAutoUpdate = (ToggleButton) v.findViewById(R.id.toggleAutoUpdate);
        toggleAutoUpdate.setOnClickListener(this);

        // Kept for onClick and startSafirUpdate, which begin their own transactions on it.
        fragmentManager = getActivity().getSupportFragmentManager();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnaliticsUtil.sendView(getString(R.string.track_zikmu_settings));
        getActivity().registerReceiver(mReceiver, filter);
        getActivity().registerReceiver(mReceiver, filter2);
        getActivity().bindService(new Intent(getActivity(), ParrotService.class), mParrotConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        saveName();

        getActivity().unbindService(mParrotConnection);
        getActivity().unregisterReceiver(mReceiver);

        //*** hide keyboard after moving to another fragment
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm!= null){
            imm.hideSoftInputFromWindow(editBluetoothName.getWindowToken(),0);
        }
        
        super.onPause();
    }

    /**
     * Show a custom toast to alert the user that the writed character is not allowed.
     */
    public synchronized void showErrorCharacter(int stringId) {

    	if (previousErrorTime + errorDelay < System.currentTimeMillis()) {
    		//show toast with warning
    		Toast toast = Toast.makeText(getActivity(), (String) (getResources().getText(stringId)), tostDurationTime);
    		//set toast position
    		toast.setGravity(Gravity.TOP, 0, 100);
    		//get the TextView and set the gravity
    		((TextView) ((LinearLayout) toast.getView()).getChildAt(0))
    			.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    		toast.show();
    		previousErrorTime = System.currentTimeMillis();
    	}

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Skips empty text and a name equal to the last loaded one, and warns for names under 5
     * characters: "abc" shows the toast and nothing is saved. Longer names are saved only while
     * the service is bound.
     */
    private void saveName() {
        String name = editBluetoothName.getText().toString();
        if (name.length() == 0){
            return;
        }
        if ((!name.equals(friendlyName))) {
            if (name.length() < 5) {
                showErrorCharacter(R.string.less_5_characters);
            } else {
                if (mParrotService != null) {
                    try {
                        // The options and the activity title get the text as typed, while the
                        // device gets it trimmed. The options are written before the remote call,
                        // so they keep the new name even if that call throws.
                        zikmuOptions.setFriendlyName(editBluetoothName.getText().toString());
                        if (zikmuOptions.isConnected()) {
                            mParrotService.setFriendlyName(editBluetoothName.getText().toString().trim());
                        }
                        ((ZikmuBaseActivity) getActivity()).setTitle(editBluetoothName.getText().toString());
                    } catch (RemoteException e) {
                        // If we call this method we should have set the
                        // mParrotService
                    }
                }
            }
        }
    }

    /**
     * Called by the service connection callback and by the ACTION_UPDATE_UI broadcast.
     * getAvailableVersion must be non-null, because equals is called on it; "" means no update is
     * available.
     */
    public void updateData() {
        String updateVerion = zikmuOptions.getAvailableVersion();
        if (updateVerion.equals("")) {
            textVersionAvailable.setText("");
            textLabelVersionAvailable.setText(R.string.firmware_is_up_to_date);
        } else {
            textLabelVersionAvailable.setText(R.string.available_update);
            textVersionAvailable.setText(updateVerion);
        }

        try {
            // If the proxy is not set yet, the status check is skipped and the Wi-Fi branch below
            // decides the text. When Wi-Fi is enabled but no source is known, the text is left as
            // it was.
            if ( (mParrotService != null) && (mParrotService.getStatus() == Connector.ST_NOT_CONNECTED)) {
                textWifiSource1.setText(getActivity().getString(R.string.zikmu_not_connected));
                textWifiSource2.setVisibility(View.INVISIBLE);
                textWifiSource.setVisibility(View.INVISIBLE);
            }else {
                if (!zikmuOptions.isWifiEnabled()) {
                    textWifiSource1.setText(getActivity().getString(R.string.disabled));
                    textWifiSource2.setVisibility(View.INVISIBLE);
                    textWifiSource.setVisibility(View.INVISIBLE);
                }else {
                    if(zikmuOptions.getWifiSource() != null) {
                        textWifiSource1.setText(getActivity().getString(R.string.connected_to));
                        textWifiSource2.setVisibility(View.VISIBLE);
                        textWifiSource.setVisibility(View.VISIBLE);
                        textWifiSource.setText(zikmuOptions.getWifiSource().getSsid());
                    }
                }
            }
            //display status of Wi-Fi connection for ZM FW since 2.00.09
            if(StrUtil.compareVersionNumber(zikmuOptions.getFirmwareVersion(), "2.00.09")!=-1){
                if(zikmuOptions.getWifiStatus() == 1){
                    textWifiSource1.setText(getActivity().getString(R.string.connecting));
                    textWifiSource2.setVisibility(View.INVISIBLE);
                    textWifiSource.setVisibility(View.INVISIBLE);
                }else if(zikmuOptions.getWifiStatus() == 0){
                    textWifiSource1.setText(getActivity().getString(R.string.disconnected));
                    textWifiSource2.setVisibility(View.INVISIBLE);
                    textWifiSource.setVisibility(View.INVISIBLE);
                }     
            }
        } catch (RemoteException e) {
            // If we call this method we should have set the mParrotService
        }
        textVersionFirmware.setText(zikmuOptions.getFirmwareVersion());
        // setChecked does not fire the click listener, so refreshing the toggle does not send the
        // value back to the device.
        toggleAutoUpdate.setChecked(zikmuOptions.isAutoUpdate());
        // Set before the field is filled, so saveName then sees the shown name as unchanged.
        friendlyName = zikmuOptions.getFriendlyName();
        editBluetoothName.setText(friendlyName);
    }

    @Override
    public void onClick( View v) {
        // A transaction is begun for every click but committed only in the branches that open
        // another screen.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        switch ( v.getId()) {
        case R.id.linearVerionAvailable:
            // Both an empty version and the literal "None" mean there is nothing to install.
            if (!zikmuOptions.getAvailableVersion().equals("")
                    && !zikmuOptions.getAvailableVersion().equals("None")) {
                // -1 means the installed firmware is older than 2.00.02. That case opens the help
                // desk without a back stack entry, so pressing back does not return to this
                // screen.
                int cmp = StrUtil.compareVersionNumber(zikmuOptions.getFirmwareVersion(), "2.00.02");
                //check if device firmare is compatible for update
                if (cmp == -1) {
                    // Start Safir Help Desk Fragment
                    FragmentHelpDesk helpDeskFragment = new FragmentHelpDesk();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean( "is_safir", true);
                    bundle.putInt( "helpdesk_option", 1);
                    helpDeskFragment.setArguments(bundle);
                    ft.replace(R.id.content, helpDeskFragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.commit();
                    return;                 
                } else {
                    //method compare seting to equality FW versions if displayed is the same like in ZM
                    if (cmp == 1 || cmp == 0) {
                        // The update is offered only when the installed version is older than the
                        // available one. Example: firmware 2.00.05 against 2.00.09 compares as -1,
                        // so the flow goes on.
                        if (StrUtil.compareVersionNumber(zikmuOptions.getFirmwareVersion(),
                                zikmuOptions.getAvailableVersion()) == -1) {
                            // service not bound yet
                            if (mParrotService == null) {
                                break;
                            }
                            try {
                                //*** check if safir is in updating state
                                if (!mParrotService.isSafirUpdating()) {
                                    showDialog(DIALOG_YES_NO_MESSAGE);
                                } else {
                                    startSafirUpdate();
                                }
                            } catch (RemoteException e) {
                                // If we call this method we should have set the
                                // mParrotService
                            }
                        }
                    }
                }
            }
            break;
        case R.id.linearNotice:
            // Each sub-screen replaces the content container and is added to the back stack, so
            // pressing back returns to this screen.
            FragmentNotice legacy_notice = new FragmentNotice();
            ft.replace(R.id.content, legacy_notice);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(null);
            ft.commit();
            break;
        case R.id.linearConnectWifi:
            FragmentWifi wf = new FragmentWifi();
            ft.replace(R.id.content, wf);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(null);
            ft.commit();
            break;
        case R.id.linearDrivesSelection:
            FragmentNetDrives nd = new FragmentNetDrives();
            ft.replace(R.id.content, nd);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(null);
            ft.commit();
            break;
        case R.id.linearConfig:
            FragmentCfg cfg = new FragmentCfg();
            ft.replace(R.id.content, cfg);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(null);
            ft.commit();
            break;
        case R.id.toggleAutoUpdate:
            // service not bound yet: updateData sets the toggle back once it is
            if (mParrotService == null) {
                break;
            }
            try {
                // By the time onClick runs, the toggle has already flipped, so isChecked is the
                // newly chosen value.
                mParrotService.setAutoUpdateZM(toggleAutoUpdate.isChecked());
            } catch (RemoteException e) {
                // If we call this method we should have set the mParrotService
            }
            break;
        }
    }

    /**
     * Holds the most recently built dialog from showDialog.
     */
    private Dialog mDialog;
    /**
     * Builds and shows the dialog for the given id and returns it; unknown ids return null and
     * show nothing.
     */
    protected Dialog showDialog( int id) {
        switch( id) {
        case DIALOG_YES_NO_MESSAGE:
            mDialog = new AlertDialog.Builder(getActivity())
            .setTitle( R.string.title_dialog_update_zikmu)

            .setPositiveButton( R.string.alert_dialog_ok,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int whichButton) {
                    // Stores the available version in the options and asks the service to install.
                    // The progress screen starts even when the remote call throws.
                    zikmuOptions.setShowavvVers(zikmuOptions.getAvailableVersion());
                    try {
                        mParrotService.updateInstall();
                    } catch (RemoteException e) {
                    }
                    //*** for tablets show progress continuation in alert, for handsets start continuation fragment
                    startSafirUpdate();
                }
                    })
            .setNegativeButton( R.string.alert_dialog_cancel,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int whichButton) {
                }
                    }).create();
            mDialog.show();
            return mDialog;
        case DIALOG_CHARACTER_NOT_ALLOWED:
            int icon = android.R.drawable.ic_dialog_alert;
            mDialog = new AlertDialog.Builder( getActivity()).setIcon( icon)
                    .setMessage( R.string.character_not_allowed)
                    .setPositiveButton( R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int whichButton) {
                        }
                            }).create();
            mDialog.show();
            return mDialog;
        }
        return null;
    }
    
    /**
     * Tablets show the activity's update dialog; handsets replace the content with the progress
     * fragment on the back stack, so back returns here.
     */
    private void startSafirUpdate(){
        if(AppConfig.isTablet(getActivity())){
            ((TabletActivity)getActivity()).showUpdateDialog();
        }else{
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            FragmentUpdatingFirmware updateFragment = new FragmentUpdatingFirmware();
            ft.replace(R.id.content, updateFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            ft.addToBackStack(null);
            ft.commit();
        }

    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context, Intent intent) {
            // ACTION_UPDATE_UI triggers a full refresh. A state change touches only the Wi-Fi
            // line, and only for the not-connected state; other states are ignored, and a missing
            // "state" extra is read as 0.
            String action = intent.getAction();
            if( action.equals( ACTION_UPDATE_UI)) {
                updateData();
                } else if ("com.rennobex.parrotaudiosuite.service.PARROT_CHANGE_STATE".equals(action)) {
                    int status = intent.getIntExtra("state", 0);
                    if (status == Connector.ST_NOT_CONNECTED) {
                        textWifiSource1.setText(getActivity().getString(R.string.zikmu_not_connected));
                        textWifiSource2.setVisibility(View.INVISIBLE);
                        textWifiSource.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    private ServiceConnection mParrotConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The proxy is stored before updateData, which reads it to check the connection
            // status.
            mParrotService = IParrotRemoteService.Stub.asInterface(service);
            updateData();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // On Android this runs only when the service connection is lost unexpectedly, not on
            // unbindService. Clearing the proxy makes the clicks that need it break out without
            // acting.
            mParrotService = null;
        }
    };

}

/*
 * Form for a user name, password and domain that are sent to the speaker through setSambaConfig.
 * Each onResume binds ParrotService and registers for ACTION_UPDATE_UI. When the service connects,
 * and on each broadcast, updateData fills the fields from the stored configuration. OK closes the
 * screen without sending when all fields are empty, keeps it open when the input fails the check,
 * and otherwise sends the values and closes. Cancel always closes.
 */
package com.rennobex.parrotaudiosuite.fragments.zikmu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.aidl.IParrotRemoteService;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;
import com.rennobex.parrotaudiosuite.service.ParrotService;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;

public class FragmentCfg extends Fragment implements View.OnClickListener {

    /**
     * Log tag.
     */
    private static final String TAG = "FragmentCfg";

    /**
     * Debug flag.
     */
    private static final boolean DEBUG = false;
	/**
	 * Null until the service connects and after it disconnects; OK sends nothing while it is null.
	 */
	private IParrotRemoteService mParrotService;
    /**
     * Interval in milliseconds that limits how often previousTime is refreshed for invalid input.
     */
    protected static final int errorDelay = 5000;
    /**
     * Starts at 0, so the first invalid attempt always refreshes it.
     */
    long previousTime;
    public static final String ACTION_UPDATE_UI = "com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentCfg.ACTION_UPDATE_UI";
    private IntentFilter filter = new IntentFilter(ACTION_UPDATE_UI);

    private ZikmuOptions zikmuOptions;

    /**
     * Saved in onCreateView. onClick uses it to close the screen through onBackPressed, and both
     * are used after hiding the keyboard.
     */
    Activity activity;
    InputMethodManager imm;


    Button btnOk;
    Button btnCancel;

    EditText editUserName;
    EditText editPass;
    EditText editDomain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_zikmu_cfg, container, false);
        btnOk = (Button) v.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);
        btnCancel = (Button) v.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        editUserName = (EditText) v.findViewById(R.id.editUserName);
        editPass = (EditText) v.findViewById(R.id.editPass);
        editDomain = (EditText) v.findViewById(R.id.editDomain);

        activity = getActivity();
        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        zikmuOptions = ZikmuOptions.getInstance(getActivity());
        
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                String username = editUserName.getText().toString().trim();
                String pass = editPass.getText().toString().trim();
                String domain = editDomain.getText().toString().trim();
                // Values are trimmed first, so fields holding only spaces count as empty, and the
                // screen closes without sending anything.
                if (username.length() == 0 && pass.length() == 0 && domain.length() == 0) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    activity.onBackPressed();
                } else {
                    // a user name is required, and a password too when a domain is given
                    if (username.equals("") || (pass.equals("") && !domain.equals(""))) {
                        // Example: if previousTime is 10000, a click at 14000 leaves it (15000 is
                        // not below 14000), while a click at 16000 sets it to 16000. The screen
                        // stays open either way.
                        if ((previousTime + errorDelay) < System.currentTimeMillis()) {
                        	previousTime = System.currentTimeMillis();
                        }
                    } else {
                        // service not bound yet: the form stays open
                        if (mParrotService == null) {
                            // The return skips the keyboard hiding and back navigation, so the
                            // entered text stays in place.
                            return;
                        }
			    		// send config info to Zikmu
			    		try {
							// Arguments go in domain, user name, password order. A RemoteException
							// is only printed, and the screen still closes.
							mParrotService.setSambaConfig(domain, username, pass);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
                        
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        activity.onBackPressed();
                    }
                }
                break;

            case R.id.btnCancel:
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                activity.onBackPressed();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        GoogleAnaliticsUtil.sendView(getString(R.string.track_zikmu_drives_configuration));

        // Binding and registering happen on each resume, and onPause undoes both, so broadcasts
        // are only received while the form is in front.
        getActivity().bindService(new Intent(getActivity(), ParrotService.class), this.mParrotConnection, Context.BIND_AUTO_CREATE);
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(mReceiver);
        getActivity().unbindService(mParrotConnection);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateData();
        }
    };

    private ServiceConnection mParrotConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {

    	    // init the IParrotRemoteService
            mParrotService = IParrotRemoteService.Stub.asInterface(service);

    	    // update data once we got the link to service
            updateData();
        }

        public void onServiceDisconnected(ComponentName className) {
    	    // the link to the service was lost
            mParrotService = null;
        }
    };

    /**
     * Does nothing when no configuration is stored. Otherwise it overwrites whatever the user has
     * typed, including on each broadcast. The password field is filled from getKey.
     */
    protected void updateData() {
    	if(zikmuOptions.getCfg()!=null){
	        editUserName.setText(zikmuOptions.getCfg().getUsername());
	        editPass.setText(zikmuOptions.getCfg().getKey());
	        editDomain.setText(zikmuOptions.getCfg().getDomain());
    	}
    }
}

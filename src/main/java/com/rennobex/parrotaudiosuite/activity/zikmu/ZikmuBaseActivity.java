/*
 * Base screen for the Zikmu device. setContentView picks a tablet or phone title layout. While
 * resumed, the screen listens for three broadcast actions through one receiver and stays bound to
 * the Parrot service. Connection state from broadcasts or from the bound service goes through
 * setDeviceState: a Zikmu connection enables the right title icon, and a Zik connection hands off
 * to the Zik screens. Firmware checks show an update dialog that opens the help desk fragment, and
 * startConnectProgress/stopConnectProgress run a 30-second Wi-Fi timeout. setContentView must run
 * before setTitle or onResume, since they use the views and options it sets.
 */
package com.rennobex.parrotaudiosuite.activity.zikmu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennobex.parrotaudiosuite.ParrotAudioSuite;
import com.rennobex.parrotaudiosuite.activity.BaseActivity;
import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.activity.zik.MainTabletActivity;
import com.rennobex.parrotaudiosuite.activity.zik.MenuActivity;
import com.rennobex.parrotaudiosuite.aidl.IParrotRemoteService;
import com.rennobex.parrotaudiosuite.bluetooth.Connector;
import com.rennobex.parrotaudiosuite.entity.PromotionalOptions;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;
import com.rennobex.parrotaudiosuite.fragments.FragmentHelpDesk;
import com.rennobex.parrotaudiosuite.service.ParrotService;
import com.rennobex.parrotaudiosuite.util.AppConfig;
import com.rennobex.parrotaudiosuite.util.ParrotFile;
import com.rennobex.parrotaudiosuite.util.StrUtil;

public class ZikmuBaseActivity extends BaseActivity {

    /**
     * Broadcast action that makes this screen reload its title from the stored friendly name and
     * re-run the firmware version check.
     */
    public static final String ACTION_UPDATE_UI = "com.rennobex.parrotaudiosuite.activity.zikmu.ZikmuBaseActivity.ACTION_UPDATE_UI";
    private static final boolean DEBUG = false;
    private static final String TAG = "ZikmuBaseActivity";
    private IParrotRemoteService mParrotService;
    /**
     * Connection-state filter. onResume registers it on the same receiver as filter2 and filter3.
     */
    private IntentFilter filter = new IntentFilter("com.rennobex.parrotaudiosuite.service.PARROT_CHANGE_STATE");

    private ZikmuOptions mZikmuOptions;
    private TextView leftTitle;
    private ImageView rigthTitle;
    PromotionalOptions promotionalOptions;
    
	@Override
	public void setContentView(int layoutResID)
	{ 
		// Marks the app as foreground. onUserLeaveHint sets it back to true, and
		// onServiceConnected counts a return from background when it finds it still set.
		ParrotAudioSuite.setBG(false);
		//promotion
		promotionalOptions = PromotionalOptions.getInstance(this);
		// Tablets use the plain layout with swiping turned off. Phones request the custom title
		// before super.setContentView, because window features must be requested before content is
		// set, and then inflate layout_zikmu_title into it.
		if (AppConfig.isTablet(this))
		{
			super.setContentView(layoutResID);
			setSwip(false);
		}
		else
		{
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			super.setContentView(layoutResID);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_zikmu_title);
		}
		// Both title views come from the custom title on phones and from the content layout on
		// tablets. setTitle writes to leftTitle without a null check.
		leftTitle = (TextView) findViewById(R.id.leftTitle);
        rigthTitle = (ImageView) findViewById(R.id.rightTitle);

        mZikmuOptions = ZikmuOptions.getInstance(this);
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
        // Launching with "exit" set stops the service and closes this screen. finish() only
        // schedules the close, so a subclass onCreate still runs after this returns.
        boolean exit = getIntent().getBooleanExtra("exit", false);
        if (exit) {
            stopService(new Intent(this, ParrotService.class));
            finish();
        }
	}

	private final BroadcastReceiver mReceiverDeviceState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.rennobex.parrotaudiosuite.service.PARROT_CHANGE_STATE")) {
                // state: 0 = disconnected, 2 = connected
                int state = intent.getIntExtra("state", 0);
                // A missing state defaults to 0 (not connected), and a missing device type
                // defaults to 1.
                int typeDevice = intent.getIntExtra("typeOfDevice", 1);
                // A disconnect cancels any pending Wi-Fi timeout before the state is applied and
                // the options menu is rebuilt.
                if (state == Connector.ST_NOT_CONNECTED) {
                	stopConnectProgress();
                }
                setDeviceState(state, typeDevice);
                supportInvalidateOptionsMenu();
            } else if (action.equals(ACTION_UPDATE_UI)) {
            	ZikmuBaseActivity.this.setTitle(mZikmuOptions.getFriendlyName());
            	alertFirmwareVer();
            } else if (action.equals("com.rennobex.parrotaudiosuite.service.PARROT_ACTION_NEED_ANOTHER_FIRMWARE_SAFIR")) {
            	// The update dialog is only shown if it is not already showing. Clearing the
            	// need-upgrade flag stops onStart from scheduling it again.
            	if (mDialogUpdate == null || !mDialogUpdate.isShowing()) {
	            	ZikmuOptions.getInstance(ZikmuBaseActivity.this).setNeedUpgradeFirmware(false);
	                showDialog(DIALOG_NEED_ANOTHER_FIRMWARE);
            	}
            }
        }
    };
    
    @Override
	public void setTitle(CharSequence title)
	{ 
		leftTitle.setText(title);
		super.setTitle(title);
	}
	
	private IntentFilter filter2 = new IntentFilter(ACTION_UPDATE_UI);
	private IntentFilter filter3 = new IntentFilter("com.rennobex.parrotaudiosuite.service.PARROT_ACTION_NEED_ANOTHER_FIRMWARE_SAFIR");
	private Dialog mDialogUpdate;
	
	@Override
	protected void onStart() {
		super.onStart();
		// if need check again right now 
        if (ZikmuOptions.getInstance(ZikmuBaseActivity.this).isNeedUpgradeFirmware()) {
        	mHandlerMes = new BaseHandler();
        	Message msg = new Message();
        	msg.what = 0;
        	mHandlerMes.sendMessageDelayed(msg, 100);
        }
        
	}
	
	private BaseHandler mHandlerMes;
	
	@Override
	public void onUserLeaveHint()
	{
		// Leaving through a user action such as Home marks the app as being in the background.
		ParrotAudioSuite.setBG(true);
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        // The same receiver is registered three times with separate filters. The single
        // unregisterReceiver in onPause removes all three registrations.
        registerReceiver(mReceiverDeviceState, filter);
        registerReceiver(mReceiverDeviceState, filter2);
        registerReceiver(mReceiverDeviceState, filter3);
        // The service is bound on every resume and unbound on every pause. onServiceConnected then
        // pulls the current status.
        bindService(new Intent(this, ParrotService.class), mParrotConnection, Context.BIND_AUTO_CREATE);
        
        // The firmware check only runs once the device has reported its version.
        if (mZikmuOptions.isFirmwareVerRecieved()) {
        	alertFirmwareVer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiverDeviceState);
        unbindService(mParrotConnection);
    }

    private ServiceConnection mParrotConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mParrotService = IParrotRemoteService.Stub.asInterface(service);
            try {
                // Asks the service for status and device type directly instead of waiting for a
                // broadcast. A RemoteException leaves the state unchanged.
                setDeviceState(mParrotService.getStatus(), mParrotService.getDeviceType());
            } catch (RemoteException e) {
            }
            ZikmuBaseActivity.this.setTitle(mZikmuOptions.getFriendlyName());
            // Each service connection made while the app is flagged as background counts one
            // return to foreground and clears the flag.
            if (ParrotAudioSuite.isAppInBG())
            {
            	promotionalOptions.setNumBGFG(promotionalOptions.getNumBGFG()+1);
            	ParrotAudioSuite.setBG(false);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, getParrotService returns null, so its callers have to handle
            // that.
            mParrotService = null;
        }
    };

    /**
     * Status values other than not-connected and connected leave the icon and isConnect unchanged.
     * Any exception, for example from a missing title view, is swallowed.
     */
    public void setDeviceState(int status, int deviceType) {
        try {
            if (status == Connector.ST_NOT_CONNECTED) {
                rigthTitle.setEnabled(false);
                isConnect = false;
            } else
            if (status == Connector.ST_CONNECTED) {
            	// For a Zik device, checkDeviceType finishes this screen before isConnect is set.
            	checkDeviceType(deviceType);
            	isConnect = true;
            } 
        } catch (Exception e) {}
    }

    public IParrotRemoteService getParrotService() {
        return mParrotService;
    }
    
    private void alertFirmwareVer() {
    	// firmware up to and including 2.00.03 needs an update
    	int cmp = StrUtil.compareVersionNumber(mZikmuOptions.getFirmwareVersion(), "2.00.03");
    	// mDialogUpdate is set when onCreateDialog first builds the dialog and is never cleared.
    	// This path therefore shows it at most once per activity instance.
    	if ((cmp == -1 || cmp == 0) && mDialogUpdate == null) {
    		String mac = mZikmuOptions.getMacAddress();
    		// Records the device MAC so it is stored only once; a null MAC is skipped.
    		if (mac != null && !ParrotFile.isMACforAlert(this, mac)) {
    			ParrotFile.saveMACforAlert(this, mac);
    		}
    		showDialog(DIALOG_NEED_ANOTHER_FIRMWARE); 
    	}
    }

    private void checkDeviceType(int typeDevice) {
        // Only the Zik and Zikmu device types act. A Zik device opens the tablet or menu screen
        // with CLEAR_TOP and closes this one.
        if (typeDevice == Connector.DEVICE_TYPE_ZIK) {
            Intent intentActivity;
            if (AppConfig.isTablet(this)) {
                intentActivity = new Intent(this, MainTabletActivity.class);
            } else {
                intentActivity = new Intent(this, MenuActivity.class);
            }
            intentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentActivity);
            finish();
        } else
        if (typeDevice == Connector.DEVICE_TYPE_ZIKMU) {
            rigthTitle.setEnabled(true);
        }
    }

    private static final int DIALOG_NEED_ANOTHER_FIRMWARE = 1234;
  
	private static final int DIALOG_CONNECTION_FAILD = 1001;
    private Dialog mDialogStatus;
    
    @Override
    protected Dialog onCreateDialog(int id) {
        
    	// With managed dialogs, onCreateDialog builds each id once and later showDialog calls
    	// reuse that instance. The fields keep references to the built dialogs.
    	switch (id) {
    	case DIALOG_CONNECTION_FAILD :
            mDialogStatus = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.zikmu_connection_to_wifi)
                    .setMessage(R.string.sorry_the_connection_failed)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        // The OK button only closes the failure dialog.
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).create();
        	
            return mDialogStatus;
    	case DIALOG_NEED_ANOTHER_FIRMWARE :
    		mDialogUpdate = new AlertDialog.Builder(this).setMessage(
    	    				R.string.update_zikmu)
    	                    .setPositiveButton(R.string.alert_dialog_ok,
    	                        new DialogInterface.OnClickListener() {
    	                            public void onClick(DialogInterface dialog, int which) {
    	                                
    	        						// OK replaces the content area with the help desk
    	        						// fragment, passing is_safir set to true. Only phones add
    	        						// it to the back stack, so Back returns to the previous
    	        						// content there.
    	        						FragmentManager fragmentManager = getSupportFragmentManager();
    	        						FragmentTransaction ft = fragmentManager.beginTransaction();
    	        						ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
    	        						FragmentHelpDesk helpDesk = new FragmentHelpDesk();
    	        						Bundle bundle = new Bundle();
    	        						bundle.putBoolean("is_safir", true);
    	        						helpDesk.setArguments(bundle);
    	        						ft.replace(R.id.content, helpDesk);
    	        						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    	        						if (!AppConfig.isTablet(ZikmuBaseActivity.this)) {
    	        							ft.addToBackStack(null);
    	        						}
    	        						ft.commit();
	
    	                            }
    	                        })
    	                    .create();
    		return mDialogUpdate;	
    	}
    	
        // Unknown dialog ids produce no dialog.
        return null;
    }
    
    private TimeConnectHandler mTimeHandler;
    
    public void startConnectProgress() {
    	// Restarting cancels any pending timeout before the handler is replaced, so only the
    	// latest start can report a failure.
    	if (mTimeHandler != null) {
    		mTimeHandler.removeMessages(0);
    	}
    	// Wi-Fi updates are ignored while connecting. The timeout handler clears this flag on
    	// failure, but stopConnectProgress leaves it set.
    	ZikmuOptions.getInstance(this).setIgnoreWifi(true);
    	mTimeHandler = new TimeConnectHandler();
    	Message msg = new Message();
    	msg.what = 0;
    	// The failure check fires after 30 000 ms, or 30 seconds.
    	mTimeHandler.sendMessageDelayed(msg, 30000);
    }
    
    public void stopConnectProgress() {
    	if (mTimeHandler != null) {
    		mTimeHandler.removeMessages(0);
    		// Dropping the handler makes a second stop call do nothing.
    		mTimeHandler = null;
    	}
    }
    
    // Fires when the Wi-Fi connection has not completed within the timeout
    private class TimeConnectHandler extends Handler {

    	@Override
    	public void handleMessage(Message msg) {
    		// Wi-Fi status 2 counts as connected; any other value after the timeout resets the
    		// status to 0, refreshes both fragments and shows the failure dialog unless the screen
    		// is finishing.
    		if (ZikmuOptions.getInstance(ZikmuBaseActivity.this).getWifiStatus() != 2) {
    			ZikmuOptions.getInstance(ZikmuBaseActivity.this).setIgnoreWifi(false);
    			ZikmuOptions.getInstance(ZikmuBaseActivity.this).setWifiStatus(0);
    			Intent intent = new Intent();
    			intent.setAction("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentWifi.ACTION_UPDATE_UI");
    			sendBroadcast(intent);
    			Intent intent2 = new Intent();
    			intent2.setAction("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentSystem.ACTION_UPDATE_UI");
    			sendBroadcast(intent2);
    			if (!isFinishing()) {
    				showDialog(DIALOG_CONNECTION_FAILD);
    			}
    		}
    	}
    }
    
    private class BaseHandler extends Handler {

    	@Override
    	public void handleMessage(Message msg) {
    		// Runs from the delayed message posted in onStart, using the same not-already-showing
    		// guard as the receiver.
    		super.handleMessage(msg);
    		
    		if (mDialogUpdate == null || !mDialogUpdate.isShowing()) {
        		ZikmuOptions.getInstance(ZikmuBaseActivity.this).setNeedUpgradeFirmware(false);
                showDialog(DIALOG_NEED_ANOTHER_FIRMWARE);
        	}
    		
    	}
   }
}

/*
 * Shows a splash screen, then opens the Zik screen, the ZikMu screen or a chooser, depending on
 * what is connected. onStart posts a delayed message with what 0 to a SplashHandler. When it
 * fires, the handler goes to the Zik screen if AppConfig reports a Zik-only build, and otherwise
 * calls startView. While the activity is resumed, a broadcast receiver waits for the state-change
 * action. On a connected state it sets cancel, drops the pending message and calls startView at
 * once, so the timer does not also navigate. onStop removes the pending message, and onResume
 * jumps straight to the Zik screen when ZikOptions already reports a connection.
 */
package com.rennobex.parrotaudiosuite.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.rennobex.parrotaudiosuite.activity.zik.MainTabletActivity;
import com.rennobex.parrotaudiosuite.activity.zik.MenuActivity;
import com.rennobex.parrotaudiosuite.activity.zikmu.PhoneActivity;
import com.rennobex.parrotaudiosuite.activity.zikmu.TabletActivity;
import com.rennobex.parrotaudiosuite.bluetooth.Connector;
import com.rennobex.parrotaudiosuite.entity.ZikOptions;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;
import com.rennobex.parrotaudiosuite.ui.ParrotTextView;
import com.rennobex.parrotaudiosuite.util.AppConfig;

import java.lang.ref.WeakReference;

public  class SplashActivity extends Activity {
    /**
     * Static, so every instance and both subclasses share it. Each onCreate overwrites it from
     * R.integer.splash_delay, and onStart uses it as the delay in milliseconds for
     * sendMessageDelayed.
     */
    protected static int SPLASH_TIME = 0;
    protected static int  MAX_DELAY = 0;
	private static final String TAG = "SplashActivity";
	private static final boolean DEBUG = true;
	
	/**
	 * Matches only the state-change action. It is registered in onResume and unregistered in
	 * onPause, so the receiver only hears broadcasts while the activity is in the foreground.
	 */
	private IntentFilter filter = new IntentFilter("com.rennobex.parrotaudiosuite.service.PARROT_CHANGE_STATE");
	
	private SplashHandler mHandler;
	private Message msg;
	/**
	 * Set by the receiver once a connected state arrives. The handler returns without routing
	 * while it is true, so a delayed message that was already queued cannot start a second screen.
	 */
	public boolean cancel = false;
	/**
	 * Zik state change reciver.
	 */
	private final BroadcastReceiver mReceiverDeviceState = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			Log.d(TAG, "BLJA!!!!!!!!!!!!!! BroadcastReceiver");
			final String action = intent.getAction();

			if (action.equals("com.rennobex.parrotaudiosuite.service.PARROT_CHANGE_STATE")) {
				// A broadcast without a "state" extra reads as 0 and is then compared against
				// Connector.ST_CONNECTED like any other value.
				int state = intent.getIntExtra("state", 0);
				// State 2 means a device got connected.
				if (state == Connector.ST_CONNECTED) {
						cancel = true;
						// Dropping the what-0 message stops the splash timer from routing a second
						// time after this call.
						mHandler.removeMessages(0);												
						startView();
				}
			}
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		if (DEBUG) Log.d(TAG, "onCreate");

		SPLASH_TIME = getResources().getInteger(R.integer.splash_delay);
		MAX_DELAY = getResources().getInteger(R.integer.splash_delay);
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.activity_splash);
        
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);		
		// Both counts come from the default shared preferences, and a missing key reads as 0.
		int numZikmu = prefs.getInt("num_zikmu_connected", 0);
		int numZik = prefs.getInt("num_zik_connected", 0);
		
		
		ProgressBar pBarConnecting = (ProgressBar) findViewById(R.id.pBarConnecting);
		ParrotTextView tvConnecting = (ParrotTextView) findViewById(R.id.tvConnecting);

		// The spinner and label are hidden only when neither count is positive. INVISIBLE keeps
		// their space in the layout, so the rest of the screen does not shift.
		if (numZik <= 0 && numZikmu <= 0) {
			pBarConnecting.setVisibility(View.INVISIBLE);
			tvConnecting.setVisibility(View.INVISIBLE);
		}
				
		// Created in onCreate so that onStart, which always runs after it, has a handler to post
		// to.
		mHandler = new SplashHandler(this);
    }
	
	
    @Override
    protected void onStart() {
    	super.onStart();
        // Clears any message left from an earlier start, so a restarted activity never has two
        // timers pending.
        mHandler.removeMessages(0);                        
        // A new Message is built on each start because a message already sent to a queue cannot be
        // sent again.
        msg = new Message();
        msg.what = 0;            
        mHandler.sendMessageDelayed(msg, SPLASH_TIME);        
        if (DEBUG) Log.d(TAG, "onStart()");
	}

    @Override
    protected void onDestroy () {
    	super.onDestroy();
    }
    
    @Override  
    protected void onStop() {
    	super.onStop();
    	if (DEBUG) Log.d(TAG, "onStop()");
    	// Without this, the timer could fire while the activity is stopped and launch another
    	// screen from the background.
    	mHandler.removeMessages(0);
    }

	@Override
	protected void onResume() {		
		super.onResume();
		// Must stay paired with the unregister in onPause, because unregistering a receiver that
		// was never registered throws IllegalArgumentException.
		registerReceiver(mReceiverDeviceState, filter);
		// If user connected to zik. 
        if(ZikOptions.getInstance(this).isConnected()){
        	startZikActivity();
        }
		if (DEBUG) Log.d(TAG, "onResume()");
	}
    
	@Override
    protected void onPause() {
		unregisterReceiver(mReceiverDeviceState);
    	super.onPause();        
        if (DEBUG) Log.d(TAG, "onPause()");
    }

	/**
	 * Static, and it holds the activity only through a WeakReference, so a pending delayed message
	 * does not keep a destroyed activity in memory.
	 */
	private static class SplashHandler extends Handler {
		WeakReference<SplashActivity> mAct;

		SplashHandler(SplashActivity act) {
			this.mAct = new WeakReference<SplashActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {

			SplashActivity act = mAct.get();

            if (act.cancel)
            	return;

			switch (msg.what) {
			case 0:
				// A Zik-only build always goes to the Zik screen, even when nothing is connected,
				// and never reaches the chooser.
				if (AppConfig.isZikOnly(act)) {
					act.startZikActivity();
				} else {
				if (DEBUG)
					Log.d(TAG, "SplashHandler");

					act.startView();
				     
				}

				break;
			}
		}
	}
	
		/**
		 * Picks the landscape or portrait chooser from AppConfig.isTablet. It then finishes the
		 * splash so Back does not return to it. REORDER_TO_FRONT brings an existing instance of
		 * the target forward rather than stacking a new one.
		 */
		private void startChooseActivity() {
			if (DEBUG)
				Log.d(TAG, "startChooseActivity");
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			if (AppConfig.isTablet(this)) {
				intent.setClass(this, ChooseActivityLand.class);
			} else {
				intent.setClass(this, ChooseActivityPort.class);
			}
			startActivity(intent);
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}

		
		private void startZikActivity() {
			if (DEBUG) Log.d(TAG, "startZikActivity");
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// On a tablet the Zik main screen opens directly; on a phone the menu opens first.
			if (AppConfig.isTablet(this)) {
				intent.setClass(this, MainTabletActivity.class);
			} else {
				intent.setClass(this, MenuActivity.class);
			}
			startActivity(intent);
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}

		private void startZikMuActivity() {
			if (DEBUG) Log.d(TAG, "startZikMuActivity");
            Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            
			// Same launch pattern as the other two start methods, but with the ZikMu tablet and
			// phone screens.
			if (AppConfig.isTablet(this)) {
				intent.setClass(this, TabletActivity.class);
			} else {
				intent.setClass(this, PhoneActivity.class);
			}
            startActivity(intent);
        	finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);			
		}  
		
		/**
		 * Method that starts view based on connected Zik, ZikMu or none of them.
		 */
		private void startView() {
			if (DEBUG) Log.d(TAG, "startView");
			// The order of the checks decides ties: when both a Zik and a ZikMu report connected,
			// the Zik screen wins.
			if (ZikOptions.getInstance(this).isConnected()) {
				startZikActivity();
			} else if (ZikmuOptions.getInstance(this).isConnected()) {
				startZikMuActivity();
			} else {
				startChooseActivity();
			}
		}

}

/*
 * Shows the headset dashboard: four feature toggles, buttons that open the detail screens, and a
 * battery button whose icon is drawn from the stored battery state and level. While resumed, the
 * activity binds to ParrotService and listens for two broadcasts. A dashboard broadcast reloads
 * the toggles from the shared ZikOptions, and a battery broadcast redraws the battery icon. Toggle
 * clicks are forwarded to the bound remote service when one is connected. While charging, a
 * background thread draws a pulsing overlay and posts each frame to a main-thread Handler; it
 * stops once the shared isCh flag is cleared.
 */
package com.rennobex.parrotaudiosuite.activity.zik;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.aidl.IParrotRemoteService;
import com.rennobex.parrotaudiosuite.bluetooth.Connector;
import com.rennobex.parrotaudiosuite.entity.ZikOptions;
import com.rennobex.parrotaudiosuite.service.ParrotService;
import com.rennobex.parrotaudiosuite.ui.ParrotButton;
import com.rennobex.parrotaudiosuite.ui.ParrotTextView;
import com.rennobex.parrotaudiosuite.ui.ParrotToggleButton;
import com.rennobex.parrotaudiosuite.util.AppConfig;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;

/**
 * Dashboard activity
 * 
 */
public class MenuActivity extends ZikBaseActivity implements View.OnClickListener {
	private static final String TAG = "DashboardZikActivity";
	private static final boolean DEBUG = false;
	private Button btnLouReed, btnSoundEffect, btnEqualizer;
	private Button btnNoiseCancellation;
	private ParrotButton btnAccessories;
	private ParrotButton btnBattery;
	private ImageButton btnSettings;
	private ParrotToggleButton toggleLouReed, toggleNoiseCancellation, toggleSoundEffect, toggleEqualizer;
	private ParrotTextView labelSoundEffect, labelEQ;
	private ZikOptions mZikOptions;
	private IParrotRemoteService mParrotService;
	/**
	 * The action strings in both filters are repeated literally in mReceiver, so a change here
	 * must be made there too or the broadcast will no longer be matched.
	 */
	private IntentFilter filterDashboard = new IntentFilter("com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_DASHBOADR");
	private IntentFilter filterBattery = new IntentFilter("com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_BATTERY");
	private final boolean isBatteryDemo = DEBUG;
	/**
	 * isCh keeps the ChargingThread loop running and is cleared to stop it; isBatteryTouch is true
	 * while the battery button is held and selects the pressed icon variants; isDemoIntr keeps the
	 * DemoThread loop running.
	 */
	private boolean isDemoIntr = true, isCh = true, isBatteryTouch = false;
	private DemoThread mDemoThread;
	private ChargingThread mChargingThread;
	/**
	 * Created in onCreate on the UI thread, so frames posted from ChargingThread are applied to
	 * the button on that thread.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_zik_menu);
		if (AppConfig.isZikOnly(this)) {
			setSwip(false);
		}
		btnLouReed = (Button) findViewById(R.id.btnLouReed);
		btnLouReed.setOnClickListener(this);
		toggleLouReed = (ParrotToggleButton) findViewById(R.id.toggleLouReed);
		toggleLouReed.setOnClickListener(this);

		btnNoiseCancellation = (Button) findViewById(R.id.btnNoiseCancellation);
		btnNoiseCancellation.setOnClickListener(this);
		toggleNoiseCancellation = (ParrotToggleButton) findViewById(R.id.toggleNoiseCancellation);
		toggleNoiseCancellation.setOnClickListener(this);

		btnSoundEffect = (Button) findViewById(R.id.btnSoundEffect);
		btnSoundEffect.setOnClickListener(this);
		toggleSoundEffect = (ParrotToggleButton) findViewById(R.id.toggleSoundEffect);
		toggleSoundEffect.setOnClickListener(this);
		labelSoundEffect = (ParrotTextView) findViewById(R.id.labelSoundEffect);

		btnEqualizer = (Button) findViewById(R.id.btnEqualizer);
		btnEqualizer.setOnClickListener(this);
		toggleEqualizer = (ParrotToggleButton) findViewById(R.id.toggleEqualizer);
		toggleEqualizer.setOnClickListener(this);
		labelEQ = (ParrotTextView) findViewById(R.id.labelEQ);

		btnSettings = (ImageButton) findViewById(R.id.btnSettings);
		// findViewById returns null when the layout has no such view, so the listener is attached
		// only when the settings button exists.
		if (btnSettings != null) {
			btnSettings.setOnClickListener(this);
		}
		btnAccessories = (ParrotButton) findViewById(R.id.btnAccessories);
		btnAccessories.setOnClickListener(this);
		btnBattery = (ParrotButton) findViewById(R.id.btnBattery);
		btnBattery.setOnClickListener(this);
		// The touch listener returns false, so the click listener set above still fires after the
		// pressed icon is shown.
		btnBattery.setOnTouchListener(batteryTouch);
		
		mZikOptions = ZikOptions.getInstance(this);
		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {				
				// Only ChargingThread sends frames, with what set to an alpha that steps by 5 from
				// 0 (0, 5, 10 … 255), so it never equals 1; what == 1 comes from DemoThread's
				// empty messages, which carry no bitmap. Frames arriving after mChargingThread is
				// nulled are dropped, so they cannot overwrite a static icon.
				if ((msg.what != 1) && (mChargingThread != null)) {
					Drawable d = new BitmapDrawable(getResources(), (Bitmap) msg.obj);				
					btnBattery.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Binding here is paired with unbindService in onPause; mReceiver is registered for both
		// filters, and the single unregisterReceiver call removes both.
		bindService(new Intent(MenuActivity.this, ParrotService.class), mParrotConnection, BIND_AUTO_CREATE);
		registerReceiver(mReceiver, filterDashboard);
		registerReceiver(mReceiver, filterBattery);
		
		// Google analitics
		GoogleAnaliticsUtil.zikOpenMenu();
		GoogleAnaliticsUtil.sendView(getString(R.string.track_zik_main_menu));

		setMainScreen(true);
	}

	@Override
	protected void onPause() {
		unbindService(mParrotConnection);
		unregisterReceiver(mReceiver);
		setMainScreen(false);
		
		super.onPause();
		
		// Clearing isCh ends the thread's loop after its current frame, and nulling the field lets
		// updateBattery start a new thread on the next charging update.
		if (mChargingThread != null) {
			isCh = false;
			mChargingThread = null;
		}		
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_DASHBOADR")) {
				updateData();
			} else if (intent.getAction().equals("com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_BATTERY")) {
				// If the headset is no longer charging, the animation is stopped before redrawing;
				// otherwise the Handler would keep replacing the static icon with charging frames.
				if ((mZikOptions.getBatteryLevelType() != ZikOptions.BatteryLevelType.ST_CHARGING) && (mChargingThread != null)) {					
					isCh = false;
					mChargingThread = null;
				}
				updateBattery();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLouReed:
			startActivity(new Intent(this, LouReedActivity.class));
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;

		case R.id.toggleLouReed:
			// When connected and checkVersionBad(1.08f) holds, the feature is refused: a dialog is
			// shown, and the toggle, already flipped by the click, is flipped back.
			if (mZikOptions.isConnected() && checkVersionBad(1.08f)) {
				showDialogVersionNotAllow();
				
				((ToggleButton) v).setChecked(!((ToggleButton) v).isChecked());
			} else {
				// Stored before checkLouReed runs, because that method reads isLouReed to lock or
				// unlock the sound-effect and equalizer toggles.
				mZikOptions.setLouReed(((ToggleButton) v).isChecked());
				checkLouReed();

				// The service is null before onServiceConnected and after a disconnect; only the
				// local state changes then.
				if (mParrotService != null) {
					try {
						mParrotService.setLouReed(((ToggleButton) v).isChecked());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case R.id.btnEqualizer:
			startActivity(new Intent(this, EqualizerActivity.class));
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.toggleEqualizer:
			// These toggles only forward the new state to the service; ZikOptions is not written
			// here.
			if (mParrotService != null) {
				try {
					mParrotService.setEqualizer(toggleEqualizer.isChecked());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}			
			break;
		case R.id.btnNoiseCancellation:
			startActivity(new Intent(this, NoiseCancellationActivity.class));
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.toggleNoiseCancellation:
			if (mParrotService != null) {
				try {
					mParrotService.setNoiseCancellation(toggleNoiseCancellation.isChecked());					
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.btnBattery:
			startActivity(new Intent(this, BatteryActivity.class));
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.btnSoundEffect:
			startActivity(new Intent(this, ConcertHallEffectActivity.class));
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.toggleSoundEffect:
			if (mParrotService != null) {
				try {				
					mParrotService.setSoundEffect(toggleSoundEffect.isChecked());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.btnAccessories:
			goToCountryStore();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.btnSettings:
			startActivity(new Intent(this, SystemActivity.class));
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		default:
			break;
		}

	}

	private ServiceConnection mParrotConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			// Both views are refreshed as soon as the service is available, without waiting for a
			// broadcast.
			mParrotService = IParrotRemoteService.Stub.asInterface(service);
			updateData();
			updateBattery();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

			// With the field null, every click handler skips its remote call.
			mParrotService = null;
		}
	};

	/**
	 * Update data on the view
	 */
	private void updateData() {
		// On a connected headset that fails the version check, Lou Reed is forced off in the
		// stored options, so the toggle below shows it off.
		if (mZikOptions.isConnected() && checkVersionBad(1.08f)) {
			mZikOptions.setLouReed(false);
		}
		setLouReed(mZikOptions.isLouReed());
		setNoiseCancellation(mZikOptions.isNoiseCancellation());
		setSoundEffect(mZikOptions.isSoundEffect());
		setEqualizer(mZikOptions.isEqualizer());
		setTitle(mZikOptions.getFriendlyName());
		checkLouReed();
		boolean zikOnly = AppConfig.isZikOnly(this);
		// The catch covers a RemoteException as well as a null mParrotService when a broadcast
		// arrives before binding completes; in both cases the swipe state is left unchanged.
		try {
			if (!zikOnly) {
				int status = mParrotService.getStatus();
				// swiping is disabled while the service reports status 2
				if (status == Connector.ST_CONNECTED) {
					this.setSwip(false);
				} else {
					this.setSwip(true);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * While Lou Reed is on for a connected headset, sound effect is forced on and equalizer forced
	 * off, both are disabled, and their toggles and labels are dimmed to 30% opacity. Otherwise
	 * they are re-enabled, restored from ZikOptions and shown at 0.99 opacity.
	 */
	private void checkLouReed() {
		AlphaAnimation alpha;

		if (mZikOptions.isConnected() && mZikOptions.isLouReed()) {
			toggleSoundEffect.setEnabled(false);
			toggleSoundEffect.setChecked(true);
			toggleEqualizer.setEnabled(false);
			toggleEqualizer.setChecked(false);
			alpha = new AlphaAnimation(0.3F, 0.3F);
			btnSoundEffect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_concert_hall_gray, 0, 0, 0);
			btnEqualizer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_eq_gray, 0, 0, 0);
		} else {
			toggleSoundEffect.setEnabled(true);
			toggleSoundEffect.setChecked(mZikOptions.isSoundEffect());

			toggleEqualizer.setEnabled(true);
			toggleEqualizer.setChecked(mZikOptions.isEqualizer());

			btnSoundEffect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_concert_hall, 0, 0, 0);
			btnEqualizer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_eq, 0, 0, 0);
			alpha = new AlphaAnimation(0.99F, 0.99F);
		}

		// A zero-length animation with fillAfter keeps its alpha applied once it ends, so it works
		// as a lasting opacity setting for all four views.
		alpha.setDuration(0);
		alpha.setFillAfter(true);
		toggleSoundEffect.startAnimation(alpha);
		toggleEqualizer.startAnimation(alpha);
		labelSoundEffect.startAnimation(alpha);
		labelEQ.startAnimation(alpha);
	}

	private void setLouReed(boolean isChecked) {
		toggleLouReed.setChecked(isChecked);
	}

	private void setNoiseCancellation(boolean isChecked) {
		toggleNoiseCancellation.setChecked(isChecked);
	}

	private void setSoundEffect(boolean isChecked) {
		toggleSoundEffect.setChecked(isChecked);
	}

	private void setEqualizer(boolean isChecked) {
		toggleEqualizer.setChecked(isChecked);
	}

	/**
	 * Picks the icon for the current battery state, using the pressed variant while the button is
	 * held. Resource bitmaps are copied to mutable ARGB_8888 before updateImage, because a Canvas
	 * can only draw into a mutable bitmap.
	 */
	private void updateBattery() {
		Bitmap originalImage;
		Drawable d;
		
		switch (mZikOptions.getBatteryLevelType()) {
		case ST_UNKNOWN:
			if (isBatteryTouch) {
				originalImage = BitmapFactory.decodeResource(this.getResources(),
						R.drawable.icon_battery_attention_pressed);
			} else {
				originalImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_battery_attention);
			}
			d = new BitmapDrawable(getResources(), originalImage);
			btnBattery.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			break;
		case ST_DISCHARGING:
			if (isBatteryTouch) {
				originalImage = BitmapFactory.decodeResource(this.getResources(),
						R.drawable.icon_battery_use_100_pressed);
			} else {
				originalImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_battery_use_100);
			}
			Bitmap mutableImage = originalImage.copy(Bitmap.Config.ARGB_8888, true);
			updateImage(mutableImage);
			
			d = new BitmapDrawable(getResources(), mutableImage);
			btnBattery.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			break;
		case ST_CHARGING:
			if (isBatteryTouch) {
				originalImage = BitmapFactory.decodeResource(this.getResources(),
						R.drawable.icon_battery_use_0_pressed);
			} else {
				originalImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_battery_use_0);
			}
			// In the charging case the icon is not set here; ChargingThread's frames set it
			// through the Handler.
			mutableImage = originalImage.copy(Bitmap.Config.ARGB_8888, true);
			updateImage(mutableImage);			

			// A new thread is started only when none is running, so at most one animation thread
			// exists at a time.
			if (mChargingThread == null) {
				mChargingThread = new ChargingThread();
				isCh = true;
				mChargingThread.start();
			}
			break;
		case ST_CHARGED:
			if (isBatteryTouch) {
				originalImage = BitmapFactory.decodeResource(this.getResources(),
						R.drawable.icon_battery_use_100_pressed);
			} else {
				originalImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_battery_use_100);
			}
			d = new BitmapDrawable(getResources(), originalImage);
			btnBattery.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			break;
		default:
			break;
		}
	}

	
	private void updateImage(Bitmap originalImage) {
		updateImage(originalImage, -1);
	}
	
	/**
	 * Draws nothing at level 100. For example, on a 100×100 icon at level 50 the values are
	 * paddingTop 23, paddingLeftRight 34, paddingBottom 15 (taken from the width), bar height 60,
	 * and stopHeight 100−15−30 = 55. The rect x 34..66, y 23..55 is cleared, leaving only the
	 * lower part of the bar filled; at level 0 the clear reaches y 85.
	 */
	private void updateImage(Bitmap originalImage, int alpha) {
		if (mZikOptions.getBatteryLevel() != 100) {
			int width = originalImage.getWidth();
			int height = originalImage.getHeight();
			int paddingTop = (int) (height * 0.239);
			int paddingLeftRight = (int) (width * 0.34);
			int paddingBottom = (int) (width * 0.153);
			int heightProgressBar = (int) (height * 0.602);
			
			Canvas canvas = new Canvas(originalImage);
			Rect mRect;
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			
			if (mZikOptions.getBatteryLevelType() == ZikOptions.BatteryLevelType.ST_CHARGING) {
				Bitmap chargingImage = BitmapFactory.decodeResource(getResources(), R.drawable.icon_battery_charging);
				// The frame's alpha controls how visible the charging overlay is drawn over the
				// empty-battery base.
				paint.setAlpha(alpha);
				canvas.drawBitmap(chargingImage, 0, 0, paint);
			} else {
				int stopHeight = (int) (height - paddingBottom - ((heightProgressBar / 100.0f) * mZikOptions.getBatteryLevel()));
				mRect = new Rect(paddingLeftRight, paddingTop, width - paddingLeftRight, stopHeight);
				
				// CLEAR makes the rect fully transparent; the xfermode is reset afterwards so the
				// paint is not left in that mode.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				canvas.drawRect(mRect, paint);
				paint.setXfermode(null);
			}
		}				
	}

	/**
	 * Every touch on the activity is passed to each enabled toggle's checkSmoothToggle, so toggles
	 * disabled by the Lou Reed lock are skipped. The method returns true to consume the event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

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
	
	View.OnTouchListener batteryTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isBatteryTouch = true;
				// During charging the icon is not redrawn here; ChargingThread sees the changed
				// isBatteryTouch and swaps its base image on its next frame.
				if (mChargingThread == null) {
					updateBattery();
				}
				
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				isBatteryTouch = false;
				if (mChargingThread == null) {
					updateBattery();
				}
			}
			
			return false;
		}

	};
	
	/**
	 * Cycles the stored state UNKNOWN → CHARGING → CHARGED → DISCHARGING at 3 s per step. While
	 * discharging, it stores levels 0 to 99, one per 200 ms (about 20 s), then resets the level
	 * and returns to UNKNOWN.
	 */
	private class DemoThread extends Thread {	
		private int level = 0;
				
		public DemoThread() {
			mZikOptions.setBatteryLevelType(ZikOptions.BatteryLevelType.ST_UNKNOWN);
			mZikOptions.setBatteryLevel(level);
		}
		
		@Override
		public void run() {
			while(isDemoIntr) {
				// Stops a running charging animation once the demo leaves the charging state, in
				// the same way as the battery broadcast does.
				if ((mZikOptions.getBatteryLevelType() != ZikOptions.BatteryLevelType.ST_CHARGING) && (mChargingThread != null)) {
					isCh = false;
					mChargingThread = null;
				}
				switch (mZikOptions.getBatteryLevelType()) {				
				case ST_UNKNOWN:
					mZikOptions.setBatteryLevelType(ZikOptions.BatteryLevelType.ST_CHARGING);
					break;
				case ST_CHARGING:					
					mZikOptions.setBatteryLevelType(ZikOptions.BatteryLevelType.ST_CHARGED);
					break;				
				case ST_CHARGED:
					mZikOptions.setBatteryLevelType(ZikOptions.BatteryLevelType.ST_DISCHARGING);
					break;
				case ST_DISCHARGING:
					if (level == 100) {
						level = 0;
						mZikOptions.setBatteryLevelType(ZikOptions.BatteryLevelType.ST_UNKNOWN);
					} else {
						mZikOptions.setBatteryLevel(level);
						level++;
					}
					break;
				default:
					break;
				}	
				
				if (mChargingThread == null) {
					mHandler.sendEmptyMessage(1);
				}
				
				try {
					if (mZikOptions.getBatteryLevelType() == ZikOptions.BatteryLevelType.ST_DISCHARGING) {
						sleep(200);	
					} else {
						sleep(3000);
					}
				} catch (Exception e) {					
				}
			}
		}
	}
	
	/**
	 * About every 50 ms, paints the charging overlay at the current alpha onto a copy of the
	 * empty-battery icon and posts it to mHandler. The alpha bounces 0 → 255 → 0 in steps of 5, so
	 * 51 frames, at least 2.55 s, per half-cycle.
	 */
	private class ChargingThread extends Thread {
		Bitmap originalImage;
		boolean touch = false;
		
		public ChargingThread() {
			imageInit();
		}
		
		private void imageInit() {
			if (isBatteryTouch) {
				originalImage = BitmapFactory.decodeResource(getResources(),
						R.drawable.icon_battery_use_0_pressed);
			} else {
				originalImage = BitmapFactory.decodeResource(getResources(), R.drawable.icon_battery_use_0);
			}	
			touch = isBatteryTouch;
		}
		
		@Override
		public void run() {
			boolean revert = true;			
			int alpha = 0;
			while(isCh) {
				// The touch state is rechecked every frame, so pressing or releasing the button
				// swaps the base image within one frame.
				if (touch != isBatteryTouch) {
					imageInit();
				}
				try {
					sleep(50);					
				} catch (Exception e) {					
				}			
				// A fresh copy is used each frame so every posted bitmap starts from the clean
				// base and the overlays do not build up.
				Bitmap originalImageMut = originalImage.copy(Bitmap.Config.ARGB_8888, true);
				updateImage(originalImageMut, alpha);
				Message msg = new Message();
				msg.what = alpha;
				msg.obj = originalImageMut;
				mHandler.sendMessage(msg);

				// pulse the charging overlay between transparent and opaque
				if (alpha == 255) {
					revert = false;
				} else if (alpha == 0) {
					revert = true;
				}
				
				// Because alpha starts at 0 and moves only in steps of 5, it hits exactly 255 and
				// 0, so the direction checks above always trigger.
				if (revert) {
					alpha = alpha + 5;
				} else {
					alpha = alpha - 5;
				}				
			}
		}
	}
	
}

/*
 * Shows the headset's battery state, read from the shared ZikOptions instance, as a text
 * percentage, a status label and a drawn battery picture with a faded mirror reflection beneath
 * it. updateUI picks a drawable from the battery state and level, paints the gauge onto a mutable
 * copy through updateImage, and passes the result through getRefelection. It runs on resume and
 * again each time the battery update broadcast arrives, because the receiver is registered only
 * between onResume and onPause. In the charging state, a worker thread builds frames with a
 * pulsing overlay and posts them through mHandler to the main thread. The isCh flag and the
 * mChargingThread reference decide whether that thread keeps running and whether its frames are
 * shown.
 */
package com.rennobex.parrotaudiosuite.fragments.zik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.activity.zik.MainTabletActivity;
import com.rennobex.parrotaudiosuite.entity.ZikOptions;
import com.rennobex.parrotaudiosuite.ui.ParrotTextView;
import com.rennobex.parrotaudiosuite.util.AppConfig;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;

/**
 * Fragment to show battery.
 * 
 */
public class FragmentBattery extends Fragment {

	/** Debugging functionality control */
    private static final boolean DEBUG = false;

    /** Log tag. */
    private static final String TAG = "FragmentBattery";
    /** TextView that show Battery level in percents */
    private ParrotTextView mBatteryLevel;
    /** TextView that show Battery level type */
    private ParrotTextView mBatteryLevelType;
    /** View used to present battery */
    private ImageView mBattery;
    /** View used to present battery reflection */
    private ImageView mBatteryReflection;
    /** Animation for charging status. */
    private ChargingThread mChargingThread;
    /** Animation for demo status. */
    private DemoThread mDemoThread;
    /** Handler for sending messgaes to UI */
    private Handler mHandler;
    /** Object with Zik options */
    private ZikOptions zikOptions;
    /** Constant that indicate that applicaiton work in demo mode */
    private final boolean isDemo = false;
    /** Flag that indicate that battery charging animation is active */
    private boolean isCh = true;
    

    /**
     * Filter for {@link #mReceiver}
     */
    private IntentFilter filter = new IntentFilter("com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_BATTERY");

    /**
     * {@link BroadcastReceiver} is triggered when the battery state has to be
     * refreshed.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // zikOptions is non-null here because onResume calls updateUI before it registers this
            // receiver. Clearing isCh ends the charging loop, and dropping the reference lets a
            // later charging broadcast start a fresh thread.
            if(zikOptions.getBatteryLevelType() != ZikOptions.BatteryLevelType.ST_CHARGING && mChargingThread != null) {
            	isCh = false;
            	mChargingThread = null;
            }
            updateUI();
        }
    };

    /**
     * Inflates the battery layout and sets up the animation handler.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // On tablets the hosting activity is cast to MainTabletActivity, and the battery entry is
        // highlighted after any previous selection is cleared.
        if (AppConfig.isTablet(getActivity())) {
            MainTabletActivity mta = (MainTabletActivity) getActivity();
            mta.clearSelection();
            mta.selectBattery();
        }
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_zik_battery, container, false);
        // These views must exist before onResume calls updateUI, which writes to all four.
        mBatteryLevel = (ParrotTextView) view.findViewById(R.id.battery_level_value);
        mBatteryLevelType = (ParrotTextView) view.findViewById(R.id.battery_level_type);
        mBattery = (ImageView) view.findViewById(R.id.battery);
        mBatteryReflection = (ImageView) view.findViewById(R.id.battery_reflection);
        // The Handler is built in onCreateView on the main thread, so handleMessage runs there and
        // the worker thread never touches the views directly.
        mHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				// Messages with what 1 are ignored. Charging frames carry their alpha in what, and
				// that value moves in steps of 5 from 0, so it is never 1. The null check drops
				// frames that arrive after the charging animation was stopped.
				if(msg.what != 1) {
					if(mChargingThread != null) {
						mBattery.setImageBitmap((Bitmap)msg.obj);
						mBatteryReflection.setImageBitmap(getRefelection((Bitmap)msg.obj));
					}
				}
			}
		};
        if(AppConfig.isTablet(getActivity())) {
        	final LinearLayout linearLayoutBase = (LinearLayout) view.findViewById(R.id.layoutBatteryBase);
        	ViewTreeObserver viewTreeObserver = linearLayoutBase.getViewTreeObserver();
        	// After the first layout pass, the base layout's width is set to 1.03 times the
        	// display height while its measured height is kept. For example, a 800 px display
        	// height gives a width of 824.
        	viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        	    @Override
        	    public void onGlobalLayout() {
	           		Display display = getActivity().getWindowManager().getDefaultDisplay(); 
	        		int h = display.getHeight();   		
	        		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(h * 1.03), linearLayoutBase.getHeight());
        		    linearLayoutBase.setLayoutParams(params);
	           			ViewTreeObserver observer = linearLayoutBase.getViewTreeObserver();
		           		// The listener removes itself, so the width is set once. Without this, the
		           		// setLayoutParams call above would trigger another layout pass and run it
		           		// again.
		           		observer.removeGlobalOnLayoutListener(this);
        	    }

        	});
        	
        }
        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        GoogleAnaliticsUtil.sendView(getString(R.string.track_zik_battery));
        // The screen is refreshed before the receiver is registered, so it is current even if no
        // broadcast comes.
        updateUI();
        getActivity().registerReceiver(mReceiver, filter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mReceiver);
        // Stopping the animation here keeps the worker from posting frames while paused. If the
        // headset is still charging, the next onResume restarts it through updateUI.
        if(mChargingThread != null) {
        	isCh = false;
        	mChargingThread = null;
        }
    }

    private void updateUI() {
    	// The shared options instance is fetched again on every refresh, and the receiver and the
    	// demo thread read it afterwards.
    	zikOptions = ZikOptions.getInstance(getActivity());
    	Bitmap originalImage;
        switch (zikOptions.getBatteryLevelType()) {
        	
            case ST_UNKNOWN:
                mBatteryLevel.setText("--");
                mBatteryLevelType.setText(R.string.battery_level_type_not_connected);
                originalImage = BitmapFactory.decodeResource(getResources(), R.drawable.battery_attention);
                break;
            case ST_DISCHARGING: 
            	// A discharging level of 0 is shown as "--" rather than "0%".
            	if (zikOptions.getBatteryLevel() == 0) {
                	mBatteryLevel.setText("--");
                } else {
                    mBatteryLevel.setText(String.valueOf(zikOptions.getBatteryLevel()) + "%");
                }
                mBatteryLevelType.setText(R.string.battery_level_type_discharging);
                // Levels above 30 use the full drawable, levels from 11 to 30 the middle one, and
                // levels of 10 or below the low one.
                if(zikOptions.getBatteryLevel() > 30) originalImage = BitmapFactory.decodeResource(getResources(), R.drawable.battery_use_100);
                else if(zikOptions.getBatteryLevel() <= 10) originalImage = BitmapFactory.decodeResource(getResources(), R.drawable.battery_use_10);
                else originalImage = BitmapFactory.decodeResource(getResources(), R.drawable.battery_use_50);
                // Decoded resources are immutable, and a Canvas needs a mutable bitmap, so the
                // gauge is drawn on an ARGB_8888 copy.
                Bitmap mutableImage = originalImage.copy(Bitmap.Config.ARGB_8888, true);
                updateImage(mutableImage);
                originalImage = mutableImage;
            	break;
            case ST_CHARGING:
            	mBatteryLevel.setText("--");
                mBatteryLevelType.setText(R.string.battery_level_type_charging);
                Bitmap originalImage1 = BitmapFactory.decodeResource(getResources(), R.drawable.battery_charging);
                Bitmap mutableImage1 = originalImage1.copy(Bitmap.Config.ARGB_8888, true);
                updateImage(mutableImage1);
                if(mChargingThread == null) {
                	mChargingThread = new ChargingThread();
                	isCh = true;
                	mChargingThread.start();
                }
                // Returns without setting the image. The pictures shown while charging come from
                // ChargingThread frames delivered through mHandler.
                return;
            case ST_CHARGED:
                mBatteryLevel.setText("100%");
                mBatteryLevelType.setText(R.string.battery_level_type_charged);
                originalImage = BitmapFactory.decodeResource(getResources(), R.drawable.battery_use_100);
                break;
            default:
                return;
        }
        mBattery.setImageBitmap(originalImage);
        mBatteryReflection.setImageBitmap(getRefelection(originalImage));
    }
    
    private void updateImage(Bitmap originalImage) {
    	updateImage(originalImage, -1);
    }
    
    /**
     * Draws the level gauge, or the charging overlay with the given alpha,
     * onto the mutable battery bitmap.
     */
    private void updateImage(Bitmap originalImage, final int alpha) {

    	// At a level of 100 the drawable is left exactly as decoded.
    	if (zikOptions.getBatteryLevel() == 100) {
    		return;
    	} else {
    		
    	    int width = originalImage.getWidth();
            int height = originalImage.getHeight();
            if (AppConfig.isTablet(getActivity())) {
            	int indentBatteryPlus = (int)(width * 0.103);
            	int indentVerticalBorder = (int)(width * 0.0485);
            	int paddingVertical = (int)(indentVerticalBorder * 0.32);
            	int widthProgressBar = (int)(width * 0.781);
            	int indentHorizontBorder = (int)(height * 0.1);
            	int paddingHorizontal = (int)(indentHorizontBorder * 0.2);
                Canvas canvas = new Canvas(originalImage);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.BLACK);
                if (zikOptions.getBatteryLevelType() == ZikOptions.BatteryLevelType.ST_CHARGING) {
                    Bitmap image = BitmapFactory.decodeResource(this.getResources(), R.drawable.charging);
                	paint.setAlpha(alpha);
                	canvas.drawBitmap(image, (float) (indentVerticalBorder + paddingVertical * 1.5), indentHorizontBorder + paddingHorizontal, paint);
                } else {
                	// The cleared strip starts where the filled part of the gauge ends, measured
                	// from the right. For example, with width 200 and level 40: plus indent 20,
                	// border 9, bar width 156, and (60*156)/100 = 93, so stopWidth = 200-20-9-93 =
                	// 78, and the rectangle runs to 200-20-9-2 = 169.
                	int stopWidth = (width - indentBatteryPlus - indentVerticalBorder - ((100 - zikOptions.getBatteryLevel()) * widthProgressBar) / 100);
                	Rect mRect = new Rect(stopWidth, indentHorizontBorder + paddingHorizontal, width - indentBatteryPlus - indentVerticalBorder - paddingVertical, height - indentHorizontBorder - paddingHorizontal);
                    // CLEAR mode erases the pixels under the rectangle to transparent, so the
                    // empty part of the gauge shows nothing behind it. The mode is reset
                    // afterwards.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    canvas.drawRect(mRect, paint);
                    paint.setXfermode(null);
                }
            } else {
            	int indentation = (int)(width / 9.8);
            	int indentationTop = (int)(height / 10.11);
            	int rectHeight = height - indentationTop - 2*indentation;
            	// On phones the gauge is vertical and the used part is painted light grey from the
            	// top down. For example, with width 98 and height 202: indentation 10, top 19,
            	// rectHeight 163, and at level 40 stopHeight = 163*60/100 = 97, so grey covers
            	// rows 29 to 126.
            	int stopHeight = rectHeight * (100 - zikOptions.getBatteryLevel())/100;
            	Rect mRect;
                Canvas canvas = new Canvas(originalImage);
                Paint paint = new Paint();
                paint.setColor(Color.rgb(238, 238, 238));
                if (zikOptions.getBatteryLevelType() == ZikOptions.BatteryLevelType.ST_CHARGING) {
                	paint.setAlpha(alpha);
                	// While charging, the whole gauge area is covered with the grey, faded by the
                	// frame's alpha.
                	mRect = new Rect(indentation, indentationTop + indentation,  width - indentation, rectHeight + indentationTop + indentation);
                    canvas.drawRect(mRect, paint);
                } else {
                    mRect = new Rect(indentation, indentationTop + indentation, width - indentation, stopHeight + indentationTop + indentation);
                    canvas.drawRect(mRect, paint);
                }
            }
			
    	 }
    }
    
    private class ChargingThread extends Thread {
    	Bitmap originalImage;
    	
    	public ChargingThread() {
        		// The base image is decoded once here, and each frame works on a fresh copy, so
        		// the overlays never build up on it.
        		originalImage = BitmapFactory.decodeResource(getResources(), R.drawable.battery_charging);
    	}
    	
    	@Override
    	public void run() {
    		boolean revert = true;
    		int alpha = 0;
    		while(isCh) {
    			try {
					sleep(50);
				} catch (Exception e) {
					
				}
    			// A new mutable bitmap is made for every frame, so a frame already handed to the
    			// main thread is never drawn over.
    			Bitmap originalImageMut = originalImage.copy(Bitmap.Config.ARGB_8888, true);
    			updateImage(originalImageMut, alpha);
    			Message msg = new Message();
    			msg.what = alpha;
    			msg.obj = originalImageMut;
    			mHandler.sendMessage(msg);
    			
    			// Pulse the alpha between 0 and 255
    			if(alpha == 255) revert = false;
    			else if(alpha == 0) revert = true;
    			
    			// The alpha goes 0, 5, … 255 and back down, 51 steps each way. At 50 ms a frame,
    			// one full pulse takes at least about 5.1 seconds.
    			if(revert) alpha = alpha + 5;
    			else alpha = alpha - 5;
    		}
    	}
    	
    }
    
    
    /**
     * Builds a faded, vertically mirrored copy of the lower quarter of the image.
     */
    private Bitmap getRefelection(Bitmap image) {
    	Bitmap originalImage = image;
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();
        float indentBatteryPlus = (float) (width * 0.103);
        Matrix matrix = new Matrix();
        matrix.preScale(1f, -1f);

        // The flip matrix turns the bottom quarter upside down. For a height of 202, height/4 is
        // 50 with integer division, so rows 150 to 199 are copied.
        Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height / 4 * 3, width, height / 4, matrix, false);
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width, height / 4, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmapWithReflection);
        Paint deafaultPaint = new Paint();
        deafaultPaint.setColor(Color.WHITE);
        // White fills the reflection area except the strip at the right, which has the same width
        // as the battery's plus end.
        canvas.drawRect(0, 0, width - indentBatteryPlus, height / 4, deafaultPaint);
        canvas.drawBitmap(reflectionImage, 0, 0, null);

        Paint paint = new Paint();
        LinearGradient shader = new LinearGradient(0, 0, 0, height / 4, 0x70ffffff, 0x00ffffff, Shader.TileMode.REPEAT);
        paint.setShader(shader);
        // DST_IN keeps the reflection's pixels, scaled by the gradient's alpha, so it goes from
        // 0x70 opacity at the top to fully transparent at the bottom.
        paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, 0, width, height / 4, paint);
        paint.setXfermode(null);
        return bitmapWithReflection;
    }
    
    private class DemoThread extends Thread {
    	private int level = 0;
    	
    	public DemoThread() {
    		// Seeds the shared options with state ST_UNKNOWN and level 0, so the cycle starts from
    		// the beginning. zikOptions must already have been set by updateUI.
    		zikOptions.setBatteryLevelType(ZikOptions.BatteryLevelType.ST_UNKNOWN);
    		zikOptions.setBatteryLevel(level);
    	}
    	
    	@Override
    	public void run() {
    		while(true) {
    			if(interrupted()) break;
    			// The states cycle from unknown to charging, then charged, then discharging. While
    			// discharging, the level rises by 1 on each pass, and when it reaches 100 it is
    			// reset to 0 and the state goes back to unknown.
    			switch(zikOptions.getBatteryLevelType()) {
    			case ST_UNKNOWN:
    				zikOptions.setBatteryLevelType(ZikOptions.BatteryLevelType.ST_CHARGING);
    				break;
    			case ST_CHARGED:
    				zikOptions.setBatteryLevelType(ZikOptions.BatteryLevelType.ST_DISCHARGING);
    				break;
    			case ST_CHARGING:
    				zikOptions.setBatteryLevelType(ZikOptions.BatteryLevelType.ST_CHARGED);
    				break;
    			case ST_DISCHARGING:
    				if(level == 100) {
    					level = 0;
    					zikOptions.setBatteryLevelType(ZikOptions.BatteryLevelType.ST_UNKNOWN);
    				} else {
    					zikOptions.setBatteryLevel(level);
    					level++;
    				}
    				break;
    			default:
    				break;
    			}
				// what 1 marks a demo tick, and the handler skips it.
				mHandler.sendEmptyMessage(1);
    			try {
    				// Discharging steps come every 500 ms, and the other states last 1 second.
    				if (zikOptions.getBatteryLevelType() == ZikOptions.BatteryLevelType.ST_DISCHARGING) sleep(500);
    				else sleep(1000);
    			} catch (Exception e) {
    				
    			}
    		}
    	}
    }

}

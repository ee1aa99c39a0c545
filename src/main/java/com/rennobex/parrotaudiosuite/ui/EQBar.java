package com.rennobex.parrotaudiosuite.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.util.AppConfig;

/**
 * The Class EQBar. Vertical equalizer bar.
 */
public class EQBar extends View {
	/** The Constant DEBUG. */
	private static final boolean DEBUG = false;
	/** The Constant TAG. */
	private static final String TAG = "EQBar";

	/** border width. */
	private int widthBorder = 1;

	/** true, if current bar focused. */
	private boolean isActive = false;

	/** The is lock bar. If lock is true, no can change bar. */
	private boolean isLock = false;

	/** Input bar scale rounding. Example roundScale = 10, input value= 5.82,
	 *  output = 6. */
	private int roundScale = 0;

	/** current focused bar. */
	private static EQBar currentFocusedBar;

	/** The mHandler. */
	private Handler mHandler;

	/** value progres bar. */
	private float mProgress;

	/** last value progres bar. */
	private float mLastProgress;

	/** time of the last touch release, used to detect a double tap. */
	private long lastTouchTime = -1;

	/** max value progress bar. */
	private int mMax = 24;

	/** last position y. */
	private float progressY;

	/** first draw. */
	private boolean mFirst = true;

	/** The mWidth measured view. */
	private float mWidth;

	/** The mHeight measured view. */
	private float mHeight;

	/** The mHead head bar height. */
	private float mHeadHeight;

	/** The mPadding bar padding. */
	private float mPadding;

	/** The mSmoothThread smooth change progres. */
	private SmoothThread mSmoothThread = null;

	/** The mPaintProgres progres bar. */
	private Paint paintProgresBar = new Paint();

	/** The mPaintHead head bar. */
	private Paint paintHead = new Paint();

	/** The mPaintBorderBar border bar. */
	private Paint paintBorderBar = new Paint();

	/** The mPaintCenterLine center line bar. */
	private Paint paintCenterLine;

	/**
	 * Listener interface. Notifies when state changing.
	 */
	public interface OnEQBarListener {

		/**
		 * Called when notifies new value.
		 * 
		 * @param currentView
		 *            the toggle state changing
		 * @param newValue
		 *            the new value
		 */
		public void onProgressChanged(View currentView, float newValue);

		/**
		 * Called when user changed Toggles states.
		 * 
		 * @param currentView
		 *            the Toggle which state is changing
		 * @param newValue
		 *            the new value
		 */
		public void onProgressChanging(View currentView, float newValue);

		public void onFocusedBar(View currentView);

		public void onLock();

	}

	/** The listener. */
	private OnEQBarListener listener;

	/**
	 * Instantiates a new eQBar.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attribute
	 */
	public EQBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		paintBorderBar.setStyle(Paint.Style.STROKE);
		paintBorderBar.setStrokeWidth(widthBorder);

		paintCenterLine = new Paint();
		paintCenterLine.setStyle(Paint.Style.STROKE);
		paintCenterLine.setColor(colorBorderUnfocused);

		// The Handler is bound to the thread that builds the view, so SmoothThread can post new
		// progressY values and have them applied and redrawn there.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				progressY = (Float) msg.obj;
				invalidate();
			}
		};
	}

	/**
	 * Sets the lock bar. If lock is true, no can changing bar state.
	 * 
	 * @param lock
	 *            the new lock
	 */
	public void setLock(boolean lock) {
		isLock = lock;
	}

	/**
	 * Gets the lock bar.
	 * 
	 * @return true, if lock bar
	 */
	public boolean getLock() {
		return isLock;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	/**
	 * These fields are initialised after super() returns but before the constructor body runs, so
	 * colorBorderUnfocused is already set when the constructor reads it. Colours are stored as
	 * text resources and parsed with Color.parseColor.
	 */
	private int colorProgresFocused = Color.parseColor((String) getResources().getText(R.color.eq_progres_focused));
	private int colorProgresUnfocused = Color.parseColor((String) getResources().getText(R.color.eq_progres_unfocused));
	private int colorBorderFocused = Color.parseColor((String) getResources().getText(R.color.eq_border_focused));
	private int colorBorderUnfocused = Color.parseColor((String) getResources().getText(R.color.eq_border_unfocused));
	private int colorHeadNormal = Color.parseColor((String) getResources().getText(R.color.eq_head_unfocused));
	private int colorHeadFocused = Color.parseColor((String) getResources().getText(R.color.eq_head_focused));

	protected void onDraw(Canvas canvas) {

		// A size change makes the next draw rebuild progressY from mLastProgress.
		if (mHeight != getHeight()) {
			mFirst = true;
		}
		if (mWidth != getWidth()) {
			mFirst = true;
		}
		mWidth = getWidth();
		mHeight = getHeight();
		// Padding uses integer division of the width. For example, a phone in portrait with width
		// 60 gets 60 / 4 + 1 = 16, so the head is 60 - 32 = 28 px tall.
		if (AppConfig.isTablet(getContext())) {
			this.mPadding = getWidth() / 3 - convertDpToPixel(3);
			mPadding += 1;
		} else {
			if (this.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
				this.mPadding = getWidth() / 3;
			} else {
				this.mPadding = getWidth() / 4;
			}
			mPadding += 1;
		}
		mHeadHeight = mWidth - (mPadding + mPadding);

		if (mFirst) {
			mFirst = false;
			// This gives the pixels per unit times progress. With height 400 and head 28, that is
			// 372 / 24 = 15.5 px per unit, so progress 12 gives 186 px.
			progressY = (mHeight - mHeadHeight) / mMax * mLastProgress;
		}

		// The filled part runs from the bottom edge up to the middle of the head.
		RectF progresBar = new RectF(mPadding, mHeight - progressY - (mHeadHeight / 2), mWidth - mPadding, mHeight);
		if (isActive) {
			paintProgresBar.setColor(colorProgresFocused);

		} else {
			paintProgresBar.setColor(colorProgresUnfocused);
		}
		canvas.drawRect(progresBar, paintProgresBar);

		RectF headBar = new RectF(mPadding, mHeight - progressY - mHeadHeight, mWidth - mPadding - widthBorder, mHeight - progressY);
		if (isActive) {
			paintHead.setColor(colorHeadFocused);
		} else {
			paintHead.setColor(colorHeadNormal);
		}
		canvas.drawRect(headBar, paintHead);

		RectF borderBar = new RectF(mPadding, 1, mWidth - widthBorder - mPadding, mHeight - widthBorder);
		if (isActive) {
			paintBorderBar.setColor(colorBorderFocused);
		} else {
			paintBorderBar.setColor(colorBorderUnfocused);
		}
		canvas.drawRect(borderBar, paintBorderBar);

		canvas.drawLine(mPadding, mHeight / 2, mWidth - mPadding - 1, mHeight / 2, paintCenterLine);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (isLock) {
			if (listener != null)
				listener.onLock();
			return false;
		} else {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				// Only one bar is shown focused at a time, tracked through the static
				// currentFocusedBar shared by all instances.
				if (currentFocusedBar != null) {
					currentFocusedBar.setFocusable(false);
				}

				isActive = true;

				if (listener != null)
					listener.onFocusedBar(this);

				// This maps touch y to a value: y = 0 gives mMax (24), and y = height - head gives
				// 0. The result is clamped below.
				mProgress = mMax - (mMax * event.getY() / (mHeight - mHeadHeight));

				if (mProgress < 0) {
					mProgress = 0;
				}
				if (mProgress > mMax) {
					mProgress = mMax;
				}

				if (mProgress != mLastProgress) {
					// mLastProgress holds the rounded value, and it is what getProgres and
					// progressY use.
					mLastProgress = round(mProgress);
					updateProgressY();

					if (listener != null)
						listener.onProgressChanging(this, getProgres());
					invalidate();
				}
				invalidate();

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				mProgress = mMax - (mMax * event.getY() / (mHeight - mHeadHeight));

				if (mProgress < 0) {
					mProgress = 0;
				}
				if (mProgress > mMax) {
					mProgress = mMax;
				}

				if (mProgress != mLastProgress) {
					mLastProgress = round(mProgress);
					updateProgressY();

					if (listener != null)
						listener.onProgressChanging(this, getProgres());
					invalidate();
				}

			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				long thisTime = System.currentTimeMillis();
				// A release within 250 ms of the last recorded release counts as a double tap. It
				// resets the bar to 12, which getProgres reports as 0. lastTouchTime only changes
				// on single taps.
				if (thisTime - lastTouchTime < 250) {
					// double tap resets the bar to its center value
					mProgress = 12;

					if (mProgress != mLastProgress) {
						mLastProgress = round(mProgress);
						updateProgressY();

						if (listener != null)
							listener.onProgressChanging(this, getProgres());
						invalidate();
					}

				} else // it was not, so this is new click
				lastTouchTime = thisTime;

				// onProgressChanged fires on every release, including a double tap.
				if (listener != null)
					listener.onProgressChanged(this, getProgres());
				currentFocusedBar = this;
			}
		}

		return true;
	}

	/**
	 * Round.
	 * 
	 * @param val
	 *            the val
	 * @return the float
	 */
	private float round(float val) {
		// This rounds 5.82 as follows: scale 5 gives 5.8 * 2 = 11.6, ceil 12, so 6.0; scale 10
		// gives 5.8; scale 2 gives 29 / 5 = 5.8; scale 25 gives 23.28, ceil 24, so 6.0; any other
		// scale gives 6.
		if (roundScale == 5) {
			return FloatMath.ceil(roundF(val, 1) * 2) / 2;
		} else if (roundScale == 10) {
			return roundF(val, 1);
		} else if (roundScale == 2) {
			return FloatMath.ceil(roundF(val, 1) * 5) / 5;
		} else if (roundScale == 25) {
			return FloatMath.ceil(roundF(val, 2) * 4) / 4;
		}
		return roundF(val, 0);
	}

	/**
	 * returns (Rval) rounded to (Rpl) decimal places.
	 * 
	 * @param Rval
	 *            the r val
	 * @param Rpl
	 *            the r pl
	 * @return Rval rounded to (Rpl) decimal places
	 */
	private static float roundF(float Rval, int Rpl) {
		// Math.round returns an int here. For example, 5.82 with 1 place gives 58.2, which becomes
		// 58, so 5.8.
		float p = (float) Math.pow(10, Rpl);
		float tmp = Math.round(Rval * p);
		return tmp / p;
	}

	/**
	 * Update progress y.
	 */
	private void updateProgressY() {

		mWidth = getWidth();
		mHeight = getHeight();

		// This uses mPadding from the last onDraw.
		mHeadHeight = mWidth - (mPadding + mPadding);
		progressY = (mHeight - mHeadHeight) / mMax * mLastProgress;
	}

	/**
	 * Sets the focusable.
	 * 
	 * @param is
	 *            the new focusable
	 */
	public void setFocusable(boolean is) {
		isActive = is;
		if (is) {
			currentFocusedBar = this;
		}
		invalidate();
	}

	/**
	 * Gets the progres.
	 * 
	 * @return the progres
	 */
	public float getProgres() {
		// Internal values run from 0 to 24 with 12 as centre, and callers see -12 to +12.
		return round(mLastProgress - 12);
	}

	/**
	 * Sets the progres.
	 * 
	 * @param val
	 *            the new progres
	 */
	public void setProgres(float val) {
		// Unlike touch input, this is neither rounded nor reported to the listener.
		mProgress = 12 + val;
		if (mProgress != mLastProgress) {
			mLastProgress = mProgress;
			updateProgressY();
			invalidate();
		}
	}

	/**
	 * Sets the smooth progress.
	 * 
	 * @param progress
	 *            the new smooth progress
	 */
	public void setSmoothProgress(float progress) {
		mLastProgress = progress + 12;
		// Clearing isRunning stops the previous animation after its current step, so only the newest
		// target keeps moving the bar.
		if (mSmoothThread != null) {
			mSmoothThread.isRunning = false;
			mSmoothThread = null;
		}
		mSmoothThread = new SmoothThread(mLastProgress);
		mSmoothThread.start();
	}

	/**
	 * Gets the current focused bar.
	 * 
	 * @return the current focused bar
	 */
	public static EQBar getCurrentFocusedBar() {
		return currentFocusedBar;
	}

	/**
	 * Sets the on state change listener.
	 * 
	 * @param listener
	 *            the new on state change listener
	 */
	public void setOnStateChangeListener(OnEQBarListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the rounding scale of value.
	 * 
	 * @param scale
	 *            the new rounding scale
	 */
	public void setRoundScale(int scale) {
		roundScale = scale;
	}

	/**
	 * Smoot thread. Smooth changes bar value.
	 */
	private class SmoothThread extends Thread {

		/** future value progress bar. */
		float pr;

		/** is active thread. */
		public volatile boolean isRunning = true;

		/**
		 * Instantiates a new smoot thread.
		 * 
		 * @param pr
		 *            future value progress bar
		 */
		public SmoothThread(float pr) {
			this.pr = pr;
		}

		@Override
		public void run() {

			// The bar moves from the current progressY to the target in 50 equal steps about 5 ms
			// apart. If the target equals the current position, nothing is sent.
			float targetY = (((mHeight - mHeadHeight) / (mMax)) * pr);
			float currentY = progressY;

			if (targetY > currentY) {

				int count = 50;
				float step = (targetY - currentY) / count;

				for (int i = 0; i < count; i++) {

					currentY = currentY + step;

					Message msg = new Message();
					msg.obj = new Float(currentY);
					mHandler.sendMessage(msg);
					try {
						sleep(5);
					} catch (InterruptedException e) {
					}

					if (!isRunning) {
						return;
					}
				}

			} else if (targetY < currentY) {
				int count = 50;
				float step = (currentY - targetY) / count;

				for (int i = 0; i < count; i++) {

					currentY = currentY - step;

					Message msg = new Message();
					msg.obj = new Float(currentY);
					mHandler.sendMessage(msg);
					try {
						sleep(5);
					} catch (InterruptedException e) {
					}

					if (!isRunning) {
						return;
					}
				}
			}

		}
	}

	public float convertDpToPixel(float dp) {
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// For example, 3 dp at 320 dpi gives 6 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	public int getScreenOrientation() {
		// The context must be an Activity. Returns 1 when portrait, 2 when landscape, or 3 when
		// the display is square.
		Display getOrient = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
		int orientation;
		if (getOrient.getWidth() == getOrient.getHeight()) {
			orientation = Configuration.ORIENTATION_SQUARE;
		} else {
			if (getOrient.getWidth() < getOrient.getHeight()) {
				orientation = Configuration.ORIENTATION_PORTRAIT;
			} else {
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}

		return orientation;
	}
}

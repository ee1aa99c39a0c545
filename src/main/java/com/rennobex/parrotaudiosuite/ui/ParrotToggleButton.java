package com.rennobex.parrotaudiosuite.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ToggleButton;

import com.rennobex.parrotaudiosuite.util.AppConfig;

/**
 * The Class ParrotToggleButton. Custom toggle Button.
 */
public class ParrotToggleButton extends ToggleButton {
	/** The Constant DEBUG. */
	private static final boolean DEBUG = false;
	/** The Constant TAG. */
	private static final String TAG = "ParrotToggleButton";
	/** The Constant TIME_DELAY. */
	private static final int TIME_DELAY = 200;

	/** The mPress - any toggle Button was pressed. */
	private boolean mPress = false;

	/** The mYPosition - finger Y position. */
	private float mYPosition;

	/** The time. */
	private long time;

	/**
	 * Instantiates a new parrot toggle button.
	 * 
	 * @param context
	 *            the context
	 */
	public ParrotToggleButton(Context context) {
		super(context);
	}

	/**
	 * Instantiates a new parrot toggle button.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attribute set
	 */
	public ParrotToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Instantiates a new parrot toggle button.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attribute set
	 * @param defStyle
	 *            the def style
	 */
	public ParrotToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the gesture unconsumed; toggling is driven through
		// checkSmoothToggle.
		super.onTouchEvent(event);
		return false;
	}

	/**
	 * Check smooth toggle.
	 * 
	 * @param event
	 *            the MotionEvent
	 * @return true, if successful
	 */
	public boolean checkSmoothToggle(MotionEvent event) {

		// The event coordinates are compared with the on-screen location, so the caller must pass
		// screen coordinates. The margins widen the hit area around the button.
		int[] location = new int[2];
		this.getLocationOnScreen(location);
		int touchArreaX = 10;
		int touchArreaY = 50;
		if (AppConfig.isTablet(getContext())) {
			touchArreaX = 50;
			touchArreaY = 20;
		}
		if (event.getY() > location[1] - touchArreaY && event.getY() < location[1] + touchArreaY + getHeight()
				&& event.getX() > location[0] - touchArreaX && event.getX() < location[0] + touchArreaX + getWidth()) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mPress = true;
				mYPosition = 0f;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				// At least TIME_DELAY (200 ms) must pass between two toggles.
				if (mPress && time + TIME_DELAY < System.currentTimeMillis()) {
					// setChecked keeps the current state, and performClick then flips it.
					if (this.isChecked()) {
						this.setChecked(true);
					} else {
						this.setChecked(false);
					}
					this.performClick();
					time = System.currentTimeMillis();
					mPress = false;
				}

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				// A value of 0 means no reference yet, as after a new press. The reference only
				// moves when a toggle happens.
				if (mYPosition == 0f) {
					mYPosition = event.getY();
				}

				// Dragging down while checked unchecks, and dragging up while unchecked checks.
				if (event.getY() > mYPosition) {
					if (time + TIME_DELAY < System.currentTimeMillis()) {
						if (this.isChecked()) {
							this.setChecked(true);
							this.performClick();
							time = System.currentTimeMillis();
							mYPosition = event.getY();
							mPress = false;
						}
					}
				} else if (event.getY() < mYPosition) {
					if (time + TIME_DELAY < System.currentTimeMillis()) {
						if (!this.isChecked()) {
							this.setChecked(false);
							this.performClick();
							time = System.currentTimeMillis();
							mYPosition = event.getY();
							mPress = false;
						}
					}
				}

			}

		} else {
			// Leaving the hit area clears the drag reference.
			mYPosition = 0f;
		}

		return true;
	}

}

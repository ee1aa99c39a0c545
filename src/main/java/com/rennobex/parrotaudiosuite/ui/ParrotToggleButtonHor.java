package com.rennobex.parrotaudiosuite.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ToggleButton;

import com.rennobex.parrotaudiosuite.util.AppConfig;

/**
 * The Class ParrotToggleButtonHor. Custom smooth toggle Button. (horizontal)
 */
public class ParrotToggleButtonHor extends ToggleButton {
	/** The Constant DEBUG. */
	private static final boolean DEBUG = false;

	/** The Constant TAG. */
	private static final String TAG = "ParrotToggleButtonHor";

	/** The mPress - any toggle Button was pressed. */
	private boolean mPress = false;

	/** The mXPosition - finger X position. */
	private float mXPosition;

	/**
	 * Instantiates a new parrot toggle button hor.
	 * 
	 * @param context
	 *            the context
	 */
	public ParrotToggleButtonHor(Context context) {
		super(context);
	}

	/**
	 * Instantiates a new parrot toggle button hor.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attribute set
	 */
	public ParrotToggleButtonHor(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Instantiates a new parrot toggle button hor.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attribute set
	 * @param defStyle
	 *            the def style
	 */
	public ParrotToggleButtonHor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On tablets the button ignores direct touches and returns false without calling super. On
		// phones it handles and consumes them.
		boolean ret = true;
		if (!AppConfig.isTablet(this.getContext())) {
			super.onTouchEvent(event);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	@Override
	public void getHitRect(Rect outRect) {
		super.getHitRect(outRect);
	}

	/**
	 * Check smooth toggle.
	 * 
	 * @param event
	 *            the MotionEvent
	 * @return true, if successful
	 */
	public boolean checkSmoothToggle(MotionEvent event) {

		int[] location = new int[2];
		this.getLocationOnScreen(location);
		int touchArreaX = 10;
		int touchArreaY = 40;

		// In landscape, the hit margin around the button is 35 px horizontally and 20 px
		// vertically; otherwise it is 10 by 40.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			touchArreaX = 35;
			touchArreaY = 20;
		}

		if (event.getY() > location[1] - touchArreaY && event.getY() < location[1] + touchArreaY + getHeight()
				&& event.getX() > location[0] - touchArreaX && event.getX() < location[0] + touchArreaX + getWidth()) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mPress = true;
				mXPosition = 0f;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				// Unlike ParrotToggleButton, there is no minimum delay between toggles here.
				if (mPress) {
					if (this.isChecked()) {
						this.setChecked(true);
					} else {
						this.setChecked(false);
					}
					this.performClick();
					mPress = false;
				}

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				// Zero means no reference yet, as after a new press.
				if (mXPosition == 0f) {
					mXPosition = event.getX();
				}

				// Dragging right while checked unchecks, and dragging left while unchecked checks.
				// performClick does the flip.
				if (event.getX() > mXPosition) {
					if (this.isChecked()) {
						this.setChecked(true);
						this.performClick();
						mXPosition = event.getX();
						mPress = false;
					}
				} else if (event.getX() < mXPosition) {
					if (!this.isChecked()) {
						this.setChecked(false);
						this.performClick();
						mXPosition = event.getX();
						mPress = false;
					}
				}

			}

		} else {
			// Leaving the hit area clears the drag reference.
			mXPosition = 0f;
		}

		return true;
	}

}

package com.rennobex.parrotaudiosuite.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rennobex.parrotaudiosuite.activity.R;

/**
 * The Class ParrotToggleSE. Two-state ON/OFF toggle.
 */
public class ParrotToggleSE extends View {
	/** The Constant DEBUG. */
	private static final boolean DEBUG = false;
	/** The Constant TAG. */
	private static final String TAG = "ParrotToggleSE";

	/** The mWidth measured view. */
	private float mWidth;

	/** The mHeight measured view. */
	private float mHeight;

	/** The border width. */
	private float widthBorder;

	/** The colorBorder. */
	private int colorBorder;

	/** The colorFilling. */
	private int colorFilling;

	/** The colorSelection. */
	private int colorSelection;

	/** The currentState - current toggle state. */
	private boolean currentState = true;

	/** The roomControlBorder toggle border. */
	private RectF roomControlBorder;

	/** The roomControlSelectedOn selection of the ON half. */
	private RectF roomControlSelectedOn;

	/** The roomControlSelectedOff selection of the OFF half. */
	private RectF roomControlSelectedOff;

	/** The paintBorder toggl border. */
	private Paint paintBorder;

	/** The paintFilling toggle filling. */
	private Paint paintFilling;

	/** The paintSelection current selection. */
	private Paint paintSelection;

	/** The paintTextOn text on. */
	private Paint paintTextOn;

	/** The paintTextOff text off. */
	private Paint paintTextOff;

	/** The Context. */
	private Context context;

	/** The drawableX center x toggle. */
	private float drawableX;

	/** The drawableY top y toggle. */
	private float drawableY;

	/** The drawableY2 bottom y toggle. */
	private float drawableY2;

	/** The toggle listener. */
	private ToggleListener toggleListener;

	/**
	 * The listener interface. Notifies of changes in the toggle state.
	 */
	public interface ToggleListener {

		/**
		 * On toggle changed. Called when the toggle state has changed.
		 * 
		 * @param currentView
		 *            the current view
		 * @param newState
		 *            true - toggle ON, false - toggle OFF
		 */
		public void onToggleChanged(View currentView, boolean newState);
	}

	/**
	 * Set ToggleListener.
	 * 
	 * @param listener
	 *            the toggle listener
	 */
	public void setToggleListener(ToggleListener listener) {
		toggleListener = listener;
	}

	/**
	 * Smooth toggle.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public ParrotToggleSE(Context context, AttributeSet attrs) {

		super(context, attrs);
		this.context = context;

		colorBorder = Color.parseColor((String) getResources().getText(R.color.layout_zikmu_room_dim_border));
		colorFilling = Color.parseColor((String) getResources().getText(R.color.layout_zikmu_room_dim_filling));
		colorSelection = Color.parseColor((String) getResources().getText(R.color.layout_zikmu_room_dim_selected));
		widthBorder = 1;

		paintBorder = new Paint();
		paintBorder.setStyle(Paint.Style.STROKE);
		paintBorder.setStrokeWidth(widthBorder);
		paintBorder.setColor(colorBorder);

		paintFilling = new Paint();
		paintFilling.setStyle(Paint.Style.FILL);
		paintFilling.setColor(colorFilling);

		paintSelection = new Paint();
		paintSelection.setStyle(Paint.Style.FILL);
		paintSelection.setColor(colorSelection);

		paintTextOn = new Paint();
		paintTextOn.setAntiAlias(true);
		paintTextOn.setTextAlign(Paint.Align.CENTER);

		paintTextOff = new Paint();
		paintTextOff.setAntiAlias(true);
		paintTextOff.setTextAlign(Paint.Align.CENTER);

		roomControlBorder = new RectF();
		roomControlSelectedOn = new RectF();
		roomControlSelectedOff = new RectF();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		mWidth = getWidth();
		mHeight = getHeight();

		// All rectangles are rebuilt from the new size and inset by the border width so the stroke
		// stays inside the view.
		roomControlBorder = new RectF(widthBorder, widthBorder, mWidth - widthBorder, mHeight - widthBorder);
		drawableX = mWidth / 2;
		drawableY = widthBorder;
		drawableY2 = mHeight - widthBorder;

		// Text is half the view height. The baseline at 0.69 of the height places it roughly in
		// the vertical middle.
		paintTextOn.setTextSize(mHeight / 2);
		paintTextOff.setTextSize(mHeight / 2);

		// roomControlSelectedOn covers the left half, where "ON" is drawn, and is filled when
		// currentState is true. roomControlSelectedOff covers the right half for OFF.
		roomControlSelectedOn = new RectF(widthBorder, widthBorder, drawableX, mHeight - widthBorder);
		roomControlSelectedOff = new RectF(drawableX + widthBorder, widthBorder, drawableX * 2 - widthBorder,
				mHeight - widthBorder);

		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The selection is filled first so the border and divider are drawn over it.
		if (currentState) {
			canvas.drawRect(roomControlSelectedOn, paintSelection);
			paintTextOn.setColor(Color.BLACK);
			paintTextOff.setColor(Color.GRAY);
		} else {
			canvas.drawRect(roomControlSelectedOff, paintSelection);
			paintTextOn.setColor(Color.GRAY);
			paintTextOff.setColor(Color.BLACK);
		}

		canvas.drawRect(roomControlBorder, paintBorder);
		canvas.drawLines(new float[] { drawableX, drawableY, drawableX, drawableY2 }, paintBorder);
		canvas.drawText("ON", mWidth / 4, mHeight * 0.69f, paintTextOn);
		canvas.drawText("OFF", mWidth / 4 * 3, mHeight * 0.69f, paintTextOff);

		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only the press decides the state. x from 0 to the centre gives ON, past the centre up to
		// the full width gives OFF, and any other x changes nothing.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			float x = event.getX();

			if (((x >= 0) & (x <= drawableX))) {
				switchToggle(true);
			} else if (((x > drawableX) & (x <= drawableX * 2))) {
				switchToggle(false);
			}
		}
		// The return value is whatever View returns for this event.
		return super.onTouchEvent(event);
	}

	/**
	 * Switch toggle. Change toggle state.
	 * 
	 * @param toggle
	 *            new state
	 */
	public void switchToggle(boolean toggle) {

		// The listener fires only on an actual change, and toggleListener must be set before that
		// happens.
		if (toggle != currentState) {
			currentState = toggle;
			invalidate();
			toggleListener.onToggleChanged(this, toggle);
		}
	}

	/**
	 * Inits the toggle.
	 * 
	 * @param toggle
	 *            the toggle
	 */
	public void initToggle(boolean toggle) {

		// This sets the state without notifying the listener, for loading an existing value.
		if (toggle != currentState) {
			currentState = toggle;
			invalidate();
		}
	}

	/**
	 * Gets the current state.
	 * 
	 * @return the current state
	 */
	public boolean getCurrentState() {
		return currentState;
	}

}

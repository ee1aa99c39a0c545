package com.rennobex.parrotaudiosuite.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rennobex.parrotaudiosuite.activity.R;

public class RoomDimension extends View {

	/**
	 * Values accepted by switchDimension and initDimension; each selects one of five equal-width
	 * segments, left to right.
	 */
	public static final int ROOM_DIMENSION_1 = 1;
	public static final int ROOM_DIMENSION_2 = 2;
	public static final int ROOM_DIMENSION_3 = 3;
	public static final int ROOM_DIMENSION_4 = 4;
	public static final int ROOM_DIMENSION_5 = 5;

	/** Current selected room dimension */
	private int currentRoom = 1;

	/** View's mWidth */
	private int mWidth;
	private int mHeight;

	Context context;
	/** Variable for set color for border */
	private int colorBorder;
	/** Width of the border */
	float widthBorder;

	/** Variable for set color for filling */
	private int colorFilling;

	/** Variable for set color for Selection */
	private int colorSelection;

	/** Paint for border */
	private Paint paintBorder;

	/** Paint for filling */
	private Paint paintFilling;

	/** Paint for selection */
	private Paint paintSelection;

	/** RectF for full the bounds of a view */
	private RectF roomControlBorder;

	/** RectF for selected 1 */
	private RectF roomControlSelected1;
	/** RectF for selected 2 */
	private RectF roomControlSelected2;
	/** RectF for selected 3 */
	private RectF roomControlSelected3;
	/** RectF for selected 4 */
	private RectF roomControlSelected4;
	/** RectF for selected 5 */
	private RectF roomControlSelected5;

	/** Width of one dimension segment, used for touch detection */
	float deltaX;

	float scale;
	float Y2;

	// Listener notified when the dimension changes
	RoomDimListener roomDimListener;

	// Set the dimension listener
	public void setRoomDimListener(RoomDimListener rDlistener) {
		roomDimListener = rDlistener;
	}

	public RoomDimension(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// Colours are read as strings and parsed, so each resource must be in a format
		// Color.parseColor accepts, or construction throws IllegalArgumentException.
		colorBorder = Color.parseColor((String) getResources().getText(
				R.color.layout_zikmu_room_dim_border));
		colorFilling = Color.parseColor((String) getResources().getText(
				R.color.layout_zikmu_room_dim_filling));
		colorSelection = Color.parseColor((String) getResources().getText(
				R.color.layout_zikmu_room_dim_selected));

		paintBorder = new Paint();

		paintBorder.setStyle(Style.STROKE);
		paintBorder.setStrokeWidth(widthBorder);

		paintBorder.setColor(colorBorder);

		paintFilling = new Paint();
		paintFilling.setStyle(Style.FILL);
		paintFilling.setColor(colorFilling);

		paintSelection = new Paint();
		paintSelection.setStyle(Style.FILL);
		paintSelection.setColor(colorSelection);

		roomControlBorder = new RectF();

		roomControlSelected1 = new RectF();
		roomControlSelected2 = new RectF();
		roomControlSelected3 = new RectF();
		roomControlSelected4 = new RectF();
		roomControlSelected5 = new RectF();

		widthBorder = 1;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		mWidth = getWidth();
		mHeight = getHeight();

		// Touch segment width. For example, a 500 px wide view gives deltaX = 100, so a touch at x
		// = 250 selects segment 3.
		deltaX = mWidth / 5.0F;

		// Inset so the stroke stays inside the view. With widthBorder 1, a 500 by 60 view gives
		// the rect (1, 1, 498, 57).
		roomControlBorder = new RectF(widthBorder, widthBorder, mWidth
				- (widthBorder * 2), mHeight - (widthBorder * 3));

		scale = mWidth / 5.0F;
		Y2 = (float) mHeight - (widthBorder * 3);

		// The outer segments share their outer edges with the border rect, so the highlight never
		// pokes past the outline.
		roomControlSelected1 = new RectF(widthBorder, widthBorder, scale, mHeight
				- (widthBorder * 3));
		roomControlSelected2 = new RectF(scale, widthBorder, scale * 2, mHeight
				- (widthBorder * 3));
		roomControlSelected3 = new RectF(scale * 2, widthBorder, scale * 3,
				mHeight - (widthBorder * 3));
		roomControlSelected4 = new RectF(scale * 3, widthBorder, scale * 4,
				mHeight - (widthBorder * 3));
		roomControlSelected5 = new RectF(scale * 4, widthBorder, scale * 5
				- (widthBorder * 2), (float) mHeight - (widthBorder * 3));

		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Only the selected segment is filled. A value outside 1 to 5 draws no highlight.
		switch (currentRoom) {
		case 1:
			canvas.drawRect(roomControlSelected1, paintSelection);
			currentRoom = 1;
			break;
		case 2:
			canvas.drawRect(roomControlSelected2, paintSelection);
			currentRoom = 2;
			break;
		case 3:
			canvas.drawRect(roomControlSelected3, paintSelection);
			currentRoom = 3;
			break;
		case 4:
			canvas.drawRect(roomControlSelected4, paintSelection);
			currentRoom = 4;
			break;
		case 5:
			canvas.drawRect(roomControlSelected5, paintSelection);
			currentRoom = 5;
			break;
		default:
			break;
		}

		// Drawn after the fill so the outline stays visible over the highlight.
		canvas.drawRect(roomControlBorder, paintBorder);

		// Four dividers at multiples of scale, spanning the same vertical range as the border.
		final float lines[] = new float[] {

		// vertical lines
		scale, widthBorder, scale, Y2,

		scale * 2, widthBorder, scale * 2, Y2,

		scale * 3, widthBorder, scale * 3, Y2,

		scale * 4, widthBorder, scale * 4, Y2, };

		canvas.drawLines(lines, paintBorder);

		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		final int action = event.getAction();

		switch (action) {

		case MotionEvent.ACTION_DOWN: {

			final float x = event.getX();

			// A touch exactly on a divider selects the left segment. Touches outside 0 to mWidth
			// select nothing.
			if (x >= 0 & x <= deltaX) {
				switchDimension(1);
			} else if (x > deltaX & x <= deltaX * 2) {
				switchDimension(2);
			} else if (x >= deltaX * 2 & x <= deltaX * 3) {
				switchDimension(3);
			} else if (x >= deltaX * 3 & x <= deltaX * 4) {
				switchDimension(4);
			} else if (x >= deltaX * 4 & x <= mWidth) {
				switchDimension(5);
			}

		}
		}
		// Selection happens on ACTION_DOWN only. The value from super decides whether later events
		// of the gesture reach this view.
		return super.onTouchEvent(event);
	}

	/**
	 * Method for change the width of the room and current visual parameter
	 * 
	 * @param roomDim
	 *            current select dimension
	 */
	public void switchDimension(int roomDim) {

		// Set visual parameters for select dimension
		initDimension(roomDim);

		// Pass the room dimension to the listener
		roomDimListener.onRoomDimChanged(roomDim);
	}

	/**
	 * Method for set visual parameters of the room and set current dimension
	 * 
	 * @param roomDim
	 *            current dimension
	 */
	public void initDimension(int roomDim) {
		// Redraws only on a real change. This method never notifies the listener, so it can show
		// an externally set value without echoing it back.
		if (this.currentRoom != roomDim) {
			this.currentRoom = roomDim;
			invalidate();
		}

	}

	/**
	 * Method for which returns the current dimension of the room
	 * 
	 * @return return current room dimension
	 */
	public int getRoom() {
		return currentRoom;
	}

	/**
	 * Listener notified when the room dimension changes
	 */
	public interface RoomDimListener {
		void onRoomDimChanged(int roomDim);
	}

}

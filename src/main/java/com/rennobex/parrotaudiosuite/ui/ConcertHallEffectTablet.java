/*
 * Draws a half-dial of four nested room rings around a centre circle, with two hands mirrored at
 * the same angle either side of vertical, and turns touches into a spread angle and a room choice.
 * onSizeChanged records the width, and each onDraw recomputes all geometry (radius, ring
 * rectangles, pivot) from it and the height. onTouchEvent reads that geometry, so it relies on
 * onDraw having run at least once. Dragging a hand sets mCurrentDegreeHand, which is half the
 * reported spread, so the spread runs from 30 to 180 degrees. A tap without a drag selects a ring,
 * and both paths report to mListener.
 */
package com.rennobex.parrotaudiosuite.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.rennobex.parrotaudiosuite.activity.R;

/**
 * ConcertHallEffect Tablet class to handle creating, drawing and operation with
 * view.
 */
public class ConcertHallEffectTablet extends AConcertHall {

	private static final String TAG = "ConcertHallEffectTablet";
	private static final boolean DEBUG = true;

	/**
	 * View width and height as last given to onSizeChanged; mWith places the dial's horizontal
	 * centre.
	 */
	float mWith, mHeight;

	/** Color for selected area. */
	private int colorSelected = Color.parseColor((String) getResources().getText(R.color.selected_room_tablet));
	/** Color for unselected area. */
	private int colorUnselectedOut = Color.parseColor((String) getResources().getText(R.color.unselected_room_out));
	/** Color for unselected area. */
	private int colorUnselectedIn = Color.parseColor((String) getResources().getText(R.color.unselected_room_in));
	/** Color for round border. */
	private int colorBorderRound = Color.parseColor((String) getResources().getText(R.color.border_round));
	/** Color for round border. */
	private int colorBorderRoundInner = Color.parseColor((String) getResources().getText(R.color.border_round_inner));
	/** Color for title in the round if selected. */
	private int colorTitleRoomSelected = Color.parseColor((String) getResources().getText(R.color.title_room_selected));
	/** Color for title in the round whith unselected state. */
	private int colorTitleRoomUnselected = Color.parseColor((String) getResources().getText(R.color.title_room_unselected));
	/** Color for inner circle. */
	private int colorCenterCircle = Color.parseColor((String) getResources().getText(R.color.center_circle_tablet));
	/** Color for hand lines. */
	private int colorHandLine = Color.parseColor((String) getResources().getText(R.color.hand_line_tablet));

	/** RectF object for drawing all room masive. */
	private RectF[] mRectFRooms = new RectF[4];
	/** RectF object for drawing center circle. */
	private RectF mRectFCenterCircle;

	/**
	 * Hit-test centres for the two hand icons, recomputed at the start of every touch event.
	 */
	private float rightIconY;

	private float rightIconX;

	private float leftIconX;

	private float leftIconY;

	/**
	 * Starts as a dimension but is overwritten in onSizeChanged and again in every onDraw.
	 */
	private float marginLR = getResources().getDimension(R.dimen.dp40);
	private float textSize = getResources().getDimension(R.dimen.sp20);

	/**
	 * Outer ring radius, set in onDraw and read by onTouchEvent for hit-testing and scaling.
	 */
	private float circleRadius;
	/**
	 * Radius of the inner empty circle; each onDraw replaces this start value with two sevenths of
	 * circleRadius.
	 */
	private float radiusWiteCircle = 100.0f;

	private float left, top, right, bottom;
	/**
	 * startPoinY is the y of the dial's centre on its flat bottom edge.
	 */
	private float startPoinX, startPoinY;
	private float prevY;
	/**
	 * Thickness of one room ring; the band between radiusWiteCircle and circleRadius is split into
	 * four of these.
	 */
	private float strokeWidth;

	private float bord1, bord2, imgLeftB, imgTopB;
	{
		bord1 = getResources().getDimension(R.dimen.pch_bord1);
		bord2 = getResources().getDimension(R.dimen.pch_bord2);
		imgLeftB = getResources().getDimension(R.dimen.pch_imgLeftB);
		imgTopB = getResources().getDimension(R.dimen.pch_imgTopB);
	}

	/**
	 * Pivot that both hands and the grid nicks rotate about, which is also the dial centre.
	 */
	private float scaleLineStartX, scaleLineStartY;

	private float pixelsPerDegree, pixelsPerDegreeAlt;

	public ConcertHallEffectTablet(Context context, AttributeSet attr) {
		super(context, attr);


	}

	/**
	 * The marginLR set here does not survive to drawing, because onDraw resets it to bord1 each
	 * frame.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		marginLR = w - (handActive.getHeight()) * 2;
		mWith = w;
		mHeight = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Example: height 400, bord1 20, hand bitmap height 60 gives circleRadius (800-20-60-40)/2 =
	 * 340, radiusWiteCircle about 97.1 and strokeWidth about 60.7.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		startPoinY = this.getHeight() - bord1;
		marginLR = bord1;
		circleRadius = (2 * this.getHeight() - marginLR - handActive.getHeight() - marginLR * 2.0f) / 2.0f;
		radiusWiteCircle = (circleRadius / 7.0f) * 2.0f;
		strokeWidth = (circleRadius - radiusWiteCircle) / 4.0f;

		left = mWith / 2.0f - circleRadius;
		top = startPoinY - circleRadius;
		right = mWith / 2.0f + circleRadius;
		bottom = startPoinY + circleRadius;

		// Each pass shrinks the rectangle by strokeWidth on every side, so ring i has radius
		// circleRadius - i*strokeWidth and ring 0 is outermost. After four passes the radius
		// equals radiusWiteCircle, which is what the centre circle rectangle uses.
		for (int i = 0; i < 4; i++) {
			mRectFRooms[i] = new RectF(left, top, right, bottom);
			left += strokeWidth;
			top += strokeWidth;
			right -= strokeWidth;
			bottom -= strokeWidth;
		}

		mRectFCenterCircle = new RectF(left, top, right, bottom);

		Paint paintBg = new Paint();

		paintBg.setColor(colorUnselectedOut);
		paintBg.setStyle(Paint.Style.STROKE);
		paintBg.setAntiAlias(true);
		// Ring 2's radius is exactly midway between radiusWiteCircle and circleRadius, so a stroke
		// of this width centred on it fills the whole band.
		paintBg.setStrokeWidth(circleRadius - radiusWiteCircle);

		Paint paintBorderCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintBorderCircle.setAntiAlias(true);
		paintBorderCircle.setColor(colorBorderRoundInner);
		paintBorderCircle.setStyle(Paint.Style.STROKE);

		final float undLineStartX = mWith / 2.0f - circleRadius;
		final float undLineStarty = startPoinY;
		final float undLineStopX = mWith / 2.0f + circleRadius;
		final float undLineStopY = startPoinY;

		Paint centerCirclePaint = new Paint();
		centerCirclePaint.setColor(colorCenterCircle);
		centerCirclePaint.setStyle(Paint.Style.FILL);
		centerCirclePaint.setAntiAlias(true);
		int centerCircleX = (int) (mWith / 2);
		float centerCircleY = startPoinY;
		float centerCircleRadius = getResources().getDimension(R.dimen.dp25);

		// Eleven nicks 15 degrees apart run from -75 to +75 degrees, symmetric about vertical.
		int degree = -75;
		int totalNicks = 11;

		scaleLineStartX = mWith / 2.0f;
		scaleLineStartY = startPoinY;

		float scaleLineStopX = mWith / 2.0f;
		float scaleLineStopY = startPoinY - circleRadius;

		Paint paintSelectedCircle = new Paint();
		paintSelectedCircle.setColor(colorSelected);
		paintSelectedCircle.setStyle(Paint.Style.STROKE);
		paintSelectedCircle.setAntiAlias(true);

		paintSelectedCircle.setStrokeWidth(strokeWidth);

		Paint paintHand = new Paint();
		paintHand.setColor(colorHandLine);
		paintHand.setStyle(Paint.Style.STROKE);
		paintHand.setStrokeWidth(2.0f);
		paintHand.setAntiAlias(true);
		Paint paintHandIcon = new Paint(Paint.FILTER_BITMAP_FLAG);
		// These offsets place the hand bitmap relative to the hand tip before the canvas is
		// rotated, so the icon turns with the hand.
		float handLeft = scaleLineStopX - imgLeftB;
		float handTop = scaleLineStopY - imgTopB;
		float handLeftActive = scaleLineStopX - imgLeftB;
		float handTopActive = scaleLineStopY - imgTopB;

		Paint paintDefText = new Paint();
		paintDefText.setColor(colorTitleRoomUnselected);
		paintDefText.setStyle(Paint.Style.STROKE);
		paintDefText.setAntiAlias(true);
		paintDefText.setAlpha(255);
		paintDefText.setLinearText(true);
		paintDefText.setTextAlign(Paint.Align.CENTER);
		paintDefText.setTextSize(textSize);

		Paint paintSelectedText = new Paint();
		paintSelectedText.setColor(colorTitleRoomSelected);
		paintSelectedText.setStyle(Paint.Style.STROKE);
		paintSelectedText.setAntiAlias(true);
		paintDefText.setAlpha(255);
		paintDefText.setLinearText(true);
		paintSelectedText.setTextAlign(Paint.Align.CENTER);
		paintSelectedText.setTextSize(textSize);
		paintSelectedText.setTypeface(Typeface.DEFAULT_BOLD);

		//draw arc
		canvas.drawArc(mRectFRooms[2], -180, 90 - mCurrentDegreeHand, false, paintBg);

		paintBg.setColor(colorUnselectedIn);

		canvas.drawArc(mRectFRooms[2], -90 - mCurrentDegreeHand, mCurrentDegreeHand * 2, false, paintBg);

		paintBg.setColor(colorUnselectedOut);

		canvas.drawArc(mRectFRooms[2], mCurrentDegreeHand - 90, 90 - mCurrentDegreeHand, false, paintBg);


		if (mSelectedRoomIndex != -1) {
			float halfStrokeWidth = strokeWidth / 2;


			// Insetting by half a stroke puts the selected stroke between radius r and r -
			// strokeWidth, exactly filling ring i's band. It uses the same wedge as the middle
			// background arc.
			RectF select = new RectF(mRectFRooms[mSelectedRoomIndex].left + halfStrokeWidth, 
					mRectFRooms[mSelectedRoomIndex].top + halfStrokeWidth, 
					mRectFRooms[mSelectedRoomIndex].right - halfStrokeWidth, 
					mRectFRooms[mSelectedRoomIndex].bottom - halfStrokeWidth);


			canvas.drawArc(select, -(mCurrentDegreeHand + 90), mCurrentDegreeHand * 2, false, paintSelectedCircle);


		}

		// The grid shows only during a drag; each nick is a vertical line from the inner circle to
		// the outer edge, rotated about the pivot.
		if (isTouchDown) {//draw Grid
			Shader shader = new LinearGradient(200, 200, 200, -1, colorBorderRoundInner, colorBorderRoundInner,
					android.graphics.Shader.TileMode.MIRROR);
			Paint nickPaint = new Paint();
			nickPaint.setDither(true);
			nickPaint.setAntiAlias(true);
			nickPaint.setShader(shader);
			nickPaint.setColor(colorBorderRoundInner);
			nickPaint.setStrokeWidth(1);


			for (int i = 0; i < totalNicks; i++) {
				canvas.save();
				//each successive hash is drawn <degree> degrees
				//from the previous one piviting on scaleLineStartX, scaleLineStartY
				//coordinates
				canvas.rotate(degree, scaleLineStartX, scaleLineStartY);
				canvas.drawLine(scaleLineStartX, scaleLineStartY - radiusWiteCircle, scaleLineStopX,
						scaleLineStopY, nickPaint);
				canvas.restore();
				degree += 15;
			}


		}

		for (int i = 0; i < 4; i++) {//draw rooms border

			// The outermost border is drawn thicker and in the round colour; inner borders are
			// thinner.
			if (i == 0) {
				paintBorderCircle.setColor(colorBorderRound);
				paintBorderCircle.setStrokeWidth(2);
			} else {
				paintBorderCircle.setColor(colorBorderRoundInner);
				paintBorderCircle.setStrokeWidth(1);
			}

			canvas.drawArc(mRectFRooms[i], -180, 180, false, paintBorderCircle);

		}

		paintBorderCircle.setColor(colorBorderRound);
		paintBorderCircle.setStrokeWidth(2);
		canvas.drawArc(mRectFCenterCircle, -180, 180, false, paintBorderCircle);

		paintBorderCircle.setColor(colorBorderRound);
		paintBorderCircle.setStrokeWidth(2);
		// undLineStopX - circleRadius is the horizontal centre, so the baseline stops
		// radiusWiteCircle short on each side and leaves a gap under the centre circle.
		canvas.drawLine(undLineStartX, undLineStarty, undLineStopX - circleRadius - radiusWiteCircle, undLineStopY,
				paintBorderCircle);// draw Undercenter line

		canvas.drawLine(undLineStopX - circleRadius + radiusWiteCircle, undLineStarty, undLineStopX, undLineStopY,
				paintBorderCircle);// draw second line

		// The first label sits in the middle of the outer ring band on the vertical axis, and each
		// further label moves one ring inward. mNamesRooms is indexed 0..3 here, so it needs at
		// least four entries.
		float textY = strokeWidth / 2 + scaleLineStopY + textSize / 2;

		/* draw room text */
		for (int i = 0; i < 4; i++) {

			if (i == mSelectedRoomIndex) {
				canvas.drawText(this.mNamesRooms[i], scaleLineStopX, textY, paintSelectedText);
			} else {
				canvas.drawText(this.mNamesRooms[i], scaleLineStopX, textY, paintDefText);
			}

			textY += strokeWidth;
		}

		// Rotate the canvas to the left hand
		canvas.save();

		// A negative rotation turns the vertical hand counter-clockwise, giving the left hand.
		canvas.rotate(-mCurrentDegreeHand, scaleLineStartX, scaleLineStartY);

		canvas.drawLine(scaleLineStartX, scaleLineStartY, scaleLineStopX, scaleLineStopY, paintHand);

		if (isTouchDown) {

			// At the horizontal limit (or near it with room 3 selected) and at the 15 degree
			// limit, direction-specific icons replace the plain one. The right hand below swaps
			// the up and down icons to mirror this.
			if (mCurrentDegreeHand == 90 || ((mSelectedRoomIndex == 3) && (mCurrentDegreeHand >= 75))) {

				canvas.drawBitmap(handUpActive, handLeftActive, handTopActive, paintHandIcon);

			} else if (mCurrentDegreeHand == 15) {

				canvas.drawBitmap(handDownActive, handLeftActive, handTopActive, paintHandIcon);

			} else {

				canvas.drawBitmap(handActive, handLeftActive, handTopActive, paintHandIcon);
			}

		} else {

			if (mCurrentDegreeHand == 90 || ((mSelectedRoomIndex == 3) && (mCurrentDegreeHand >= 75))) {

				canvas.drawBitmap(handUpNo, handLeft, handTop, paintHandIcon);

			} else if (mCurrentDegreeHand == 15) {

				canvas.drawBitmap(handDownNo, handLeft, handTop, paintHandIcon);

			} else {

				canvas.drawBitmap(handNo, handLeft, handTop, paintHandIcon);
			}

		}

		canvas.restore();

		// Rotate the canvas to the right hand
		canvas.save();

		canvas.rotate(mCurrentDegreeHand, scaleLineStartX, scaleLineStartY);

		canvas.drawLine(scaleLineStartX, scaleLineStartY, scaleLineStopX, scaleLineStopY, paintHand);
		paintHandIcon.setAntiAlias(true);

		if (isTouchDown) {

			if (mCurrentDegreeHand == 90 || ((mSelectedRoomIndex == 3) && (mCurrentDegreeHand >= 75))) {
				
				canvas.drawBitmap(handDownActive, handLeftActive, handTopActive, paintHandIcon);

			} else if (mCurrentDegreeHand == 15) {

				canvas.drawBitmap(handUpActive, handLeftActive, handTopActive, paintHandIcon);

			} else {

				canvas.drawBitmap(handActive, handLeftActive, handTopActive, paintHandIcon);
			}

		} else {

			if (mCurrentDegreeHand == 90 || ((mSelectedRoomIndex == 3) && (mCurrentDegreeHand >= 75))) {

				canvas.drawBitmap(handDownNo, handLeft, handTop, paintHandIcon);

			} else if (mCurrentDegreeHand == 15) {

				canvas.drawBitmap(handUpNo, handLeft, handTop, paintHandIcon);

			} else {

				canvas.drawBitmap(handNo, handLeft, handTop, paintHandIcon);
			}

		}

		canvas.restore();

		// Drawn last so the filled dot covers the pivot ends of both hands.
		canvas.drawCircle(centerCircleX, centerCircleY, centerCircleRadius, centerCirclePaint);

		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false here, including on ACTION_DOWN, stops the rest of the gesture from
		// reaching this view.
		if (isLock) {// check if concerHall is locked
			mListener.onLock();
			return false;
		}

		// Angles are measured from vertical with sin giving x and cos giving y. For the left hand
		// this gives x = cx - R*sin(h) and y = cy - R*cos(h); the right hand mirrors x. At h = 90
		// the icons sit at (cx - R, cy) and (cx + R, cy), 20 px beyond the outer ring.
		final double degrL = (mCurrentDegreeHand + 180) * 3.14 / 180;
		final double degrR = (180 - mCurrentDegreeHand) * 3.14 / 180;

		float Radius = circleRadius + 20.0f;

		

		leftIconX = (int) (Radius * Math.sin(degrL)) + scaleLineStartX;
		leftIconY = (int) (Radius * Math.cos(degrL)) + scaleLineStartY;

		rightIconX = (int) (Radius * Math.sin(degrR)) + scaleLineStartX;
		rightIconY = (int) (Radius * Math.cos(degrR)) + scaleLineStartY;

		int leftClickX, leftClickY, rightClickX, rightClickY;

		// The hit box spans from iconX - (w/2 - 5) to iconX + w/2 + 5 and from iconY - (h - 5) to
		// iconY + rightClickY. For example, a 40x60 bitmap gives x in (iconX-15, iconX+25). At a
		// spread of 30 the box reaches only 5 px below the icon point.
		if (mCurrentDegree == 30) {

			leftClickX = handActive.getWidth() / 2 - 5;
			leftClickY = handActive.getHeight() - 5;

			rightClickX = handActive.getWidth() / 2 + 5;
			rightClickY = 5;

		} else {

			leftClickX = handActive.getWidth() / 2 - 5;
			leftClickY = handActive.getHeight() - 5;

			rightClickX = handActive.getWidth() / 2 + 5;
			rightClickY = handActive.getWidth() / 2 + 5;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			// The right hand is tested first, so it wins where both boxes contain the touch.
			if (event.getX() > rightIconX - leftClickX && event.getX() < rightIconX + rightClickX 
					&& event.getY() > rightIconY - leftClickY && event.getY() < rightIconY + rightClickY) {

				prevY = event.getY();
				pixelsPerDegree = circleRadius / 90.0f;

				isTouchDown = true;

			} else if (event.getX() > leftIconX - leftClickX && event.getX() < leftIconX + rightClickX 
					&& event.getY() > leftIconY - leftClickY && event.getY() < leftIconY + rightClickY) {

				pixelsPerDegree = circleRadius / 90.0f;
				prevY = event.getY();
				isTouchDown = true;

			}

			invalidate();
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE && isTouchDown) {
			
			//calculate angle
			int degrDot;
			// With both differences taken as pivot minus finger, upper-left gives 0..90 degrees
			// and upper-right gives 90..180. Either branch therefore yields the finger's angle
			// from vertical; for example, 45 and 135 both give a hand of 45. Points below the
			// pivot give a negative angle, which is later clamped to 90.
			double radians = (Math.atan2((scaleLineStartY - event.getY()), (scaleLineStartX - event.getX())));
			degrDot = (int) ((radians * 180) / 3.14);

			if (degrDot < 90) {

				mCurrentDegreeHand = 90 - degrDot;

			} else {

				mCurrentDegreeHand = 90 - (180 - degrDot);
			}

			if (mCurrentDegreeHand <= 15) {
				mCurrentDegreeHand = 15;
			}

			if (mCurrentDegreeHand >= 90) {
				mCurrentDegreeHand = 90;
			}

			// The listener hears only exact multiples of 30 and only when the step differs from
			// mCurrentDegree, so each step fires once. At 180 with room 3 selected the step is
			// stored but not announced.
			final int moveDegree = mCurrentDegreeHand * 2;
			if (moveDegree != mCurrentDegree) {
				if (moveDegree == 30) {
					mCurrentDegree = 30;
					mListener.onAngleChanging(this, mCurrentDegree);
				} else if (moveDegree == 60) {
					mCurrentDegree = 60;
					mListener.onAngleChanging(this, mCurrentDegree);
				} else if (moveDegree == 90) {
					mCurrentDegree = 90;
					mListener.onAngleChanging(this, mCurrentDegree);
				} else if (moveDegree == 120) {
					mCurrentDegree = 120;
					mListener.onAngleChanging(this, mCurrentDegree);
				} else if (moveDegree == 150) {
					mCurrentDegree = 150;
					mListener.onAngleChanging(this, mCurrentDegree);
				} else if (moveDegree == 180) {
					mCurrentDegree = 180;
					if (mSelectedRoomIndex != 3) {
						mListener.onAngleChanging(this, mCurrentDegree);
					}
				}
			}

			prevY = event.getY();
			invalidate();
		}

		// A cancel ends a drag as a release does.
		if (event.getAction() == MotionEvent.ACTION_UP || (event.getAction() == MotionEvent.ACTION_CANCEL && isTouchDown)) {

			// Without a drag, a release selects a ring. A release below the baseline is ignored
			// and returns false.
			if (!isTouchDown) {
				if (event.getY() > startPoinY)
					return false;
				// The rings are nested, so the distance from the centre is tested from innermost to
				// outermost; the first match is the smallest ring containing the point.
				float distance = (float) Math.hypot(event.getX() - mRectFCenterCircle.centerX(), event.getY() - mRectFCenterCircle.centerY());
				// A tap inside the centre circle or outside the outer ring changes no selection,
				// yet the room size is still reported below.
				if (distance <= mRectFCenterCircle.width() / 2) {

				} else if (distance <= mRectFRooms[3].width() / 2) {

					// The innermost room cannot be chosen while the spread is at its 180 degree
					// maximum.
					if (mCurrentDegreeHand == 90) {

						showErrorSilentRoom();

					} else {

						mSelectedRoomIndex = 3;
					}

					invalidate();
				} else if (distance <= mRectFRooms[2].width() / 2) {
					mSelectedRoomIndex = 2;
					invalidate();
				} else if (distance <= mRectFRooms[1].width() / 2) {
					mSelectedRoomIndex = 1;
					invalidate();
				} else if (distance <= mRectFRooms[0].width() / 2) {
					mSelectedRoomIndex = 0;
					invalidate();
				}
				mListener.onRoomSizeChanged(this, getRoomSize());

			} else {

				// The spread snaps to the nearest multiple of 30, with boundaries at 45, 75, 105,
				// 135 and 165. For example, a hand of 37 gives 74, which snaps to 60, so the hand
				// becomes 30. Room 3 is held at 150 instead of 180 and shows the error.
				int finishAngle = mCurrentDegreeHand * 2;

				if ((finishAngle < 45)) {
					finishAngle = 30;
				} else if ((finishAngle >= 45) && (finishAngle < 75)) {
					finishAngle = 60;
				} else if ((finishAngle >= 75) && (finishAngle < 105)) {
					finishAngle = 90;
				} else if ((finishAngle >= 105) && (finishAngle < 135)) {
					finishAngle = 120;
				} else if ((finishAngle >= 135) && (finishAngle < 165)) {
					finishAngle = 150;
				} else if ((finishAngle >= 165)) {

					if (mSelectedRoomIndex == 3) {

						showErrorSilentRoom();

						finishAngle = 150;

					} else {

						finishAngle = 180;
					}
				}

				mCurrentDegreeHand = finishAngle / 2;
				mCurrentDegree = finishAngle;
				isTouchDown = false;
				mListener.onAngleChanged(this, finishAngle);
			}

			invalidate();
		}

		// Every other event is consumed, so the view keeps receiving the rest of the gesture.
		return true;
	}

}

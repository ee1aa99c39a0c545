/*
 * Draws a half-disc control with four nested ring bands, each a selectable room, and two hands
 * mirrored about the vertical whose spread sets an angle. onDraw rebuilds all geometry from the
 * view size on every pass: radius, ring rectangles, pivot and baseline. onTouchEvent reads that
 * geometry, so touches are measured against the last drawn layout. A tap releases onto a ring to
 * pick a room. A press near a hand icon starts a drag that moves both hands. The listener gets
 * onAngleChanging at each 30-degree step, onAngleChanged with the snapped value on release, and
 * onRoomSizeChanged after a tap.
 */
package com.rennobex.parrotaudiosuite.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.rennobex.parrotaudiosuite.activity.R;

public class ConcertHallEffect extends AConcertHall {

    /**
     * Left and right margin, given in dp and converted to pixels in the constructor; onDraw may
     * replace it with 50dp for short views, and that value then stays for later passes.
     */
    private float marginLR = 20;
    /**
     * Radius of the outer circle
     */
    private float circleRadius;

    /**
     * Width of one room ring.
     */
    private float strokeWidth;
    /**
     * Label size, given in dp and converted to pixels once in the constructor.
     */
    private float textSize = 11;

    /**
     * Bounds of the outer ring; the ring loop in onDraw then uses them as a cursor that shrinks by
     * one strokeWidth per ring.
     */
    private float left,
            top,
            right,
            bottom;

    /**
     * Arrays of rectangle
     */
    private RectF[] mRectFRooms = new RectF[4];

    /**
     * Field initializers run after the View constructor, so getResources() is usable here;
     * Color.parseColor throws IllegalArgumentException if a resource text is not a colour string
     * it accepts.
     */
    private int colorSelected = Color.parseColor((String) getResources().getText(R.color.selected_room));
    private int colorUnselected = Color.parseColor((String) getResources()
            .getText(R.color.unselected_room));
    private int colorBorderRound = Color.parseColor((String) getResources()
            .getText(R.color.border_round));
    private int colorBorderRoundInner = Color.parseColor((String) getResources().getText
            (R.color.border_round_inner));
    private int colorTitleRoomSelected = Color.parseColor((String) getResources()
            .getText(R.color.title_room_selected));
    private int colorTitleRoomUnselected = Color.parseColor((String) getResources().getText
            (R.color.title_room_unselected));
    private int colorCenterCircle = Color.parseColor((String) getResources().getText(R.color
            .center_circle));
    private int colorHandLine = Color.parseColor((String) getResources().getText(R
            .color.hand_line));

    private float prevY;

    private final static String TAG = "ConcertHallEffect";
    private final static boolean DEBUG = false;

    /**
     * Y of the baseline and of the half-disc centre, set in onDraw; onTouchEvent ignores taps
     * below it.
     */
    private float startPoinY;
    private float pixelsPerDegree;

    /**
     * Pivot of both hands and of the tick marks, the same point as the half-disc centre; touch
     * code measures hand angles and icon positions from it.
     */
    private float scaleLineStartX;
    private float scaleLineStartY;

    /**
     * Coordinates of the hand icons
     */
    private float rightIconX, rightIconY, leftIconX, leftIconY;

    private float spareScale;

    /**
     * Converts only the dp defaults; everything size-dependent waits for onDraw, where the view's
     * real width and height are known.
     */
    public ConcertHallEffect(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.marginLR = convertDpToPixel(marginLR);
        this.textSize = convertDpToPixel(textSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Recomputes layout and paints on every call, in this order: background, selected band, ticks,
     * ring outlines, baseline, labels, both hands with icons, centre dot; later shapes cover
     * earlier ones.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float mWith;
        mWith = this.getWidth();
        // The baseline sits three quarters down the view, e.g. a height of 800 gives 600.
        startPoinY = this.getHeight() - this.getHeight() / 4;
        // If the half-disc radius would nearly reach the view height, the baseline moves 40px
        // above the bottom and the margins grow. For example, width 1080 and height 540 give 540 -
        // 540 = 0, which is under 20, so startPoinY becomes 500.
        if ((this.getHeight() - mWith / 2) < 20) {
            startPoinY = this.getHeight() - 40;
            marginLR = convertDpToPixel(50);
        }

        // Example at 3 pixels per dp: width 1080 and margin 60 give radius 480 and ring width 120.
        circleRadius = (mWith - marginLR * 2) / 2;
        strokeWidth = circleRadius / 4;
        left = mWith / 2 - circleRadius;
        top = startPoinY - circleRadius;
        right = mWith / 2 + circleRadius;
        bottom = startPoinY + circleRadius;
        // Index 0 is the outer ring and index 3 the innermost. Each rectangle is inset by one ring
        // width, so with radius 480 the half-widths are 480, 360, 240 and 120; the innermost room
        // is a small half-disc, not a ring.
        for (int i = 0; i < 4; ++i) {
            mRectFRooms[i] = new RectF(left, top, right, bottom);
            left += strokeWidth;
            top += strokeWidth;
            right -= strokeWidth;
            bottom -= strokeWidth;
        }
        // Set paint for default background
        Paint paintBg = new Paint();
        paintBg.setColor(colorUnselected);
        paintBg.setStyle(Paint.Style.FILL);
        paintBg.setAntiAlias(true);

        // Set paint for circles for each room
        Paint paintBorderCircle = new Paint();
        paintBorderCircle.setColor(colorBorderRoundInner);
        paintBorderCircle.setStyle(Paint.Style.STROKE);
        paintBorderCircle.setAntiAlias(true);

        // Set coordinates for line
        float roundLineStartX = marginLR;
        float roundLineStarty = startPoinY;
        float roundLineStopX = mWith - marginLR;
        float roundLineStopY = startPoinY;

        // Paint for center circle
        Paint centerCirclePaint = new Paint();
        centerCirclePaint.setColor(colorCenterCircle);
        centerCirclePaint.setStyle(Paint.Style.FILL);
        centerCirclePaint.setAntiAlias(true);

        // Coordinates, radius for center circle
        int centerCircleX = (int) (mWith / 2);
        float centerCircleY = startPoinY;
        float centerCircleRadius = convertDpToPixel(6.67f);

        // Ticks for scale
        int numberNicks = 11;
        int degreeStepNick = 15;


        scaleLineStartX = mWith / 2;
        scaleLineStartY = startPoinY;
        float scaleLineStopX = mWith / 2;
        // The hand runs from the pivot to the top of the outer circle, so its length equals
        // circleRadius.
        float scaleLineStopY = startPoinY - circleRadius;

        // Paint for selected room
        Paint paintSelectedCircle = new Paint();
        paintSelectedCircle.setColor(colorSelected);
        paintSelectedCircle.setStyle(Paint.Style.STROKE);
        paintSelectedCircle.setAntiAlias(true);
        paintSelectedCircle.setStrokeWidth(strokeWidth);


        // Set paint for default hand and hand line
        Paint paintHand = new Paint();
        paintHand.setColor(colorHandLine);
        paintHand.setStyle(Paint.Style.STROKE);
        paintHand.setStrokeWidth(2);
        paintHand.setAntiAlias(true);

        // Icons
        Paint paintHandIcon = new Paint(Paint.FILTER_BITMAP_FLAG);

        // Icon position relative to the hand tip; it is drawn inside the rotated canvas, so it
        // follows the tip as the hand turns.
        float handLeft = scaleLineStopX - convertDpToPixel(48.0f);
        float handTop = scaleLineStopY - convertDpToPixel(53.33f);
        float handLeftActive = scaleLineStopX - convertDpToPixel(48.0f);
        float handTopActive = scaleLineStopY - convertDpToPixel(53.33f);

        // Set Paint for default text
        Paint paintDefText = new Paint();
        paintDefText.setColor(colorTitleRoomUnselected);
        paintDefText.setStyle(Paint.Style.STROKE);
        paintDefText.setAntiAlias(true);
        paintDefText.setLinearText(true);
        paintDefText.setAlpha(255);
        paintDefText.setTextAlign(Paint.Align.CENTER);
        paintDefText.setTextSize(textSize);
        paintDefText.setTypeface(Typeface.DEFAULT_BOLD);

        // Set Paint for selected text
        Paint paintSelectedText = new Paint();
        paintSelectedText.setColor(colorTitleRoomSelected);
        paintSelectedText.setStyle(Paint.Style.STROKE);
        paintSelectedText.setAntiAlias(true);
        paintDefText.setAlpha(255);
        paintDefText.setLinearText(true);
        paintSelectedText.setTextAlign(Paint.Align.CENTER);
        paintSelectedText.setTextSize(textSize);
        paintSelectedText.setTypeface(Typeface.DEFAULT_BOLD);


        // set default background
        canvas.drawArc(mRectFRooms[0], -180, 180, true, paintBg);


        // If a room is selected
        if (mSelectedRoomIndex != -1) {
            // A stroke is centred on its path, so insetting by half a ring width keeps the thick
            // stroke inside the chosen ring. The arc starts at -(hand + 90) and sweeps twice the
            // hand angle, symmetric about straight up; hand 45 covers -135 to -45.
            float halfStroke = strokeWidth / 2;
            RectF select = new RectF(mRectFRooms[mSelectedRoomIndex].left + halfStroke,
                    mRectFRooms[mSelectedRoomIndex].top + halfStroke,
                    mRectFRooms[mSelectedRoomIndex].right - halfStroke,
                    mRectFRooms[mSelectedRoomIndex].bottom - halfStroke);
            canvas.drawArc(select, -(mCurrentDegreeHand + 90), mCurrentDegreeHand * 2, false,
                    paintSelectedCircle);
        }

        // Paint scale nicks
        int degreeCounter = -75;
        // Tick marks appear only while a hand is being dragged.
        if (isTouchDown) {
            for (int i = 0; i < numberNicks; i++) {
                canvas.save();
                canvas.rotate(degreeCounter, scaleLineStartX, scaleLineStartY);
                canvas.drawLine(scaleLineStartX, scaleLineStartY, scaleLineStopX, scaleLineStopY,
                        paintBorderCircle);
                canvas.restore();
                degreeCounter = degreeCounter + degreeStepNick;
            }
        }

        // Paint circles for Rooms
        for (int i = 0; i < 4; i++) {
            // The outer outline is drawn 2px wide and the inner ones 1px.
            if (i == 0) {
                paintBorderCircle.setColor(colorBorderRound);
                paintBorderCircle.setStrokeWidth(2);
            } else {
                paintBorderCircle.setColor(colorBorderRoundInner);
                paintBorderCircle.setStrokeWidth(1);
            }
            // useCenter draws both radii as well, which closes each half-ring along the baseline.
            canvas.drawArc(mRectFRooms[i], -180, 180, true, paintBorderCircle);
        }
        // Paint base line
        paintBorderCircle.setColor(colorBorderRound);
        paintBorderCircle.setStrokeWidth(2);
        canvas.drawLine(roundLineStartX, roundLineStarty, roundLineStopX, roundLineStopY,
                paintBorderCircle);

        // Paint text
        float textY = scaleLineStopY + strokeWidth / 2 + textSize / 2;
        for (int i = 0; i < 4; i++) {
            if (i == 3) {
                try {
                    // The innermost label is split into two lines at its first space. A name with
                    // no space makes index 1 throw ArrayIndexOutOfBoundsException, and the catch
                    // block then draws it on one line.
                    String one = mNamesRooms[i].split(" ")[0];
                    String two = mNamesRooms[i].split(" ")[1];
                    float textY1 = textY - textSize / 2;
                    float textY2 = textY + textSize / 2;
                    if (i == mSelectedRoomIndex) {
                        canvas.drawText(one, scaleLineStopX, textY1, paintSelectedText);
                        canvas.drawText(two, scaleLineStopX, textY2, paintSelectedText);
                    } else {
                        canvas.drawText(one, scaleLineStopX, textY1, paintDefText);
                        canvas.drawText(two, scaleLineStopX, textY2, paintDefText);
                    }
                } catch (Exception e) {
                    if (i == mSelectedRoomIndex) {
                        canvas.drawText(mNamesRooms[i], scaleLineStopX, textY, paintSelectedText);
                    } else {
                        canvas.drawText(mNamesRooms[i], scaleLineStopX, textY, paintDefText);
                    }

                }
            } else {
                if (i == mSelectedRoomIndex) {
                    canvas.drawText(mNamesRooms[i], scaleLineStopX, textY, paintSelectedText);
                } else {
                    canvas.drawText(mNamesRooms[i], scaleLineStopX, textY, paintDefText);
                }
            }
            textY += strokeWidth;
        }

        // draw hand rotated counter-clockwise
        canvas.save();
        // A negative rotation turns counter-clockwise, so this is the left hand; save and restore
        // keep the rotation from reaching later drawing.
        canvas.rotate(-mCurrentDegreeHand, scaleLineStartX, scaleLineStartY);
        canvas.drawLine(scaleLineStartX, scaleLineStartY, scaleLineStopX, scaleLineStopY,
                paintHand);

        // Draw or update icon
        if (isTouchDown) {
            // The up icon is shown at the full 90-degree limit, or from 75 up when the innermost
            // room is selected, and the down icon at the 15-degree minimum; the right hand below
            // swaps the two icons.
            if (mCurrentDegreeHand == 90
                    || (mSelectedRoomIndex == 3
                    && mCurrentDegreeHand >= 75)) {
                canvas.drawBitmap(handUpActive, handLeftActive, handTopActive, paintHandIcon);
            } else {
                if (mCurrentDegreeHand == 15) {
                    canvas.drawBitmap(handDownActive, handLeftActive, handTopActive, paintHandIcon);
                } else {
                    canvas.drawBitmap(handActive, handLeftActive, handTopActive, paintHandIcon);
                }
            }
        } else {
            if (mCurrentDegreeHand == 90
                    || (mSelectedRoomIndex == 3
                    && mCurrentDegreeHand >= 75)) {
                canvas.drawBitmap(handUpNo, handLeft, handTop, paintHandIcon);
            } else {
                if (mCurrentDegreeHand == 15) {
                    canvas.drawBitmap(handDownNo, handLeft, handTop, paintHandIcon);
                } else {
                    canvas.drawBitmap(handNo, handLeft, handTop, paintHandIcon);
                }
            }
        }
        canvas.restore();
        // draw hand rotated clockwise
        canvas.save();
        canvas.rotate(mCurrentDegreeHand, scaleLineStartX, scaleLineStartY);
        canvas.drawLine(scaleLineStartX, scaleLineStartY, scaleLineStopX, scaleLineStopY,
                paintHand);
        paintHandIcon.setAntiAlias(true);

        // Draw or update icon
        if (isTouchDown) {
            if (mCurrentDegreeHand == 90
                    || (mSelectedRoomIndex == 3
                    && mCurrentDegreeHand >= 75)) {
                canvas.drawBitmap(handDownActive, handLeftActive, handTopActive, paintHandIcon);
            } else {
                if (mCurrentDegreeHand == 15) {
                    canvas.drawBitmap(handUpActive, handLeftActive, handTopActive, paintHandIcon);
                } else {
                    canvas.drawBitmap(handActive, handLeftActive, handTopActive, paintHandIcon);
                }
            }
        } else {
            if (mCurrentDegreeHand == 90
                    || (mSelectedRoomIndex == 3
                    && mCurrentDegreeHand >= 75)) {
                canvas.drawBitmap(handDownNo, handLeft, handTop, paintHandIcon);
            } else {
                if (mCurrentDegreeHand == 15) {
                    canvas.drawBitmap(handUpNo, handLeft, handTop, paintHandIcon);
                } else {
                    canvas.drawBitmap(handNo, handLeft, handTop, paintHandIcon);
                }
            }
        }
        canvas.restore();
        // Paint center circle
        canvas.drawCircle(centerCircleX, centerCircleY, centerCircleRadius, centerCirclePaint);

        super.onDraw(canvas);
    }

    /**
     * Handles a press near a hand icon to start a drag, moves to turn both hands, and a release
     * either snaps the angle or, with no drag, selects the tapped ring.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, only the lock callback fires; returning false declines the gesture, so
        // later events of this touch are not delivered.
        if (isLock) {
            mListener.onLock();
            return false;
        }
        boolean isTouchEvent = true;
        int degrDot;
        // Getting icon coordinates

        double degrL = (mCurrentDegreeHand + 180) * 3.14 / 180;
        double degrR = (180 - mCurrentDegreeHand) * 3.14 / 180;

        float r = circleRadius + 20;

        leftIconX = (int) (r * Math.sin(degrL)) + scaleLineStartX;
        leftIconY = (int) (r * Math.cos(degrL)) + scaleLineStartY;
        rightIconX = (int) (r * Math.sin(degrR)) + scaleLineStartX;
        rightIconY = (int) (r * Math.cos(degrR)) + scaleLineStartY;
        // The hit box reaches 70px from the icon centre, or 20 left and 30 up or down when the
        // spread is 30 degrees; its right edge always stays at +70.
        int eventMoveX = 70;
        int eventMoveY = 70;
        if (mCurrentDegree == 30) {
            eventMoveX = 20;
            eventMoveY = 30;
        }

        // A press outside both boxes leaves isTouchDown false, so the later release is treated as
        // a tap on a ring.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // if in hand
            if (((event.getX() > (rightIconX - eventMoveX)) && (event.getX() < (rightIconX + 70)))
                    && ((event.getY() > (rightIconY - eventMoveY)) && (event.getY() < (rightIconY + eventMoveY)))) {
                prevY = event.getY();
                pixelsPerDegree = circleRadius / 90;
                isTouchDown = true;
            } else if (((event.getX() > (leftIconX - eventMoveX)) && (event.getX() < (leftIconX + 70)))
                    && ((event.getY() > (leftIconY - eventMoveY)) && (event.getY() < (leftIconY + eventMoveY)))) {

                pixelsPerDegree = circleRadius / 90;
                prevY = event.getY();
                isTouchDown = true;
            }
            this.invalidate();
        }

        // Move finger
        if (event.getAction() == MotionEvent.ACTION_MOVE && isTouchDown) {
            // The vector runs from the touch to the pivot, so degrDot is near 0 for a touch far
            // left, 90 straight up and 180 far right. Both branches turn this into the angle from
            // vertical: 45 (up-left) and 135 (up-right) each give a hand angle of 45.
            double radians = Math.atan2(scaleLineStartY - event.getY(), scaleLineStartX - event.getX());
            degrDot = (int) ((180 * radians) / 3.14);
            if (degrDot < 90) {
                mCurrentDegreeHand = 90 - degrDot;
            } else {
                mCurrentDegreeHand = 90 - (180 - degrDot);
            }
            // Clamping keeps the hand angle within 15..90, so the full spread stays within
            // 30..180; touches below the pivot give negative degrDot and clamp to 90.
            if (mCurrentDegreeHand <= 15) {
                mCurrentDegreeHand = 15;
            }
            if (mCurrentDegreeHand >= 90) {
                mCurrentDegreeHand = 90;
            }

            // The hand moves freely, but the listener hears only exact 30-degree multiples that
            // differ from the last one. Hand 44 gives 88 and only a redraw; hand 45 gives 90 and a
            // callback.
            int moveDegree = mCurrentDegreeHand * 2;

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
                    // No live update at 180 degrees for the silent room
                    if (mSelectedRoomIndex != 3) {
                        mListener.onAngleChanging(this, mCurrentDegree);
                    }
                }
            }
            prevY = event.getY();
            this.invalidate();
        }
        // Release finger; a cancel ends a drag as a release does
        if (event.getAction() == MotionEvent.ACTION_UP || (event.getAction() == MotionEvent.ACTION_CANCEL && isTouchDown)) {
            // Checked from innermost to outermost because the rings are nested, so the smallest
            // ring hit wins. The distance from the centre decides, so the corners above the
            // baseline but outside the arc hit nothing. onRoomSizeChanged fires even if nothing
            // was hit.
            if (!isTouchDown) {
                // Ignore touches below the base line
                if (event.getY() > startPoinY) {
                    return false;
                }


                // Rooms are picked by distance from the shared centre. With the example
                // half-widths of 120, 240, 360 and 480, a tap 300px away selects room 1 and one
                // 500px away selects nothing.
                float distance = (float) Math.hypot(event.getX() - mRectFRooms[0].centerX(), event.getY() - mRectFRooms[0].centerY());
                if (distance <= mRectFRooms[3].width() / 2) {
                    // Check current hand degree
                    if (mCurrentDegreeHand == 90) {
                        showErrorSilentRoom();
                    } else {
                        mSelectedRoomIndex = 3;
                    }
                    this.invalidate();
                } else if (distance <= mRectFRooms[2].width() / 2) {
                    mSelectedRoomIndex = 2;
                    this.invalidate();
                } else if (distance <= mRectFRooms[1].width() / 2) {
                    mSelectedRoomIndex = 1;
                    this.invalidate();
                } else if (distance <= mRectFRooms[0].width() / 2) {
                    mSelectedRoomIndex = 0;
                    this.invalidate();
                }
                mListener.onRoomSizeChanged(this, getRoomSize());
            } else {
                // Snap to the nearest allowed degree
                int deg = mCurrentDegreeHand * 2;
                if (deg < 45) {
                    deg = 30;
                } else if (deg >= 45 && deg < 75) {
                    deg = 60;
                } else if (deg >= 75 && deg < 105) {
                    deg = 90;
                } else if (deg >= 105 && deg < 135) {
                    deg = 120;
                } else if (deg >= 135 && deg < 165) {
                    deg = 150;
                } else if (deg >= 165) {
                    if (mSelectedRoomIndex == 3) {
                        showErrorSilentRoom();
                        deg = 150;
                    } else {
                        deg = 180;
                    }
                }
                // Both angle fields are set together so the hand stays at half the spread.
                // Clearing isTouchDown makes the next release a tap again, and onAngleChanged
                // fires even if the value did not change.
                mCurrentDegreeHand = deg / 2;
                mCurrentDegree = deg;
                isTouchDown = false;
                mListener.onAngleChanged(this, deg);
            }
            this.invalidate();
        }
        // True is returned for every unlocked event except a tap released below the baseline,
        // including presses that missed both icons, so the view keeps getting the rest of each
        // gesture.
        return isTouchEvent;
    }

}

/*
 * Holds the state shared by the concert-hall effect control: six handle bitmaps, the effect angle
 * and a handle angle half as large, the selected room, a lock flag and a listener. onDraw and
 * onMeasure only defer to View, and the state fields are protected for subclasses to use. Rooms
 * are indexes 0–3 that map both to display names and to the keys "concert", "jazz", "living" and
 * "silent", with setRoomSize and getRoomSize converting between keys and indexes. Choosing the
 * silent room while the angle is exactly 180 is refused and shows a toast, limited to one every
 * five seconds.
 */
package com.rennobex.parrotaudiosuite.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennobex.parrotaudiosuite.activity.R;

public class AConcertHall extends View {

  /**
   * Handle bitmaps come in inactive/active pairs for the plain, down and up variants, all decoded
   * once in the constructor.
   */
  protected boolean            isTouchDown        = false;

  protected Bitmap             handNo, handActive, handDownNo, handDownActive;

  protected Bitmap             handUpNo, handUpActive;

  /**
   * Effect angle set through setDegree; mCurrentDegreeHand holds half of it.
   */
  protected int                mCurrentDegree;

  protected int                mCurrentDegreeHand;

  /**
   * Index into mNamesRooms; it must stay within 0–3, since getRoomName indexes the array with it
   * directly.
   */
  protected int                mSelectedRoomIndex = 0;

  protected boolean            isLock             = false;

  protected String[]           mNamesRooms;

  protected OnConcertHallEffectListener mListener;

  /**
   * Starts at 0, so the first error toast always shows.
   */
  private long                 mToastLastTime;

  private static final String  TAG                = "AConcertHall";

  private static final boolean DEBUG              = false;

  private static final int     TOAST_DURATION     = 200;
  /**
   * Minimum gap in milliseconds between two silent-room error toasts.
   */
  private static final int     TOAST_DELAY        = 5000;

  /**
   * Callbacks for angle changes (during and at the end of a change), for the locked state, and for
   * a room change, which passes the room key.
   */
  public interface OnConcertHallEffectListener {

    void onAngleChanged(View v, int angle);

    void onAngleChanging(View v, int angle);

    void onLock();

    void onRoomSizeChanged(View v, String roomSize);

  }

  public AConcertHall(Context context, AttributeSet attrs) {
    super(context, attrs);
    // One default Options object serves every decode.
    BitmapFactory.Options options = new BitmapFactory.Options();

    handNo = BitmapFactory.decodeResource(getResources(),
        R.drawable.sp_handle_inactive, options);
    handActive = BitmapFactory.decodeResource(getResources(),
        R.drawable.sp_handle_active, options);
    handDownNo = BitmapFactory.decodeResource(getResources(),
        R.drawable.sp_handle_inactive_down, options);
    handDownActive = BitmapFactory.decodeResource(getResources(),
        R.drawable.sp_handle_active_down, options);
    handUpNo = BitmapFactory.decodeResource(getResources(),
        R.drawable.sp_handle_inactive_up, options);
    handUpActive = BitmapFactory.decodeResource(getResources(),
        R.drawable.sp_handle_active_up, options);

    // The order of the names must match the key order used by getRoomSize and setRoomSize.
    mNamesRooms = new String[4];
    mNamesRooms[0] = (String) getResources().getText(R.string.concert_hall);
    mNamesRooms[1] = (String) getResources().getText(R.string.jazz_club);
    mNamesRooms[2] = (String) getResources().getText(R.string.living_room);
    mNamesRooms[3] = (String) getResources().getText(R.string.silent_room);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public void setLock(boolean isLock) {
    this.isLock = isLock;
  }

  public boolean getLock() {
    return this.isLock;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }

  public synchronized int getDegree() {
    return mCurrentDegree;
  }

  public String getRoomName() {
    return mNamesRooms[mSelectedRoomIndex];
  }

  public String getRoomSize() {
    // An index outside 0–3 gives null.
    return mSelectedRoomIndex == 0 ? "concert" : mSelectedRoomIndex == 1 ? "jazz"
        : mSelectedRoomIndex == 2 ? "living"
            : mSelectedRoomIndex == 3 ? "silent"
                : null;
  }

  /*
   * set the degree; the hand angle is half of it
   */
  public synchronized void setDegree(int deg) {
    // Integer division truncates, e.g. 180 gives a handle angle of 90 and 45 gives 22.
    mCurrentDegreeHand = deg / 2;
    this.mCurrentDegree = deg;
    invalidate();
  }

  /**
   * An unknown key or null keeps the current room but still redraws.
   */
  public void setRoomSize(String roomSize) {
    if ("concert".equals(roomSize)) {
      mSelectedRoomIndex = 0;
    } else if ("jazz".equals(roomSize)) {
      mSelectedRoomIndex = 1;
    } else if ("living".equals(roomSize)) {
      mSelectedRoomIndex = 2;
    } else if ("silent".equals(roomSize)) {
      mSelectedRoomIndex = 3;
    }
    invalidate();
  }

  public synchronized void showErrorSilentRoom() {
    // show this message only one times per 5 sec.
    if (mToastLastTime + TOAST_DELAY < System.currentTimeMillis()) {
      Toast t = Toast.makeText(getContext(),
          (String) getResources().getText(R.string.silent_room_degree_error),
          TOAST_DURATION);
      // Centred on screen and raised 150 pixels.
      t.setGravity(Gravity.CENTER, 0, -150);
      // Casts the toast's default view to a LinearLayout whose first child is the text, so the
      // message text can be centred too.
      LinearLayout l = (LinearLayout) t.getView();
      TextView textview = (TextView) l.getChildAt(0);
      textview.setGravity(Gravity.CENTER);
      t.show();
      mToastLastTime = System.currentTimeMillis();
    }
  }

  public void setOnStateChangeListener(OnConcertHallEffectListener listener) {
    mListener = listener;
  }

  public int getSelectedRoom() {
    return mSelectedRoomIndex;
  }

  public void setSelectRoom(int i) {
    // Only room 3 at exactly 180 degrees is refused; an accepted change calls mListener without a
    // null check, so a listener must be set first.
    if (i == 3 && mCurrentDegree == 180) {
      showErrorSilentRoom();
    } else {
      mSelectedRoomIndex = i;
      invalidate();
      mListener.onRoomSizeChanged(this, getRoomSize());
    }
  }

  public int getCountRoom() {
    return mNamesRooms.length;
  }

  public float convertDpToPixel(float dp) {
    Resources resources = getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    // Android's 160 dpi baseline gives the scale, e.g. 10 dp at 320 dpi is 20 px.
    float px = dp * (metrics.densityDpi / 160f);
    return px;
  }

  public float convertPixelsToDp(float px) {
    Resources resources = getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    // Inverse of convertDpToPixel, e.g. 20 px at 320 dpi is 10 dp.
    float dp = px / (metrics.densityDpi / 160f);
    return dp;
  }

}

/*
 * Lets the user pick the speaker placement (close to a wall, free air or close to a corner) by
 * tapping parts of an image. Which touch listener is installed depends on the current placement:
 * each one checks where an ACTION_DOWN lands as a fraction of the view's width and height and
 * switches to another placement. switchAudioConfig changes the state through initAudioConfig and
 * then notifies AudioConfigListener, while initAudioConfig alone sets the state without notifying.
 * All listeners return false, so touches are not consumed.
 */
package com.rennobex.parrotaudiosuite.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class AudioConfigImage extends ImageView {

  AudioConfigListener audioConfigListener;

  Context             context;

  /**
   * Placement values passed to initAudioConfig, switchAudioConfig and the listener callback.
   */
  public static final int CLOSE_TO_WALL    = 0;
  public static final int FREE_AIR          = 1;
  public static final int CLOSE_TO_CORNER = 2;
  /**
   * Starts as CLOSE_TO_WALL to match the wall listener installed in the constructor.
   */
  private int currentRoomPosition = CLOSE_TO_WALL;
  

  public interface AudioConfigListener {
    public void onAudioConfigChanged(int configuration);
  }

  public AudioConfigImage(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    // The field initializers have already run before this line, so wall is not null here.
    this.setOnTouchListener(wall);
  }

  public void setAudioConfigListener(AudioConfigListener listener) {
    this.audioConfigListener = listener;
  }

  public void switchAudioConfig(int audioConfig) {
    initAudioConfig(audioConfig);
    // There is no null check, so a listener must be set before the first tap that switches
    // placement.
    audioConfigListener.onAudioConfigChanged(audioConfig);
  }
  
  public void initAudioConfig(int audioConfig){
    // Setting the same placement again does nothing; a value outside 0–2 is still stored, but the
    // touch listener stays as it was.
    if(audioConfig!=currentRoomPosition){
      currentRoomPosition = audioConfig;
      switch (audioConfig) {
      case CLOSE_TO_WALL:
        this.setOnTouchListener(wall);
        break;
      case FREE_AIR:
        this.setOnTouchListener(freeAir);
        break;
      case CLOSE_TO_CORNER:
        this.setOnTouchListener(corner);
        break;
      default:
        break;
      }      
    }
  }

  OnTouchListener freeAir = new OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                              if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                // x is a double, so x / w is floating-point division; a zero-size
                                // view yields NaN or Infinity, and no region matches.
                                double x = event.getX();
                                double y = event.getY();
                                int w = v.getWidth();
                                int h = v.getHeight();

                                // Regions 1 and 5 are narrow left and right strips between 0.6872
                                // and 0.9478 of the height. Regions 2, 4 and 3 split the band from
                                // 0.5687 to 0.6872 into left, middle and right parts.
                                boolean region1 = ((x / w >= 0) & (x / w < 0.1190) & (y / h > 0.6872) & (y / h <= 0.9478));
                                boolean region2 = ((x / w >= 0) & (x / w < 0.3055) & (y / h >= 0.5687) & (y / h <= 0.6872));
                                boolean region3 = ((x / w > 0.6944) & (x / w <= 1) & (y / h >= 0.5687) & (y / h <= 0.6872));
                                boolean region4 = ((x / w >= 0.3055) & (x / w <= 0.6944) & (y / h >= 0.5687) & (y / h <= 0.6872));
                                boolean region5 = ((x / w >= 0.8809) & (x / w < 1) & (y / h > 0.6872) & (y / h <= 0.9478));

                                // The first matching region wins, and a tap outside every region
                                // changes nothing; e.g. (40, 400) on a 400×500 view is (0.1, 0.8),
                                // which hits region 1 and switches to CLOSE_TO_WALL.
                                if (region1) {
                                  switchAudioConfig(CLOSE_TO_WALL);
                                } else if (region2) {
                                  switchAudioConfig(CLOSE_TO_CORNER);

                                } else if (region3) {
                                  switchAudioConfig(CLOSE_TO_CORNER);
                                } else if (region4) {
                                  switchAudioConfig(CLOSE_TO_WALL);
                                } else if (region5) {
                                  switchAudioConfig(CLOSE_TO_WALL);
                                }

                              }

                              return false;
                            }
                          };

  OnTouchListener          corner   = new OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                              if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                double x = event.getX();
                                double y = event.getY();
                                int w = v.getWidth();
                                int h = v.getHeight();

                                // Regions 1 and 4 are the outer columns from 0.7345 of the height
                                // to the bottom; 2 and 3 are the inner parts of the band up to
                                // 0.853; 5 is the bottom middle strip and 6 the centre column.
                                boolean region1 = ((x / w >= 0) & (x / w <= 0.2281) & (y / h >= 0.7345) & (y / h <= 1));
                                boolean region2 = ((x / w >= 0.2281) & (x / w <= 0.4067) & (y / h >= 0.7345) & (y / h <= 0.853));
                                boolean region3 = ((x / w >= 0.5932) & (x / w <= 0.7718) & (y / h >= 0.7345) & (y / h <= 0.853));
                                boolean region4 = ((x / w >= 0.7718) & (x / w <= 1) & (y / h >= 0.7345) & (y / h <= 1));
                                boolean region5 = ((x / w >= 0.2281) & (x / w <= 0.7718) & (y / h >= 0.853) & (y / h <= 1));
                                boolean region6 = ((x / w >= 0.4067) & (x / w <= 0.5932) & (y / h >= 0.7345) & (y / h <= 1));

                                // Shared edges such as 0.2281 fall in two regions that both lead
                                // to the wall, so overlap there is harmless; e.g. (0.5, 0.8) is
                                // only in region 6 and gives FREE_AIR, while (0.3, 0.8) hits
                                // region 2 and gives CLOSE_TO_WALL.
                                if ((region1) || (region2) || (region3) || (region4)) {
                                  switchAudioConfig(CLOSE_TO_WALL);
                                } else if ((region5) || (region6)) {
                                  switchAudioConfig(FREE_AIR);
                                }

                              }
                              return false;
                            }
                          };

  OnTouchListener          wall     = new OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {

                              if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                double x = event.getX();
                                double y = event.getY();
                                int w = v.getWidth();
                                int h = v.getHeight();

                                // The lower outer corners (below 0.6872) and the middle rectangle
                                // from 0.6635 to 0.77 lead to free air, and the outer thirds of
                                // the band from 0.5687 to 0.6872 lead to the corner placement.
                                boolean region1 = ((x / w >= 0) & (x / w < 0.3055) & (y / h > 0.6872) & (y / h <= 1));
                                boolean region2 = ((x / w >= 0) & (x / w < 0.3055) & (y / h >= 0.5687) & (y / h <= 0.6872));
                                boolean region3 = ((x / w > 0.6944) & (x / w <= 1) & (y / h > 0.6872) & (y / h <= 1));
                                boolean region4 = ((x / w > 0.6944) & (x / w <= 1) & (y / h >= 0.5687) & (y / h <= 0.6872));
                                boolean region5 = ((x / w >= 0.3055) & (x / w <= 0.6944) & (y / h >= 0.6635) & (y / h <= 0.7700));

                                // e.g. (180, 300) on a 360×422 view is (0.5, 0.711), which misses
                                // regions 1–4 and hits region 5, giving FREE_AIR.
                                if (region1) {
                                  switchAudioConfig(FREE_AIR);
                                } else if (region2) {
                                  switchAudioConfig(CLOSE_TO_CORNER);
                                } else if (region3) {
                                  switchAudioConfig(FREE_AIR);
                                } else if (region4) {
                                  switchAudioConfig(CLOSE_TO_CORNER);
                                } else if (region5) {
                                  switchAudioConfig(FREE_AIR);
                                }

                              }
                              // Returning false lets the ImageView's own touch handling still see
                              // the event.
                              return false;
                            }
                          };

  public int getRoomPosition(){
    return currentRoomPosition;
  }
}

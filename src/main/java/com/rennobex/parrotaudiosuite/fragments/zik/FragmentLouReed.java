/*
 * Runs a two-state screen: swiping left slides a text panel in from the right while a face image
 * shifts left by a fifth of its width, and swiping right reverses both. The animations need
 * measured widths, so they are built after the first layout in one-shot global layout listeners.
 * The swipe handlers, animate() and the delayed runnable all share two flags, isAnimating and
 * isRightTextShowed, which let a move start only when nothing is running and only toward the other
 * state. Each move adds to a counter in ZikOptions and moves the white dot between pos1 and pos2.
 * onResume resets to the first state and schedules one automatic forward move, and onPause cancels
 * it and moves back if the text is showing.
 */
package com.rennobex.parrotaudiosuite.fragments.zik;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.activity.zik.MainTabletActivity;
import com.rennobex.parrotaudiosuite.entity.ZikOptions;
import com.rennobex.parrotaudiosuite.ui.OnSwipeTouchListener;
import com.rennobex.parrotaudiosuite.util.AppConfig;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;

@SuppressLint("NewApi")
public class FragmentLouReed extends Fragment {

    /**
     * Set true only when the appearance animation ends and false only when the move-back animation
     * ends, so it tracks the finished state rather than the requested one.
     */
    boolean isRightTextShowed = false;
    /**
     * Set true in each text animation's onAnimationStart and false in its onAnimationEnd, so the
     * move methods refuse to start while a slide is in progress.
     */
    boolean isAnimating = false;
    private LinearLayout tvTextRight;
    /**
     * These four are assigned in the layout listeners below, once the view widths are known.
     */
    public TranslateAnimation textRightAppearance;
    public TranslateAnimation textRightMoveBack;
    public TranslateAnimation faceMoveLeft;
    public TranslateAnimation faceMoveRight;
    private ObjectAnimator animFaceMoveLeft;
    private ObjectAnimator animFaceMoveRight;
    private ImageView imgFace;
    private Drawable grey2_dot;
    private Drawable white_dot;
    private ImageView pos1;
    private ImageView pos2;
    private LinearLayout containerFace;
    private FrameLayout containerFace2;
    private ZikOptions zikOptions;
    private Handler mHandler;
    /**
     * Both come from integer resources; limit caps how many counted moves still allow the
     * automatic forward move, and 0 removes the cap.
     */
    private long delay;
    private int limit;
    /**
     * Milliseconds, shared by every text and face animation.
     */
    protected static final long DURATION = 500;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // On tablets the hosting activity shows a menu, and this entry is marked as the selected
        // one.
        if (AppConfig.isTablet(getActivity())) {
            MainTabletActivity mta = (MainTabletActivity) getActivity();
            mta.clearSelection();
            mta.selectLouReed();
        }
        grey2_dot = getResources().getDrawable(R.drawable.grey2_dot);
        white_dot = getResources().getDrawable(R.drawable.white_dot);
        final View v = inflater.inflate(R.layout.fragment_zik_lou_reed, container, false);
        pos1 = (ImageView) v.findViewById(R.id.pos1);
        pos2 = (ImageView) v.findViewById(R.id.pos2);
        setPos1();
        delay = getActivity().getResources().getInteger(R.integer.lou_reed_anim_delay);
        limit = getActivity().getResources().getInteger(R.integer.lou_reed_anim_num_limit);
        zikOptions = ZikOptions.getInstance(getActivity());
        tvTextRight = (LinearLayout) v.findViewById(R.id.tvTextRight);
        containerFace = (LinearLayout) v.findViewById(R.id.containerFace);
        containerFace2 = (FrameLayout) v.findViewById(R.id.containerFace2);
        // The bitmap is decoded only to read its pixel size and is recycled at once; containerFace
        // takes exactly that size, centred.
        Bitmap bmp = BitmapFactory.decodeResource(getActivity().getResources(),
                R.drawable.anc_text_bg);
       int w = bmp.getWidth();
        int h = bmp.getHeight();
        bmp.recycle();
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(w, h);
        param.gravity = Gravity.CENTER;
        containerFace.setLayoutParams(param);
        imgFace = (ImageView) v.findViewById(R.id.imgFace);
        final LinearLayout linearDots = (LinearLayout) v.findViewById(R.id.linearDots);
        final ViewTreeObserver vto1 = tvTextRight.getViewTreeObserver();
        vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int width = tvTextRight.getWidth();
                // Slides from its own width to 0, so the panel enters from just off its right
                // edge; with a width of 300 it starts 300 px to the right.
                textRightAppearance = new TranslateAnimation(width, 0, 0, 0);
                textRightAppearance.setDuration(DURATION);
                // Fill-after holds the end position once the animation stops; without it the panel
                // would snap back to its layout position.
                textRightAppearance.setFillAfter(true);
                textRightAppearance.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Made visible at the start so the slide-in can be seen, and hidden again
                        // only after the move-back ends.
                        tvTextRight.setVisibility(View.VISIBLE);
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isRightTextShowed = true;
                        isAnimating = false;
                    }
                });
                textRightMoveBack = new TranslateAnimation(0, width, 0, 0);
                textRightMoveBack.setDuration(DURATION);
                textRightMoveBack.setFillAfter(true);
                textRightMoveBack.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tvTextRight.setVisibility(View.INVISIBLE);
                        isRightTextShowed = false;
                        isAnimating = false;
                    }
                });
                ViewTreeObserver obs = tvTextRight.getViewTreeObserver();
                // Removing the listener means the animations are built once; later layout passes
                // would otherwise replace them.
                obs.removeGlobalOnLayoutListener(this);
            }
        });
        
        final ViewTreeObserver vto2 = imgFace.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = imgFace.getWidth();
                // From API 18 an ObjectAnimator moves the view's real x; below that a
                // TranslateAnimation shifts only its drawing. Either way the shift is width / 5,
                // so a 200 px face moves 40 px left.
                if(android.os.Build.VERSION.SDK_INT >= 18) {
                    animFaceMoveLeft = ObjectAnimator
                            .ofFloat(imgFace, "x", imgFace.getX(), -width / 5.0F + imgFace.getX());
                    animFaceMoveLeft.setDuration(DURATION);
                    animFaceMoveRight = ObjectAnimator
                            .ofFloat(imgFace, "x", -width / 5.0F + imgFace.getX(), imgFace.getX());
                    animFaceMoveRight.setDuration(DURATION);
                }
                
                faceMoveLeft = new TranslateAnimation(0, -width / 5.0F, 0, 0);
                faceMoveLeft.setDuration(DURATION);
                faceMoveLeft.setFillAfter(true);
                faceMoveRight = new TranslateAnimation(-width / 5.0F, 0, 0, 0);
                faceMoveRight.setDuration(DURATION);
                faceMoveRight.setFillAfter(true);
                ViewTreeObserver obs = imgFace.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
                // The bottom padding of the dots is a quarter of the root height minus the bitmap
                // width w; a root of 1000 and w of 600 give 100.
                int linearDotsNewPadding = (v.getHeight() - w) / 4;
                linearDots.setPadding(0, 0, 0, linearDotsNewPadding);
            }
        });
        
        // Swipe right goes back to the first state, and swipe left goes forward to the second.
        v.setOnTouchListener(new OnSwipeTouchListener() {
            @Override
            public void onSwipeRight() {
              animateBackward();
            }
            @Override
            public void onSwipeLeft() {
                animateForward();
            }
        });
        return v;
    }

    /**
     * Runs only when idle and the text is showing: the panel slides out, the face returns right,
     * the counter rises and the first dot lights. The flags flip in the animation listeners, not
     * here.
     */
    public void animateBackward() {
        if (!isAnimating && isRightTextShowed) {
            tvTextRight.startAnimation(textRightMoveBack);
            if(Build.VERSION.SDK_INT >= 18){
                animFaceMoveRight.start();
            }else{
                imgFace.startAnimation(faceMoveRight);
            }
            zikOptions.incrementNumLouReed();
            setPos1();
        }
    }
    
    /**
     * Mirror of animateBackward: runs only when idle and the text is hidden, then lights the
     * second dot.
     */
    public void animateForward() {
        if (!isAnimating && !isRightTextShowed) {
            tvTextRight.startAnimation(textRightAppearance);
            if(Build.VERSION.SDK_INT >= 18){
                animFaceMoveLeft.start();
            }
            else{
                imgFace.startAnimation(faceMoveLeft);
            }
            zikOptions.incrementNumLouReed();
            setPos2();
        }
    }

    /**
     * This toggles the current state, moving the face as animateBackward and animateForward do.
     */
    public void animate() {
        // Picks the direction from isRightTextShowed and counts the move in either branch.
        if (!isAnimating) {
            if (isRightTextShowed) {
                tvTextRight.startAnimation(textRightMoveBack);
                if(Build.VERSION.SDK_INT >= 18){
                    animFaceMoveRight.start();
                }else{
                    imgFace.startAnimation(faceMoveRight);
                }
                setPos1();
            } else {
                tvTextRight.startAnimation(textRightAppearance);
                if(Build.VERSION.SDK_INT >= 18){
                    animFaceMoveLeft.start();
                }else{
                    imgFace.startAnimation(faceMoveLeft);
                }
                setPos2();
            }
            zikOptions.incrementNumLouReed();
        }
    }

    /**
     * Moves forward automatically while the stored count is at or below limit, or always when
     * limit is 0; with a limit of 3 it still runs at a count of 3 but not at 4.
     */
    Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            if (zikOptions.getNumLouReedAnimated() <= limit
                    || limit == 0) {
                animateForward();
            }
        }
    };

    @Override
    public void onResume() {
        // Clearing the animations and resetting both flags puts the screen back in the first
        // state, with the text hidden, before the automatic move is scheduled.
        tvTextRight.clearAnimation();
        imgFace.clearAnimation();
        tvTextRight.setVisibility(View.INVISIBLE);
        isRightTextShowed = false;
        isAnimating = false;
        mHandler = new Handler();
        mHandler.postDelayed(animRunnable, delay);
        super.onResume();
        GoogleAnaliticsUtil.sendView(getString(R.string.track_zik_lou_reed));
    }
    
    /**
     * isAdded guards each dot update so nothing is changed while the fragment is detached.
     */
    public void clearPosition(){
        if(isAdded()){
            pos1.setImageDrawable(grey2_dot);
            pos2.setImageDrawable(grey2_dot);
        }
    }
    
    public void setPos1(){
        if(isAdded()){
            clearPosition();
            pos1.setImageDrawable(white_dot);
        }
    }
    
    public void setPos2(){
        if(isAdded()){
            clearPosition();
            pos2.setImageDrawable(white_dot);
        }
    }

    @Override
    public void onPause() {
        // Removes the pending automatic move so it cannot fire after pause.
        mHandler.removeCallbacksAndMessages(null);
        tvTextRight.clearAnimation();
        imgFace.clearAnimation();
        // isAnimating is cleared so a slide cut off by clearAnimation does not block the move
        // back; animateBackward then acts only if the text is showing, and it also adds to the
        // counter.
        isAnimating = false;
        animateBackward();
        super.onPause();
    }
}

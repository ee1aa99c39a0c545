/*
 * Two-page pager screen with two dot images that mark the current page. onCreate posts
 * animRunnable after the lou_reed_anim_delay resource, and the runnable slides to the second page
 * unless the animation limit has been reached. Every page selection, whether by swipe or by the
 * automatic slide, increments a counter in ZikOptions and repaints the dots. The adapter hands out
 * the two fragments kept in fr1 and fr2. onDestroy removes the pending runnable so it cannot touch
 * the pager after the activity is gone.
 */
package com.rennobex.parrotaudiosuite.activity.zik;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.entity.ZikOptions;
import com.rennobex.parrotaudiosuite.fragments.FragmentLouReed1;
import com.rennobex.parrotaudiosuite.fragments.FragmentLouReed2;
import com.rennobex.parrotaudiosuite.ui.MyViewPager;

/**
 * "Tuned by Lou Reed" activity.
 */
public class LouReedActivity extends ZikBaseActivity {

	/**
	 * Must match the cases in getItem, because the pager only asks for positions 0 to NUM_PAGES -
	 * 1.
	 */
	private static final int NUM_PAGES = 2;
	private ImageView pos1;
	private ImageView pos2;
	private MyViewPager pagerLouReed;	
	private PagerAdapterLouReed mPagerAdapter;
	private Handler mHandler;
	private ZikOptions zikOptions;
	private int limit;
	private FragmentLouReed1 fr1;
	private FragmentLouReed2 fr2;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zik_lou_reed);
		setTitle(getResources().getString(R.string.tuned_by_lou_reed));
		pos1 = (ImageView) findViewById(R.id.pos1);
		pos2 = (ImageView) findViewById(R.id.pos2);
		// The pager opens on page 0, so the first dot is painted white before any page change.
		setPos1();
		pagerLouReed = (MyViewPager) findViewById(R.id.pagerLouReed);
		zikOptions = ZikOptions.getInstance(this);
		
		long delay = getResources().getInteger(R.integer.lou_reed_anim_delay);
		limit = getResources().getInteger(R.integer.lou_reed_anim_num_limit);
		
		mHandler = new Handler();
		// The delay is in milliseconds, and the runnable is posted once, so at most one automatic
		// slide happens per creation.
		mHandler.postDelayed(animRunnable, delay);
		
		mPagerAdapter = new PagerAdapterLouReed(
		        getSupportFragmentManager());
		pagerLouReed.setAdapter(mPagerAdapter);		
		pagerLouReed.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Counted once per page change, a swipe or the automatic slide.
				zikOptions.incrementNumLouReed();
				if (position == 0) {
					setPos1();
				} else if (position == 1) {
					setPos2();
				}
	            
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		fr1 = new FragmentLouReed1();
		fr2 = new FragmentLouReed2();
		
	}

	@Override
	protected void onDestroy() {
		// Removing the callback here keeps a delay longer than the activity's lifetime from
		// running against a destroyed pager.
		mHandler.removeCallbacks(animRunnable);
		super.onDestroy();
	}
	
	/** Slides to the second page while the animation limit is not reached (0 means no limit). */
	Runnable animRunnable = new Runnable() {
		  @Override
		  public void run() {
	    	// With limit 3, an animated count of 3 still slides and a count of 4 does not. With
	    	// limit 0 the slide always happens, whatever the count.
	    	if ((zikOptions.getNumLouReedAnimated() <= limit) || (limit == 0)) {
	    		pagerLouReed.setCurrentItem(1);
	    	}
		  }
	};

	/**
	 * Paints both dots grey. setPos1 and setPos2 call this first, so exactly one dot ends up
	 * white.
	 */
	public void clearPosition() {
		pos1.setImageDrawable(getResources().getDrawable(
				R.drawable.grey2_dot));
		pos2.setImageDrawable(getResources().getDrawable(
				R.drawable.grey2_dot));
	}
	
	public void setPos1() {
        clearPosition();
		pos1.setImageDrawable(getResources().getDrawable(
				R.drawable.white_dot));
	}
	
	public void setPos2() {
        clearPosition();
		pos2.setImageDrawable(getResources().getDrawable(
				R.drawable.white_dot));
	}
	
	/**
	 * getItem returns the same two fragment instances every time it is asked, rather than building
	 * new ones per request.
	 */
	private class PagerAdapterLouReed extends FragmentStatePagerAdapter {
		public PagerAdapterLouReed(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 or 1 returns null. getCount limits the pager to exactly
			// those two positions.
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = fr1;
				break;

			case 1:
				fragment = fr2;
				break;

			}
			return fragment;
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}	
	}
	

}

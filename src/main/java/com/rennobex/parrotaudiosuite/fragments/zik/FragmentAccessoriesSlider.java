/*
 * Shows a swipeable pager of accessory images with a row of ten dot indicators that marks the
 * current page. The accessories list from ZikOptions is flattened into one page sequence: each
 * item's image resource ids, in list order. onCreateView opens the pager on the first page of the
 * item chosen by the intent extra. The page-change listener and setPos keep the lit dot in step
 * with the pager. The adapter's getItem walks the same flattened sequence and also writes the
 * page's list and image indexes back into the activity's intent.
 */
package com.rennobex.parrotaudiosuite.fragments.zik;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.entity.Accessories;
import com.rennobex.parrotaudiosuite.entity.ZikOptions;
import com.rennobex.parrotaudiosuite.util.AppConfig;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Represents fragment that represents slider with accessories images.
 * 
 */
public class FragmentAccessoriesSlider extends Fragment {
    /**
     * Intent extra key holding the index of the accessories item whose first image the slider
     * opens on; a missing value defaults to 0.
     */
    public final static String EXTRA_ITEM_ID = "id";
    /** The number of pages shown by the slider. */
    private static final int NUM_PAGES = 10;
    /**
     * {@link ViewPager} that will host the section contents.
     */
    private ViewPager pagerView;
    /**
     * The {@link PagerAdapter} that will provide fragments for each of the
     * accessories images.
     */
    private PagerAdapter mPagerAdapter;

    private ArrayList<FragmentAccessoriesPage> fragmentList;
    /**
     * Source of all pages: both the start-position loop and getItem count through each item's
     * image resource ids in this order, so both must stay in step with this list.
     */
    private ArrayList<Accessories> acccessoriesList;
    /**
     * The ten dot indicators, pos1 to pos10; setPos lights exactly one of them, numbered from 1.
     */
    private ImageView pos1;
    private ImageView pos2;
    private ImageView pos3;
    private ImageView pos4;
    private ImageView pos5;
    private ImageView pos6;
    private ImageView pos7;
    private ImageView pos8;
    private ImageView pos9;
    private ImageView pos10;

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_zik_accessories_slider, container, false);

        acccessoriesList = ZikOptions.getInstance(getActivity()).getAcccessoriesList();

        fragmentList = new ArrayList<FragmentAccessoriesPage>();
        final LinearLayout linearDots = (LinearLayout) v.findViewById(R.id.linearDots);

        pos1 = (ImageView) v.findViewById(R.id.pos1);
        pos2 = (ImageView) v.findViewById(R.id.pos2);
        pos3 = (ImageView) v.findViewById(R.id.pos3);
        pos4 = (ImageView) v.findViewById(R.id.pos4);
        pos5 = (ImageView) v.findViewById(R.id.pos5);
        pos6 = (ImageView) v.findViewById(R.id.pos6);
        pos7 = (ImageView) v.findViewById(R.id.pos7);
        pos8 = (ImageView) v.findViewById(R.id.pos8);
        pos9 = (ImageView) v.findViewById(R.id.pos9);
        pos10 = (ImageView) v.findViewById(R.id.pos10);

        pagerView = (ViewPager) v.findViewById(R.id.pagerView);
        mPagerAdapter = new PagerAdapter(getChildFragmentManager());
        pagerView.setAdapter(mPagerAdapter);
        pagerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int pos) {
                // Pager pages are numbered from 0 but dots from 1, hence the + 1 here and in the
                // initial setPos call.
                setPos(pos + 1);
            }

            @Override
            public void onPageScrolled(final int arg0, final float arg1, final int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(final int arg0) {

            }
        });
        if (AppConfig.isTablet(getActivity())) {
            final ViewTreeObserver vto2 = pagerView.getViewTreeObserver();
            // On tablets the dot row is padded once the first layout is done, because the fragment
            // view has no height before then.
            vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    final Bitmap bmp = BitmapFactory.decodeResource(getActivity().getResources(),
                            R.drawable.anc_text_bg);
                    final int w = bmp.getWidth();
                    // Bottom padding is a quarter of the gap between the fragment height and the
                    // background image width; for a view 800 px high and an image 400 px wide it
                    // is (800 - 400) / 4 = 100 px.
                    linearDots.setPadding(0, 0, 0, (getView().getHeight() - w) / 4);

                    final ViewTreeObserver obs = pagerView.getViewTreeObserver();
                    // Removing the listener makes the padding run only after the first layout, not
                    // on every relayout.
                    obs.removeGlobalOnLayoutListener(this);
                }
            });
        }
        int all = 0;
        int pos = 0;
        int current_pos;
        if (AppConfig.isTablet(getActivity())) {
            current_pos = getActivity().getIntent().getExtras().getInt(EXTRA_ITEM_ID, 0);
        } else {
            current_pos = getActivity().getIntent().getExtras().getInt(EXTRA_ITEM_ID, 0);
        }
        int numListObj = 0;
        // finds the index of the first page of the selected accessories item
        for (final Accessories ac : acccessoriesList) {
            // The pos == 0 test makes only the first match set pos.
            if (numListObj == current_pos && pos == 0) {
                pos = all;
            }
            for (final int resourceId : ac.getImgPageResourceId()) {
                all++;
            }
            numListObj++;
        }
        setPos(pos + 1);
        // The dot is lit directly because selecting the page here may not fire onPageSelected.
        pagerView.setCurrentItem(pos);
        pagerView.setId(R.id.pagerId);
        return v;
    }

    /**
     * Clears position images.
     */
    public void clearPosition() {
        // Resets every dot to grey so that setPos leaves at most one white dot.
        pos1.setImageDrawable(getResources().getDrawable(R.drawable.grey2_dot));
        pos2.setImageDrawable(getResources().getDrawable(R.drawable.grey2_dot));
        pos3.setImageDrawable(getResources().getDrawable(R.drawable.grey2_dot));
        pos4.setImageDrawable(getResources().getDrawable(R.drawable.grey2_dot));
        pos5.setImageDrawable(getResources().getDrawable(R.drawable.grey2_dot));
        pos6.setImageDrawable(getResources().getDrawable(R.drawable.grey2_dot));
        pos7.setImageDrawable(getResources().getDrawable(R.drawable.grey2_dot));
        pos8.setImageDrawable(getResources().getDrawable(R.drawable.grey2_dot));
        pos9.setImageDrawable(getResources().getDrawable(R.drawable.grey2_dot));
        pos10.setImageDrawable(getResources().getDrawable(R.drawable.grey2_dot));
    }

    /**
     * Sets current position.
     * 
     * @param pos The position
     */
    public void setPos(final int pos) {
        clearPosition();
        // Any value outside 1 to 10, for example page 11 or later, falls to the default branch and
        // leaves all dots grey.
        switch (pos) {
            case 1:
                pos1.setImageDrawable(getResources().getDrawable(R.drawable.white_dot));
                break;
            case 2:
                pos2.setImageDrawable(getResources().getDrawable(R.drawable.white_dot));
                break;
            case 3:
                pos3.setImageDrawable(getResources().getDrawable(R.drawable.white_dot));

                break;
            case 4:
                pos4.setImageDrawable(getResources().getDrawable(R.drawable.white_dot));

                break;
            case 5:
                pos5.setImageDrawable(getResources().getDrawable(R.drawable.white_dot));

                break;
            case 6:
                pos6.setImageDrawable(getResources().getDrawable(R.drawable.white_dot));

                break;
            case 7:
                pos7.setImageDrawable(getResources().getDrawable(R.drawable.white_dot));

                break;
            case 8:
                pos8.setImageDrawable(getResources().getDrawable(R.drawable.white_dot));

                break;
            case 9:
                pos9.setImageDrawable(getResources().getDrawable(R.drawable.white_dot));

                break;
            case 10:
                pos10.setImageDrawable(getResources().getDrawable(R.drawable.white_dot));

                break;
            default:
                break;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        GoogleAnaliticsUtil.sendView(this.getString(R.string.track_zik_accessories_slider));
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onDetach()
     */
    @Override
    public void onDetach() {
        // Uses reflection to clear the support Fragment's private mChildFragmentManager field once
        // the fragment is detached.
        super.onDetach();
        try {
            final Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (final NoSuchFieldException e) {
            // If the field is missing or cannot be written, detaching fails with an unchecked
            // exception.
            throw new RuntimeException(e);
        } catch (final IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A pager adapter that represents {@link FragmentAccessoriesPage}
     * objects, one per accessories image, in sequence.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Creates instance of this class.
         * 
         * @param fm The {@link FragmentManager}
         */
        public PagerAdapter(final FragmentManager fm) {
            super(fm);

        }

        /*
         * (non-Javadoc)
         * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
         */
        @Override
        public Fragment getItem(final int position) {

            // Maps a flat pager position back to an item and its image. With items of 3 and 2
            // images, position 4 is reached in the second item at image 1, so list_id is 1 and
            // item_id is 1.
            int all = 0;
            int numListObj = 0;
            for (final Accessories ac : acccessoriesList) {
                int i = 0;
                for (final int resourceId : ac.getImgPageResourceId()) {

                    if (all == position) {
                        final FragmentAccessoriesPage fr = new FragmentAccessoriesPage();
                        final Bundle bundle = new Bundle();
                        bundle.putInt("list_id", numListObj);
                        bundle.putInt("item_id", i);
                        // These extras go into the activity's shared intent, so they hold the
                        // indexes of the most recently built page. That need not be the page on
                        // screen, since the pager also builds neighbouring pages.
                        getActivity().getIntent().putExtras(bundle);
                        fr.setAccessories(ac, i);
                        return fr;
                    }
                    i++;
                    all++;
                }
                numListObj++;
            }
            // Reached when the position is beyond the total number of images across all items.
            return null;
        }

        /*
         * (non-Javadoc)
         * @see android.support.v4.view.PagerAdapter#getCount()
         */
        @Override
        public int getCount() {
            // The page count is fixed at NUM_PAGES and does not depend on how many images the
            // accessories list holds.
            return NUM_PAGES;
        }
    }
}

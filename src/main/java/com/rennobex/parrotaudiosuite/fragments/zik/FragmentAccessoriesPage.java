/*
 * Shows one accessory page with an image, a title, body text and a purchase button that opens a
 * shop URL built from a region code. The Accessories entry and index come either from
 * setAccessories, called before the view is created, or from the activity intent's item_id and
 * list_id extras when ac is still null. The index selects the entry's title, body, image, purchase
 * URL and tracking label from parallel resource arrays. The purchase row is hidden for some
 * categories, depending on the device country.
 */
package com.rennobex.parrotaudiosuite.fragments.zik;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.constants.ShopRegionsList;
import com.rennobex.parrotaudiosuite.entity.Accessories;
import com.rennobex.parrotaudiosuite.entity.ZikOptions;
import com.rennobex.parrotaudiosuite.ui.ParrotButton;
import com.rennobex.parrotaudiosuite.ui.ParrotTextView;
import com.rennobex.parrotaudiosuite.util.AppConfig;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;

import java.util.Locale;

public class FragmentAccessoriesPage extends Fragment {

	/**
	 * Intent extra holding the index into the entry's resource arrays.
	 */
	public static final String EXTRA_ITEM_ID = "item_id";
	/**
	 * Intent extra holding the position of the entry in the ZikOptions accessories list.
	 */
	public static final String EXTRA_LIST_ID = "list_id";

	private ParrotButton btnPurchase;
	private ImageView imgItem;

	/**
	 * Stays null until setAccessories or the intent lookup sets it, and is then kept when the view
	 * is created again.
	 */
	private Accessories ac;

	private int id;

	private LinearLayout lnBtnPurchase;

	private String mLocaleCode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_zik_accessories_page,
				container, false);

		// A value passed through setAccessories takes precedence over the intent. A missing
		// list_id yields -1, which ArrayList.get rejects with an exception.
		if (ac == null) {
			id = getActivity().getIntent().getExtras().getInt(EXTRA_ITEM_ID, -1);
			int list_id = getActivity().getIntent().getExtras().getInt(EXTRA_LIST_ID, -1);
			ac = ZikOptions.getInstance(getActivity()).getAcccessoriesList()
					.get(list_id);
		}
		
		imgItem = (ImageView) v.findViewById(R.id.imgItem);
		ParrotTextView textTitleShop = (ParrotTextView) v
				.findViewById(R.id.textTitleShop);
		ParrotTextView textBodyShop = (ParrotTextView) v
				.findViewById(R.id.textBodyShop);
		final LinearLayout layoutBase = (LinearLayout) v.findViewById(R.id.layoutBase);

		// Every resource array of the entry must have more than id elements, because the same id
		// indexes all of them.
		textTitleShop.setText(ac.getTitleResourceId()[id]);
		textBodyShop.setText(ac.getBodyResourceId()[id]);
		
		lnBtnPurchase = (LinearLayout) v.findViewById(R.id.lnBtnPurchase);
		
		btnPurchase = (ParrotButton) v.findViewById(R.id.btnPurchase);
		// The purchase action fires on finger-down rather than on release; every other action
		// returns false.
		btnPurchase.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					// mLocaleCode is assigned later in onCreateView, but touches arrive only after
					// the view is shown, so it is already set by then.
					GoogleAnaliticsUtil
							.trackShopPurchase(mLocaleCode,
									getString(ac.getPurchasTrackGAResourceId()[id]));

					Intent intent = new Intent(Intent.ACTION_VIEW);
					Log.e("PPPPPPPPPPPP", getActivity().getString(
							ac.getPurchasUrlResourceId()[id])
							+ mLocaleCode + getActivity().getString(R.string.url_part_2_purchase));
					// The URL is the entry's purchase prefix, then the lowercase region code, then
					// url_part_2_purchase; for example, a region of "FR" inserts "fr" between the
					// two parts.
					intent.setData(Uri.parse(getActivity().getString(
							ac.getPurchasUrlResourceId()[id])
							+ mLocaleCode + getActivity().getString(R.string.url_part_2_purchase)));
					startActivity(intent);
					return true;
				}
				return false;
			}
		});
		
		Locale locale = Locale.getDefault();
		String countryCode = locale.getCountry();
		// A locale that has a language but no country falls back to "US".
		if (countryCode.length() == 0) {
			countryCode = "US";
		}
		// The region from ShopRegionsList is used only for the shop URL and tracking; the hiding
		// rules below compare the raw country code instead.
		mLocaleCode = ShopRegionsList.getRegion(countryCode).toLowerCase();	    
		
		// The category is a short-title string resource id, compared against fixed resource ids.
		int category = ac.getNameForList();
		// TW and CN hide the purchase row for cases, covers and batteries, KR and JP for cases and
		// covers, and RU and TR for every category; all other countries keep the row.
		if (countryCode.equalsIgnoreCase("TW")) {
			if (category == R.string.shopping_cases_title_short
					|| category == R.string.shopping_cover_title_short
					|| category == R.string.shopping_battery_title_short) {
				lnBtnPurchase.setVisibility(View.GONE);
			}
		} else if (countryCode.equalsIgnoreCase("CN")) {
			if (category == R.string.shopping_cases_title_short
					|| category == R.string.shopping_cover_title_short
					|| category == R.string.shopping_battery_title_short) {
				lnBtnPurchase.setVisibility(View.GONE);
			}
		} else if (countryCode.equalsIgnoreCase("KR")) {
			if (category == R.string.shopping_cases_title_short
					|| category == R.string.shopping_cover_title_short) {
				lnBtnPurchase.setVisibility(View.GONE);
			}
		} else if (countryCode.equalsIgnoreCase("JP")) {
			if (category == R.string.shopping_cases_title_short
					|| category == R.string.shopping_cover_title_short) {
				lnBtnPurchase.setVisibility(View.GONE);
			}
		} else if (countryCode.equalsIgnoreCase("RU")) {
			lnBtnPurchase.setVisibility(View.GONE);
		} else if (countryCode.equalsIgnoreCase("TR")) {
			lnBtnPurchase.setVisibility(View.GONE);
		}

		imgItem.setImageResource(ac.getImgPageResourceId()[id]);
		
		if (AppConfig.isTablet(getActivity())) {
			Bitmap bmp = BitmapFactory.decodeResource(getActivity().getResources(),
					R.drawable.anc_text_bg);
			
			// The page is 2 pixels narrower than the drawable and as tall as it, and is centred
			// inside a LinearLayout parent.
			int w = (bmp.getWidth() - 2);
			int h = bmp.getHeight();
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(w, h);
			param.gravity = Gravity.CENTER;
			layoutBase.setLayoutParams(param);
		}
		
		return v;
	}

	/**
	 * Has an effect only if it is called before onCreateView; afterwards the title, body and image
	 * already shown are not updated.
	 */
	public void setAccessories(Accessories accessories, int id) {
		this.ac = accessories;
		this.id = id;
	}
}

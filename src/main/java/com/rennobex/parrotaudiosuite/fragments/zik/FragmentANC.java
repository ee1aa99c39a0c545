/*
 * Shows the HTML text of the anc_content_text resource and reports a view to analytics on each
 * resume. On tablets it also moves the navigation selection in MainTabletActivity to the NC entry
 * and sizes the text frame to the pixel dimensions of the anc_text_bg drawable.
 */
package com.rennobex.parrotaudiosuite.fragments.zik;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.activity.zik.MainTabletActivity;
import com.rennobex.parrotaudiosuite.ui.ParrotTextView;
import com.rennobex.parrotaudiosuite.util.AppConfig;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;

public class FragmentANC extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast assumes that any tablet host of this fragment is a MainTabletActivity.
		if (AppConfig.isTablet(getActivity())) {
			MainTabletActivity mta = (MainTabletActivity) getActivity();
			mta.clearSelection();
			mta.selectNC();
		}
		View v = inflater.inflate(R.layout.fragment_zik_anc, container, false);
		if (AppConfig.isTablet(getActivity())) {
			FrameLayout frame_anc_bg = (FrameLayout) v.findViewById(R.id.frame_anc_bg);
			// The bitmap is decoded only to read its density-scaled pixel size and is recycled
			// right after.
			Bitmap bmp = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.anc_text_bg);
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			bmp.recycle();
			// LinearLayout.LayoutParams assumes the frame's parent is a LinearLayout.
			frame_anc_bg.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		}
		ParrotTextView tvANCText = (ParrotTextView) v.findViewById(R.id.tvANCText);
		// Html.fromHtml converts the markup in the string into styled spans for the text view.
		tvANCText.setText(Html.fromHtml(getActivity().getResources().getString(R.string.anc_content_text)));
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		GoogleAnaliticsUtil.sendView(getString(R.string.track_zik_anc));
	}

}

/*
 * Inflates the same menu layout as the phone menu but sets no listeners on it. Each resume
 * increments the stored open-menu count and always sends the open-menu event, without the sync
 * check the phone menu applies, followed by the screen-view hit.
 */
package com.rennobex.parrotaudiosuite.fragments.zikmu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;

public class FragmentMenuTablet extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
		View v = inflater
		    .inflate(R.layout.fragment_zikmu_menu, container, false);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// for google analitix
		ZikmuOptions.getInstance(getActivity()).setNumberOpenMenu(
		    ZikmuOptions.getInstance(getActivity()).getNumberOpenMenu() + 1);
		
		GoogleAnaliticsUtil.zikMuOpenMenu();
		
		GoogleAnaliticsUtil.sendView(getString(R.string.track_zikmu_main_menu));
		
	}

}

/*
 * Static page with no state or logic: it only inflates its layout for the hosting container.
 */
package com.rennobex.parrotaudiosuite.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennobex.parrotaudiosuite.activity.R;

/**
 * Page 2 of the phone "Tuned by Lou Reed" screen.
 */
public class FragmentLouReed2 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot stays false, because the fragment manager attaches the returned view to
		// container.
		return inflater.inflate(R.layout.fragment_lou_reed2, container, false);
	}
}

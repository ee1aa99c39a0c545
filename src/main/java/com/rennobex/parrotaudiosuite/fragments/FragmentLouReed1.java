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
 * Page 1 of the phone "Tuned by Lou Reed" screen.
 */
public class FragmentLouReed1 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// false for attachToRoot, because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.fragment_lou_reed1, container, false);
	}
}

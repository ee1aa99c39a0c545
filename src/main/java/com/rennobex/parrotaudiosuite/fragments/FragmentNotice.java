/*
 * Shows legal notice text, in a tablet or phone variant, with a toggle bound to the default shared
 * preference "enabled_gan". The toggle is loaded from that preference when the view is created and
 * written back on every pause. A view is reported to analytics on resume, and a pause with the
 * toggle off also calls trackDisableGAN.
 */
package com.rennobex.parrotaudiosuite.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.util.AppConfig;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;

public class FragmentNotice extends Fragment {

	private ToggleButton toggleLegalNotice;
	private TextView legalNoticeText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_legal_notice, container, false);
		
		toggleLegalNotice = (ToggleButton) v.findViewById(R.id.toggleLegalNotice);
		legalNoticeText = (TextView) v.findViewById(R.id.legal_notice_text);
		if (AppConfig.isTablet(getActivity())) {
			legalNoticeText.setText(R.string.legal_notice_text_tablet);
		} else {
			legalNoticeText.setText(R.string.legal_notice_text);
		}
		// An unset preference reads as true, so the toggle starts checked on first use.
		boolean userEnabled = PreferenceManager.getDefaultSharedPreferences(
				getActivity()).getBoolean("enabled_gan",
				true);
		toggleLegalNotice.setChecked(userEnabled);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		GoogleAnaliticsUtil.sendView(getActivity().getString(
				R.string.track_legal_notice_page));
	}

	@Override
	public void onPause() {
		super.onPause();
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putBoolean("enabled_gan", toggleLegalNotice.isChecked());

		// commit writes synchronously, so the value is stored before onPause returns.
		editor.commit();

		// This runs on every pause while the toggle is off, not only when the toggle has just been
		// changed.
		if (!toggleLegalNotice.isChecked()) {
			GoogleAnaliticsUtil.trackDisableGAN();
		}

	}

}

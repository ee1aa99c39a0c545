/*
 * Form for joining a network by typing its name, with the security type picked on a separate
 * FragmentSecurity screen. Each onResume binds ParrotService and reads the type from the
 * "security" int extra of the hosting activity's intent, defaulting to FragmentSecurity.OPEN. It
 * then shows or hides the password row and resets the Join button. Two text watchers keep Join
 * enabled only for a non-blank name and, for WEP or WPA2, a password of allowed length. Join sends
 * the name, type and password to the service and goes back.
 */
package com.rennobex.parrotaudiosuite.fragments.zikmu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.aidl.IParrotRemoteService;
import com.rennobex.parrotaudiosuite.service.ParrotService;
import com.rennobex.parrotaudiosuite.ui.ParrotTextView;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;

/**
 * 
 * Fragment for manual adding a network.
 *
 */
public class FragmentOtherNet extends Fragment implements View.OnClickListener {

	private static final String TAG = "FragmentOtherNet";
	private static final boolean DEBUG = false;

	ParrotTextView textSecurity;
	EditText editNetName, editPass;
	Activity activity;
	Button btnOk, btnCancel;
	InputMethodManager imm;
	LinearLayout linearSecurity, linearPass;

	/**
	 * Security type from the activity intent, read again on each resume; both watchers and the
	 * Join handler test it.
	 */
	int encValue;

	private FragmentManager fragmentManager;

	private IParrotRemoteService mParrotService;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_zikmu_other_net, container,
				false);

		textSecurity = (ParrotTextView) v.findViewById(R.id.textSecurity);
		editNetName = (EditText) v.findViewById(R.id.editNetName);
		editNetName.addTextChangedListener(ssidWatcher);
		editPass = (EditText) v.findViewById(R.id.editPass);
		activity = getActivity();
		btnOk = (Button) v.findViewById(R.id.btnJoin);
		btnOk.setOnClickListener(this);
		// Join starts disabled; only the watchers and onResume enable it.
		btnOk.setEnabled(false);
		btnCancel = (Button) v.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		linearSecurity = (LinearLayout) v.findViewById(R.id.linearSecurity);
		linearPass = (LinearLayout) v.findViewById(R.id.linearPass);
		linearSecurity.setOnClickListener(this);
		fragmentManager = getActivity().getSupportFragmentManager();

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		GoogleAnaliticsUtil
				.sendView(getString(R.string.track_zikmu_wifi_other));

		getActivity().bindService(
				new Intent(getActivity(), ParrotService.class),
				mParrotConnection, Context.BIND_AUTO_CREATE);
		// Popping FragmentSecurity off the back stack resumes this fragment again, so the type is
		// re-read here instead of once in onCreateView.
		encValue = getActivity().getIntent().getIntExtra("security", FragmentSecurity.OPEN);
		// if "Open"
		if (encValue == FragmentSecurity.OPEN) {
			// For an open network the password watcher is detached and Join depends only on the
			// name; for WEP or WPA2 the old password is cleared and Join stays off until
			// passWatcher accepts a new one.
			editPass.removeTextChangedListener(passWatcher);
			if (!editNetName.getText().toString().trim().equals("")) {
				btnOk.setEnabled(true);
			}
			// if "WEP"|| "WPA/WPA2"
		} else {
			editPass.getText().clear();
			btnOk.setEnabled(false);
			editPass.addTextChangedListener(passWatcher);
		}

		setSecurity(encValue);
	}

	@Override
	public void onPause() {
		// Unbinding before super.onPause mirrors the bind in onResume, so each resume makes a
		// fresh connection.
		getActivity().unbindService(mParrotConnection);
		super.onPause();
	}

	/**
	 * 
	 * This method update data in the view.
	 * 
	 * @param currentSecurity
	 *            - current security type
	 */
	private void setSecurity(int currentSecurity) {

		// Open hides the password row with INVISIBLE, keeping its space; a value other than the
		// three types leaves the label and row as they were.
		switch (currentSecurity) {

		case FragmentSecurity.OPEN:
			textSecurity.setText(R.string.open);
			linearPass.setVisibility(View.INVISIBLE);
			break;

		case FragmentSecurity.WEP:
			textSecurity.setText(R.string.wep);
			linearPass.setVisibility(View.VISIBLE);
			break;

		case FragmentSecurity.WPA2:
			textSecurity.setText(R.string.wpa_wpa2);
			linearPass.setVisibility(View.VISIBLE);
			break;
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btnJoin:
			String ssid = editNetName.getText().toString().trim();
			String pass = editPass.getText().toString().trim();
			// The type is sent as the decimal string of the FragmentSecurity constant's int value.
			String encryption = String.valueOf(encValue);

			// service not bound yet: the form stays open with what was typed
			if (mParrotService == null) {
				return;
			}
			// A blank or all-space name sends nothing and keeps the form open.
			if (!ssid.equals("")) {

				// A password typed before switching to open is dropped, so an open network is
				// always sent an empty one.
				if (encValue == FragmentSecurity.OPEN) {
					pass = "";
				}

				try {
					mParrotService.setCustomWifi(ssid, encryption, pass);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				imm.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				activity.onBackPressed();
			}
			break;
		case R.id.btnCancel:
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			activity.onBackPressed();
			break;
		case R.id.linearSecurity:

			// FragmentSecurity replaces this fragment in R.id.content; addToBackStack lets back
			// return here, which runs onResume and its re-read of the type.
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.setCustomAnimations(android.R.anim.fade_in,
					android.R.anim.fade_out);
			FragmentSecurity fs = new FragmentSecurity();
			ft.replace(R.id.content, fs);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.addToBackStack(null);
			ft.commit();

			break;
		}
	}

	TextWatcher passWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String pass = s.toString().trim();
			// WPA2 qualifies at 8 or more characters and WEP at exactly 10, 13 or 26, the usual
			// WEP key lengths, all counted after trim; WEP with 12 characters disables Join. A
			// qualifying password still needs a non-blank name.
			if (((pass.length() >= 8 && encValue == FragmentSecurity.WPA2)
					|| ((pass.length() == 10 || pass.length() == 13 || pass
							.length() == 26) && encValue == FragmentSecurity.WEP))) {
				if (!editNetName.getText().toString().trim().equals("")) {
					btnOk.setEnabled(true);
				}
			} else {
				btnOk.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

	TextWatcher ssidWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence ssid, int start, int before,
				int count) {

			// A blank name always disables Join; a non-blank one enables it for open networks, or
			// for WEP or WPA2 when the current password passes the same length rule, and otherwise
			// leaves the button as it is.
			if (!ssid.toString().trim().equals("")) {

				String pass = editPass.getText().toString().trim();
				if (encValue == FragmentSecurity.OPEN) {
					btnOk.setEnabled(true);
				} else if ((pass.length() >= 8 && encValue == FragmentSecurity.WPA2)
						|| ((pass.length() == 10 || pass.length() == 13 || pass
								.length() == 26) && encValue == FragmentSecurity.WEP)) {
					btnOk.setEnabled(true);
				}
			} else {
				btnOk.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

	private ServiceConnection mParrotConnection = new ServiceConnection() {
		// Only stores the interface; nothing is fetched on connect.
		public void onServiceConnected(ComponentName className,
				IBinder boundService) {
			mParrotService = IParrotRemoteService.Stub
					.asInterface(boundService);
		}

		public void onServiceDisconnected(ComponentName className) {
			mParrotService = null;
		}
	};

}

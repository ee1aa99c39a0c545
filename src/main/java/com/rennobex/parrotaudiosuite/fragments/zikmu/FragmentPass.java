/*
 * Password prompt for a network whose ssid, mode and encryption come as string extras of the
 * hosting activity's intent. The encryption extra, parsed to an int, drives the length check that
 * enables Join. Join sends all four values to the bound service through inputWifiPass and goes
 * back. When the firmware version check passes, it first marks the Wi-Fi source as connecting to
 * that ssid and starts the activity's connect progress.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.activity.zikmu.ZikmuBaseActivity;
import com.rennobex.parrotaudiosuite.adapters.WifiNetsAdapter;
import com.rennobex.parrotaudiosuite.aidl.IParrotRemoteService;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;
import com.rennobex.parrotaudiosuite.service.ParrotService;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;
import com.rennobex.parrotaudiosuite.util.StrUtil;

/**
 * 
 * Fragment for manual adding a network password.
 *
 */
public class FragmentPass extends Fragment implements View.OnClickListener {

	private static final String TAG = "FragmentPass";
	private static final boolean DEBUG = false;

	Activity activity;
	EditText etPass;
	Button btnOk, btnCancel;
	InputMethodManager imm;
	/**
	 * Parsed once from the "encryption" extra; only the FragmentSecurity.WPA2 and WEP values can
	 * ever enable Join.
	 */
	int encValue;
	
	private IParrotRemoteService mParrotService;
	
	boolean enableEnter;
	
	WifiNetsAdapter wifiAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_zikmu_password, container,
				false);

		
		etPass = (EditText) v.findViewById(R.id.editPass);
		activity = getActivity();
		btnOk = (Button) v.findViewById(R.id.btnJoin);
		btnOk.setOnClickListener(this);
		btnOk.setEnabled(false);
		btnCancel = (Button) v.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		etPass.addTextChangedListener(passWatcher);
		// The extra is a string holding the int type, so it is parsed here; the same string is
		// later sent to the service unchanged.
		encValue = Integer.valueOf(getActivity().getIntent().getStringExtra("encryption"));
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Bound on each resume and unbound in onPause before super.onPause; Join uses the
		// interface this binding stores.
		getActivity().bindService(
				new Intent(getActivity(), ParrotService.class),
				mParrotConnection, Context.BIND_AUTO_CREATE);
		
	
		GoogleAnaliticsUtil
				.sendView(getString(R.string.track_zikmu_wifi_password));
		
	}

	@Override
	public void onPause() {
		getActivity().unbindService(mParrotConnection);
		super.onPause();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btnJoin:
			String ssid = getActivity().getIntent().getStringExtra("ssid");
	        String mode = getActivity().getIntent().getStringExtra("mode");
	        String encryption = getActivity().getIntent().getStringExtra("encryption");
	        String pass = etPass.getText().toString().trim();

	        Bundle bundle = new Bundle();
			// The flag is kept on the activity's intent, so it outlives this fragment, which is
			// popped at the end of this case.
			bundle.putBoolean("ckickJoin", true);
			getActivity().getIntent().putExtras(bundle);
	        
			// The wifi status, ssid and progress steps run only when compareVersionNumber does not
			// return -1 for the firmware version against "2.00.09"; they come before the remote
			// call, so they take place even if that call throws.
			if (StrUtil.compareVersionNumber(ZikmuOptions
					.getInstance(getActivity()).getFirmwareVersion(), "2.00.09") != -1) {
				ZikmuOptions.getInstance(getActivity()).setWifiStatus(1);
				ZikmuOptions.getInstance(getActivity()).getWifiSource().setSsid(ssid);
				((ZikmuBaseActivity) getActivity()).startConnectProgress();
			} 
			try {
				mParrotService.inputWifiPass(ssid, mode, encryption, pass);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			activity.onBackPressed();
			break;
		case R.id.btnCancel:
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			activity.onBackPressed();
			break;
		}
	}

	TextWatcher passWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String pass = s.toString().trim();
			// Same length rule as the manual form: WPA2 needs 8 or more characters after trim, and
			// WEP exactly 10, 13 or 26. The ssid is fixed by the intent, so there is no name
			// check, and any other type keeps Join disabled.
			if (((pass.length() >= 8 && encValue == FragmentSecurity.WPA2) 
					|| ((pass.length() == 10 || pass.length() == 13 || pass.length() == 26) && encValue == FragmentSecurity.WEP))) {
				btnOk.setEnabled(true);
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

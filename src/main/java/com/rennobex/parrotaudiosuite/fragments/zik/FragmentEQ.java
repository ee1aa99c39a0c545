/*
 * Shows a seven-band equalizer editor that loads its presets from the ZikOptions singleton, lets
 * the user step through presets with left and right buttons or drag EQBar sliders, and pushes
 * every change to the bound IParrotRemoteService. While resumed it registers a broadcast receiver
 * and binds the service. Both the service connection and the receiver call versionUpdated() before
 * updateEQ(), so isNewVersion1_08 is settled before the bars and title are redrawn.
 * currentEQPosition is shared by button handling, slider saving and title rendering. Slider drags
 * send at most one update per TIME_DELAID, and the value at release is sent only if it differs
 * from the last throttled one.
 */
package com.rennobex.parrotaudiosuite.fragments.zik;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.activity.zik.MainTabletActivity;
import com.rennobex.parrotaudiosuite.aidl.IParrotRemoteService;
import com.rennobex.parrotaudiosuite.bluetooth.Connector;
import com.rennobex.parrotaudiosuite.entity.EQ_Zik;
import com.rennobex.parrotaudiosuite.entity.ZikOptions;
import com.rennobex.parrotaudiosuite.service.ParrotService;
import com.rennobex.parrotaudiosuite.ui.EQBar;
import com.rennobex.parrotaudiosuite.ui.ParrotTextView;
import com.rennobex.parrotaudiosuite.util.AppConfig;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.acra.ACRA;

public class FragmentEQ extends Fragment implements View.OnClickListener,
		EQBar.OnEQBarListener {
	private static final String TAG = "FragmentEQ";
	private static final boolean DEBUG = true;

	/**
	 * Parallel arrays: index i of labelBar, of seekEQBar and of each preset's getParametric()
	 * array all refer to the same band.
	 */
	private TextView[] labelBar;
	private EQBar[] seekEQBar;
	private Button btnLeftEQ, btnRightEQ;
	private LinearLayout btnModified, linearInvalidMode;
	ParrotTextView textDataEQ, textEQ;
	private IParrotRemoteService mParrotService;

	private ZikOptions zikOption;
	/**
	 * Preset list; updateEQ replaces it from zikOption only while connected, otherwise the
	 * previous list stays in use.
	 */
	ArrayList<EQ_Zik> mEQ;

	/**
	 * Index into mEQ of the shown preset. updateEQ reloads it from getEqualizerPresedId(), which
	 * sendPresedId fills with a preset's getId(), so each preset's id must equal its list position
	 * for the right bars to be shown.
	 */
	private int currentEQPosition;
	/**
	 * Position of the user preset; on firmware before 1.08, every slider edit is redirected into
	 * this preset.
	 */
	private int userPosition;

	/**
	 * Index of the label currently disabled to mark the last edited band; it starts at 3 to match
	 * bar 3 being made focusable.
	 */
	private int currenLabalFocus;

	private IntentFilter filter = new IntentFilter(
			"com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_EQUALIZER");
	/**
	 * Never changed here, so updateEQ always passes false to setLock.
	 */
	private boolean isLock = false;

	private static final long TIME_DELAID = 300;
	/**
	 * Timestamp and value of the last throttled send from onProgressChanging; onProgressChanged
	 * compares against the value to skip a duplicate send on release.
	 */
	private long lastChangedEQ;
	private float lastChangingValue;

	// versions checkers
	private boolean isNewVersion1_08 = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// On tablets the host is cast to MainTabletActivity, so this fragment assumes that
		// activity whenever AppConfig reports a tablet.
		if (AppConfig.isTablet(getActivity())) {
			MainTabletActivity mta = (MainTabletActivity) getActivity();
			mta.clearSelection();
			mta.selectEQ();
		}

		View v = inflater.inflate(R.layout.fragment_zik_eq, container, false);

		linearInvalidMode = (LinearLayout) v
				.findViewById(R.id.linearInvalidMode);
		// swallow all touches while the EQ is unavailable
		linearInvalidMode.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		textEQ = (ParrotTextView) v.findViewById(R.id.textEQ);

		btnModified = (LinearLayout) v.findViewById(R.id.btnModified);
		btnModified.setOnClickListener(this);

		btnLeftEQ = (Button) v.findViewById(R.id.btnLeftEQ);
		btnLeftEQ.setOnClickListener(this);
		btnRightEQ = (Button) v.findViewById(R.id.btnRightEQ);
		btnRightEQ.setOnClickListener(this);

		textDataEQ = (ParrotTextView) v.findViewById(R.id.textDataEQ);

		seekEQBar = new EQBar[7];
		seekEQBar[0] = (EQBar) v.findViewById(R.id.seekEQBar1);
		seekEQBar[0].setOnStateChangeListener(this);
		seekEQBar[1] = (EQBar) v.findViewById(R.id.seekEQBar2);
		seekEQBar[1].setOnStateChangeListener(this);
		seekEQBar[2] = (EQBar) v.findViewById(R.id.seekEQBar3);
		seekEQBar[2].setOnStateChangeListener(this);
		seekEQBar[3] = (EQBar) v.findViewById(R.id.seekEQBar4);
		seekEQBar[3].setOnStateChangeListener(this);
		// Bar 3 is made focusable and label 3 disabled together, matching currenLabalFocus = 3.
		// changeUserDataEQ reads isFocusable to decide which bands to copy.
		seekEQBar[3].setFocusable(true);
		seekEQBar[4] = (EQBar) v.findViewById(R.id.seekEQBar5);
		seekEQBar[4].setOnStateChangeListener(this);
		seekEQBar[5] = (EQBar) v.findViewById(R.id.seekEQBar6);
		seekEQBar[5].setOnStateChangeListener(this);
		seekEQBar[6] = (EQBar) v.findViewById(R.id.seekEQBar7);
		seekEQBar[6].setOnStateChangeListener(this);

		labelBar = new TextView[7];
		labelBar[0] = (TextView) v.findViewById(R.id.labelBar1);
		labelBar[1] = (TextView) v.findViewById(R.id.labelBar2);
		labelBar[2] = (TextView) v.findViewById(R.id.labelBar3);
		labelBar[3] = (TextView) v.findViewById(R.id.labelBar4);
		labelBar[3].setEnabled(false);
		currenLabalFocus = 3;
		labelBar[4] = (TextView) v.findViewById(R.id.labelBar5);
		labelBar[5] = (TextView) v.findViewById(R.id.labelBar6);
		labelBar[6] = (TextView) v.findViewById(R.id.labelBar7);

		zikOption = ZikOptions.getInstance(getActivity());

		mEQ = zikOption.getEQ();
		userPosition = zikOption.getUserPositionEQ();

		currentEQPosition = zikOption.getEqualizerPresedId();

		if (AppConfig.isTablet(getActivity())) {
			final LinearLayout linearLayoutBase = (LinearLayout) v
					.findViewById(R.id.layoutBase);
			final LinearLayout linearLayoutEQ = (LinearLayout) v
					.findViewById(R.id.layoutEQ);
			final LinearLayout linearLayoutEQParent = (LinearLayout) v
					.findViewById(R.id.layoutEQParent);

			// Widths are only known after the first layout, so a one-shot global layout listener
			// resizes the panels and then removes itself; setLayoutParams triggers another layout
			// pass that would otherwise call it again.
			ViewTreeObserver vto = linearLayoutBase.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Example: a parent 900 px wide gives an EQ panel of 594 px, and a display
					// height of 800 gives a base width of 824 px.
					int w = (int) (linearLayoutEQParent.getWidth() * 0.66);
					linearLayoutEQ.setLayoutParams(new LinearLayout.LayoutParams(
							w, linearLayoutEQ.getHeight()));

					Display display = getActivity().getWindowManager()
							.getDefaultDisplay();
					int h = display.getHeight();

					linearLayoutBase
							.setLayoutParams(new LinearLayout.LayoutParams(
									(int) (h * 1.03), linearLayoutBase
											.getHeight()));
					ViewTreeObserver vto = linearLayoutBase
							.getViewTreeObserver();
					vto.removeGlobalOnLayoutListener(this);
				}
			});
		} else {
			// - fragment for phones
			if (getScreenOrientation() != Configuration.ORIENTATION_LANDSCAPE) {
				final LinearLayout linearLayoutEQParent = (LinearLayout) v
						.findViewById(R.id.layoutEQParent);
				final LinearLayout linearLayoutEQ = (LinearLayout) v
						.findViewById(R.id.layoutEQ);

				ViewTreeObserver vto = linearLayoutEQParent
						.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Example: a parent 500 px wide gives a height of 400, and a display 720
						// px wide gives a width of 568 (568.8 truncated).
						int h = (linearLayoutEQParent.getWidth()) * 4 / 5;

						Display display = getActivity().getWindowManager()
								.getDefaultDisplay();
						int width = display.getWidth();

						linearLayoutEQ
								.setLayoutParams(new LinearLayout.LayoutParams(
										(int) (width * 0.79), h));
						ViewTreeObserver vto = linearLayoutEQParent
								.getViewTreeObserver();
						vto.removeGlobalOnLayoutListener(this);
					}
				});
			}
		}
		// Gives every bar a round scale of 25; versionUpdated applies it again when it switches to
		// the old-firmware labels.
		updateRoundScaleDef();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		GoogleAnaliticsUtil.sendView(getString(R.string.track_zik_eq));
		
		if (DEBUG)
			Log.v(TAG, "bind parrot service");

		// Registered here and unregistered in onPause; the two must stay paired, because
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		getActivity().registerReceiver(mReceiver, filter);

		// Binding is asynchronous: mParrotService stays null until
		// mParrotConnection.onServiceConnected runs.
		getActivity().bindService(new Intent(getActivity(), ParrotService.class),
				mParrotConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onPause() {
		super.onPause();

		if (DEBUG)
			Log.v(TAG, "unBind parrot service");

		getActivity().unregisterReceiver(mReceiver);
		getActivity().unbindService(mParrotConnection);
	}

	@Override
	public void onClick(View v) {
		// Any tap first turns the equalizer on if it is off and the headset is connected.
		checkEnabled();
		switch (v.getId()) {
		case R.id.btnLeftEQ:
			// Picking a preset discards the modified state, so the reset button is hidden and the
			// flag cleared before moving.
			btnModified.setVisibility(View.GONE);
			zikOption.setEQModified(false);

			// The index wraps around: with 8 presets, left from 0 goes to 7 and right from 7 goes
			// to 0.
			if (currentEQPosition == 0)
				currentEQPosition = mEQ.size() - 1;
			else
				currentEQPosition--;
			updateEQSmooth();

			sendPresedId(mEQ.get(currentEQPosition).getId());
			break;
		case R.id.btnRightEQ:
			btnModified.setVisibility(View.GONE);
			zikOption.setEQModified(false);

			if (currentEQPosition == mEQ.size() - 1)
				currentEQPosition = 0;
			else
				currentEQPosition++;
			updateEQSmooth();

			sendPresedId(mEQ.get(currentEQPosition).getId());
			break;

		case R.id.btnModified:
			try {
				btnModified.setVisibility(View.GONE);
				zikOption.setEQModified(false);

				// Only the flag and button are reset here; the bars are not changed locally by
				// this branch.
				mParrotService.setEQDefault();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Special method for ZIK, to change equalizer from headphone and in the
	 * phone APP ZIK create imaginary value "USER MODE", if was changing position
	 * of EQ then we changed UserMODE to need position.
	 */
	private void changeUserDataEQ() {
		// From 1.08 on, a focus change just resends the current preset id. On older firmware, when
		// a preset other than the user one is shown, every non-focusable band's value is copied
		// into the user preset, and the user preset becomes current. Example: viewing preset 2
		// with bar 3 focusable copies bands 0–2 and 4–6 from preset 2 into the user preset, then
		// sends the user preset id.
		if (isNewVersion1_08) {
			sendPresedId(mEQ.get(currentEQPosition).getId());
		} else {
			if (currentEQPosition != userPosition) {
				for (int i = 0; i < seekEQBar.length; i++) {
					if (!seekEQBar[i].isFocusable())
						mEQ.get(userPosition).getParametric()[i] = mEQ
								.get(currentEQPosition).getParametric()[i];
				}

				currentEQPosition = userPosition;

				sendPresedId(mEQ.get(currentEQPosition).getId());

				setTitleData();
			}
		}
	}

	/**
	 * Animates the bars with setSmoothProgress, whereas updateEQ jumps straight to the values with
	 * setProgres.
	 */
	private void updateEQSmooth() {

		for (int i = 0; i < seekEQBar.length; i++) {
			seekEQBar[i].setSmoothProgress(mEQ.get(currentEQPosition)
					.getParametric()[i]);
		}
		setTitleData();
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v(TAG, "EQ update");

			versionUpdated();
			updateEQ();
		}
	};

	/**
	 * Compare the given version with the software version of the Zik.
	 * 
	 * @param version version to compare with
	 * @return true if the Zik software version is older than version.
	 */
	protected boolean checkVersionBad(float version) {
		// Example: a parsed software version of 1.05 makes 1.08 > 1.05 true, so old mode is used;
		// exactly 1.08 returns false.
		if (version > ZikOptions.getInstance(getActivity())
				.getSoftwareVersionPars()) {
			return true;
		}
		return false;
	}

	private void changeLabelToOld() {
		labelBar[0].setText(R.string.label_band_1_eq);
		labelBar[1].setText(R.string.label_band_2_eq);
		labelBar[2].setText(R.string.label_band_3_eq);
		labelBar[3].setText(R.string.label_band_4_eq);
		labelBar[4].setText(R.string.label_band_5_eq);
		labelBar[5].setText(R.string.label_band_6_eq);
		labelBar[6].setText(R.string.label_band_7_eq);

	}
	
	private void updateRoundScaleDef() {
		seekEQBar[0].setRoundScale(25);
		seekEQBar[1].setRoundScale(25);
		seekEQBar[2].setRoundScale(25);
		seekEQBar[3].setRoundScale(25);
		seekEQBar[4].setRoundScale(25);
		seekEQBar[5].setRoundScale(25);
		seekEQBar[6].setRoundScale(25);
	}

	private void versionUpdated() {
		// When not connected the flag keeps its previous value.
		if (zikOption.isConnected()) {

			// - this code handles version 1.08 of EQ
			if (checkVersionBad(1.08f)) {
				isNewVersion1_08 = false;
				changeLabelToOld();
				updateRoundScaleDef();
			} else {
				isNewVersion1_08 = true;
			}
		}
	}

	/**
	 * Refreshes overlay, reset button and bars from zikOption. While connected, the overlay that
	 * swallows touches is shown when isLouReed() is true, and the reset button follows
	 * isEQModified().
	 */
	public void updateEQ() {
		if (zikOption.isConnected()) {
			mEQ = zikOption.getEQ();

			if (zikOption.isLouReed()) {
				linearInvalidMode.setVisibility(View.VISIBLE);
			} else {
				linearInvalidMode.setVisibility(View.GONE);
			}

			if (zikOption.isEQModified()) {
				btnModified.setVisibility(View.VISIBLE);
			} else {
				btnModified.setVisibility(View.GONE);
			}
		} else {
			linearInvalidMode.setVisibility(View.GONE);
			btnModified.setVisibility(View.GONE);
		}
		if (DEBUG)
			Log.e(TAG, "updateEQ " + mEQ.size());

		currentEQPosition = zikOption.getEqualizerPresedId();
		if (DEBUG)
			Log.e(TAG, " - " + currentEQPosition);

		// Any failure while filling the bars, such as an index outside mEQ, is reported silently
		// through ACRA with context data. The data is removed afterwards so it is not attached to
		// later reports.
		try {
			for (int i = 0; i < seekEQBar.length; i++) {
				if (DEBUG)
					Log.e(TAG, " - " + mEQ.get(currentEQPosition).getParametric()[i]);
	
				seekEQBar[i].setProgres(mEQ.get(currentEQPosition)
						.getParametric()[i]);
				seekEQBar[i].setLock(isLock);
			}
			setTitleData();
		} catch (Exception e) {
			if (mEQ == null) {
				ACRA.getErrorReporter().putCustomData("myVariable",
						"mEQ==null");
			} else {
				ACRA.getErrorReporter().putCustomData("myVariable",
						"updateEQ() ZIK, currentEQPosition = "
								+ currentEQPosition + " mEQ.size() = "
								+ mEQ.size() + "seekEQBar.length = "
								+ seekEQBar.length);
			}
			
			ACRA.getErrorReporter().handleSilentException(e);
			
			ACRA.getErrorReporter().removeCustomData("myVariable");
		}
	}

	/**
	 * Receives the service binder asynchronously after bindService in onResume.
	 */
	private ServiceConnection mParrotConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service. We are communicating with our
			// service through an IDL interface, so get a client-side
			// representation of that from the raw service object.
			if (DEBUG)
				Log.v(TAG, "onServiceConnected()");

			// Converts the raw binder to the AIDL interface, then refreshes the version flag and
			// bars once the service can be called.
			mParrotService = IParrotRemoteService.Stub.asInterface(service);
			versionUpdated();
			updateEQ();
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			if (DEBUG)
				Log.v(TAG, "onServiceDisconnected()");
			// Cleared so later code sees that no service is attached.
			mParrotService = null;
		}
	};

	/**
	 * Stores the id locally before the remote call, so the local value is updated even when the
	 * call throws RemoteException.
	 */
	private void sendPresedId(int id) {
		zikOption.setEqualizerPresedId(id);
		try {
			mParrotService.setEQPresedIdZIK(id);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLock() {
	}

	/**
	 * Enables the equalizer only when it is off and the service reports Connector.ST_CONNECTED. A
	 * RemoteException from getStatus leaves status at 0, so nothing is enabled. Returns true only
	 * when it switched the equalizer on, and false when it was already on or not connected.
	 */
	private boolean checkEnabled() {
		if (!zikOption.isEqualizer()) {
			int status = 0;
			try {
				status = mParrotService.getStatus();
			} catch (RemoteException e) {

			}
			if (status == Connector.ST_CONNECTED) {
				try {
					mParrotService.setEqualizer(true);
				} catch (RemoteException e) {
					Log.e(TAG, e.getMessage());
				}
				if (AppConfig.isTablet(getActivity())) {
					MainTabletActivity mta = (MainTabletActivity) getActivity();
					mta.updateDataToggle();
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Example: 2.5 shows "+2.50" on new firmware and "+2" on old; -1.25 shows "-1.25" or "-1"; 0
	 * shows "0.00" or "0" with no sign, since only values above zero get a plus.
	 */
	private void changeTitleDataEQ(final float progress) {
		String value;
		if (progress > 0) {
			if (isNewVersion1_08) {
				value = "+"
						+ String.format(Locale.US, "%.2f", progress);
			} else {
				value = "+" + ((int) progress);
			}
		} else {
			if (isNewVersion1_08) {
				value = String.format(Locale.US, "%.2f", progress);
			} else {
				value = String.valueOf((int) progress);
			}
		}
		textDataEQ.setText(value);
	}

	@Override
	public void onProgressChanged(View v, float progress) {
		checkEnabled();
		// On old firmware the value is truncated toward zero before display and saving.
		float prog = isNewVersion1_08 ? progress : (int) progress;
		if (DEBUG)
			Log.v(TAG, "onProgressChanged |" + progress + "|");
		// The release value is saved only if it differs from the last throttled send. The
		// comparison uses the raw float; on firmware older than 1.08 the value saved is truncated
		// toward zero, so -2.7 is saved as -2.
		if (progress != lastChangingValue) {
			changeTitleDataEQ(prog);
			saveParamEQ(v, prog);
		}
	}

	@Override
	public void onProgressChanging(View v, float progress) {
		checkEnabled();

		if (DEBUG)
			Log.v(TAG, "onProgressChanging |" + progress + "|");
		final float prog = progress;

		long time = System.currentTimeMillis();
		changeTitleDataEQ(prog);

		// The title updates on every event, but a send happens only when more than TIME_DELAID ms
		// have passed. Example: sends at 1000 ms, skips at 1200 (not past 1300), sends again at
		// 1350.
		if (time > lastChangedEQ + TIME_DELAID) {
			lastChangedEQ = time;
			saveParamEQ(v, prog);
			lastChangingValue = prog;
		}
	}

	@Override
	public void onFocusedBar(View v) {
		// A bar gaining focus may redirect editing to the user preset on old firmware.
		changeUserDataEQ();
	}

	/**
	 * Writes the new value into the band matching the view id, moves the disabled-label marker
	 * from the old band to the new one, then sends the whole preset. An unknown view id leaves the
	 * values alone and re-disables the same label.
	 */
	private void saveParamEQ(View v, float progress) {
		// Old firmware edits always land in the user preset, whatever preset is currently shown.
		if (!isNewVersion1_08) {
			currentEQPosition = userPosition;
		}

		labelBar[currenLabalFocus].setEnabled(true);

		if (DEBUG)
			Log.v(TAG, "save param EQ");
		switch (v.getId()) {
		case R.id.seekEQBar1:
			mEQ.get(currentEQPosition).getParametric()[0] = progress;
			currenLabalFocus = 0;
			break;
		case R.id.seekEQBar2:
			mEQ.get(currentEQPosition).getParametric()[1] = progress;
			currenLabalFocus = 1;
			break;
		case R.id.seekEQBar3:
			mEQ.get(currentEQPosition).getParametric()[2] = progress;
			currenLabalFocus = 2;
			break;
		case R.id.seekEQBar4:
			mEQ.get(currentEQPosition).getParametric()[3] = progress;
			currenLabalFocus = 3;
			break;
		case R.id.seekEQBar5:
			mEQ.get(currentEQPosition).getParametric()[4] = progress;
			currenLabalFocus = 4;
			break;
		case R.id.seekEQBar6:
			mEQ.get(currentEQPosition).getParametric()[5] = progress;
			currenLabalFocus = 5;
			break;
		case R.id.seekEQBar7:
			mEQ.get(currentEQPosition).getParametric()[6] = progress;
			currenLabalFocus = 6;
			break;
		}

		labelBar[currenLabalFocus].setEnabled(false);

		try {
			if (!isNewVersion1_08) {
				// Old firmware gets integers truncated toward zero, so 3.9 is sent as 3.
				int[] val = new int[mEQ.get(currentEQPosition).getParametric().length];
				for (int i = 0; i < val.length; i++) {
					val[i] = (int) mEQ.get(currentEQPosition).getParametric()[i];
				}
				mParrotService.setEQPressedValue(val);
			} else {
				mParrotService.setEQPressedValueZIK(mEQ
						.get(currentEQPosition).getParametric());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void setTitleData() {
		// Reads the value from the static EQBar.getCurrentFocusedBar(), not from a bar of this
		// fragment.
		float progress = EQBar.getCurrentFocusedBar().getProgres();
		changeTitleDataEQ(progress);
		String name = mEQ.get(currentEQPosition).getName();

		// Known preset names map to localized strings, matched exactly as written, including
		// "Cristal". Any other name leaves textEQ unchanged.
		if (name.equals("User")) {
			textEQ.setText(getString(R.string.eq_parametric_name_user));
		} else if (name.equals("Flat")) {
			textEQ.setText(getString(R.string.eq_parametric_name_flat));
		} else if (name.equals("Vocal")) {
			textEQ.setText(getString(R.string.eq_parametric_name_vocal));
		} else if (name.equals("Pop")) {
			textEQ.setText(getString(R.string.eq_parametric_name_pop));
		} else if (name.equals("Club")) {
			textEQ.setText(getString(R.string.eq_parametric_name_club));
		} else if (name.equals("Punchy")) {
			textEQ.setText(getString(R.string.eq_parametric_name_punchy));
		} else if (name.equals("Deep")) {
			textEQ.setText(getString(R.string.eq_parametric_name_deep));
		} else if (name.equals("Cristal")) {
			textEQ.setText(getString(R.string.eq_parametric_name_crystal));
		}
	}
	
	/**
	 * Derives orientation from the display size instead of the configuration. Example: 720×1280
	 * gives portrait, 1280×720 landscape, and equal sides give square.
	 */
	public int getScreenOrientation() {
        Display getOrient = getActivity().getWindowManager().getDefaultDisplay();
        int orientation;
        if (getOrient.getWidth() == getOrient.getHeight()) {
            orientation = Configuration.ORIENTATION_SQUARE;
        } else {
            if (getOrient.getWidth() < getOrient.getHeight()) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                 orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }
}

/*
 * Shows a seven-band equalizer whose sliders display the parametric values of the preset at
 * currentEQPosition divided by mFactor. The arrow buttons step through the presets and send the
 * chosen preset id to the bound remote service. Dragging a slider writes the scaled value into the
 * preset at userPosition and sends that whole array to the service. Presets, the active preset id
 * and the equalizer switch all come from ZikmuOptions, and an ACTION_UPDATE_UI broadcast or a new
 * service connection redraws the bars from it. The receiver and the binding exist only between
 * onResume and onPause.
 */
package com.rennobex.parrotaudiosuite.fragments.zikmu;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.activity.zikmu.TabletActivity;
import com.rennobex.parrotaudiosuite.aidl.IParrotRemoteService;
import com.rennobex.parrotaudiosuite.entity.EQ;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;
import com.rennobex.parrotaudiosuite.service.ParrotService;
import com.rennobex.parrotaudiosuite.ui.EQBar;
import com.rennobex.parrotaudiosuite.ui.ParrotTextView;
import com.rennobex.parrotaudiosuite.util.AppConfig;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;

import java.util.ArrayList;

public class FragmentEQ extends Fragment implements View.OnClickListener,
		EQBar.OnEQBarListener {

	/**
	 * Required by EQBar.OnEQBarListener; a locked bar needs no reaction here.
	 */
	@Override
	public void onLock() {
	}

	private static final String TAG = FragmentEQ.class.getSimpleName();

	private static final boolean DEBUG = false;

	/**
	 * Broadcasting this action makes the fragment reread the preset id from ZikmuOptions and
	 * redraw the bars without animation.
	 */
	public static final String ACTION_UPDATE_UI = "com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentEQ.ACTION_UPDATE_UI";

	private IntentFilter filter = new IntentFilter(ACTION_UPDATE_UI);

	/**
	 * Preset list from ZikmuOptions; slider edits write into its parametric arrays in place
	 * through getParametric().
	 */
	private ArrayList<EQ> mEQ;
	private IParrotRemoteService mParrotService;
	private ZikmuOptions zikmuOption;

	private ParrotTextView textEQ;
	private Button btnLeftEQ;
	private Button btnRightEQ;
	private ParrotTextView textDataEQ;

	private EQBar[] seekEQBar;
	private TextView[] labelBar;

	/**
	 * userPosition indexes the one preset that slider edits write to, while currentEQPosition
	 * indexes the preset currently drawn and named.
	 */
	private int userPosition;
	private int currentEQPosition;

	/**
	 * Stored band values are integers this many times the slider value: a stored 15 shows as 3.0,
	 * and a slider at 2.4 is saved as 12.
	 */
	private int mFactor = 5;

	/**
	 * Minimum gap in milliseconds between sends while a slider is still being dragged.
	 */
	private static final long TIME_DELAID = 300;
	private long lastChangedEQ;
	private float lastChangingValue;
	/**
	 * Index of the label kept disabled to mark the last edited band; it starts at 3 because that
	 * label is disabled at creation.
	 */
	private int currenLabalFocus;
	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			currentEQPosition = zikmuOption.getEqualizerPresedId();
			updateEQ();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// On tablets the host is cast to TabletActivity so its selection can be cleared and the EQ
		// entry selected.
		if (AppConfig.isTablet(getActivity())) {
			TabletActivity ta = (TabletActivity) getActivity();
			ta.clearSelection();
			ta.selectEQ();		
		}

		View v = inflater
				.inflate(R.layout.fragment_zikmu_eq, container, false);

		textEQ = (ParrotTextView) v.findViewById(R.id.textEQ);

		btnLeftEQ = (Button) v.findViewById(R.id.btnLeftEQ);
		btnLeftEQ.setOnClickListener(this);
		btnRightEQ = (Button) v.findViewById(R.id.btnRightEQ);
		btnRightEQ.setOnClickListener(this);

		textDataEQ = (ParrotTextView) v.findViewById(R.id.textDataEQ);

		// Index i of seekEQBar, labelBar and every parametric array refers to the same band, so
		// these lookups must follow the layout's bars 1 to 7 in order.
		seekEQBar = new EQBar[7];
		seekEQBar[0] = (EQBar) v.findViewById(R.id.seekEQBar1);
		seekEQBar[0].setOnStateChangeListener(this);
		seekEQBar[0].setRoundScale(2);

		seekEQBar[1] = (EQBar) v.findViewById(R.id.seekEQBar2);
		seekEQBar[1].setOnStateChangeListener(this);
		seekEQBar[1].setRoundScale(2);

		seekEQBar[2] = (EQBar) v.findViewById(R.id.seekEQBar3);
		seekEQBar[2].setOnStateChangeListener(this);
		seekEQBar[2].setRoundScale(2);

		seekEQBar[3] = (EQBar) v.findViewById(R.id.seekEQBar4);
		seekEQBar[3].setOnStateChangeListener(this);
		// Only the fourth bar is made focusable here; changeUserDataEQ decides which bands to copy
		// from this flag.
		seekEQBar[3].setFocusable(true);
		seekEQBar[3].setRoundScale(2);

		seekEQBar[4] = (EQBar) v.findViewById(R.id.seekEQBar5);
		seekEQBar[4].setOnStateChangeListener(this);
		seekEQBar[4].setRoundScale(2);

		seekEQBar[5] = (EQBar) v.findViewById(R.id.seekEQBar6);
		seekEQBar[5].setOnStateChangeListener(this);
		seekEQBar[5].setRoundScale(2);

		seekEQBar[6] = (EQBar) v.findViewById(R.id.seekEQBar7);
		seekEQBar[6].setOnStateChangeListener(this);
		seekEQBar[6].setRoundScale(2);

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

		zikmuOption = ZikmuOptions.getInstance(getActivity());		

		// Loaded here so that mEQ is filled before onResume calls updateEQ, which indexes it with
		// currentEQPosition.
		mEQ = zikmuOption.getEQ();
		userPosition = zikmuOption.getUserPositionEQ();
		currentEQPosition = zikmuOption.getEqualizerPresedId();

		if (AppConfig.isTablet(getActivity())) {
			final LinearLayout linearLayoutBase = (LinearLayout) v
					.findViewById(R.id.layoutBase);
			final LinearLayout linearLayoutEQ = (LinearLayout) v
					.findViewById(R.id.layoutEQ);
			final LinearLayout linearLayoutEQParent = (LinearLayout) v
					.findViewById(R.id.layoutEQParent);

			ViewTreeObserver vto = linearLayoutBase.getViewTreeObserver();

			// Sizes depend on measured widths, so they are set on the first global layout pass,
			// after which the listener removes itself so later passes keep them. The EQ area gets
			// 66% of its parent's width, and the base gets 1.03 times the display height, so an
			// 800 px display height gives 824.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					linearLayoutEQ.setLayoutParams(new LinearLayout.LayoutParams(
							(int) (linearLayoutEQParent.getWidth() * 0.66),
							linearLayoutEQ.getHeight()));
					Display display = FragmentEQ.this.getActivity().getWindowManager().getDefaultDisplay(); 

					int h = display.getHeight();
					linearLayoutBase.setLayoutParams(new LinearLayout.LayoutParams((int)(h*1.03), linearLayoutBase.getHeight()));
					ViewTreeObserver vto2 = linearLayoutBase.getViewTreeObserver();
					vto2.removeGlobalOnLayoutListener(this);
				}
			});
		} else {
			final LinearLayout linearLayoutEQParent = (LinearLayout) v
					.findViewById(R.id.layoutEQParent);
			final LinearLayout linearLayoutEQ = (LinearLayout) v
					.findViewById(R.id.layoutEQ);
			ViewTreeObserver vto = linearLayoutEQParent.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// On phones the height is four fifths of the parent width and the width is 79%
					// of the display width, so a 600 px parent and a 720 px display give 568 by
					// 480.
					int h = linearLayoutEQParent.getWidth() * 4 / 5;
					Display display = FragmentEQ.this.getActivity().getWindowManager().getDefaultDisplay(); 

					int w = display.getWidth();
					
					linearLayoutEQ.setLayoutParams(new LinearLayout.LayoutParams((int)(w*0.79), h));
					ViewTreeObserver vto2 = linearLayoutEQParent
							.getViewTreeObserver();
					vto2.removeGlobalOnLayoutListener(this);
				}
			});
		}
		return v;

	}

	@Override
	public void onResume() {
		super.onResume();

		GoogleAnaliticsUtil.sendView(getString(R.string.track_zikmu_eq));

		// Paired with unregisterReceiver and unbindService in onPause.
		getActivity().registerReceiver(mReceiver, filter);

		getActivity().bindService(
				new Intent(getActivity(), ParrotService.class),
				mParrotConnection, Context.BIND_AUTO_CREATE);
		
		// Draws the stored values at once; onServiceConnected draws them again when the binding
		// arrives.
		updateEQ();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		getActivity().unregisterReceiver(mReceiver);
		getActivity().unbindService(mParrotConnection);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeftEQ:
			// The arrows wrap around: with eight presets, left from index 0 goes to 7 and right
			// from 7 goes to 0.
			if (currentEQPosition == 0) {
				currentEQPosition = mEQ.size() - 1;
			} else {
				currentEQPosition--;
			}
			updateEQSmooth();
			sendPresedId(mEQ.get(currentEQPosition).getId());
			break;
		case R.id.btnRightEQ:
			if (currentEQPosition == mEQ.size() - 1) {
				currentEQPosition = 0;
			} else {
				currentEQPosition++;
			}
			updateEQSmooth();
			sendPresedId(mEQ.get(currentEQPosition).getId());
			break;

		}
	}

	/**
	 * Called when a bar gains focus. If a preset other than the user preset is showing, the user
	 * preset takes that preset's value for every bar whose isFocusable() is false. The user preset
	 * then becomes current, is sent to the service by id, and its name is shown.
	 */
	private void changeUserDataEQ() {
		if (currentEQPosition != userPosition) {
			for (int i = 0; i < seekEQBar.length; i++) {
				if (!seekEQBar[i].isFocusable()) {
					mEQ.get(userPosition).getParametric()[i] = mEQ
							.get(currentEQPosition).getParametric()[i];
				}
			}
			currentEQPosition = userPosition;
			sendPresedId(mEQ.get(currentEQPosition).getId());
			setTitleData();
		}
	}

	/**
	 * Animated counterpart of updateEQ, used when the user steps between presets with the arrows.
	 */
	private void updateEQSmooth() {
		for (int i = 0; i < seekEQBar.length; i++) {
			seekEQBar[i].setSmoothProgress((float) mEQ.get(currentEQPosition)
					.getParametric()[i] / mFactor);
		}
		setTitleData();
	}

	/**
	 * Sets each bar at once to its stored value divided by mFactor, then refreshes the value text
	 * and the preset name.
	 */
	public void updateEQ() {
		for (int i = 0; i < seekEQBar.length; i++) {
			seekEQBar[i].setProgres((float) mEQ.get(currentEQPosition)
					.getParametric()[i] / mFactor);
		}
		setTitleData();
	}

	private void setTitleData() {
		// The value text shows the progress of the bar that EQBar reports as focused.
		float progress = EQBar.getCurrentFocusedBar().getProgres();
		changeTitleDataEQ(progress);

		String name = mEQ.get(currentEQPosition).getName();
		// Maps the preset's stored English name to a localized string; any other name leaves the
		// previous title in place.
		if (name.equals("Custom")) {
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
		} else if (name.equals("Crystal")) {
			textEQ.setText(getString(R.string.eq_parametric_name_crystal));
		}
	}

	private ServiceConnection mParrotConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mParrotService = IParrotRemoteService.Stub.asInterface(service);
			updateEQ();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mParrotService = null;
		}
	};

	/**
	 * The service is told the preset's id, not its index in mEQ.
	 */
	private void sendPresedId(int id) {
		try {
			mParrotService.setEQPresedId(id);
		} catch (RemoteException e) {
		}
	}

	private void changeTitleDataEQ(float progress) {
		String value;
		// Positive values get an explicit plus sign: 2.4 shows as "+2.4", 0 as "0.0" and -1.2 as
		// "-1.2".
		if (progress > 0) {
			value = "+" + progress;
		} else {
			value = progress + "";
		}
		textDataEQ.setText(value);
	}

	@Override
	public void onProgressChanged(View v, float progress) {
		// Skips the send when the released value equals the last value already sent by the
		// throttled path in onProgressChanging.
		if(progress!=lastChangingValue){
			changeTitleDataEQ(progress);
			saveParamEQ(v, progress);
		}		
	}

	@Override
	public void onProgressChanging(View v, float progress) {
		long time = System.currentTimeMillis();
		changeTitleDataEQ(progress);
		// The text follows every move, but a send happens at most once per TIME_DELAID: moves at
		// 0, 100 and 350 ms send only at 0 and 350.
		if(time>lastChangedEQ + TIME_DELAID){
			lastChangedEQ = time;			
 			saveParamEQ(v, progress);
 			lastChangingValue = progress;
		}		
	}

	@Override
	public void onFocusedBar(View v) {
		// Moving focus to a bar first switches to the user preset, so later edits apply to the
		// preset being shown.
		changeUserDataEQ();
	}

	private void saveParamEQ(View v, float progress) {
		// The previous band's label is re-enabled before the new band is known and the new one is
		// disabled at the end, so exactly one label stays disabled.
		labelBar[currenLabalFocus].setEnabled(true);
		// The cast truncates toward zero: 2.47 gives 12 and -2.3 gives -11.
		int prog = (int) (mFactor * progress);
		// The band is chosen by view id; a view id outside these seven writes nothing and keeps
		// the previous label index.
		switch (v.getId()) {
		case R.id.seekEQBar1:
			mEQ.get(userPosition).getParametric()[0] = prog;
			currenLabalFocus = 0;
			break;
		case R.id.seekEQBar2:
			mEQ.get(userPosition).getParametric()[1] = prog;
			currenLabalFocus = 1;
			break;
		case R.id.seekEQBar3:
			mEQ.get(userPosition).getParametric()[2] = prog;
			currenLabalFocus = 2;
			break;
		case R.id.seekEQBar4:
			mEQ.get(userPosition).getParametric()[3] = prog;
			currenLabalFocus = 3;
			break;
		case R.id.seekEQBar5:
			mEQ.get(userPosition).getParametric()[4] = prog;
			currenLabalFocus = 4;
			break;
		case R.id.seekEQBar6:
			mEQ.get(userPosition).getParametric()[5] = prog;
			currenLabalFocus = 5;
			break;
		case R.id.seekEQBar7:
			mEQ.get(userPosition).getParametric()[6] = prog;
			currenLabalFocus = 6;
			break;
		}
		labelBar[currenLabalFocus].setEnabled(false);
		// Editing a band turns the equalizer on at the device when ZikmuOptions reports it as off.
		if (!zikmuOption.isEqualizerEnabled()) {
			try {
				mParrotService.setEqualizerZM(true);
			} catch (RemoteException e) {
			}
		}
		// The whole seven-value array of the user preset is sent on every change, not just the
		// edited band.
		try {
			mParrotService.setEQPressedValue(mEQ.get(userPosition)
					.getParametric());
		} catch (RemoteException e) {
		}
	}
}

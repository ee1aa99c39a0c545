/*
 * Edits the volumes of six sound sources, each with its own vertical bar. The values come from the
 * ZikmuOptions source list: they are clamped to ±24 and shown halved (mFactor 2). Dragging a bar
 * writes the doubled value back to the list and sends all six clamped values to the bound service,
 * at most once per 300 ms while the finger moves. On release, a final send happens only if the
 * value changed. One-shot layout listeners size the columns after measurement, and scroll
 * callbacks show or hide the edge arrows.
 */
package com.rennobex.parrotaudiosuite.fragments.zikmu;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.activity.zikmu.TabletActivity;
import com.rennobex.parrotaudiosuite.aidl.IParrotRemoteService;
import com.rennobex.parrotaudiosuite.entity.SourcesVolume;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;
import com.rennobex.parrotaudiosuite.service.ParrotService;
import com.rennobex.parrotaudiosuite.ui.EQBar;
import com.rennobex.parrotaudiosuite.ui.ParrotTextView;
import com.rennobex.parrotaudiosuite.ui.SourcesScrollView;
import com.rennobex.parrotaudiosuite.util.AppConfig;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;

import java.util.ArrayList;

/**
 * This fragment is a representation of Channels settings
 * 
 */
public class FragmentMixer extends Fragment implements View.OnTouchListener,
    EQBar.OnEQBarListener, SourcesScrollView.OnScrollChangedListener {

	private static final boolean DEBUG = false;

	/**
	 * The receiver listens only for this fragment's own action string, so broadcasts built with
	 * FragmentMenu's action do not reach it.
	 */
	public static final String ACTION_UPDATE_UI = "com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentSourcesVolume.ACTION_UPDATE_UI";
	private static final String TAG = "FragmentSourcesVolume";

	// seek bars
	private EQBar[] seekBar;
	/**
	 * Time of the last throttled send during a drag; it starts at 0, so the first drag event
	 * always sends.
	 */
	private long lastChangedEQ;
	/**
	 * Progress value of the last throttled send, used to skip a duplicate send on release.
	 */
	private float lastChangingValue;
	private static final long TIME_DELAID = 300;

	// Info textViews
	private ParrotTextView textChannel;
	private ParrotTextView textData;
	private IParrotRemoteService mParrotService;

	private ZikmuOptions mZikmuOptions;
	private IntentFilter filter = new IntentFilter(ACTION_UPDATE_UI);

	private ImageView arrawSourcesSliderLeft;
	private ImageView arrawSourcesSliderRight;

	private SourcesScrollView scrollSource;

	private ArrayList<SourcesVolume> mSourcesVolume;
	/**
	 * Bar progress times this gives the stored volume, so ±24 volume maps to ±12 on a bar.
	 */
	private int mFactor = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {

		// On a tablet the host must be a TabletActivity, and the mixer entry is highlighted after
		// the selection is cleared.
		if (AppConfig.isTablet(getActivity())) {
			TabletActivity ta = (TabletActivity) getActivity();
			ta.clearSelection();
			ta.selectMIX();
		}

		View v = inflater.inflate(R.layout.fragment_zikmu_mixer, container,
		    false);

		mZikmuOptions = ZikmuOptions.getInstance(getActivity());
		mSourcesVolume = mZikmuOptions.getSourcesVolume();

		scrollSource = (SourcesScrollView) v.findViewById(R.id.scrollSource);
		scrollSource.setOnTouchListener(this);
		scrollSource.setOnScrollChangedListener(this);

		textChannel = (ParrotTextView) v.findViewById(R.id.textChannel);
		textData = (ParrotTextView) v.findViewById(R.id.textData);

		// The bar count is fixed at six, and updateData and saveParamEQ read list indexes 0 to 5,
		// so the source list needs at least six entries.
		seekBar = new EQBar[6];

		// //////////////////////////////////////////
		seekBar[0] = (EQBar) v.findViewById(R.id.seekBar0);
		seekBar[0].setOnStateChangeListener(this);
		seekBar[0].setFocusable(true);
		seekBar[0].setRoundScale(5);
		// by default set title bard
		textChannel.setText(mSourcesVolume.get(0).getName());
		// //////////////////////////////////////////
		seekBar[1] = (EQBar) v.findViewById(R.id.seekBar1);
		seekBar[1].setOnStateChangeListener(this);
		seekBar[1].setRoundScale(5);

		// //////////////////////////////////////////
		seekBar[2] = (EQBar) v.findViewById(R.id.seekBar2);
		seekBar[2].setOnStateChangeListener(this);
		seekBar[2].setRoundScale(5);

		// //////////////////////////////////////////
		seekBar[3] = (EQBar) v.findViewById(R.id.seekBar3);
		seekBar[3].setOnStateChangeListener(this);
		seekBar[3].setRoundScale(5);

		// //////////////////////////////////////////
		seekBar[4] = (EQBar) v.findViewById(R.id.seekBar4);
		seekBar[4].setOnStateChangeListener(this);
		seekBar[4].setRoundScale(5);

		// //////////////////////////////////////////
		seekBar[5] = (EQBar) v.findViewById(R.id.seekBar5);
		seekBar[5].setOnStateChangeListener(this);
		seekBar[5].setRoundScale(5);

		// ////////////////////////////////////
		arrawSourcesSliderLeft = (ImageView) v
		    .findViewById(R.id.arrawSourcesSliderLeft);

		arrawSourcesSliderRight = (ImageView) v
		    .findViewById(R.id.arrawSourcesSliderRight);

		if (AppConfig.isTablet(getActivity())) {
			final LinearLayout linearLayoutBase = (LinearLayout) v
			    .findViewById(R.id.layoutBase);

			final LinearLayout linearSourcesVolume = (LinearLayout) v
			    .findViewById(R.id.linearSourcesVolume);

			final ViewTreeObserver vtoTablet = linearLayoutBase
			    .getViewTreeObserver();
			// Tablet: the base width is set to 1.03 times the display height, and each column gets
			// a quarter of that; a height of 800 px gives an 824 px base and 206 px columns.
			vtoTablet.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					Display display = getActivity().getWindowManager()
					    .getDefaultDisplay();
					int h = display.getHeight();
					linearLayoutBase.setLayoutParams(new LinearLayout.LayoutParams(
					    (int) (h * 1.03), linearLayoutBase.getHeight()));

					int w = ((int) (h * 1.03)) / 4;

					int h2 = scrollSource.getHeight();
					for (int i = 0; i < linearSourcesVolume.getChildCount(); i++) {
						linearSourcesVolume.getChildAt(i).setLayoutParams(
						    new LinearLayout.LayoutParams(w, h2));
					}
					ViewTreeObserver vto = linearLayoutBase
					    .getViewTreeObserver();
					// Removed after the first pass, because setting layout params triggers another
					// layout that would otherwise run this again.
					vto.removeGlobalOnLayoutListener(this);

				}
			});

		} else {

			final LinearLayout linearSourcesVolume = (LinearLayout) v
			    .findViewById(R.id.linearSourcesVolume);

			// view sizes are only known after layout, so size the children in
			// a one-shot global layout listener
			final ViewTreeObserver vto = scrollSource.getViewTreeObserver();
			// Phone: each column is a quarter of the scroll view's width, so four of the six show
			// at once, and each bar is 15% as wide as it is tall, with 20 dp margins above and
			// below.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					int w = (scrollSource.getWidth()) / 4;
					int h = scrollSource.getHeight();
					for (int i = 0; i < linearSourcesVolume.getChildCount(); i++) {
						linearSourcesVolume.getChildAt(i).setLayoutParams(
						    new LinearLayout.LayoutParams(w, h));

						// Bars are indexed by child position, which assumes the container has no
						// more children than seekBar has entries.
						int hSB = seekBar[i].getHeight();
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						    (int) (hSB * 0.15), hSB);

						lp.bottomMargin = (int) convertDpToPixel(20);
						lp.topMargin = (int) convertDpToPixel(20);
						seekBar[i].setLayoutParams(lp);
					}
					ViewTreeObserver vto = scrollSource.getViewTreeObserver();
					vto.removeGlobalOnLayoutListener(this);

				}
			});
		}

		return v;
	}

	public float convertDpToPixel(float dp) {
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales from the 160 dpi baseline, so 20 dp on a 320 dpi screen gives 40 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	@Override
	public void onResume() {
		super.onResume();
		GoogleAnaliticsUtil.sendView(getString(R.string.track_zikmu_mixer));

		getActivity().registerReceiver(mReceiver, filter);

		getActivity().bindService(new Intent(getActivity(), ParrotService.class),
		    mParrotConnection, Context.BIND_AUTO_CREATE);

	}

	@Override
	public void onPause() {
		// Unbinding and unregistering must stay paired with onResume, or the second call in a pair
		// throws.
		super.onPause();
		getActivity().unbindService(mParrotConnection);
		getActivity().unregisterReceiver(mReceiver);
	}

	private ServiceConnection mParrotConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			mParrotService = IParrotRemoteService.Stub.asInterface(service);
			updateData();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mParrotService = null;
		}

	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateData();
		}
	};

	/**
	 * Reloads the list from options and then updates every bar, so local edits are replaced by the
	 * stored values.
	 */
	private void updateData() {

		mSourcesVolume = mZikmuOptions.getSourcesVolume();

		for (int i = 0; i < seekBar.length; i++) {
			float val = mSourcesVolume.get(i).getVolume();

			// Clamps to ±24 before halving; a stored 30 shows as 12 and a stored -30 shows as -12.
			if (val > 24) {
				val = 24.0f;
			}
			if (val < -24) {
				val = -24.0f;
			}
			seekBar[i].setProgres(val / mFactor);
		}

		// The value readout follows whichever bar EQBar reports as currently focused, not
		// necessarily the first one.
		float progress = EQBar.getCurrentFocusedBar().getProgres();
		changeTitleData(progress);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Returning false leaves the scroll view's own touch handling in place.
		return false;
	}

	@Override
	public void onProgressChanged(View v, float progress) {

		// If the release value equals the last throttled send, nothing is sent again, and
		// scrolling is turned back on either way.
		if (progress != lastChangingValue) {
			// set progress
			changeTitleData(progress);
			saveParamEQ(v, progress);
		}
		scrollSource.setScrollable(true);
	}

	@Override
	public void onProgressChanging(View v, float progress) {
		// Scrolling is blocked while a bar is dragged, so the vertical drag doesn't also move the
		// horizontal list.
		scrollSource.setScrollable(false);

		long time = System.currentTimeMillis();
		changeTitleData(progress);
		// The readout updates on every event, but sending happens at most once every 300 ms.
		if (time > lastChangedEQ + TIME_DELAID) {
			lastChangedEQ = time;
			saveParamEQ(v, progress);
			lastChangingValue = progress;
		}

	}

	@Override
	public void onFocusedBar(View v) {

	}

	@Override
	public void onLock() {

	}

	private void changeTitleData(float progress) {
		String value = "";
		// Positive values get a plus sign; 3.5 shows as "+3.5", 0 as "0.0" and -2 as "-2.0".
		if (progress > 0) {
			value = "+" + progress;
		} else {
			value = progress + "";
		}

		textData.setText(value);
	}

	private void saveParamEQ(View v, float progress) {

		switch (v.getId()) {
			case R.id.seekBar0:
				// The cast truncates toward zero; progress 5.5 stores 11, and 2.25 stores 4.
				mSourcesVolume.get(0).setVolume((int) (mFactor * progress));
				textChannel.setText(mSourcesVolume.get(0).getName());
			break;

			case R.id.seekBar1:
				mSourcesVolume.get(1).setVolume((int) (mFactor * progress));
				textChannel.setText(mSourcesVolume.get(1).getName());
			break;

			case R.id.seekBar2:
				mSourcesVolume.get(2).setVolume((int) (mFactor * progress));
				textChannel.setText(mSourcesVolume.get(2).getName());
			break;

			case R.id.seekBar3:
				mSourcesVolume.get(3).setVolume((int) (mFactor * progress));
				textChannel.setText(mSourcesVolume.get(3).getName());
			break;

			case R.id.seekBar4:
				mSourcesVolume.get(4).setVolume((int) (mFactor * progress));
				textChannel.setText(mSourcesVolume.get(4).getName());
			break;

			case R.id.seekBar5:
				mSourcesVolume.get(5).setVolume((int) (mFactor * progress));
				textChannel.setText(mSourcesVolume.get(5).getName());
			break;

		}

		// Every send carries all six channels clamped to ±24, not just the changed one.
		int[] value = new int[6];

		for (int i = 0; i < value.length; i++) {
			int val = mSourcesVolume.get(i).getVolume();

			if (val > 24) {
				val = 24;
			}
			if (val < -24) {
				val = -24;
			}

			value[i] = val;

		}

		// service not bound yet
		if (mParrotService == null) {
			// While unbound, the local list has already changed but nothing reaches the service.
			return;
		}
		
		// Turns the mixer on in the service first if the stored options say it is off, so a volume
		// change also enables the mixer. Failures are ignored.
		if(!mZikmuOptions.isMixerEnabled()){
			try {
				mParrotService.setMixer(true);
			} catch (RemoteException e1) {
			}
			
		}

		try {
			mParrotService.setSourcesChannels(value);
		} catch (RemoteException e) {
		}

	}
	@Override
	public void onScrollChanged(View v, int l, int t, int oldl, int oldt) {
		// The left arrow hides at the start of the scroll. The right arrow hides once scrollX*2
		// reaches width-5; for a 400 px width that happens from scrollX 198.
		if (l <= 0) {
			arrawSourcesSliderLeft.setVisibility(View.GONE);
		} else {
			arrawSourcesSliderLeft.setVisibility(View.VISIBLE);
		}
		if ((v.getScrollX() * 2) >= (v.getWidth() - 5)) { // scroll end
			arrawSourcesSliderRight.setVisibility(View.GONE);
		} else {
			arrawSourcesSliderRight.setVisibility(View.VISIBLE);
		}
	}
}

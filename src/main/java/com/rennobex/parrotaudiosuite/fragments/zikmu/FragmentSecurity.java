package com.rennobex.parrotaudiosuite.fragments.zikmu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;

/**
 * The Class FragmentSecurity. This fragment displays some Security options.
 */
public class FragmentSecurity extends Fragment implements View.OnClickListener {

	/** The Constant TAG. */
	private static final String TAG = "FragmentSecurity";
	
	/** The Constant DEBUG. */
	private static final boolean DEBUG = false;

	/** The Constant OPEN. */
	public static final int OPEN = 0;
	
	/** The Constant WEP. */
	public static final int WEP = 1;
	
	/** The Constant WPA2. */
	public static final int WPA2 = 2;

	/** The linear open. */
	LinearLayout linearOpen;
	
	/** The linear wep. */
	LinearLayout linearWep;
	
	/** The linear wpa2. */
	LinearLayout linearWpa2;

	/** The img check open. */
	ImageView imgCheckOpen;
	
	/** The img check wep. */
	ImageView imgCheckWep;
	
	/** The img check wpa2. */
	ImageView imgCheckWpa2;

	/** The btn cancel. */
	Button btnCancel;
	
	/** The btn ok. */
	Button btnOk;

	/** The saved selection. */
	int savedSelection;
	
	/** The bundle. */
	Bundle bundle;
	
	/** The current img checked. */
	private ImageView currentImgChecked;

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_zikmu_security, container,
				false);
		btnOk = (Button) v.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(topBarClickListener);
		btnCancel = (Button) v.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(topBarClickListener);

		linearOpen = (LinearLayout) v.findViewById(R.id.linearOpen);
		linearOpen.setOnClickListener(this);
		imgCheckOpen = (ImageView) v.findViewById(R.id.imgCheckOpen);
		linearWep = (LinearLayout) v.findViewById(R.id.linearWep);
		linearWep.setOnClickListener(this);
		imgCheckWep = (ImageView) v.findViewById(R.id.imgCheckWep);
		linearWpa2 = (LinearLayout) v.findViewById(R.id.linearWpa2);
		linearWpa2.setOnClickListener(this);
		imgCheckWpa2 = (ImageView) v.findViewById(R.id.imgCheckWpa2);
		initSelection();
		return v;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		GoogleAnaliticsUtil
				.sendView(getString(R.string.track_zikmu_wifi_other_sequrity));
	}

	/**
	 * Inits the selection.
	 */
	void initSelection() {
		// The current choice comes from the host intent's "security" extra, defaulting to 0
		// (OPEN). The values 0, 1 and 2 match OPEN, WEP and WPA2.
		savedSelection = getActivity().getIntent().getIntExtra("security", OPEN);

		switch (savedSelection) {
		case OPEN:
			currentImgChecked =imgCheckOpen;
			break;

		case WEP:
			currentImgChecked =imgCheckWep;
			break;

		case WPA2:
			currentImgChecked =imgCheckWpa2;
			break;

		default:
			break;
		}
		currentImgChecked.setVisibility(View.VISIBLE);
		// One bundle is reused for every write. putExtras merges it into the activity's intent, so
		// the choice is read back from that intent after leaving.
		bundle = new Bundle();
	}

	/**
	 * OnClickListener for cancel and ok button.
	 */
	View.OnClickListener topBarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ok keeps whatever a row click has already written. Only Cancel rewrites the value
			// read at start, and both buttons then go back.
			switch (v.getId()) {
			case R.id.btnCancel:
				//User pressed Cancel: restore the initial option.		
				bundle.putInt("security", savedSelection);
				getActivity().getIntent().putExtras(bundle);
				break;

			default:
				break;
			}
			getActivity().onBackPressed();

		}
	};

	@Override
	public void onClick(View v) {
		// The previous check mark is hidden first, so only the row clicked last shows one.
		currentImgChecked.setVisibility(View.INVISIBLE);
		// Each row writes its constant into the intent at once, not on Ok.
		switch (v.getId()) {
		case R.id.linearOpen:
			//Save selection zikmuSecurityType: open.
			bundle.putInt("security", OPEN);
			getActivity().getIntent().putExtras(bundle);
			imgCheckOpen.setVisibility(View.VISIBLE);
			currentImgChecked =imgCheckOpen;
			break;

		case R.id.linearWep:
			//Save selection zikmuSecurityType: wep.
			bundle.putInt("security", WEP);
			getActivity().getIntent().putExtras(bundle);
			imgCheckWep.setVisibility(View.VISIBLE);
			currentImgChecked =imgCheckWep;
			break;

		case R.id.linearWpa2:
			//Save selection zikmuSecurityType: wpa2.
			bundle.putInt("security", WPA2);
			getActivity().getIntent().putExtras(bundle);
			imgCheckWpa2.setVisibility(View.VISIBLE);
			currentImgChecked =imgCheckWpa2;
			break;
		default:
			break;
		}
	}
}

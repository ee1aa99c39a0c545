/*
 * Lists the network shares held in ZikmuOptions and lets the user choose which ones the remote
 * Parrot service should use. Each onResume binds ParrotService and registers one receiver for two
 * broadcasts, and onPause undoes both. When the binding arrives, the service is asked to refresh
 * networks, and the list and progress view are drawn from ZikmuOptions. Each later broadcast
 * redraws them. Tapping a row flips that share's selected flag in place, tells the service to add
 * or remove the share, and redraws the whole list.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.aidl.IParrotRemoteService;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;
import com.rennobex.parrotaudiosuite.service.ParrotService;
import com.rennobex.parrotaudiosuite.util.AppConfig;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;
import com.rennobex.parrotaudiosuite.xmlparser.Share;
import com.rennobex.parrotaudiosuite.xmlparser.ZikMuXmlParser;

import java.util.ArrayList;

/**
 * 
 * Fragment for Samba servers and shares.
 *
 */
public class FragmentNetDrives extends Fragment {

	private static final String TAG = "FragmentNetDrives";
	private static final boolean DEBUG = false;

	/**
	 * Broadcast action the receiver below listens for; any sender of it makes this screen redraw
	 * the list and the progress view.
	 */
	public static final String ACTION_UPDATE_UI = "com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentNetDrives.ACTION_UPDATE_UI";

	/**
	 * Set when the binding completes and cleared on disconnect; the click listener ignores taps
	 * while it is null.
	 */
	private IParrotRemoteService mParrotService;

	/**
	 * Shared options object taken in onCreateView; its share list is both what is drawn and what
	 * the click listener changes in place.
	 */
	private ZikmuOptions mZikmuOptions;

	View rootView;
	LinearLayout progress;

	/**
	 * This method creates data in the view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(
				R.layout.fragment_zikmu_net_drives, container, false);

		progress = (LinearLayout) rootView.findViewById(R.id.progress);
		mZikmuOptions = ZikmuOptions.getInstance(getActivity());

		return rootView;
	}

	/**
	 * 
	 * Update data in the view.
	 */
	private void updateData() {

		ArrayList<Share> sharingList = mZikmuOptions.getSharingList();
		LinearLayout listView = (LinearLayout) rootView
				.findViewById(R.id.sharingList);
		// Every row is rebuilt from scratch, so the container is emptied first; repeated calls
		// from clicks, broadcasts or the binding never duplicate rows, and a null or empty list
		// leaves it empty.
		listView.removeAllViews();

		if (sharingList == null || sharingList.size() == 0) {
			return;
		}

		for (int i = 0; i < sharingList.size(); i++) {

			Share item = sharingList.get(i);
			View sharingView;
			// A share whose error message is exactly "Success" gets the normal row; any other
			// message picks the error row and is shown in it.
			if (item.getError_msg().equals("Success")) {
				sharingView = getLayoutInflater(null).inflate(
						R.layout.sharing_item, null);

			} else {
				sharingView = getLayoutInflater(null).inflate(
						R.layout.sharing_error_item, null);
				TextView textError = (TextView) sharingView
						.findViewById(R.id.textError);
				textError.setText(item.getError_msg());
			}

			// Tablets use one background for all rows; on phones the first row (i == 0) gets
			// bg_item and every later row bg_item_multy.
			if (AppConfig.isTablet(getActivity())) {
				sharingView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_tablet_list_selected));
			} else {
				if (i != 0) {
					sharingView.setBackgroundResource(R.drawable.bg_item_multy);
				} else {
					sharingView.setBackgroundResource(R.drawable.bg_item);
				}
			}

			TextView tvSharing = (TextView) sharingView
					.findViewById(R.id.textSharing);
			ImageView imgCheckMark;
			// Selected rows show the check mark, and only selected rows that also succeeded get
			// blue text.
			if (item.isSelected()) {
				imgCheckMark = (ImageView) sharingView
						.findViewById(R.id.imgCheckMark);
				imgCheckMark.setVisibility(View.VISIBLE);
				if (item.getError_msg().equals("Success")) {
					tvSharing.setTextColor(getResources().getColor(
							R.color.blue_text));
				}
			}

			// The literal holds two backslash characters, so server "srv" with share "music" is
			// shown as \\srv\music when ZikMuXmlParser.replacer leaves the share name unchanged.
			StringBuilder sb = new StringBuilder("\\\\");
			tvSharing.setText(sb.append(item.getServer()).append("\\")
					.append(ZikMuXmlParser.replacer(item.getShare())));

			sharingView.setOnClickListener(sharingClickListener);
			// The tag is the row's position in getSharingList(), which the click listener uses to
			// find the same share again.
			sharingView.setTag(i);
			listView.addView(sharingView);

		}
	}

	View.OnClickListener sharingClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// service not bound yet: the row is left as it is
			if (mParrotService == null) {
				return;
			}
			int selectedItem = (Integer) v.getTag();
			ArrayList<Share> sharingList = mZikmuOptions.getSharingList();
			Share current = sharingList.get(selectedItem);

			// countSelected returns one more than the selected count, so with ten shares selected
			// it returns 11 and a further unselected share is refused with a toast; deselecting is
			// never blocked.
			if (countSelected(sharingList) >= 11 && !current.isSelected()) {
				Toast toast = Toast.makeText(getActivity(), getActivity()
						.getString(R.string.error_exceeding_max),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP, 0, 100);
				toast.show();
				return;
			}

			// The local flag is flipped before the remote call; if that call throws
			// RemoteException the flag stays changed and the list is redrawn anyway.
			if (current.isSelected()) {
				current.setSelected(false);

				try {
					mParrotService.removeSambaShare(current.getServer(),
							current.getShare());
				} catch (RemoteException e2) {
				}
				updateData();

			} else {
				current.setSelected(true);

				try {
					mParrotService.addSambaShare(current.getServer(),
							current.getShare());
				} catch (RemoteException e1) {
				}
				updateData();

			}

		}
	};

	private int countSelected(ArrayList<Share> sharingList) {
		// Starts at 1, so the result is one more than the number selected: a list with none
		// selected gives 1.
		int counter = 1;
		for (Share share : sharingList) {
			if (share.isSelected()) {
				counter++;
			}
		}
		return counter;
	}

	/**
	 * Listener for BroadcastReceiver responsible for update UI.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Both registered actions are handled alike: the list is redrawn and the progress view
			// follows the connection state.
			updateData();
			updateProgress();
		}
	};

	private IntentFilter filter = new IntentFilter(
			FragmentNetDrives.ACTION_UPDATE_UI);
	private IntentFilter filter2 = new IntentFilter(
			"com.rennobex.parrotaudiosuite.service.PARROT_CHANGE_STATE");
	

	/**
	 * This methods is responsible for connecting to service.
	 */
	@Override
	public void onResume() {
		super.onResume();

		GoogleAnaliticsUtil
				.sendView(getString(R.string.track_zikmu_drives_selection));

		// Binding is redone on every resume and released in onPause; one receiver is registered
		// for two filters, and the single unregisterReceiver in onPause removes both
		// registrations.
		getActivity().bindService(
				new Intent(getActivity(), ParrotService.class),
				mParrotConnection, Context.BIND_AUTO_CREATE);
		getActivity().registerReceiver(mReceiver, filter);
		getActivity().registerReceiver(mReceiver, filter2);

	}

	/**
	 * This method show or hide progress holder in dependence of connected
	 * wearing.
	 */
	private void updateProgress() {

		if (mZikmuOptions.isConnected()) {
			progress.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the progress view's space in the layout while not
			// connected.
			progress.setVisibility(View.INVISIBLE);
		}

	}

	private ServiceConnection mParrotConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder boundService) {
			mParrotService = IParrotRemoteService.Stub
					.asInterface(boundService);
			try {
				// The refresh request goes out first, but the list drawn right after comes from
				// whatever ZikmuOptions holds now; a failed call is ignored.
				mParrotService.updateNets();
			} catch (RemoteException e) {
			}

			updateProgress();
			updateData();

		}

		public void onServiceDisconnected(ComponentName className) {
			mParrotService = null;
		}
	};

	/**
	 * This methods is responsible for disconnecting from service.
	 */
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unbindService(mParrotConnection);
		getActivity().unregisterReceiver(mReceiver);
	}

}

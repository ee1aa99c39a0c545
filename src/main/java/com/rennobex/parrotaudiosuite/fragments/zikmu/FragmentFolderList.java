/*
 * Lists the folders and tracks at the current browsing location, taken from the content list in
 * ZikmuOptions, and forwards navigation to the bound remote service. Row 0 acts as the parent
 * entry, and row n shows folderList item n-1. Opening a folder or going up clears the stored list
 * and offset and asks the service to browse; an ACTION_UPDATE_UI broadcast then makes updateUI
 * reload the list and the path title. Updates that arrive during a touch-scroll wait until the
 * list comes to rest.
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
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.adapters.FolderAdapter;
import com.rennobex.parrotaudiosuite.aidl.IParrotRemoteService;
import com.rennobex.parrotaudiosuite.bluetooth.Connector;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;
import com.rennobex.parrotaudiosuite.service.ParrotService;
import com.rennobex.parrotaudiosuite.ui.ParrotTextView;
import com.rennobex.parrotaudiosuite.util.AppConfig;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;
import com.rennobex.parrotaudiosuite.xmlparser.Item;

import java.util.ArrayList;

public class FragmentFolderList extends ListFragment implements
		AbsListView.OnScrollListener {

	private static final String TAG = FragmentFolderList.class.getSimpleName();

	private static final boolean DEBUG = false;

	/**
	 * Broadcast that makes the list and the title reload from ZikmuOptions.
	 */
	public static final String ACTION_UPDATE_UI = "com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentFolderList.ACTION_UPDATE_UI";

	private IntentFilter filter = new IntentFilter(ACTION_UPDATE_UI);

	/**
	 * Connection-state broadcast; on tablets a change to not connected leaves this screen.
	 */
	private IntentFilter filter2 = new IntentFilter(
			"com.rennobex.parrotaudiosuite.service.PARROT_CHANGE_STATE");

	private ArrayList<Item> folderList;
	private IParrotRemoteService mParrotService;
	private FolderAdapter adapter;
	private ZikmuOptions mZikmuOptions;

	private ParrotTextView titlePlayer;

	/**
	 * isLock is true from the start of a touch-scroll until the list is idle; isNeedUpdate records
	 * a refresh that arrived in that time.
	 */
	private boolean isLock = false;
	private boolean isNeedUpdate = false;
	/**
	 * Clicks within this many milliseconds of the last folder or DLNA track click are ignored.
	 */
	private static final long TIME_DELAID = 500;
	private long lastTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_zikmu_folder_list, null,
				false);

		// Phone layouts keep the title in the fragment's own view; tablets look it up in the
		// activity in onActivityCreated.
		if (!AppConfig.isTablet(getActivity())) {
			titlePlayer = (ParrotTextView) v.findViewById(R.id.titlePlayer);
		}
		adapter = new FolderAdapter(getActivity());
		mZikmuOptions = ZikmuOptions.getInstance(getActivity());
		setListAdapter(adapter);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (AppConfig.isTablet(getActivity())) {
			titlePlayer = (ParrotTextView) getActivity().findViewById(
					R.id.titlePlayer);
		}
		getListView().setOnScrollListener(this);
		super.onActivityCreated(savedInstanceState);
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (ACTION_UPDATE_UI.equals(action)) {
				// During a touch-scroll the refresh is only recorded, and onScrollStateChanged
				// runs it once scrolling stops.
				if (!isLock) {
					updateUI();
				} else {
					isNeedUpdate = true;
				}
			} else if ("com.rennobex.parrotaudiosuite.service.PARROT_CHANGE_STATE".equals(action)) {
				if (AppConfig.isTablet(getActivity())) {

					int state = intent.getIntExtra("state", 0);
					switch (state) {
					case Connector.ST_NOT_CONNECTED:
						getActivity().onBackPressed();
						break;
					}
				}
			}
		}
	};

	private ServiceConnection mParrotConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mParrotService = IParrotRemoteService.Stub.asInterface(service);
			// Draws whatever ZikmuOptions already holds as soon as the binding arrives.
			updateUI();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mParrotService = null;
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		GoogleAnaliticsUtil.sendView(getString(R.string.track_zikmu_player_browsing));

		// The binding and both registrations are undone in onPause; one receiver serves both
		// filters.
		getActivity().bindService(
				new Intent(getActivity(), ParrotService.class),
				mParrotConnection, Context.BIND_AUTO_CREATE);
		getActivity().registerReceiver(mReceiver, filter);
		getActivity().registerReceiver(mReceiver, filter2);
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unbindService(mParrotConnection);
		getActivity().unregisterReceiver(mReceiver);
	}

	private void updateUI() {
		// A null list leaves the adapter's previous rows in place, as happens after a click has
		// cleared the list and before the service sends new content.
		if (mZikmuOptions.getContentList() != null) {

			// Copied into a new ArrayList so the adapter holds its own list.
			folderList = new ArrayList<Item>(mZikmuOptions.getContentList()
					.getItemFolder());
			adapter.setFolderList(folderList);
			adapter.notifyDataSetChanged();
		}
		// Any exception in the title code, such as a null path reaching equals, is dropped and
		// leaves the title unchanged.
		try {
			// Paths longer than 20 characters show only their last segment, so
			// "/music/artists/abc/album" becomes "../album/"; split drops trailing empty strings,
			// so a trailing slash still yields the folder name. The root "/" with an active server
			// shows the server name, and any other path shows as ".." plus the path, for example
			// "../music".
			if (mZikmuOptions.getFolderPath() != null
					&& mZikmuOptions.getFolderPath().length() > 20) {
				String path = mZikmuOptions.getFolderPath();
				String[] pathF = path.split("/");
				String title = pathF[pathF.length - 1];
				titlePlayer.setText("../" + title + "/");
			} else if (mZikmuOptions.getFolderPath().equals("/")
					&& mZikmuOptions.getActiveServer() != null) {
				titlePlayer.setText(mZikmuOptions.getActiveServer().getName());
			} else {
				titlePlayer.setText(".." + mZikmuOptions.getFolderPath());
			}
		} catch (Exception ex) {

		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// If the active server is no longer listed, the click leaves the screen instead of
		// browsing.
		if(!mZikmuOptions.isActiveServerInList()){
			getActivity().onBackPressed();
			return;
		}
		// lastTime is set only after a folder or DLNA track click, so the parent row and non-DLNA
		// tracks never start the 500 ms wait.
		if (System.currentTimeMillis() >= lastTime + TIME_DELAID) {
			ImageView imgPlayerItem = (ImageView) v
					.findViewById(R.id.imgPlayerItem);
			mZikmuOptions.setActiveItem(-1);
			if (position == 0) {
				imgPlayerItem.setEnabled(true);
				// Going up from the root leaves the screen; anywhere else the cached list and
				// paging offset are reset, the list scrolls to the top and the service browses to
				// the parent.
				if (mZikmuOptions.getFolderPath() != null
						&& mZikmuOptions.getFolderPath().equals("/")) {
					getActivity().onBackPressed();
				} else {
					try {
						ZikmuOptions.getInstance(getActivity())
								.setContentList(null);
						ZikmuOptions.getInstance(getActivity())
								.setFolderOffset(0);
						try {
							getListView().setSelectionAfterHeaderView();
						} catch (Exception ex) {
							Log.e(TAG, "error ", ex);
						}
						mParrotService.browsingFolderUp();
					} catch (RemoteException ex) {
						Log.e(TAG, "service error ", ex);
					}
				}
			} else {

				// Row n maps to folderList index n-1, so position may be at most the list size:
				// with 5 items, rows 1 to 5 are valid.
				if (folderList.size() >= position) {
					Item folder = folderList.get(position - 1);
					if (folder != null) {
						// A folder is opened by id after the same reset used for going up; a track
						// is sent only when isDlna() is true, and other tracks return without
						// updating lastTime.
						if (folder.getType().equals("folder")) {
							ZikmuOptions.getInstance(getActivity())
									.setContentList(null);
							ZikmuOptions.getInstance(getActivity())
									.setFolderOffset(0);
							getListView().setSelectionAfterHeaderView();
							try {
								mParrotService.browsingFolderDown(folder
										.getId());
							} catch (RemoteException e) {
							}
						} else if (folder.getType().equals("track")) {
							if (folder.isDlna()) {
								try {
									mParrotService.setBrowsingContent(folder
											.getId());
								} catch (RemoteException e) {
								}
							} else {
								return;
							}
						}
						lastTime = System.currentTimeMillis();
					} 
				}
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Idle releases the lock and runs any deferred refresh, and a touch-scroll sets the lock.
		// A fling leaves the lock as it was, so a fling that follows a drag stays locked until the
		// list is idle.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			isLock = false;
			if (isNeedUpdate) {
				isNeedUpdate = false;
				updateUI();
			}
		} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			isLock = true;
		}
	}
}

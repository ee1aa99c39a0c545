/*
 * Shows the list of audio sources kept in ZikmuOptions and acts on taps on its rows. While resumed
 * it binds to ParrotService and listens for ACTION_UPDATE_UI; both the service connection and each
 * broadcast call updateUI, which reloads the sources into the adapter. A tap on a browsable source
 * opens FragmentFolderList in the playerList container. A tap on any other source either switches
 * the active source or starts playback. Taps are ignored until the service is bound and for 500 ms
 * after a handled tap.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.adapters.SourceAdapter;
import com.rennobex.parrotaudiosuite.aidl.IParrotRemoteService;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;
import com.rennobex.parrotaudiosuite.service.ParrotService;
import com.rennobex.parrotaudiosuite.ui.ParrotTextView;
import com.rennobex.parrotaudiosuite.util.AppConfig;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;
import com.rennobex.parrotaudiosuite.xmlparser.Source;

import java.util.ArrayList;

/**
 * The Class FragmentSourceList. This fragment displays source list options.
 */
public class FragmentSourceList extends ListFragment {

	/** The Constant TAG. */
	private static final String TAG = "FragmentSourceList";
	
	/** The Constant DEBUG. */
	private static final boolean DEBUG = false;
	
	/** The Constant ACTION_UPDATE_UI. */
	public static final String ACTION_UPDATE_UI  = "com.rennobex.parrotaudiosuite."
			+ "fragments.zikmu.FragmentSourceList.ACTION_UPDATE_UI";
	
	/** The fragment manager. */
	private FragmentManager fragmentManager;
	
	/** The parrot options. */
	private ZikmuOptions zikMuOptions;
	
	/** The sourceList list. */
	private ArrayList<Source> sourceList;
	
	/** The adapter. */
	private  SourceAdapter adapter;

	/** The title player. */
	private ParrotTextView titlePlayer;
	
	/** The last time. */
	private long lastTime;
	
	/** The Constant TIME_DELAID. */
	private static final long TIME_DELAID = 500;
	
	/** The filter. */
	private IntentFilter filter = new IntentFilter(ACTION_UPDATE_UI);
	
	/**
	 * The m parrot service. Parrot service remote stub.
	 */
	private IParrotRemoteService mParrotService;
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment manager places the returned view into the
		// container.
		View v = inflater.inflate(R.layout.fragment_zikmu_sources_list, null,
				false);
		zikMuOptions = ZikmuOptions.getInstance(this.getActivity());
		adapter = new SourceAdapter(getActivity());	
		// The adapter starts with the current list; updateUI later swaps in a fresh list from
		// getSourcesList.
		sourceList = zikMuOptions.getSourcesList();
		adapter.setSourceList(sourceList);
		
		setListAdapter(adapter);
		
		// On phones the title is part of this fragment's layout; on tablets it is looked up in the
		// activity's layout, so it may be null there, which updateUI checks.
		if (!AppConfig.isTablet(this.getActivity())) {
			titlePlayer = (ParrotTextView) v.findViewById(R.id.titlePlayer);
		} else {
			titlePlayer = (ParrotTextView)getActivity().findViewById(R.id.titlePlayer);
		}
		fragmentManager = getActivity().getSupportFragmentManager();

		return v;
	}	

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
    }
    
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
		GoogleAnaliticsUtil.sendView(getString(R.string.track_zikmu_player_source));
		// Binding here and unbinding in onPause keeps the two calls paired. mParrotService is only
		// set later in onServiceConnected, so taps are dropped until then.
		getActivity().bindService(new Intent(getActivity(),
				ParrotService.class), mParrotConnection,
				Context.BIND_AUTO_CREATE);
		
		// Registered only while resumed; onPause unregisters it.
		getActivity().registerReceiver(mReceiver, filter);
    }
    
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unbindService(mParrotConnection);
        getActivity().unregisterReceiver(mReceiver);
    }	
    
    /**
	 * The BroadcastReceiver that listens for change service state.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter matches only ACTION_UPDATE_UI, so every delivery here is a refresh
			// request.
			updateUI();
		}
	};	
	
	/**
	 * The mParrotConnection.
	 */
	private ServiceConnection mParrotConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mParrotService = IParrotRemoteService.Stub.asInterface(service);
			// First refresh once the remote stub is available.
			updateUI();
		}
		@Override
		public void onServiceDisconnected(ComponentName className) {
			mParrotService = null;
		}
	};
	
	 /**
     * Updates UI elements when curent service status changed.
     */
	private void updateUI() {
		if (titlePlayer != null) {
			titlePlayer.setText(R.string.available_sources);
		}
		sourceList = zikMuOptions.getSourcesList();

		// An empty list hides the whole fragment view but is still pushed to the adapter, so no
		// old rows remain. INVISIBLE keeps the view's space in the layout.
		if (sourceList.size() == 0) {
			this.getView().setVisibility(View.INVISIBLE);
			adapter.setSourceList(sourceList);
			adapter.notifyDataSetChanged();
		} else {
			this.getView().setVisibility(View.VISIBLE);
			adapter.setSourceList(sourceList);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * On item click in sources list.
	 *
	 * @param l the l
	 * @param v the v
	 * @param position the position
	 * @param id the id
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {			
	
		// service not bound yet
		if (mParrotService == null) {
			return;
		}
		// Throttle: with the last handled tap at 10000 ms, a tap at 10400 is ignored and one at
		// 10500 is handled. lastTime starts at 0, so the first tap always passes.
		if (System.currentTimeMillis() >= (lastTime + TIME_DELAID)) {
			// Guards the index: with 3 sources, positions 0 to 2 pass and position 3 is ignored.
			if (sourceList.size() >= position + 1) {
				
			Source source = sourceList.get(position);

			if (source != null) {
				
				ImageView imgPlayerItem = (ImageView) v.findViewById(R.id.imgPlayerItem);			

				if (source.isBrowsable()) {

					// The content list is reset before the service is told which server to browse.
					zikMuOptions.setContentList(null);
					try {
						mParrotService.setBrowsingServer(source.getId());
					} catch (RemoteException e) {}

					FragmentTransaction ft = fragmentManager.beginTransaction();
					FragmentFolderList folderList = new FragmentFolderList();
					// The folder list takes over the playerList container. Because of the back
					// stack entry, Back returns to the source list.
					ft.remove(this);
					ft.replace(R.id.playerList, folderList);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					ft.addToBackStack(null);
					ft.commit();

				} else {
					// If this source is already active, playback is only started when stopped, so
					// tapping the playing source never pauses it. If another source is active, or
					// none is, the service switches to this source.
					if (zikMuOptions.getActiveSource() != null) {
						if (zikMuOptions.getActiveSource().getSource()
								.equals(source.getType())) {

							if (zikMuOptions.getActiveSource().getSource()
									.equals(source.getType())) {
								if (!zikMuOptions.isPlay()) {
									try {
										mParrotService.setPlayerToggle();
									} catch (RemoteException e) {
									}
								}
							}
						} else {

							try {
								mParrotService.setSource(source.getType());
							} catch (RemoteException e) {
							}
						}

					} else {
						try {
							mParrotService.setSource(source.getType());
						} catch (RemoteException e) {
						}
					}

				}
				imgPlayerItem.setEnabled(true);
				// lastTime is only set when a non-null source was handled, so taps on null entries
				// or out-of-range positions do not open a new delay window.
				lastTime = System.currentTimeMillis();
			}
			}
		}
	}
}

/*
 * Shows and changes a speaker's placement (free air, near a wall, in a corner), its room size and
 * two audio toggles, bass extender and volume ramp-up. Each onResume registers a receiver for
 * ACTION_UPDATE_UI and binds ParrotService. Once the service connects, and on every such
 * broadcast, updateData copies the cached ZikmuOptions values into the views. User actions go out
 * through the bound IParrotRemoteService, and each first switches audio effects on when the cached
 * options show them off. Tablet and phone layouts use different toggle widgets, and
 * AppConfig.isTablet picks between them in onCreateView, updateData and sweepToggle alike, so
 * those checks must keep agreeing.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.activity.zikmu.TabletActivity;
import com.rennobex.parrotaudiosuite.aidl.IParrotRemoteService;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;
import com.rennobex.parrotaudiosuite.service.ParrotService;
import com.rennobex.parrotaudiosuite.ui.ParrotTextView;
import com.rennobex.parrotaudiosuite.ui.ParrotToggleButtonHor;
import com.rennobex.parrotaudiosuite.ui.ParrotToggleSE;
import com.rennobex.parrotaudiosuite.ui.RoomDimension;
import com.rennobex.parrotaudiosuite.util.AppConfig;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;

public class FragmentAudioEffects extends Fragment implements View.OnClickListener, RoomDimension.RoomDimListener,
        ParrotToggleSE.ToggleListener {

    /**
     * Remote proxy: null until onServiceConnected and again after onServiceDisconnected. Every
     * handler that talks to the speaker returns early while it is null.
     */
    private IParrotRemoteService mParrotService;

    /**
     * LOG tag.
     */
    private static final String TAG = "FragmentAudioConfiguration";

    /**
     * Debug flag.
     */
    private static final boolean DEBUG = false;

    /**
     * Placement codes used by setACImg, setACText and the arrow cycling in onClick, which keeps
     * values in this 0..2 range.
     */
    public static final int FREE_AIR = 0;
    public static final int CLOSE_TO_WALL = 1;
    public static final int CLOSE_TO_CORNER = 2;

    /**
     * Broadcast action that makes this fragment re-read the options; senders must use this exact
     * string, which differs from the class name.
     */
    public static final String ACTION_UPDATE_UI = "com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentAudioConfiguration.ACTION_UPDATE_UI";

    /**
     * Room-size control; getRoom supplies the room sent with each placement change in onClick.
     */
    private RoomDimension roomDimControl;
    private ImageView currentAudioConfImg;
    private ParrotTextView currentACText;
    private Button previousBtn;
    private Button nextBtn;

    /**
     * Only one pair of toggles is looked up, depending on the layout: the ParrotToggleSE pair on
     * phones, the ParrotToggleButtonHor pair on tablets. The other pair stays null.
     */
    private ParrotToggleSE toggleBassExtender;
    private ParrotToggleSE toggleRampUpVolume;
    private ParrotToggleButtonHor toggleBassExtenderHor;
    private ParrotToggleButtonHor toggleRampUpVolumeHor;

    /**
     * Set in onCreateView; updateData and every handler read it, so they rely on the view having
     * been created.
     */
    private ZikmuOptions mZikmuOptions;

    private IntentFilter filter = new IntentFilter(ACTION_UPDATE_UI);
    /**
     * Current placement, read from the speaker by updateData and kept in 0..2 by onClick. It is
     * sent with the room in every setRoomDimension call.
     */
    int currentConfig = 0;

    /**
     * Click handler for the tablet toggles. It reads isChecked after the click, so the value sent
     * is the widget's new state.
     */
    View.OnClickListener toggleClicker = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // service not bound yet: updateData sets the toggle back once it is
            if (mParrotService == null) {
                return;
            }
            // Audio effects are switched on before the toggle value is sent. A RemoteException
            // here is ignored and the toggle value is still sent.
            if (!mZikmuOptions.isAudioEffectsEnabled()) {
	            // "Audio Effects" toggle is disabled - enable it
	            try {
					mParrotService.setAudioEffects(true);
				} catch (RemoteException e) {
				}
			}
            switch (v.getId()) {
                case R.id.toggleBassExtenderHor:
                    try {
						mParrotService.setBassBoost(toggleBassExtenderHor
								.isChecked());
					} catch (RemoteException e) {
					}
                    break;
                case R.id.toggleRampUpVolumeHor:
                    try {
						mParrotService.setRampUp(toggleRampUpVolumeHor
								.isChecked());
					} catch (RemoteException e) {
					}
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // set selection in the left menu
        if (AppConfig.isTablet(getActivity())) {
            // The cast assumes a tablet always hosts this fragment in a TabletActivity. It marks
            // this screen in the side menu.
            TabletActivity ta = (TabletActivity) getActivity();
            ta.clearSelection();
            ta.selectAE();
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_zikmu_audio_effects, container, false);

        roomDimControl = (RoomDimension) v.findViewById(R.id.roomDimControl);
        roomDimControl.setRoomDimListener(this);

        currentAudioConfImg = (ImageView) v.findViewById(R.id.imgAudioConf);


        // Tablet layout: horizontal toggles that report through toggleClicker. On phones, the
        // slide toggles report through onToggleChanged.
        if (AppConfig.isTablet(getActivity())) {
            toggleBassExtenderHor = (ParrotToggleButtonHor) v.findViewById(R.id.toggleBassExtenderHor);
            toggleBassExtenderHor.setOnClickListener(toggleClicker);
            toggleRampUpVolumeHor = (ParrotToggleButtonHor) v.findViewById(R.id.toggleRampUpVolumeHor);
            toggleRampUpVolumeHor.setOnClickListener(toggleClicker);
        } else {
            toggleBassExtender = (ParrotToggleSE) v.findViewById(R.id.toggleBassExtender);
            toggleBassExtender.setToggleListener(this);
            toggleRampUpVolume = (ParrotToggleSE) v.findViewById(R.id.toggleRampUpVolume);
            toggleRampUpVolume.setToggleListener(this);
        }

        currentACText = (ParrotTextView) v.findViewById(R.id.textAudioConf);
        nextBtn = (Button) v.findViewById(R.id.btnRightAudioConf);
        nextBtn.setOnClickListener(this);

        previousBtn = (Button) v.findViewById(R.id.btnLeftAudioConf);
        previousBtn.setOnClickListener(this);

        mZikmuOptions = ZikmuOptions.getInstance(getActivity());

        // make width of "Advanced Audio Features" panel dynamic in tablet layout
        if (AppConfig.isTablet(getActivity())) {
	
        	final LinearLayout linearLayoutBase = (LinearLayout) v.findViewById(R.id.layoutEffectsBase);
	
            ViewTreeObserver vto = linearLayoutBase.getViewTreeObserver();
            // The width is set after layout, once the display and the panel's measured height are
            // known. The listener removes itself after one pass, because setLayoutParams starts a
            // new layout that would call it again.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // Display.getHeight is deprecated, hence the suppression. It returns the full
                    // display height in pixels.
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    int h = display.getHeight();

                    // set width of the layout = 1.03 * (height of display)
                    linearLayoutBase.setLayoutParams(new LinearLayout.LayoutParams((int) (h * 1.03), linearLayoutBase.getHeight()));

	
                    ViewTreeObserver vto2 = linearLayoutBase.getViewTreeObserver();
                    vto2.removeGlobalOnLayoutListener(this);
                }
            });
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        GoogleAnaliticsUtil.sendView(getString(R.string.track_zikmu_audio_effects));

        // Registering and binding happen on every resume and are undone in onPause, so updates are
        // only received while the screen is in front.
        getActivity().registerReceiver(mReceiver, filter);
        // BIND_AUTO_CREATE starts the service if needed. The first updateData runs from
        // onServiceConnected, not from here.
        getActivity().bindService(new Intent(getActivity(), ParrotService.class), this.mParrotConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unbindService(mParrotConnection);
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * Any ACTION_UPDATE_UI broadcast refreshes every control from the cached options.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateData();
        }
    };

    private ServiceConnection mParrotConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {

    	    // init the IParrotRemoteService
            mParrotService = IParrotRemoteService.Stub.asInterface(service);

    	    // update data once we got the link to service
            updateData();
        }

        public void onServiceDisconnected(ComponentName className) {
    	    // the link to the service was lost
            mParrotService = null;
        }
    };

    /**
     * Reads the cached options rather than the remote service. It also copies the placement into
     * currentConfig, so the arrow buttons step from the speaker's value instead of a stale local
     * one. It relies on the views created in onCreateView.
     */
    private void updateData() {

        int roomDim = mZikmuOptions.getAudioConfigRoom();
        int audioConfig = mZikmuOptions.getAudioConfigPosition();
        currentConfig = audioConfig;

        roomDimControl.initDimension(roomDim);

        setACImg(audioConfig, roomDim);
        setACText(audioConfig);

        if (AppConfig.isTablet(getActivity())) {
            toggleBassExtenderHor.setChecked(mZikmuOptions.isBassBoost());
            toggleRampUpVolumeHor.setChecked(mZikmuOptions.isRampUp());
        }
	    else {
            toggleBassExtender.initToggle(mZikmuOptions.isBassBoost());
            toggleRampUpVolume.initToggle(mZikmuOptions.isRampUp());
        }
    }

    /**
     * Picks a drawable from room size 1..5 crossed with placement 0..2. For example, room 3 with
     * CLOSE_TO_WALL shows wall3. Any other room or placement value leaves the current image
     * unchanged.
     */
    private void setACImg(int audioConfig, int roomDim) {
        switch (roomDim) {
            case 1:
                if (audioConfig == CLOSE_TO_WALL) {
                    currentAudioConfImg.setImageResource(R.drawable.wall1);
                } else if (audioConfig == CLOSE_TO_CORNER) {
                    currentAudioConfImg.setImageResource(R.drawable.corner1);
                } else if (audioConfig == FREE_AIR) {
                    currentAudioConfImg.setImageResource(R.drawable.freeair1);
                }
                break;
            case 2:
                if (audioConfig == CLOSE_TO_WALL) {
                    currentAudioConfImg.setImageResource(R.drawable.wall2);
                } else if (audioConfig == CLOSE_TO_CORNER) {
                    currentAudioConfImg.setImageResource(R.drawable.corner2);
                } else if (audioConfig == FREE_AIR) {
                    currentAudioConfImg.setImageResource(R.drawable.freeair2);
                }
                break;
            case 3:
                if (audioConfig == CLOSE_TO_WALL) {
                    currentAudioConfImg.setImageResource(R.drawable.wall3);
                } else if (audioConfig == CLOSE_TO_CORNER) {
                    currentAudioConfImg.setImageResource(R.drawable.corner3);
                } else if (audioConfig == FREE_AIR) {
                    currentAudioConfImg.setImageResource(R.drawable.freeair3);
                }
                break;
            case 4:
                if (audioConfig == CLOSE_TO_WALL) {
                    currentAudioConfImg.setImageResource(R.drawable.wall4);
                } else if (audioConfig == CLOSE_TO_CORNER) {
                    currentAudioConfImg.setImageResource(R.drawable.corner4);
                } else if (audioConfig == FREE_AIR) {
                    currentAudioConfImg.setImageResource(R.drawable.freeair4);
                }
                break;
            case 5:
                if (audioConfig == CLOSE_TO_WALL) {
                    currentAudioConfImg.setImageResource(R.drawable.wall5);
                } else if (audioConfig == CLOSE_TO_CORNER) {
                    currentAudioConfImg.setImageResource(R.drawable.corner5);
                } else if (audioConfig == FREE_AIR) {
                    currentAudioConfImg.setImageResource(R.drawable.freeair5);
                }
                break;
        }
    }

    /**
     * Shows the placement name. A value outside 0..2 leaves the previous text in place.
     */
    private void setACText(int audioConfig) {
        switch (audioConfig) {
            case FREE_AIR:
                currentACText.setText(R.string.audio_conf_tv_free_air);
                break;
            case CLOSE_TO_WALL:
                currentACText.setText(R.string.audio_conf_tv_wall);
                break;
            case CLOSE_TO_CORNER:
                currentACText.setText(R.string.audio_conf_tv_corner);
                break;
        }
    }

    /**
     * Arrow buttons cycle the placement and wrap at both ends. For example, left from FREE_AIR
     * goes 0 → -1 → CLOSE_TO_CORNER, and right from CLOSE_TO_CORNER goes 2 → 3 → FREE_AIR. It then
     * sends the room and placement together.
     */
    @Override
    public void onClick(View view) {
        // service not bound yet: the placement stays as the speaker has it
        if (mParrotService == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.btnLeftAudioConf:
                currentConfig--;
                if (currentConfig == -1) {
                    currentConfig = CLOSE_TO_CORNER;
                }
                break;
            case R.id.btnRightAudioConf:
                currentConfig++;
                if (currentConfig == 3) {
                    currentConfig = FREE_AIR;
                }
                break;
        }

        if (!mZikmuOptions.isAudioEffectsEnabled()) {
            // "Audio Effects" toggle is disabled - enable it
            try {
				mParrotService.setAudioEffects(true);
			} catch (RemoteException e) {
			}
        }
        
        try {
			// The room comes from the control's current value, because setRoomDimension always
			// takes both the room and the placement.
			mParrotService.setRoomDimension(roomDimControl.getRoom(), currentConfig);
		} catch (RemoteException e) {
			// After a failed call, the local text and image below still change, so the screen can
			// differ from the speaker until the next update.
			e.printStackTrace();
		}

        // The labels update right away instead of waiting for an ACTION_UPDATE_UI broadcast.
        setACText(currentConfig);
        setACImg(currentConfig, roomDimControl.getRoom());
    }

    /**
     * Called by RoomDimension when the user changes the room size. It resends the unchanged
     * placement with the new room and redraws only the image, because the text depends on the
     * placement alone.
     */
    @Override
    public void onRoomDimChanged(int roomDim) {
	
        // service not bound yet: updateData sets the room back once it is
        if (mParrotService == null) {
            return;
        }
        if (!mZikmuOptions.isAudioEffectsEnabled()) {
            // "Audio Effects" toggle is disabled - enable it
            try {
				mParrotService.setAudioEffects(true);
			} catch (RemoteException e) {
			}
		}
        
        try {
			// Failures are ignored here, and the image below is still redrawn.
			mParrotService.setRoomDimension(roomDim, currentConfig);
		} catch (RemoteException e) {
		}

        setACImg(currentConfig, roomDim);
    }

    /**
     * Phone-layout toggles. The value sent comes from each widget's getCurrentState, not from the
     * toogle parameter.
     */
    @Override
    public void onToggleChanged(View view, boolean toogle) {
	
        // service not bound yet: updateData sets the toggle back once it is
        if (mParrotService == null) {
            return;
        }
        if (!mZikmuOptions.isAudioEffectsEnabled()) {
            // "Audio Effects" toggle is disabled - enable it
            try {
				mParrotService.setAudioEffects(true);
			} catch (RemoteException e) {
			}
        }

        // The view id selects which setting to send; ids other than these two send nothing beyond
        // the audio-effects switch above.
        switch (view.getId()) {
            case R.id.toggleBassExtender:

                try {
					mParrotService.setBassBoost(toggleBassExtender.getCurrentState());
				} catch (RemoteException e) {
				}
                break;

            case R.id.toggleRampUpVolume:

                try {
					mParrotService.setRampUp(toggleRampUpVolume.getCurrentState());
				} catch (RemoteException e) {
				}
                break;
        }
    }

    /**
     * Passes a touch event to both tablet toggles so a swipe can flip them. It does nothing on
     * phones and before onCreateView, when those toggles are null.
     */
    public void sweepToggle(MotionEvent event) {
        if (toggleRampUpVolumeHor != null && toggleBassExtenderHor != null) {
            toggleRampUpVolumeHor.checkSmoothToggle(event);
            toggleBassExtenderHor.checkSmoothToggle(event);
        }

    }

}

/*
 * Lists the auto power off durations from ZikOptions as tappable rows and sends the tapped value
 * to the bound ParrotService. onCreateView must run first, since it sets the container and value
 * list that updateUI uses. While resumed, the fragment binds to the service and listens for
 * ACTION_UPDATE_UI; both the service connection and that broadcast rebuild the rows through
 * updateUI. Tapping a row sends the value if the service is connected, then returns to the
 * previous screen.
 */
package com.rennobex.parrotaudiosuite.fragments.zik;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.aidl.IParrotRemoteService;
import com.rennobex.parrotaudiosuite.entity.ZikOptions;
import com.rennobex.parrotaudiosuite.service.ParrotService;
import com.rennobex.parrotaudiosuite.util.AppConfig;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;

import java.util.ArrayList;

/**
 * Represents fragment that represents the auto power off screen.
 * 
 */
public class FragmentAutoPowerOff extends Fragment {
    private static final boolean DEBUG = false;
    private static final String TAG = FragmentAutoPowerOff.class.getSimpleName();
    /**
     * Broadcast action that makes this screen rebuild its rows, but only while the receiver is
     * registered between onResume and onPause.
     */
    public static final String ACTION_UPDATE_UI = "com.rennobex.parrotaudiosuite."
            + "fragments.zik.FragmentAutoPowerOff.ACTION_UPDATE_UI";
    private IntentFilter filter = new IntentFilter(ACTION_UPDATE_UI);

    private LinearLayout linearAutoPowerOff;
    private ArrayList<Integer> list;
    private ZikOptions zikOptions;
    /**
     * Null before the service connects and after it disconnects; the click listener checks for
     * this before calling it.
     */
    private IParrotRemoteService mParrotService;
    /**
     * Connection of the {@link ParrotService}
     */
    private ServiceConnection mParrotConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName className,
                final IBinder service) {
            // The binder is wrapped first so that the rows are built with a usable service behind
            // them.
            mParrotService = IParrotRemoteService.Stub
                    .asInterface(service);
            updateUI();
        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
            mParrotService = null;
        }
    };

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_zik_auto_power_off, container, false);
        linearAutoPowerOff = (LinearLayout) v.findViewById(R.id.linearAutoPowerOff);
        zikOptions = ZikOptions.getInstance(getActivity());
        list = zikOptions.getAutoPowerOffList();
        return v;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        GoogleAnaliticsUtil.sendView(this.getString(R.string.track_zik_auto_power_off));
        // Registering and binding here are undone in onPause, so each resume is paired with one
        // unregister and one unbind.
        getActivity().registerReceiver(mReceiver, filter);
        getActivity().bindService(new Intent(getActivity(), ParrotService.class), mParrotConnection,
                Context.BIND_AUTO_CREATE);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mReceiver);
        getActivity().unbindService(mParrotConnection);
    }

    /**
     * BroadcastReceiver to update the auto power off list.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (ACTION_UPDATE_UI.equals(action)) {
                updateUI();
            }
        }
    };

    /**
     * Sets the chosen auto power off value and closes the screen.
     */
    View.OnClickListener autoPOwerOffClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The tag is the row index set in updateUI, not the duration; list.get(i) turns it
            // back into the value sent to the service.
            final int i = (Integer) v.getTag();
            try {
                // A failed remote call, or no service yet, is ignored and the screen closes either
                // way.
                if (mParrotService != null) {
                    mParrotService.setAutoPowerOff(list.get(i));
                }
            } catch (final RemoteException e) {
            }
            getActivity().onBackPressed();

        }
    };

    /**
     * Updates values into the table.
     */
    public void updateUI() {
        // Clears earlier rows first, because updateUI runs on every service connection and every
        // broadcast and would otherwise stack duplicate rows.
        linearAutoPowerOff.removeAllViewsInLayout();
        for (int i = 0; i < list.size(); i++) {
            View convertView =
                    getLayoutInflater(null).inflate(R.layout.layout_item_auto_power, null);
            // on phones the first item gets its own background, on tablets
            // all items share the same one
            if (!AppConfig.isTablet(getActivity())) {
                if (i != 0) {
                    convertView.setBackgroundResource(R.drawable.bg_item_multy);
                } else {
                    convertView.setBackgroundResource(R.drawable.bg_item);
                }
            } else {
                convertView.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.bg_tablet_list_selected));
            }

            TextView itemText = (TextView) convertView.findViewById(R.id.textAutoPowerItem);
            String minutes = (String) getActivity().getResources().getText(R.string.minutes);

            // A value of 0 is shown as the disabled entry instead of as a number of minutes; a
            // value of 15 shows as 15 followed by the minutes string.
            if (list.get(i) == 0) {
                itemText.setText(R.string.disabled);
            } else {
                // adds 'minutes' value only for digital values (default
                // 'disabled' value has special name)
                itemText.setText(String.valueOf((list.get(i)) + " " + minutes));
            }

            ImageView imgCheckMark = (ImageView) convertView.findViewById(R.id.imgCheckMark);
            // Only the row whose value equals the current setting in ZikOptions gets a visible
            // check mark; other rows keep the layout's own visibility.
            if (list.get(i) == zikOptions.getAutoPowerOff()) {
                imgCheckMark.setVisibility(View.VISIBLE);
            }
            convertView.setOnClickListener(autoPOwerOffClickListener);
            // The row index is stored as the tag so the shared click listener can tell which row
            // was tapped.
            convertView.setTag(i);
            linearAutoPowerOff.addView(convertView);
        }

    }
}

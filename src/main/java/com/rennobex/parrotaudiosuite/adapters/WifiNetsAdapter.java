/*
 * Lists Wi-Fi networks from this class's own wifiNetsList, one row per Network. Each row shows the
 * SSID, a signal icon derived from the quality value, and lock and next icons shown only when the
 * encryption is not "OPEN". Rows are recycled through convertView. Every bind sets the text, the
 * signal background and both icons' visibility, so a reused row does not keep another network's
 * state. The ArrayAdapter base storage is not used, and networks arrive through setWifiNetsList.
 */
package com.rennobex.parrotaudiosuite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.xmlparser.Network;

import java.util.ArrayList;

public class WifiNetsAdapter extends ArrayAdapter<Network> {
	Context mContext;

	ArrayList<Network> wifiNetsList;

	/**
	 * A null list is ignored and the current list is kept; a non-null list is kept by reference.
	 */
	public void setWifiNetsList(ArrayList<Network> wifiNetsList) {
		if (wifiNetsList != null) {
			this.wifiNetsList = wifiNetsList;
		}
	}

	public WifiNetsAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		mContext = context;
		// Starts with an empty list, so getCount is 0 until a list is supplied.
		wifiNetsList = new ArrayList<Network>();
	}

	@Override
	public int getCount() {
		return wifiNetsList.size();
	}

	@Override
	public Network getItem(int position) {
		return wifiNetsList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;

		// An empty list makes getView return null.
		if (getCount() == 0) {
			view = null;
		} else {
		    // There is no holder here, so every bind, recycled or not, repeats the four
		    // findViewById lookups.
		    if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.wifi_network_item, parent, false);
			}
            Network net = wifiNetsList.get(position);
            TextView tvNetAddress = (TextView) convertView.findViewById(R.id.textWifiNetwork);
            tvNetAddress.setText(net.getSsid());
            
            ImageView imgLock = (ImageView) convertView.findViewById(R.id.imgLock);
            ImageView imgSignal = (ImageView) convertView.findViewById(R.id.imgSignal);
            switchSignal(net.getQuality(), imgSignal);

            ImageView imgNext = (ImageView) convertView.findViewById(R.id.imgNext);

            // The comparison is exact and case-sensitive, so any encryption value other than
            // "OPEN" shows both the next and lock icons.
            if (net.getEncryption().equals("OPEN")) {
                imgNext.setVisibility(View.INVISIBLE);
                imgLock.setVisibility(View.INVISIBLE);
            } else {
                imgNext.setVisibility(View.VISIBLE);
                imgLock.setVisibility(View.VISIBLE);
            }
            view = convertView;
		}
		return view;
	}

	/**
	 * Maps quality to one of four icons: 1–24 gives wifi_1, 25–49 gives wifi_2, 50–74 gives
	 * wifi_3, and 75 or more gives wifi_4. For example, 60 gives wifi_3. Below 1 the background
	 * is cleared, as in a new row.
	 */
	private void switchSignal(int quality, ImageView imgSignal) {
		// The single & evaluates both comparisons, which gives the same result as && here because
		// neither comparison has side effects.
		if (quality < 25 & quality >= 1) {
			imgSignal.setBackgroundResource(R.drawable.wifi_1);
		} else if (quality < 50 & quality >= 25) {
			imgSignal.setBackgroundResource(R.drawable.wifi_2);
		} else if (quality < 75 & quality >= 50) {
			imgSignal.setBackgroundResource(R.drawable.wifi_3);
		} else if (quality >= 75) {
			imgSignal.setBackgroundResource(R.drawable.wifi_4);
		} else {
			// Clearing the background matters on recycled rows, where the previous network's
			// signal icon would otherwise stay visible.
			imgSignal.setBackgroundResource(0);
		}

	}
}

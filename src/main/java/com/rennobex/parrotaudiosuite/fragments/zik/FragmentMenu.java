/*
 * Shows the main menu layout and counts each time it comes to the foreground. On every resume it
 * adds one to the stored menu-open count and sends a screen view, and when ZikOptions reports sync
 * it also sends a menu-open event.
 */
package com.rennobex.parrotaudiosuite.fragments.zik;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.entity.ZikOptions;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;

public class FragmentMenu extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zik_menu, container, false);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The count is read and written back through the ZikOptions instance from getInstance, so
        // each resume adds exactly one.
        ZikOptions.getInstance(getActivity()).setNumberOpenMenu(ZikOptions.getInstance(getActivity()).getNumberOpenMenu()+1);
        GoogleAnaliticsUtil.sendView(getString(R.string.track_zik_main_menu));
        if (ZikOptions.getInstance(getActivity()).isSync()) {
            GoogleAnaliticsUtil.zikOpenMenu();
        }
    }

}

/*
 * Lists the accessories from ZikOptions in a ListView and opens a slider for the tapped row. The
 * row position is passed on under "id". On tablets it replaces the tabletContent container with a
 * FragmentAccessoriesSlider and adds the change to the back stack. On phones it starts
 * AccessoriesSliderActivity with fade animations. On tablets the list also selects the accessories
 * entry in the navigation and takes its size from the anc_text_bg drawable.
 */
package com.rennobex.parrotaudiosuite.fragments.zik;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.activity.zik.AccessoriesSliderActivity;
import com.rennobex.parrotaudiosuite.activity.zik.MainTabletActivity;
import com.rennobex.parrotaudiosuite.adapters.AccessoriesAdapter;
import com.rennobex.parrotaudiosuite.entity.Accessories;
import com.rennobex.parrotaudiosuite.entity.ZikOptions;
import com.rennobex.parrotaudiosuite.util.AppConfig;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;

import java.util.ArrayList;

public class FragmentAccessoriesList extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_zik_accessories_list, container, false);
		if (AppConfig.isTablet(getActivity())) {
			MainTabletActivity mta = (MainTabletActivity) getActivity();
			mta.clearSelection();
			mta.selectAccessories();
		}

		// Row positions index into this list, so the slider has to read the same list to resolve
		// "id".
		ArrayList<Accessories> acccessoriesList = ZikOptions.getInstance(getActivity()).getAcccessoriesList();
		
		ListView listView = (ListView) v.findViewById(R.id.listAccessories);

		AccessoriesAdapter adapter = new AccessoriesAdapter(getActivity(), acccessoriesList);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View selectedView,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The position is the zero-based row index, for example 2 for the third accessory.
				bundle.putInt("id", position);
				if(AppConfig.isTablet(getActivity())) {
					// On tablets the bundle is merged into the activity intent's extras as well as
					// set as the fragment arguments, so code that reads the intent also finds the
					// id.
					getActivity().getIntent().putExtras(bundle);
					FragmentAccessoriesSlider fragmentAccessoriesSlider = 
							new FragmentAccessoriesSlider();
					fragmentAccessoriesSlider.setArguments(bundle);
					
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					FragmentTransaction ft = fragmentManager.beginTransaction();
					ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
					ft.replace(R.id.tabletContent, fragmentAccessoriesSlider);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					// Because of the back stack entry, Back returns to the list instead of leaving
					// the activity.
					ft.addToBackStack(null);
					ft.commit();
				} else {
					Intent intent = new Intent(getActivity(), AccessoriesSliderActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					// Applies the fade animations to the activity transition that startActivity
					// has just begun.
					getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}
		});

		if (AppConfig.isTablet(getActivity())) {
			Bitmap bmp = BitmapFactory.decodeResource(getActivity().getResources(),
					R.drawable.anc_text_bg);
			
			// The list is 2 pixels smaller than the drawable in each direction; for example, a
			// 600x400 bitmap gives a 598x398 list.
			int w = (bmp.getWidth() - 2);
			int h = (bmp.getHeight() - 2);
			bmp.recycle();
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(w, h);
			// The list is centred in its parent, which the LayoutParams type requires to be a
			// LinearLayout.
			param.gravity = Gravity.CENTER;
			listView.setLayoutParams(param);
		}

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		GoogleAnaliticsUtil.sendView(getString(R.string.track_zik_accessories_list));
	}

}

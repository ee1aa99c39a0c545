/*
 * Supplies list rows for a list of Accessories objects, one row per entry, each showing the
 * entry's list name beside its list icon. getView inflates a row only when no recycled view is
 * passed in and stores the row's two child views in a holder set as its tag. Every later call
 * reads the holder back from that tag. The list given to the constructor is kept by reference, so
 * the adapter reads whatever that list holds at the time of each call.
 */
package com.rennobex.parrotaudiosuite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.entity.Accessories;
import com.rennobex.parrotaudiosuite.ui.ParrotTextView;

import java.util.ArrayList;

public class AccessoriesAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private Context mContext;

    private ArrayList<Accessories> mAccessoriesList;

    public AccessoriesAdapter(Context context, ArrayList<Accessories> accessoriesList) {
        mContext = context;
        mAccessoriesList = accessoriesList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mAccessoriesList.size();
    }

    @Override
    public Accessories getItem(int position) {
        // Positions outside 0 to count minus one return null instead of throwing; for example,
        // with 3 entries both -1 and 3 give null.
        if (getCount() > position && position > -1) {
            return mAccessoriesList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Indexes the list directly with no range check, so getView expects a position that
        // getCount allows.
        Accessories accessories = mAccessoriesList.get(position);
        
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.item_accessories_list, null);

            AccessoriesHolder holder = new AccessoriesHolder();
            holder.icon = (ImageView)rowView.findViewById(R.id.imgAccessories);
            holder.title = (ParrotTextView)rowView.findViewById(R.id.textAccessories);
            rowView.setTag(holder);
        }
        // The holder is read from the tag on both paths, so a recycled row reuses the view lookups
        // made when it was first inflated.
        AccessoriesHolder holder = (AccessoriesHolder)rowView.getTag();
        holder.title.setText(accessories.getNameForList());
        holder.icon.setImageResource(accessories.getImgListResourceId());
        
        return rowView;
    }

    /**
     * Holds the icon and title views of one row so findViewById runs once per inflated row rather
     * than once per bind.
     */
    private static class AccessoriesHolder {
        public ImageView icon;
        public ParrotTextView title;
    }

}

/*
 * Lists Share entries as rows that show each entry's text, with a check mark made visible for
 * entries marked selected. The count and items come from this class's own sharingList, not from
 * the ArrayAdapter storage passed to the superclass. Entries therefore arrive through
 * setSharingList or through changes to the list that getSharingList returns. getView inflates a
 * fresh row on every call and ignores convertView.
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
import com.rennobex.parrotaudiosuite.xmlparser.Share;

import java.util.ArrayList;

public class SharingAdapter extends ArrayAdapter<Share> {
    Context mContext;

    ArrayList<Share> sharingList;

    public ArrayList<Share> getSharingList() {
        return sharingList;
    }

    /**
     * A null list is ignored and the current list is kept.
     */
    public void setSharingList(ArrayList<Share> sharingList) {
        if (sharingList != null) {
            this.sharingList = sharingList;

        }
    }

    public SharingAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        mContext = context;
        // Starts with an empty list, so getCount is 0 until a list is supplied.
        sharingList = new ArrayList<Share>();
    }

    @Override
    public int getCount() {
        return sharingList.size();
    }

    @Override
    public Share getItem(int position) {
        return sharingList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // With an empty list this returns null instead of a view.
        if (this.getCount() == 0) {
            view = null;
        } else {
            LayoutInflater inflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.sharing_item, parent, false);
            Share share = this.sharingList.get(position);
            TextView tvSharing = (TextView) view.findViewById(R.id.textSharing);
            // No branch hides the check mark, because every call inflates a new row whose check
            // mark starts at the layout's default visibility.
            if (share.isSelected()) {
                ImageView imgCheckMark = (ImageView) view.findViewById(R.id.imgCheckMark);
                imgCheckMark.setVisibility(View.VISIBLE);
            }
            tvSharing.setText(share.getShare());
        }
        return view;
    }

}

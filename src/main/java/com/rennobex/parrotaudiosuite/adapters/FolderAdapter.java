/*
 * Shows a folder listing as list rows in which row 0 is a fixed "folder up" entry and each later
 * row shows the Item at its position minus one from the list given to setFolderList. Rows are
 * recycled through a FolderWrapper stored as the view's tag. Items of type "folder" get a folder
 * icon and a visible arrow. Any other item is drawn as a track: its text is gray when it is not
 * DLNA, and its icon is enabled when its id equals the active item held by the shared ZikmuOptions
 * instance.
 */
package com.rennobex.parrotaudiosuite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;
import com.rennobex.parrotaudiosuite.ui.ParrotTextView;
import com.rennobex.parrotaudiosuite.xmlparser.Item;

import java.util.ArrayList;

public class FolderAdapter extends BaseAdapter {
    private static final boolean DEBUG = false;

    private static final String TAG = FolderAdapter.class.getSimpleName();

    private LayoutInflater inflater;

    private Context mContext;

    private ArrayList<Item> folderList = new ArrayList<Item>();

    private ZikmuOptions mZikMuOptions;

    public FolderAdapter(Context context) {
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mZikMuOptions = ZikmuOptions.getInstance(mContext);
    }

    /**
     * A null list is ignored and the previous list stays in place; a non-null list is kept by
     * reference, so later changes to it appear in the rows.
     */
    public void setFolderList(ArrayList<Item> folderList) {
        if (folderList != null) {
            this.folderList = folderList;
        }
    }

    @Override
    public int getCount() {
        // one extra row for the "folder up" entry
        return folderList.size() + 1;
    }

    @Override
    public Item getItem(int position) {
        return folderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        FolderWrapper wrapper;
        // The wrapper is created once per inflated row and reused from the tag on recycled rows.
        if (row == null) {
            row = inflater.inflate(R.layout.layout_item_player, null);
            wrapper = new FolderWrapper(row);
            row.setTag(wrapper);
        } else {
            wrapper = (FolderWrapper) row.getTag();
        }

        ImageView imgPlayerItem = wrapper.getImgPlayerItem();

        ParrotTextView textPlayerItem = wrapper.getTextPlayerItem();
        // Text color, icon state and row state are reset first because a recycled row may still
        // be gray, highlighted or disabled from another item.
        textPlayerItem.setTextColor(mContext.getResources().getColor(android.R.color.black));
        // The icon starts disabled, and only the track whose id matches the active item enables it
        // again further down.
        imgPlayerItem.setEnabled(false);
        row.setEnabled(true);

        ImageView imgArrow = wrapper.getImgArrow();

        // Position 0 is always the folder-up row, so even an empty folderList yields one row.
        if (position == 0) {
            imgPlayerItem.setImageResource(R.drawable.icon_folder_up);
            textPlayerItem.setText(R.string.txt_folder_up);
            imgArrow.setVisibility(View.INVISIBLE);
        } else {
            // Later rows map to folderList shifted by one; for example, position 3 shows
            // folderList.get(2).
            Item item = folderList.get(position - 1);
            // A null entry produces a disabled, empty row.
            if (item == null) {
                row.setEnabled(false);
                textPlayerItem.setText(null);
                imgArrow.setVisibility(View.INVISIBLE);
                imgPlayerItem.setImageDrawable(null);
            } else {
                textPlayerItem.setText(item.getName());

                // Only the exact type string "folder" counts as a folder; every other type takes
                // the track branch.
                if (item.getType().equals("folder")) {
                    imgArrow.setVisibility(View.VISIBLE);
                    imgPlayerItem.setImageResource(R.drawable.icon_folder);
                } else {
                    imgArrow.setVisibility(View.INVISIBLE);
                    imgPlayerItem.setImageResource(R.drawable.icon_track);
                    // Tracks that are not DLNA keep the gray text; DLNA tracks keep the black set
                    // above.
                    if (!item.isDlna()) {
                        textPlayerItem.setTextColor(mContext.getResources().getColor(R.color.gray_text));
                    }
                    // Only one row can match at a time, so at most one track icon shows as
                    // enabled.
                    if (mZikMuOptions.getActiveItem() == item.getId()) {
                        imgPlayerItem.setEnabled(true);
                    }

                }
            }
        }

        return row;
    }
}

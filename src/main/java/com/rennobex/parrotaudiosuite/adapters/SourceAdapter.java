/*
 * Builds one list row per audio Source from the list given to setSourceList. Each row gets an icon
 * and label chosen by the source's type string, an arrow shown only for browsable sources, and an
 * icon enabled only for the source that matches the active source from the shared ZikmuOptions
 * instance. Sources of type bluetooth, line-in, spdif and renderer are matched to the active
 * source by type, and all others by id. A non-empty source name becomes the label, while an empty
 * name is replaced by a string resource for the type. Each call inflates a new row and ignores
 * convertView.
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
import com.rennobex.parrotaudiosuite.xmlparser.ActiveSource;
import com.rennobex.parrotaudiosuite.xmlparser.Source;

import java.util.ArrayList;

public class SourceAdapter extends BaseAdapter {

    private static final boolean DEBUG = false;

    private static final String TAG = SourceAdapter.class.getSimpleName();

    private LayoutInflater inflater;

    private Context mContext;

    private ArrayList<Source> sourceList = new ArrayList<Source>();

    private ZikmuOptions mZikMuOptions;

    public SourceAdapter(Context context) {
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mZikMuOptions = ZikmuOptions.getInstance(mContext);
    }

    /**
     * A null list is ignored and the previous list stays in place.
     */
    public void setSourceList(ArrayList<Source> sourceList) {
        if (sourceList != null) {
            this.sourceList = sourceList;
        }
    }

    @Override
    public int getCount() {
        return sourceList.size();
    }

    @Override
    public Source getItem(int position) {
        return sourceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;

        // An empty list makes getView return null.
        if (getCount() == 0) {
            view = null;
        } else {
            view = inflater.inflate(R.layout.layout_item_player, null);

            // A position past the end gives a disabled row with the layout's defaults instead of
            // throwing; for example, with 3 sources, position 3 fails the check because 3 >= 4 is
            // false.
            if (sourceList.size() >= position + 1) {
                
                Source source = sourceList.get(position);

                if (source != null) {

                    ImageView imgPlayerItem = (ImageView) view.findViewById(R.id.imgPlayerItem);
                    // arrow_right is only a default that the type branches below replace, so a
                    // source whose type matches no branch keeps it; the icon also stays disabled
                    // unless the active-source check enables it.
                    imgPlayerItem.setImageResource(R.drawable.arrow_right);
                    imgPlayerItem.setEnabled(false);
                    
                    ParrotTextView textPlayerItem = (ParrotTextView) view.findViewById(R.id.textPlayerItem);
                    ImageView imgArrow = (ImageView) view.findViewById(R.id.imgArrow);

                    if (source.isBrowsable()) {
                        imgArrow.setVisibility(View.VISIBLE);
                    } else {
                        // GONE removes the arrow from the layout so it takes no space, unlike
                        // INVISIBLE, which keeps the gap.
                        imgArrow.setVisibility(View.GONE);
                    }

                    ActiveSource activeSource = mZikMuOptions.getActiveSource();
                    if (activeSource != null) {
                        // sources without an id are matched by their type
                        if (source.getType().equals("bluetooth")
                                || source.getType().equals("line-in")
                                || source.getType().equals("spdif")
                                || source.getType().equals("renderer")) {
                            // For these four types the active source's source string is compared
                            // with this row's type; for example, an active source of "line-in"
                            // enables the line-in row whatever that row's id is.
                            if (activeSource.getSource().equals(source.getType())) {
                                imgPlayerItem.setEnabled(true);
                            }
                        } else {
                            // Every other type, such as upnp, ipod or samba, is enabled only when
                            // the active source's id equals this source's id.
                            if (activeSource.getId() == source.getId()) {
                                imgPlayerItem.setEnabled(true);
                            }
                        }

                    }
                    // The name is applied first, and the type branches below only set text when
                    // the name is empty, so a named source always keeps its own name.
                    if (source.getName().length() != 0) {
                        textPlayerItem.setText(source.getName());
                    }

                    // Each branch sets the type's icon and, for an unnamed source, a type label; a
                    // type that matches no branch keeps arrow_right and, if unnamed, the layout's
                    // default text.
                    if (source.getType().equals("bluetooth")) {
                        if (source.getName().length() == 0) {
                            textPlayerItem.setText(mContext.getResources().getText(R.string.bluetooth));
                        }
                        imgPlayerItem.setImageResource(R.drawable.icon_source_bt);
                    } else if (source.getType().equals("upnp")) {
                        if (source.getName().length() == 0) {
                            textPlayerItem.setText(mContext.getResources().getText(R.string.upnp));
                        }
                        imgPlayerItem.setImageResource(R.drawable.icon_source_upnp);
                    } else if (source.getType().equals("ipod")) {
                        if (source.getName().length() == 0) {
                            textPlayerItem.setText(mContext.getResources().getText(R.string.ipod));
                        }
                        imgPlayerItem.setImageResource(R.drawable.icon_source_ipod);
                    } else if (source.getType().equals("line-in")) {
                        if (source.getName().length() == 0) {
                            textPlayerItem.setText(mContext.getResources().getText(R.string.line_in));
                        }
                        imgPlayerItem.setImageResource(R.drawable.icon_source_linein);
                    } else if (source.getType().equals("samba")) {
                        if (source.getName().length() == 0) {
                            textPlayerItem.setText(mContext.getResources().getText(R.string.samba));
                        }
                        imgPlayerItem.setImageResource(R.drawable.icon_source_samba);
                    } else if (source.getType().equals("spdif")) {
                        if (source.getName().length() == 0) {
                            textPlayerItem.setText(mContext.getResources().getText(R.string.spdif));
                        }
                        imgPlayerItem.setImageResource(R.drawable.icon_source_spdif);
                    } else if (source.getType().equals("renderer")) {
                        if (source.getName().length() == 0) {
                            textPlayerItem.setText(mContext.getResources().getText(R.string.renderer));
                        }
                        // Renderer sources reuse the upnp icon rather than having one of their
                        // own.
                        imgPlayerItem.setImageResource(R.drawable.icon_source_upnp);
                    }
                } else {
                    // A null entry still gets an inflated row, but that row is disabled and keeps
                    // the layout's default icon and text.
                    view.setEnabled(false);
                }
            } else {
                view.setEnabled(false);
            }
        }

        return view;
    }
}

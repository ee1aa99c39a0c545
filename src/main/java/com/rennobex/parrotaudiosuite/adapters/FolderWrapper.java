/*
 * Wraps one row view of the player item layout and looks up its icon, text and arrow children
 * lazily, each on its first request. Later calls return the cached reference. FolderAdapter keeps
 * one wrapper as the tag of each row, so a recycled row skips repeated findViewById lookups.
 */
package com.rennobex.parrotaudiosuite.adapters;

import android.view.View;
import android.widget.ImageView;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.ui.ParrotTextView;

public class FolderWrapper {
	private View base;

	private ImageView imgPlayerItem = null;

	private ParrotTextView textPlayerItem = null;

	private ImageView imgArrow = null;

	/**
	 * Package-private, so only classes in this package, such as FolderAdapter, can create a
	 * wrapper.
	 */
	FolderWrapper(View base) {
		this.base = base;
	}

	public ImageView getImgPlayerItem() {
		if (imgPlayerItem == null) {
			imgPlayerItem = (ImageView) base.findViewById(R.id.imgPlayerItem);
		}
		return imgPlayerItem;
	}

	public ParrotTextView getTextPlayerItem() {
		if (textPlayerItem == null) {
			textPlayerItem = (ParrotTextView) base.findViewById(R.id.textPlayerItem);
		}
		return textPlayerItem;
	}

	public ImageView getImgArrow() {
		if (imgArrow == null) {
			imgArrow = (ImageView) base.findViewById(R.id.imgArrow);
		}
		return imgArrow;
	}
}

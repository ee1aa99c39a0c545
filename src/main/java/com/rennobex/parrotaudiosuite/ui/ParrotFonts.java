/*
 * Shared helper for the three custom text views: applyCustomFont resolves the customFont attribute
 * from the tag and style, and getTypeface turns that asset path into a Typeface, keeping one
 * instance per path in a static map for the life of the process. Views naming the same path
 * therefore share a single Typeface, and each font asset is read at most once.
 */
package com.rennobex.parrotaudiosuite.ui;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rennobex.parrotaudiosuite.activity.R;

/**
 * The Class ParrotFonts. Applies the customFont attribute shared by ParrotTextView, ParrotButton
 * and ParrotEditText, and caches the typefaces loaded from assets.
 */
final class ParrotFonts {
	/** The typefaces already loaded, by asset path. */
	private static final Map<String, Typeface> TYPEFACES = new HashMap<String, Typeface>();

	/**
	 * No instances.
	 */
	private ParrotFonts() {
	}

	/**
	 * Sets the typeface named by the customFont attribute, if any, on the view.
	 * 
	 * @param view
	 *            the view being inflated
	 * @param attrs
	 *            the attribute set, may be null
	 * @param defStyle
	 *            the default style attribute, or 0
	 */
	static void applyCustomFont(TextView view, AttributeSet attrs, int defStyle) {
		// The layout editor has no assets to load from.
		if (attrs == null || view.isInEditMode()) {
			return;
		}
		Context context = view.getContext();
		// Passing defStyle as the default style attribute lets a style supply customFont when the
		// tag does not; index 0 below is the single attribute requested here.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { R.attr.customFont }, defStyle, 0);
		String path;
		try {
			path = a.getString(0);
		} finally {
			// recycle runs in finally so the TypedArray goes back to the pool even if reading
			// fails; it must not be touched after this, so the string is read out first.
			a.recycle();
		}
		// Without the attribute the view keeps the typeface its superclass set up.
		if (path != null) {
			view.setTypeface(getTypeface(context, path));
		}
	}

	/**
	 * Gets the typeface at an asset path, loading it on first use.
	 * 
	 * @param context
	 *            the context
	 * @param path
	 *            the asset path, e.g. fonts/IdealSans-Medium.otf
	 * @return the typeface, or null if the asset can't be loaded
	 */
	static synchronized Typeface getTypeface(Context context, String path) {
		// synchronized because HashMap has no locking of its own; it also stops two threads from
		// loading the same path at once.
		Typeface typeface = TYPEFACES.get(path);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), path);
			// Stored on first load so later views with the same path reuse this instance.
			TYPEFACES.put(path, typeface);
		}
		return typeface;
	}
}

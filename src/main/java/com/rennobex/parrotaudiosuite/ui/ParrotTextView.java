/*
 * TextView that, when inflated from XML, reads the customFont attribute through ParrotFonts and
 * shows its text in that typeface; the code-only constructor skips the lookup, so such a view
 * keeps the default font.
 */
package com.rennobex.parrotaudiosuite.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The Class ParrotTextView. Custom TextView whose font can be set from XML
 * with the customFont attribute (an asset path).
 */
public class ParrotTextView extends TextView {

	/**
	 * Instantiates a new parrot text view.
	 * 
	 * @param context
	 *            the context
	 */
	public ParrotTextView(Context context) {
		super(context);
	}

	/**
	 * Instantiates a new parrot text view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attribute set
	 */
	public ParrotTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Called after super so the view is fully set up; the typeface set here replaces the one
		// chosen by the superclass.
		ParrotFonts.applyCustomFont(this, attrs, 0);
	}

	/**
	 * Instantiates a new parrot text view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attribute set
	 * @param defStyle
	 *            the def style
	 */
	public ParrotTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// defStyle is forwarded so a customFont coming from the default style is found as well as
		// one on the tag.
		ParrotFonts.applyCustomFont(this, attrs, defStyle);
	}
}

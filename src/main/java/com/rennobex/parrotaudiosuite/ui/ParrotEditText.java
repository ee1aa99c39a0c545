/*
 * EditText that, when inflated from XML, looks up the customFont attribute through ParrotFonts and
 * uses that typeface; one created with only a Context never reads the attribute and keeps the
 * default font.
 */
package com.rennobex.parrotaudiosuite.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The Class ParrotEditText. Custom EditText whose font can be set from XML
 * with the customFont attribute (an asset path).
 */
public class ParrotEditText extends EditText {

	/**
	 * Instantiates a new parrot edit text.
	 * 
	 * @param context
	 *            the context
	 */
	public ParrotEditText(Context context) {
		super(context);
	}

	/**
	 * Instantiates a new parrot edit text.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attribute set
	 */
	public ParrotEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Called after super so the view is fully set up; the typeface set here replaces the one
		// the superclass chose.
		ParrotFonts.applyCustomFont(this, attrs, 0);
	}

	/**
	 * Instantiates a new parrot edit text.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attribute set
	 * @param defStyle
	 *            the def style
	 */
	public ParrotEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// defStyle goes through so a customFont supplied by the default style is found, not only
		// one written on the tag.
		ParrotFonts.applyCustomFont(this, attrs, defStyle);
	}
}

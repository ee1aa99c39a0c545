/*
 * Button that, when inflated from XML, reads the customFont attribute through ParrotFonts and
 * switches to that typeface; the code-only constructor skips this, so a button built in code keeps
 * the default font.
 */
package com.rennobex.parrotaudiosuite.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The Class ParrotButton. Custom Button whose font can be set from XML
 * with the customFont attribute (an asset path).
 */
public class ParrotButton extends Button {

	/**
	 * Instantiates a new parrot button.
	 * 
	 * @param context
	 *            the context
	 */
	public ParrotButton(Context context) {
		super(context);
	}

	/**
	 * Instantiates a new parrot button.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attribute set
	 */
	public ParrotButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Runs after super so the view is fully set up, and the typeface set here replaces the one
		// the superclass chose.
		ParrotFonts.applyCustomFont(this, attrs, 0);
	}

	/**
	 * Instantiates a new parrot button.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attribute set
	 * @param defStyle
	 *            the def style
	 */
	public ParrotButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// defStyle is passed on so a customFont given by the default style is found as well as one
		// on the tag.
		ParrotFonts.applyCustomFont(this, attrs, defStyle);
	}
}

/*
 * ViewPager subclass that adds no behaviour: both constructors pass straight to the superclass, so
 * it acts exactly like a plain ViewPager.
 */
package com.rennobex.parrotaudiosuite.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The Class MyViewPager. ViewPager of the Lou Reed pages.
 */
public class MyViewPager extends ViewPager {

	/**
	 * Instantiates a new my view pager.
	 * 
	 * @param context
	 *            the context
	 */
	public MyViewPager(Context context) {
		super(context);
	}

	/**
	 * Instantiates a new my view pager.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attribute set
	 */
	public MyViewPager(Context context, AttributeSet attrs) {
		// The two-argument constructor is the one layout inflation calls, which lets this class be
		// named in XML.
		super(context, attrs);
	}
}

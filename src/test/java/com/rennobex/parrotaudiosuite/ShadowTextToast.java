/*
 * Robolectric shadow that replaces Toast.makeText: it builds the toast through ShadowToast as
 * usual, then gives it a LinearLayout holding one TextView with the message, so code that looks up
 * or styles the toast's view finds one.
 */
package com.rennobex.parrotaudiosuite;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's text toast, for the screens that style its view: Robolectric's toast has no view,
 * while the platform's, for an app aimed below Android 11, is a LinearLayout that holds the
 * message's TextView. Register it with @Config(shadows = ShadowTextToast.class).
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		// Calls ShadowToast's own static version, because Toast.makeText is replaced by this
		// method and would call back into it.
		Toast toast = ShadowToast.makeText(context, text, duration);
		LinearLayout view = new LinearLayout(context);
		TextView message = new TextView(context);
		message.setText(text);
		view.addView(message);
		toast.setView(view);
		return toast;
	}
}

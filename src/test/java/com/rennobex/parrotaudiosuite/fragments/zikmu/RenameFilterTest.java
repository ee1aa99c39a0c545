/*
 * Places the system settings fragment in a bare FragmentActivity, with no SpeakerHome or speaker,
 * and tests the name field's input filter. It edits the field's Editable directly, so each change
 * passes through the filter as typing would. A rejected edit leaves the text as it was and raises
 * a toast.
 */
package com.rennobex.parrotaudiosuite.fragments.zikmu;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.rennobex.parrotaudiosuite.ShadowTextToast;
import com.rennobex.parrotaudiosuite.activity.R;

/**
 * The speaker name field's rules: letters, digits and dashes, no leading dash.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTextToast.class)
public class RenameFilterTest {

	private FragmentActivity activity;
	private EditText name;

	@Before
	public void openSettings() {
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentSystem()).commit();
		// Runs the posted transaction so the field exists before it is looked up.
		ShadowLooper.idleMainLooper();
		name = (EditText) activity.findViewById(R.id.editBluetoothName);
		name.setText("Kitchen");
	}

	@Test
	public void acceptsLettersDigitsAndInnerDashesOnly() {
		Editable text = name.getText();
		// The whole insertion " 2" is dropped, digit included, because it contains a space.
		text.append(" 2");
		assertEquals("Kitchen", text.toString());
		assertEquals(activity.getString(R.string.character_not_allowed), ShadowToast.getTextOfLatestToast());
		// A dash at the start is refused, but "-2" appended after the letters is kept.
		text.insert(0, "-");
		assertEquals("Kitchen", text.toString());
		text.append("-2");
		assertEquals("Kitchen-2", text.toString());
	}
}

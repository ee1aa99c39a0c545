/*
 * Dialog fragment that shows a fixed layout with one OK button; pressing it dismisses the dialog,
 * and nothing is reported back to the caller.
 */
package com.rennobex.parrotaudiosuite.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennobex.parrotaudiosuite.activity.R;

/**
 * Asks the user to remove the battery after a firmware update. The OK button closes it.
 */
public class RemoveBatteryDialog extends DialogFragment {

	public RemoveBatteryDialog() {
		// The style is set in the constructor so it is in place before the dialog is built; the
		// framework also calls this no-argument constructor when it recreates the fragment.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ParrotDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the dialog framework adds the returned view itself.
		View v = inflater.inflate(R.layout.dialog_zik_remove_battery, container, false);
		v.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		return v;
	}
}

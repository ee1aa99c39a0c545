/*
 * Renders every row of a SourceAdapter into one string, so that one assertion covers each row's
 * label, browse arrow and active mark. The source list is stored in ZikmuOptions and handed to the
 * adapter. The active source is also set on ZikmuOptions, and the same ActiveSource object is
 * changed in place between the two renders. The second render can only differ if the adapter reads
 * the active source when it builds each row.
 */
package com.rennobex.parrotaudiosuite.adapters;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.rennobex.parrotaudiosuite.AppHost;
import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;
import com.rennobex.parrotaudiosuite.xmlparser.ActiveSource;
import com.rennobex.parrotaudiosuite.xmlparser.Source;

/**
 * The source rows: a label for unnamed sources, an arrow for browsable ones, and the active one
 * marked by its type (bluetooth, line-in, spdif, renderer) or else by its server id.
 */
@RunWith(RobolectricTestRunner.class)
public class SourceAdapterTest {

	/** Each row as "text arrow? active?". */
	private static String rows(SourceAdapter adapter) {
		// Example of one entry: an unnamed, browsable, active upnp row gives "UPnP > *; ".
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh, with no view to recycle, so no state can carry over from an
			// earlier row. getView is given a new FrameLayout as its parent.
			View row = adapter.getView(i, null, new FrameLayout(RuntimeEnvironment.getApplication()));
			rows.append(((TextView) row.findViewById(R.id.textPlayerItem)).getText())
					.append(row.findViewById(R.id.imgArrow).getVisibility() == View.VISIBLE ? " >" : "")
					.append(row.findViewById(R.id.imgPlayerItem).isEnabled() ? " *" : "").append("; ");
		}
		return rows.toString();
	}

	@Test
	public void marksTheActiveSourceByTypeOrServerId() {
		// Called before the first getInstance, so the options used here start from this test
		// rather than from an earlier one.
		AppHost.freshProcess();
		Context app = RuntimeEnvironment.getApplication();
		ZikmuOptions options = ZikmuOptions.getInstance(app);
		// Only the two upnp sources have true as their last argument, and only their rows show the
		// arrow. The unnamed bluetooth and upnp sources are labelled by type ("Bluetooth",
		// "UPnP"), while the named ones show their names ("NAS", "TV").
		options.setSourcesList(new ArrayList<Source>(Arrays.asList(new Source("bluetooth", "", -1, false),
				new Source("upnp", "NAS", 3, true), new Source("upnp", "", 4, true), new Source("spdif", "TV", -1, false))));
		SourceAdapter adapter = new SourceAdapter(app);
		adapter.setSourceList(options.getSourcesList());
		ActiveSource active = new ActiveSource();
		active.setSource("upnp");
		active.setId(4);
		options.setActiveSource(active);
		// Both upnp sources share the active type, but only id 4 is marked, so for upnp the server
		// id decides which row is active.
		assertEquals("Bluetooth; NAS >; UPnP > *; TV; ", rows(adapter));
		// The same object is changed after it was stored: spdif with id -1 marks the "TV" row by
		// its type alone.
		active.setSource("spdif");
		active.setId(-1);
		assertEquals("Bluetooth; NAS >; UPnP >; TV *; ", rows(adapter));
	}
}

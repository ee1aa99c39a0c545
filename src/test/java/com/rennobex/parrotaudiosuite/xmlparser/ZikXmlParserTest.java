/*
 * Feeds ZikXmlParser one headphone message at a time, as an XML string, and checks what its load
 * methods return. Each test builds its own parser, so nothing carries over between tests.
 */
package com.rennobex.parrotaudiosuite.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.rennobex.parrotaudiosuite.entity.EQ_Zik;

/**
 * The rules the headphone's answers rest on: a notify names the getter to call, and an error
 * answer or one missing a required value gives nothing, so the options keep what they hold.
 */
@RunWith(RobolectricTestRunner.class)
public class ZikXmlParserTest {

	@Test
	public void notifyNamesTheGetterAndAnswersAreNoNotify() {
		ZikXmlParser parser = new ZikXmlParser();
		// The notify's path attribute comes back unchanged as the getter to request next.
		assertEquals("/api/system/battery/get", parser.loadNotify("<notify path=\"/api/system/battery/get\"/>"));
		// An answer element with the same path gives null, so only a notify element yields a path.
		assertNull(parser.loadNotify("<answer path=\"/api/system/battery/get\"><battery state=\"charging\" level=\"0\"/></answer>"));
	}

	@Test
	public void errorOrIncompleteAnswersGiveNothing() {
		ZikXmlParser parser = new ZikXmlParser();
		// With error="true" the loader gives null, even where the wanted element and value are
		// present, as in the next two lines.
		assertNull(parser.loadEnabled("<answer path=\"/api/audio/noise_cancellation/enabled/get\" error=\"true\"/>"));
		assertNull(parser.loadFriendlyName("<answer path=\"/api/bluetooth/friendlyname/get\" error=\"true\"><bluetooth friendlyname=\"Zik\"/></answer>"));
		assertNull(parser.loadSowtwareVersion("<answer path=\"/api/software/version/get\" error=\"true\"><software version=\"2.05\"/></answer>"));
		// These carry no error flag, so the null comes from their content alone: this element has
		// no angle, the equalizer has no preset_id and only two values, the preset has no id, and
		// the battery has no state.
		assertNull(parser.loadSoundEffect("<answer path=\"/api/audio/sound_effect/get\"><sound_effect enabled=\"true\" room_size=\"jazz\"/></answer>"));
		assertNull(parser.loadSEQcurrent("<answer path=\"/api/audio/equalizer/get\"><equalizer enabled=\"true\" preset_value=\"1,2\"/></answer>"));
		assertNull(parser.loadSEPresetsList("<answer path=\"/api/audio/equalizer/presets_list/get\"><presets_list><preset name=\"Pop\" value=\"1\"/></presets_list></answer>"));
		assertNull(parser.loadBattery("<answer path=\"/api/system/battery/get\"><battery level=\"50\"/></answer>"));
	}

	@Test
	public void presetsListReadsEmptyAndLineBrokenLists() {
		ZikXmlParser parser = new ZikXmlParser();
		// An empty presets_list gives an empty list, not null, unlike a list whose preset is
		// incomplete.
		assertEquals(0, parser.loadSEPresetsList("<answer path=\"/api/audio/equalizer/presets_list/get\"><presets_list></presets_list></answer>").size());
		// The newlines between preset elements must not count as entries: two presets give a size
		// of 2.
		ArrayList<EQ_Zik> presets = parser.loadSEPresetsList("<answer path=\"/api/audio/equalizer/presets_list/get\"><presets_list>\n"
				+ "<preset id=\"0\" name=\"Vocal\" value=\"1,2,3,4,5,6,7\"/>\n"
				+ "<preset id=\"1\" name=\"Pop\" value=\"0,0,0,0,0,0,0\"/></presets_list></answer>");
		assertEquals(2, presets.size());
		// Entries keep document order, so index 1 is the second preset.
		assertEquals("Pop", presets.get(1).getName());
	}
}

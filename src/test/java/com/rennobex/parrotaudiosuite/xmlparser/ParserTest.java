/*
 * Feeds literal XML answers to ZikXmlParser and ZikMuXmlParser and checks the beans they return:
 * the headphone's battery, and the speaker's sources, EQ presets and per-source volumes. The cases
 * pin down the conversions. Attribute text becomes numbers and booleans, a plus in a name becomes
 * a space, and an empty id becomes -1. Line breaks between list items must not stop the reading.
 */
package com.rennobex.parrotaudiosuite.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.rennobex.parrotaudiosuite.entity.EQ;
import com.rennobex.parrotaudiosuite.entity.SourcesVolume;

/**
 * Answers of the headphone and the speaker, read into the parsers' beans.
 */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

	@Test
	public void headphoneBatteryAnswerGivesStateAndLevel() {
		BatteryState battery = new ZikXmlParser().loadBattery(
				"<answer path=\"/api/system/battery/get\"><system><battery state=\"in_use\" level=\"80\"/></system></answer>");
		assertEquals("in_use", battery.getState());
		// The level attribute "80" comes back as the number 80.
		assertEquals(80, battery.getLevel());
	}

	@Test
	public void speakerSourceListGivesSources() {
		ArrayList<Source> sources = new ZikMuXmlParser().loadSourcesList("<answer><sources>"
				+ "<source type=\"upnp\" name=\"My+NAS\" id=\"3\" browsable=\"1\"/>"
				+ "<source type=\"line-in\" name=\"Line\" id=\"\" browsable=\"0\"/></sources></answer>");
		assertEquals(2, sources.size());
		Source nas = sources.get(0);
		assertEquals("upnp", nas.getType());
		// The plus in "My+NAS" is read as a space, as in URL form encoding.
		assertEquals("My NAS", nas.getName());
		assertEquals(3, nas.getId());
		assertTrue(nas.isBrowsable());
		// The line-in source's empty id is read as -1, and browsable "0" as false.
		assertEquals(-1, sources.get(1).getId());
		assertFalse(sources.get(1).isBrowsable());
	}

	@Test
	public void speakerPresetsAndChannelsReadPastALineBreakAfterTheListTag() {
		ZikMuXmlParser parser = new ZikMuXmlParser();
		// Line breaks follow the presets tag and each entry; both presets must still be read, with
		// the second named Rock.
		ArrayList<EQ> presets = parser.loadEQPresetsList("<answer><presets>\n"
				+ "<preset id=\"0\" name=\"Custom\" value=\"0,0,0,0,0,0,0\"/>\n"
				+ "<preset id=\"1\" name=\"Rock\" value=\"1,2,3,4,5,6,7\"/></presets></answer>");
		assertEquals(2, presets.size());
		assertEquals("Rock", presets.get(1).getName());
		ArrayList<SourcesVolume> channels = parser.loadSourcesVolume("<answer><audio>\n"
				+ "<channel id=\"0\" type=\"line-in\" value=\"5\"/>\n"
				+ "<channel id=\"1\" type=\"upnp\" value=\"-3\"/></audio></answer>");
		assertEquals(2, channels.size());
		// Negative values are kept: the upnp channel's "-3" is read as -3.
		assertEquals(-3, channels.get(1).getVolume());
	}
}

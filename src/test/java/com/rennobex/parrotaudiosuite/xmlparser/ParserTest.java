package com.rennobex.parrotaudiosuite.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		assertEquals("My NAS", nas.getName());
		assertEquals(3, nas.getId());
		assertTrue(nas.isBrowsable());
		assertEquals(-1, sources.get(1).getId());
		assertFalse(sources.get(1).isBrowsable());
	}
}

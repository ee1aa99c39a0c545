/*
 * Checks FragmentWifi's static mapping from the names in the speaker's network list to the codes
 * that wifi/set sends. It accepts the shown spellings in mixed case, so "WPA" and "wpa2" both give
 * 2. A name it does not know, such as Mesh or TKIP, passes through unchanged.
 */
package com.rennobex.parrotaudiosuite.fragments.zikmu;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The codes the Wi-Fi screen sends for a network's mode and encryption as the speaker lists them.
 */
public class WifiCodesTest {

	@Test
	public void modesAndEncryptionsBecomeTheSpeakersCodes() {
		assertEquals("0", FragmentWifi.hardcodeMode("Adhoc"));
		assertEquals("1", FragmentWifi.hardcodeMode("infra"));
		assertEquals("2", FragmentWifi.hardcodeMode("Wi-fi Direct"));
		assertEquals("Mesh", FragmentWifi.hardcodeMode("Mesh"));
		assertEquals("0", FragmentWifi.hardcodeEncryption("Open"));
		assertEquals("1", FragmentWifi.hardcodeEncryption("WEP"));
		assertEquals("2", FragmentWifi.hardcodeEncryption("WPA"));
		assertEquals("2", FragmentWifi.hardcodeEncryption("wpa2"));
		assertEquals("TKIP", FragmentWifi.hardcodeEncryption("TKIP"));
	}
}

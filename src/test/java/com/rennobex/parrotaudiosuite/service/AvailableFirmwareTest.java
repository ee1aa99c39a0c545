/*
 * Checks which version the service stores in ZikOptions as the available update after a firmware
 * check's broadcast. offered resets the stored update to "none", sends the broadcast with a
 * version, URL and size, and reads the stored update back. "none" then means the answer was
 * ignored, null means it was refused as not newer, and a version means it was taken.
 */
package com.rennobex.parrotaudiosuite.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.time.Duration;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.rennobex.parrotaudiosuite.AppHost;
import com.rennobex.parrotaudiosuite.entity.ZikOptions;

/**
 * Which version from the firmware server the service takes as an update: one newer, as a number,
 * than the headphone's (read as major.two digits), and none of 1.0 or below while the headphone
 * asks for version checking.
 */
@RunWith(RobolectricTestRunner.class)
public class AvailableFirmwareTest {

	/**
	 * Set by the test itself, because offered needs the launched app.
	 */
	private AppHost host;

	/** The update the service keeps after the check answers with this version ("none": ignored). */
	private String offered(String version) {
		ZikOptions options = ZikOptions.getInstance(host.app);
		options.setAvailableUpdate("none");
		host.app.sendBroadcast(new Intent(InternetIntentService.ACTION_ZIK_AVAILABLE_FIRMWARE)
				.putExtra(InternetIntentService.EXTRA_VERSION, version)
				.putExtra(InternetIntentService.EXTRA_URL, "http://127.0.0.1:8089/zik/zik_" + version + ".plf")
				.putExtra(InternetIntentService.EXTRA_SIZE, 1000));
		// 100 ms of host time lets the broadcast be handled before the option is read.
		host.run(Duration.ofMillis(100));
		return options.getAvailableUpdate();
	}

	@Test
	public void onlyANewerVersionIsAnUpdate() {
		host = AppHost.launch();
		host.run(Duration.ofMillis(200));
		ZikOptions options = ZikOptions.getInstance(host.app);
		// "2.05.3" is read as 2.05, so 2.06 and 2.1 (2.10) count as newer while 2.05 and 1.99 do
		// not.
		options.setSoftwareVersion("2.05.3");
		assertEquals(2.05f, options.getSoftwareVersionPars(), 0);
		assertEquals("2.06", offered("2.06"));
		assertEquals("2.1", offered("2.1"));
		assertNull(offered("2.05"));
		assertNull(offered("1.99"));
		// With 0.50 installed, 1.0 is ignored while checking is on and 1.01 is taken; once
		// checking is switched off, 1.0 is taken too.
		options.setSoftwareVersion("0.50");
		assertEquals("none", offered("1.0"));
		assertEquals("1.01", offered("1.01"));
		options.setVersionChecking(false);
		assertEquals("1.0", offered("1.0"));
	}
}

/*
 * Runs the app from its launcher for a given number of seconds and prints each new screen it
 * reaches, with its visible texts. System properties choose the screen qualifiers, install the
 * ZikHeadphone, or start a ZikmuSpeaker on the Wi-Fi link before launch; with the speaker the app
 * runs in real time.
 */
package com.rennobex.parrotaudiosuite;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.rennobex.parrotaudiosuite.stubs.ShadowHeadphoneDevice;
import com.rennobex.parrotaudiosuite.stubs.WifiLink;
import com.rennobex.parrotaudiosuite.stubs.ZikHeadphone;
import com.rennobex.parrotaudiosuite.stubs.ZikmuSpeaker;

/**
 * The start: runs the app in Robolectric from its launcher and prints each screen it reaches with
 * its visible texts. Not a test; run it as the README says, with
 * -Dqualifiers=sw600dp-w1024dp-h600dp-land for a tablet's screen, -Ddevice=zik for the headphone
 * present, and -Ddevice=zikmu to have the speaker stand-in on the phone's Wi-Fi first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadphoneDevice.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		String qualifiers = System.getProperty("qualifiers", "");
		// An empty property leaves Robolectric's default screen.
		if (qualifiers.length() > 0) {
			RuntimeEnvironment.setQualifiers(qualifiers);
		}
		boolean zik = "zik".equals(System.getProperty("device"));
		if (zik) {
			new ZikHeadphone().install();
		}
		// The speaker is found by mDNS and answers over HTTP in real time, so its seconds are real.
		ZikmuSpeaker speaker = null;
		if ("zikmu".equals(System.getProperty("device"))) {
			WifiLink.connect();
			speaker = ZikmuSpeaker.start("Living-Room");
		}
		AppHost host = AppHost.launch();
		String last = null;
		// 8 seconds without the speaker and 20 with it, unless -Dseconds gives another count.
		for (int second = 0; second < Integer.getInteger("seconds", speaker == null ? 8 : 20); second++) {
			String shown = host.activity().getClass().getSimpleName() + " " + host.visibleTexts();
			// Prints a screen only when its activity or texts changed since the last second.
			if (!shown.equals(last)) {
				System.out.println("SCREEN " + shown);
				last = shown;
			}
			if (speaker == null) {
				host.run(Duration.ofSeconds(1));
			} else {
				// The condition never holds, so this returns only at its one-second limit, after
				// running the app while the speaker's real-time replies come in.
				host.await(() -> false, Duration.ofSeconds(1));
			}
			if (zik) {
				Thread.sleep(1000); // the headphone's link runs on the app's threads, in real time
			}
		}
		if (speaker != null) {
			speaker.stop();
		}
	}
}

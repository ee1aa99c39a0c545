package com.rennobex.parrotaudiosuite;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.rennobex.parrotaudiosuite.stubs.ShadowHeadphoneDevice;
import com.rennobex.parrotaudiosuite.stubs.ZikHeadphone;

/**
 * The start: runs the app in Robolectric from its launcher and prints each screen it reaches with
 * its visible texts. Not a test; run it as the README says, with -Dqualifiers=sw600dp-land for a
 * tablet and -Ddevice=zik for the headphone present.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadphoneDevice.class)
public class StartApp {

	@Test
	public void start() throws InterruptedException {
		String qualifiers = System.getProperty("qualifiers", "");
		if (qualifiers.length() > 0) {
			RuntimeEnvironment.setQualifiers(qualifiers);
		}
		boolean zik = "zik".equals(System.getProperty("device"));
		if (zik) {
			new ZikHeadphone().install();
		}
		AppHost host = AppHost.launch();
		String last = null;
		for (int second = 0; second < Integer.getInteger("seconds", 8); second++) {
			String shown = host.activity().getClass().getSimpleName() + " " + host.visibleTexts();
			if (!shown.equals(last)) {
				System.out.println("SCREEN " + shown);
				last = shown;
			}
			host.run(Duration.ofSeconds(1));
			if (zik) {
				Thread.sleep(1000); // the headphone's link runs on the app's threads, in real time
			}
		}
	}
}

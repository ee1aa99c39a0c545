package com.rennobex.parrotaudiosuite;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app in Robolectric from its launcher and prints each screen it reaches with
 * its visible texts. Not a test; run it as the README says, with -Dqualifiers=sw600dp-land for a
 * tablet.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		String qualifiers = System.getProperty("qualifiers", "");
		if (qualifiers.length() > 0) {
			RuntimeEnvironment.setQualifiers(qualifiers);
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
		}
	}
}

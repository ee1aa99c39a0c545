/*
 * Brings the app up against a ZikmuSpeaker on the Wi-Fi link before each test and takes both down
 * after, and gives tests helpers that wait on the app, read its views and tap them. before()
 * connects the link, starts the speaker, launches the AppHost, then waits for the titled home
 * screen and for idle(). after() drops the link, lets the app react and stops the speaker. Every
 * helper looks views up on host.activity() at the time of the call, so it follows whatever screen
 * is current.
 */
package com.rennobex.parrotaudiosuite;

import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.rules.ExternalResource;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.activity.zikmu.ZikmuBaseActivity;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;
import com.rennobex.parrotaudiosuite.stubs.WifiLink;
import com.rennobex.parrotaudiosuite.stubs.ZikmuSpeaker;

/**
 * The app started from its launcher with the speaker stand-in on the phone's Wi-Fi, up to the
 * speaker's home screen titled with its name, synced; the service's link and the stand-in are
 * stopped after the test, so the next one can bind port 80 again.
 */
public class SpeakerHome extends ExternalResource {

	/**
	 * The speaker is started under this name, and before() waits for the home screen's left title
	 * to show it.
	 */
	private static final String NAME = "Living-Room";
	/** A tablet's screen (sw600dp alone gives a phone-sized one). */
	public static final String TABLET = "sw600dp-w1024dp-h600dp-land";

	public ZikmuSpeaker speaker;
	public AppHost host;

	@Override
	protected void before() throws Throwable {
		WifiLink.connect();
		speaker = ZikmuSpeaker.start(NAME);
		try {
			host = AppHost.launch();
			// The first connection gets 40 seconds rather than the 20 of the public await, since
			// the speaker must first be found and the app synced with it.
			await(() -> host.activity() instanceof ZikmuBaseActivity && NAME.equals(text(R.id.leftTitle)), 40);
			await(this::idle);
		} catch (Throwable t) {
			// ExternalResource runs after() only when before() has returned, so a start that fails
			// here must drop the link and stop the speaker itself before rethrowing.
			after();
			throw t;
		}
	}

	/**
	 * True once the app, synced, has nothing to ask but the next change: its last request is the
	 * notify poll from its last state.
	 */
	public boolean idle() {
		int state = ZikmuOptions.getInstance(host.app).getNotifyState();
		synchronized (speaker.requests) {
			// The speaker appends requests from its own thread, so the list is read under its
			// lock; a negative notify state never counts as idle.
			return state >= 0 && speaker.requests.get(speaker.requests.size() - 1).equals("/api/notify?arg=" + state);
		}
	}

	@Override
	protected void after() {
		try {
			// The app drops its link as when the phone leaves the Wi-Fi, so it neither polls nor
			// looks for a speaker any more.
			WifiLink.disconnect();
			if (host != null) {
				// host is null when launch failed, and the 200 ms run lets the app act on the
				// disconnect before the speaker goes away.
				host.run(Duration.ofMillis(200));
			}
		} finally {
			// In the finally block, so the speaker is stopped even when running the app throws.
			speaker.stop();
		}
	}

	/** Runs the app until the condition holds, failing after the given seconds. */
	private void await(BooleanSupplier condition, int seconds) {
		try {
			boolean held = host.await(condition, Duration.ofSeconds(seconds));
			// On a timeout the message names the current activity, its visible texts and the
			// speaker's state, to show where the app stopped.
			assertTrue("on " + host.activity().getClass().getSimpleName() + host.visibleTexts() + " the speaker has " + speaker.state, held);
		} catch (InterruptedException e) {
			// Wrapped as unchecked so that tap() and the tests need not declare
			// InterruptedException.
			throw new IllegalStateException(e);
		}
	}

	/** Runs the app until the condition holds, for at most 20 seconds. */
	public void await(BooleanSupplier condition) {
		await(condition, 20);
	}

	public View view(int id) {
		return host.activity().findViewById(id);
	}

	public String text(int id) {
		View v = view(id);
		// Null when the view is not on the current screen, so await conditions can poll before it
		// appears; a view that is not a TextView throws on the cast.
		return v == null ? null : ((TextView) v).getText().toString();
	}

	/** The list row (layout_item_player) showing the text, or null. */
	public View row(int listId, String text) {
		ViewGroup list = (ViewGroup) view(listId);
		// A null list gives null; rows with no textPlayerItem are skipped, and the first row whose
		// text matches wins.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.textPlayerItem);
			if (t != null && t.getText().toString().equals(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * A finger's tap on the view at fx of its width, given to the activity's window as a touch is,
	 * at least 600 ms after the last one (the app's lists ignore taps within half a second of real
	 * time).
	 */
	public void tap(View v, float fx) {
		tap(v, fx, 0.5f);
	}

	/** A tap at fx of the view's width and fy of its height, as above. */
	public void tap(View v, float fx, float fy) {
		// Wall-clock time, not uptime, because the app's guard against quick taps counts real
		// time.
		long tapped = System.currentTimeMillis();
		// For example, fx 0.5 and fy 0.5 on a 200 by 80 view touch it at 100, 40.
		float x = v.getWidth() * fx, y = v.getHeight() * fy;
		long now = SystemClock.uptimeMillis();
		// DOWN and UP share one down time, and UP is stamped 100 ms later, as a single press is.
		host.touch(v, MotionEvent.ACTION_DOWN, now, now, x, y);
		host.run(Duration.ofMillis(100));
		host.touch(v, MotionEvent.ACTION_UP, now, now + 100, x, y);
		host.run(Duration.ofMillis(500));
		// The app ignores taps that come too soon after one; waiting here, not before the next
		// tap, lets the caller find the next tap's view after any refresh of the screen.
		await(() -> System.currentTimeMillis() > tapped + 600);
	}

	public void tap(View v) {
		tap(v, 0.5f);
	}

	public void tap(int id) {
		tap(view(id));
	}
}

/*
 * Test harness that drives the whole app on Robolectric's paused main looper. launch clears the
 * static singletons and opens the first screen; run then advances the clock in 100 ms slices, and
 * after each slice serve drains the shadow application's queues of started and stopped services
 * and of started activities, while draw paints the front window. serve and open call each other,
 * so anything a new screen starts during setup is handled before open returns. The state they
 * share is the service controller, the running intent-service controllers, the list of live
 * screens and the stack of stopped ones. Once the process is marked killed, run, serve and draw do
 * nothing more.
 */
package com.rennobex.parrotaudiosuite;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import com.rennobex.parrotaudiosuite.activity.StartActivity;
import com.rennobex.parrotaudiosuite.bluetooth.Connector;
import com.rennobex.parrotaudiosuite.entity.PromotionalOptions;
import com.rennobex.parrotaudiosuite.entity.ZikOptions;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;
import com.rennobex.parrotaudiosuite.service.InternetIntentService;
import com.rennobex.parrotaudiosuite.service.ParrotService;

/**
 * The host's part that Robolectric leaves out: it creates ParrotService when the app starts it,
 * hands its binder to bindService, stops it on stopService, runs each start of
 * InternetIntentService (created, its intent handled on its own worker thread, destroyed once it
 * stops itself), opens each activity that a screen starts (one started with
 * FLAG_ACTIVITY_REORDER_TO_FRONT while it is in front stays as it is), and draws the current screen
 * as the display would. Used by the start (StartApp) and the tests.
 */
public class AppHost {

	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Null until the app first starts ParrotService and again after it is stopped; a start that
	 * arrives while this is set is taken off the queue and ignored.
	 */
	public ServiceController<ParrotService> service;
	/**
	 * InternetIntentService instances still running; each is destroyed and removed once it stops
	 * itself.
	 */
	private final List<ServiceController<InternetIntentService>> internet = new ArrayList<ServiceController<InternetIntentService>>();
	/**
	 * The front screen; null only before the first open.
	 */
	public ActivityController<? extends Activity> screen;
	/** The intents for other apps (the browser), which the host records and does not open. */
	public final List<Intent> outside = new ArrayList<Intent>();
	/**
	 * Every screen not yet destroyed, in the order opened, including the front one.
	 */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Screens paused and stopped behind the front one, oldest first; the last entry is where back
	 * navigation returns.
	 */
	private final List<ActivityController<? extends Activity>> stoppedScreens = new ArrayList<ActivityController<? extends Activity>>();
	/** The display's pixels, which draw() paints the current screen into. */
	private Bitmap display;

	/** Launches StartActivity as the launcher does, in a fresh process. */
	public static AppHost launch() {
		// Static singletons outlive a test in the same JVM, so they are cleared before the new
		// host creates anything that reads them.
		freshProcess();
		AppHost host = new AppHost();
		// Opened directly rather than queued, so the first screen is resumed before launch
		// returns.
		host.open(new Intent(Intent.ACTION_MAIN).setClass(host.app, StartActivity.class));
		return host;
	}

	/**
	 * Drops the app's singletons left by an earlier launch in this JVM, as the service's killProcess
	 * would.
	 */
	public static void freshProcess() {
		// Fields are found by name at run time, so renaming them in those classes fails here when
		// a test runs, not when it compiles.
		ReflectionHelpers.setStaticField(Connector.class, "mInstance", null);
		ReflectionHelpers.setStaticField(ZikOptions.class, "instance", null);
		ReflectionHelpers.setStaticField(ZikmuOptions.class, "instance", null);
		ReflectionHelpers.setStaticField(PromotionalOptions.class, "instance", null);
	}

	/** Current screen. */
	public Activity activity() {
		// Throws NullPointerException if no screen has been opened yet.
		return screen.get();
	}

	/** A finger's touch at x, y of the view, given to the current screen's window as the display gives it. */
	public void touch(View v, int action, long down, long time, float x, float y) {
		// The view's top-left corner on screen is added to x and y, which are offsets within the
		// view: a view at 40,200 touched at 10,5 gives an event at 50,205.
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		// Given to the activity so it passes through the whole window hierarchy as a real finger's
		// would; the final 0 is metaState, meaning no modifier keys.
		activity().dispatchTouchEvent(MotionEvent.obtain(down, time, action, at[0] + x, at[1] + y, 0));
	}

	/** Lets time pass on the main looper, serving the app's requests to the host meanwhile. */
	public void run(Duration time) {
		// Time passes in whole 100 ms slices, so 250 ms runs three slices, that is 300 ms of
		// looper time; the loop stops early once the process is killed.
		for (long left = time.toMillis(); left > 0 && !ended(); left -= 100) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			// serve after each slice brings up services and screens started during it before the
			// next slice, as a real host would.
			serve();
			draw();
		}
		// One more serve catches requests made in the last slice, and also runs when time is zero
		// or negative.
		serve();
	}

	/**
	 * Draws the current screen at the looper's time, as the display does each frame: Robolectric
	 * lays windows out but never draws them, and some views take their sizes or run their
	 * animations in onDraw.
	 */
	private void draw() {
		if (ended() || screen == null) {
			return;
		}
		View decor = activity().getWindow().getDecorView();
		// Nothing is drawn until the first layout has given the window a size.
		if (decor.getWidth() == 0 || decor.getHeight() == 0) {
			return;
		}
		// The bitmap is reused and remade only when the window's size changes.
		if (display == null || display.getWidth() != decor.getWidth() || display.getHeight() != decor.getHeight()) {
			display = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		}
		// mAttachInfo is null while the decor is detached; copying the looper clock into its
		// mDrawingTime makes View.getDrawingTime, which animations read, follow the test clock.
		Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
		if (attachInfo != null) {
			ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
		}
		decor.draw(new Canvas(display));
	}

	/** Lets the splash run out and any screen change finish. */
	public void settle() {
		// A fixed three-second budget; a splash or transition longer than that is still running
		// when this returns.
		run(Duration.ofSeconds(3));
	}

	/** Runs the main looper until the condition holds, for at most the given time. */
	public boolean await(java.util.function.BooleanSupplier condition, Duration time) throws InterruptedException {
		// The deadline is real time, while each pass sleeps 20 ms but advances the looper 100 ms,
		// so a one-second wait can move the looper by up to about five seconds.
		long end = System.currentTimeMillis() + time.toMillis();
		// Checked before any time passes, so a condition that already holds returns true without
		// running the looper.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// The real sleep gives background threads, such as an intent service's worker, time to
			// post their results.
			Thread.sleep(20);
			run(Duration.ofMillis(100));
		}
		return true;
	}

	/** Whether the app's process has ended (ParrotService.onDestroy kills it): then nothing of it runs. */
	private static boolean ended() {
		// Robolectric records the kill instead of ending the JVM, which is why every entry point
		// checks this first.
		return ShadowProcess.wasKilled(android.os.Process.myPid());
	}

	private void serve() {
		if (ended()) {
			return;
		}
		ShadowApplication shadowApp = shadowOf(app);
		Intent started;
		// Drained until empty, so starts queued by a service created inside this loop are handled
		// in the same pass.
		while ((started = shadowApp.getNextStartedService()) != null) {
			if (started.getComponent() != null && ParrotService.class.getName().equals(started.getComponent().getClassName()) && service == null) {
				// startCommand(0, 1) passes flags 0 and start id 1.
				service = Robolectric.buildService(ParrotService.class, started).create().startCommand(0, 1);
				// Registering the binder makes bindService calls for this component connect to
				// this one instance.
				shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, ParrotService.class),
						service.get().onBind(started));
			} else if (started.getComponent() != null && InternetIntentService.class.getName().equals(started.getComponent().getClassName())) {
				// Each queued start gets its own controller.
				internet.add(Robolectric.buildService(InternetIntentService.class, started).create().startCommand(0, 1));
			}
		}
		// Iterates over a copy because finished controllers are removed from the list inside the
		// loop.
		for (ServiceController<InternetIntentService> c : new ArrayList<ServiceController<InternetIntentService>>(internet)) {
			// An instance stays in the list, and is checked again on every serve, until it calls
			// stopSelf.
			if (shadowOf(c.get()).isStoppedBySelf()) {
				c.destroy();
				internet.remove(c);
			}
		}
		Intent stop;
		while ((stop = shadowApp.getNextStoppedService()) != null) {
			if (stop.getComponent() != null && ParrotService.class.getName().equals(stop.getComponent().getClassName()) && service != null) {
				service.get().onDestroy(); // it kills the process: no idling after it, as destroy() does
				service = null;
			}
		}
		// The stop just handled may have killed the process, in which case no screen work follows.
		if (ended()) {
			return;
		}
		// Indexed loop because open adds to screens while it runs; each screen yields at most one
		// queued start here, and the serve inside open drains the rest.
		for (int i = 0; i < screens.size(); i++) {
			Intent next = shadowOf(screens.get(i).get()).getNextStartedActivity();
			if (next != null) {
				open(next);
			}
		}
		Intent next = shadowApp.getNextStartedActivity();
		if (next != null) {
			open(next);
		}
		// Screens finished behind the front one are torn down; those already stopped skip pause
		// and stop, which were done when they left the front.
		for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(screens)) {
			if (c.get().isFinishing() && c != screen) {
				if (!stoppedScreens.contains(c)) {
					c.pause().stop();
				}
				c.destroy();
				stoppedScreens.remove(c);
				screens.remove(c);
			}
		}
		// When the front screen finishes and one is stopped behind it, the most recently stopped
		// one is restarted and resumed; with none stopped, the finishing screen stays as the
		// front.
		if (screen.get().isFinishing() && !stoppedScreens.isEmpty()) {
			// back: the screen below comes to the front again
			screen.pause().stop().destroy();
			screens.remove(screen);
			screen = stoppedScreens.remove(stoppedScreens.size() - 1).restart().resume();
		}
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) {
		// No component means an intent for another app, which the host only records.
		if (intent.getComponent() == null) {
			outside.add(intent);
			return;
		}
		try {
			// The component names an activity class of the app, so it is loaded by name; a name
			// that cannot be found fails the test with IllegalStateException.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// Skipped only when the front screen is of this exact class and not finishing; in
			// every other case a new instance is built even with the flag set.
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0 && screen != null && !screen.get().isFinishing()
					&& screen.get().getClass() == cls) {
				return; // reordered to the front, where it already is
			}
			// A finishing front screen is not pushed onto the stopped stack, so back never returns
			// to it; serve's cleanup destroys it afterwards.
			if (screen != null && !screen.get().isFinishing()) {
				screen.pause().stop();
				stoppedScreens.add(screen);
			}
			// setup runs create, start, postCreate, resume and visible, so the new screen is fully
			// in front.
			screen = Robolectric.buildActivity(cls, intent).setup();
			screens.add(screen);
			// Serving at once handles anything the new screen started during setup, such as a
			// hand-off to another screen.
			serve();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts that the current screen shows. */
	public List<String> visibleTexts() {
		List<String> texts = new ArrayList<String>();
		// Depth-first from the decor, so texts come in tree order: a parent before its children,
		// and children by index.
		collect(activity().getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		// A view that is invisible or gone hides its whole subtree, so its children are not
		// visited.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped; buttons and edit texts are counted too, since they extend
		// TextView.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}

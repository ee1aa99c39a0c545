package com.rennobex.parrotaudiosuite;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import com.rennobex.parrotaudiosuite.activity.StartActivity;
import com.rennobex.parrotaudiosuite.service.ParrotService;

/**
 * The host's part that Robolectric leaves out: it creates ParrotService when the app starts it,
 * hands its binder to bindService, stops it on stopService, and opens each activity that a screen
 * starts. Used by the start (StartApp) and the tests.
 */
public class AppHost {

	public final Application app = RuntimeEnvironment.getApplication();
	public ServiceController<ParrotService> service;
	public ActivityController<? extends Activity> screen;
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
	private final List<ActivityController<? extends Activity>> stoppedScreens = new ArrayList<ActivityController<? extends Activity>>();

	/** Launches StartActivity as the launcher does, in a fresh process. */
	public static AppHost launch() {
		freshProcess();
		AppHost host = new AppHost();
		host.open(new Intent(Intent.ACTION_MAIN).setClass(host.app, StartActivity.class));
		return host;
	}

	/** Forgets the app's singletons, which Robolectric keeps from one test to the next. */
	public static void freshProcess() {
		for (String singleton : new String[] { "bluetooth.Connector.mInstance", "entity.ZikmuOptions.instance",
				"entity.ZikOptions.instance", "entity.PromotionalOptions.instance" }) {
			int dot = singleton.lastIndexOf('.');
			try {
				java.lang.reflect.Field f = Class.forName("com.rennobex.parrotaudiosuite." + singleton.substring(0, dot))
						.getDeclaredField(singleton.substring(dot + 1));
				f.setAccessible(true);
				f.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Current screen. */
	public Activity activity() {
		return screen.get();
	}

	/** Lets time pass on the main looper, serving the app's requests to the host meanwhile. */
	public void run(Duration time) {
		for (long left = time.toMillis(); left > 0; left -= 100) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			serve();
		}
		serve();
	}

	/** Lets the splash run out and any screen change finish. */
	public void settle() {
		run(Duration.ofSeconds(3));
	}

	/** Runs the main looper until the condition holds, for at most the given time. */
	public boolean await(java.util.function.BooleanSupplier condition, Duration time) throws InterruptedException {
		long end = System.currentTimeMillis() + time.toMillis();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
			run(Duration.ofMillis(100));
		}
		return true;
	}

	private void serve() {
		ShadowApplication shadowApp = shadowOf(app);
		Intent started;
		while ((started = shadowApp.getNextStartedService()) != null) {
			if (started.getComponent() != null && ParrotService.class.getName().equals(started.getComponent().getClassName()) && service == null) {
				service = Robolectric.buildService(ParrotService.class, started).create().startCommand(0, 1);
				shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, ParrotService.class),
						service.get().onBind(started));
			}
		}
		Intent stop;
		while ((stop = shadowApp.getNextStoppedService()) != null) {
			if (stop.getComponent() != null && ParrotService.class.getName().equals(stop.getComponent().getClassName()) && service != null) {
				service.destroy();
				service = null;
			}
		}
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
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (screen != null && !screen.get().isFinishing()) {
				screen.pause().stop();
				stoppedScreens.add(screen);
			}
			screen = Robolectric.buildActivity(cls, intent).setup();
			screens.add(screen);
			serve();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts that the current screen shows. */
	public List<String> visibleTexts() {
		List<String> texts = new ArrayList<String>();
		collect(activity().getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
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

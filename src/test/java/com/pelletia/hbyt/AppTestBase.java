package com.pelletia.hbyt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelletia.hbyt.activity.LoginActivity;
import com.pelletia.hbyt.db.UserDB;
import com.pelletia.huabeiyt.R;

import com.amap.api.maps2d.MapsInitializer;

import hbyt.backend.BackendServer;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the replacement backend once, resets its data before each test, and helps drive the real screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Static, so one backend serves every test class run in the same JVM.
	 */
	protected static BackendServer server;

	@Before
	public void startBackend() throws Exception {
		// The lock makes concurrent runs start the server once.
		synchronized (AppTestBase.class) {
			if (server == null) {
				server = BackendServer.start();
			}
		}
		// Reset before every test, so each test sees the seed data whatever earlier tests changed.
		server.data.reset();
		UserDB.getInstance(RuntimeEnvironment.getApplication()).open().clear();// the app keeps its user in one database for the whole run
		MapsInitializer.setNetworkEnable(false);// the map SDK may reach no outside host (its key check)
	}

	/** Runs the main looper until the condition holds (AsyncTasks finish on real threads). */
	protected static void idleUntil(Callable<Boolean> condition) throws Exception {
		// Gives up after 15 seconds with an AssertionError.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling first runs the results that background threads posted, then the condition is
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached");
			}
			// The 20 ms sleep gives background threads time between polls.
			Thread.sleep(20);
		}
	}

	/** Idles the main looper for a while, letting background work and delayed messages run. */
	protected static void idleFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	protected static Intent nextStarted() {
		// Each call removes one intent from the queue, so a read intent cannot be read again.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the next started activity's intent. */
	protected static Intent next() throws Exception {
		final Intent[] next = new Intent[1];
		// The array carries the result out, because the lambda can only capture effectively final
		// locals.
		idleUntil(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	/** The next started activity of that type (others started meanwhile are passed over). */
	protected static Intent started(Class<?> type) throws Exception {
		final Intent[] found = new Intent[1];
		idleUntil(() -> {
			// Intents of other types are removed from the queue while searching and are not kept.
			for (Intent i = nextStarted(); i != null; i = nextStarted()) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup drives the activity through create, start, resume and visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Logs in through the real login screen, as the home screen's loginTip leads there; returns the next screen's intent. */
	protected static Intent login(String loginNum, String password) throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		((EditText) login.findViewById(R.id.login_username)).setText(loginNum);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		// Returns whatever screen the login click starts.
		return next();
	}

	/** Drags the list down from its top and lets go, as the user pulls to refresh. */
	protected static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Goes down from y 10 to y 460 in nine moves of 50 px, one every 50 ms, then lifts at 500
		// ms.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 60; y <= 460; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 460, 0));
	}

	protected static boolean shown(View v) {
		return v != null && v.getVisibility() == View.VISIBLE;
	}
}

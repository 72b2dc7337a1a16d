/*
 * Tests cover the start sequence, the home screen and the update check, each run against the test
 * backend. fromSplash starts the splash screen and drives the main looper until it launches its
 * next screen, and saveLogin fills the shared preferences that decide whether the splash tries a
 * silent login. The home test clicks grid entries while logged out and checks which prompt each
 * shows and which one leads to login. The update test changes the backend's version record and
 * checks when an install offer appears.
 */
package com.pelletia.hbyt.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelletia.hbyt.AppTestBase;
import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.activity.LoginActivity;
import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.base.SplashActivity;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.view.StyleAlertDialog;
import com.pelletia.huabeiyt.R;

import java.time.Duration;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start (splash, silent auto-login), the home screen and the update check at start. */
public class StartHomeTest extends AppTestBase {

	private static UserInfoSharedPreferences prefs() {
		return UserInfoSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Starts the splash screen and returns the screen it goes on to (its 1.5 s wait runs on the looper clock). */
	private static Intent fromSplash() throws Exception {
		start(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
		// Up to 300 rounds of 100 ms give the splash 30 s of looper time; the short real sleep
		// lets background network threads answer between rounds.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = nextStarted();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		// No launched screen after all rounds fails the test.
		throw new AssertionError("splash stays");
	}

	private static void saveLogin(String loginNum, String password) {
		// Setting the member id to "0" clears any earlier login, so a failed auto-login leaves it
		// at "0".
		prefs().setMemberId("0");
		prefs().setUserName(loginNum);
		prefs().setPassword(password);
		// The flag set to 1 turns auto-login on, so the splash tries the saved number and
		// password.
		prefs().setAutoLogin(1);
	}

	/** The splash goes home: logged out without auto-login or when auto-login answers 0002 (initial password), else logged in. */
	@Test
	public void splashGoesHomeAndLogsInSilently() throws Exception {
		// The application object must be the shared instance HuabeiYTApplication hands out.
		assertSame(RuntimeEnvironment.getApplication(), HuabeiYTApplication.getInstance());
		assertEquals(MainActivity.class.getName(), fromSplash().getComponent().getClassName());
		// With nothing saved the splash goes home logged out.
		assertEquals("0", prefs().getMemberId());
		saveLogin("130921199003207818", "207818");
		// This account answers 0002, so home is still reached but no member id is stored.
		assertEquals(MainActivity.class.getName(), fromSplash().getComponent().getClassName());
		assertEquals("0", prefs().getMemberId());

		saveLogin("130902198001011236", "123456");
		assertEquals(MainActivity.class.getName(), fromSplash().getComponent().getClassName());
		JSONObject user = server.data.find("users", "uid", "101");
		// A successful silent login copies the user's id, id card, name, avatar address and ticket
		// into the preferences.
		assertEquals("101", prefs().getMemberId());
		assertEquals("130902198001011236", prefs().getIdCard());
		assertEquals("张伟", prefs().getCardName());
		assertEquals(server.address() + "/upload/head/101.png", prefs().getImgSrc());
		assertEquals(user.optString("ticket"), prefs().getMTicket());
	}

	private static String dialogText(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.dialog_title_msg)).getText().toString();
	}

	@Test
	public void homeScreen() throws Exception {
		final MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		final ViewGroup dots = (ViewGroup) main.findViewById(R.id.viewGroup);
		// The looper runs until the banner indicator shows three dots, one for each picture the
		// backend serves.
		idleUntil(() -> dots.getChildCount() == 3);
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gridView_main);
		// Positions 0, 1, 4 and 5 need login, so each shows the login tip; only position 5's tip
		// is confirmed, the others are cancelled.
		for (int position : new int[] { 0, 1, 4, 5 }) {
			grid.performItemClick(null, position, position);
			Dialog tip = ShadowDialog.getLatestDialog();
			assertEquals(main.getString(R.string.dialog_logintip_text), dialogText(tip));
			tip.findViewById(position == 5 ? R.id.dialog_button_ok : R.id.dialog_button_cancel).performClick();
			assertTrue(!tip.isShowing());
		}
		// Only the confirmed tip launched the login screen; the cancelled ones launched nothing.
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(nextStarted());

		// Back on the home screen asks for confirmation instead of finishing the activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.dialog_exit_title_text), dialogText(ShadowDialog.getLatestDialog()));
		assertTrue(!main.isFinishing());

		// no pictures from the server: the four built-in banners
		server.data.list("mainPics").clear();
		final MainActivity second = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		idleUntil(() -> ((ViewGroup) second.findViewById(R.id.viewGroup)).getChildCount() == 4);
	}

	@Test
	public void updateCheckSilentUnlessNewer() throws Exception {
		final MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// Two news items mark that start-up loading is done; 1.5 s more gives the update check
		// time to answer.
		idleUntil(() -> ((AdapterView<?>) main.findViewById(R.id.news_list)).getAdapter().getCount() == 2);
		idleFor(1500);
		// The backend's version is not newer, so no dialog is shown.
		assertNull(ShadowDialog.getLatestDialog());

		// Raising the backend's versionName to 1.1 makes it newer than the installed version.
		server.data.db.getJSONObject("update").put("versionName", "1.1");
		start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof StyleAlertDialog);
		Dialog offer = ShadowDialog.getLatestDialog();
		// The offer text begins with the update title and the new version, followed by the
		// backend's notes.
		assertTrue(dialogText(offer).startsWith(main.getString(R.string.soft_update_title) + " 1.1\n首个版本"));
		offer.findViewById(R.id.dialog_button_ok).performClick();
		// Accepting the offer must end in a view intent for the downloaded apk, typed as an
		// Android package.
		Intent install = next();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/hbyt.apk"));
	}
}

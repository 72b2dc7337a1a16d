/*
 * Drives the real login screen against the test backend. A malformed login number is refused
 * locally, and a wrong password is refused by the backend. A right password with auto login stores
 * the member id, ticket, password and auto-login flag, and it fills in the next login screen. A
 * second flow logs in with an initial password, which leads to the password change screen. It then
 * makes the backend refuse the stored ticket in two ways, checking the message the login screen
 * shows and that the member id is reset each time.
 */
package com.pelletia.hbyt.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelletia.hbyt.AppTestBase;
import com.pelletia.hbyt.activity.LoginActivity;
import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.grzx.activity.GRZX_PWDModifyActivity;
import com.pelletia.huabeiyt.R;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	/**
	 * This is the same preferences singleton on the application context that the app writes during
	 * login.
	 */
	private static UserInfoSharedPreferences prefs() {
		return UserInfoSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
	}

	private static LoginActivity open() {
		return start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
	}

	private static void type(LoginActivity login, String loginNum, String password) {
		((EditText) login.findViewById(R.id.login_username)).setText(loginNum);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void logInWithChecksAndAutoLogin() throws Exception {
		LoginActivity login = open();
		// A 14-digit number is refused before any request is sent, so the toast is already there
		// without any waiting.
		type(login, "13090219800101", "123456");
		assertEquals(login.getString(R.string.login_error_username), ShadowToast.getTextOfLatestToast());
		type(login, "130902198001011236", "654321");
		// The mismatch comes back from the backend on a worker thread, so the test waits for the
		// toast, and no screen may have been started.
		idleUntil(() -> "用户名密码不匹配,请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted());

		login.findViewById(R.id.autologin_text).performClick();// 自动登录，连带记住密码
		type(login, "130902198001011236", "123456");
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
		assertEquals("101", prefs().getMemberId());
		// The stored ticket must equal the one the backend holds for user 101.
		assertEquals(server.data.find("users", "uid", "101").optString("ticket"), prefs().getMTicket());
		assertEquals("123456", prefs().getPassword());
		// A value of 1 means auto login is on.
		assertEquals(1, prefs().getAutoLogin());

		// the next login screen offers the saved account
		LoginActivity again = open();
		assertEquals("130902198001011236", ((EditText) again.findViewById(R.id.login_username)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.login_password)).getText().toString());
	}

	/** The initial password leads to its change; a call the backend refuses for the ticket sends the user back to log in. */
	@Test
	public void initialPasswordAndSentBackMessages() throws Exception {
		Intent next = login("130921199003207818", "207818");
		assertEquals(GRZX_PWDModifyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("103", prefs().getMemberId());
		GRZX_PWDModifyActivity pwd = start(GRZX_PWDModifyActivity.class, next);
		((EditText) pwd.findViewById(R.id.grzx_old_pwd)).setText("207818");
		((EditText) pwd.findViewById(R.id.grzx_new_pwd)).setText("abc12345");
		((EditText) pwd.findViewById(R.id.grzx_confirmnew_pwd)).setText("abc12345");
		// The ticket on the backend's record for user 103 is changed so that it no longer matches
		// the one the app holds.
		JSONObject user = server.data.find("users", "uid", "103");
		user.put("ticket", "elsewhere");// logged in on another phone: 10086
		assertEquals("该账号已在别处登录，您被迫下线，若非本人操作，请修改密码", sentBack(pwd));
		// A refused call resets the stored member id to "0".
		assertEquals("0", prefs().getMemberId());
		// The member id is put back so that the second change request is made as that user again.
		prefs().setMemberId("103");
		user.put("ticket", "");// logged out: 10010
		assertEquals("账号登录异常，请重新登录", sentBack(pwd));
		assertEquals("0", prefs().getMemberId());
	}

	/** Presses the change button; returns the message of the login screen that the refused call opens. */
	private static String sentBack(GRZX_PWDModifyActivity pwd) throws Exception {
		// The change request is refused because of the ticket. The app then starts the login
		// screen, and starting that screen shows the message in autologin_toast.
		pwd.findViewById(R.id.modifypwd_btn).performClick();
		Intent login = next();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		return ((TextView) start(LoginActivity.class, login).findViewById(R.id.autologin_toast)).getText().toString();
	}
}

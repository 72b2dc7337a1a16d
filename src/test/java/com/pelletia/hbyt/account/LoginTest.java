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

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	private static UserInfoSharedPreferences prefs() {
		return UserInfoSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
	}

	private static LoginActivity open(String alreadyLogin) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		if (alreadyLogin != null) {
			intent.putExtra("alreadyLogin", alreadyLogin);
		}
		return start(LoginActivity.class, intent);
	}

	private static void type(LoginActivity login, String loginNum, String password) {
		((EditText) login.findViewById(R.id.login_username)).setText(loginNum);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void logInWithChecksAndAutoLogin() throws Exception {
		prefs().setMemberId("0");
		prefs().setAutoLogin(0);
		final LoginActivity login = open(null);
		type(login, "13090219800101", "123456");
		assertEquals(login.getString(R.string.login_error_username), ShadowToast.getTextOfLatestToast());
		type(login, "130902198001011236", "654321");
		idleUntil(() -> "用户名密码不匹配,请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted());

		login.findViewById(R.id.autologin_text).performClick();// 自动登录，连带记住密码
		type(login, "130902198001011236", "123456");
		final Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = nextStarted()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("101", prefs().getMemberId());
		assertEquals(server.data.find("users", "uid", "101").optString("ticket"), prefs().getMTicket());
		assertEquals("123456", prefs().getPassword());
		assertEquals(1, prefs().getAutoLogin());

		// the next login screen offers the saved account
		LoginActivity again = open(null);
		assertEquals("130902198001011236", ((EditText) again.findViewById(R.id.login_username)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.login_password)).getText().toString());
	}

	@Test
	public void initialPasswordAndSentBackMessages() throws Exception {
		Intent next = login("130921199003207818", "207818");
		assertEquals(GRZX_PWDModifyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("103", prefs().getMemberId());

		TextView toast = (TextView) open("1").findViewById(R.id.autologin_toast);
		assertEquals("该账号已在别处登录，您被迫下线，若非本人操作，请修改密码", toast.getText().toString());
		assertEquals("0", prefs().getMemberId());
		prefs().setMemberId("103");
		toast = (TextView) open("2").findViewById(R.id.autologin_toast);
		assertEquals("账号登录异常，请重新登录", toast.getText().toString());
		assertEquals("0", prefs().getMemberId());
	}
}

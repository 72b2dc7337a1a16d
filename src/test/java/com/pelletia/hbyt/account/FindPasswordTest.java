/*
 * Walks the whole find-password flow against the test backend. It goes from the login screen to
 * the id card check, then the SMS code screen, which must show the account's phone number, then
 * the new password screen, and back to login. It then logs in with the new password and expects
 * the main screen.
 */
package com.pelletia.hbyt.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelletia.hbyt.AppTestBase;
import com.pelletia.hbyt.activity.FindPwd_CheckActivity;
import com.pelletia.hbyt.activity.FindPwd_Check_NextActivity;
import com.pelletia.hbyt.activity.FindPwd_SetPwdActivity;
import com.pelletia.hbyt.activity.LoginActivity;
import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.huabeiyt.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FindPasswordTest extends AppTestBase {

	private static final String CARD = "130902198506154523";

	@Test
	public void threeStepsThenLogInWithNewPassword() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		login.findViewById(R.id.tv_findPwd).performClick();
		// This click starts its screen at once, so nextStarted needs no wait; later steps use
		// next(), which waits until the backend has answered.
		FindPwd_CheckActivity check = start(FindPwd_CheckActivity.class, nextStarted());
		((EditText) check.findViewById(R.id.findpwd_idcard)).setText(CARD);
		check.findViewById(R.id.findpwd_tel).performClick();

		FindPwd_Check_NextActivity code = start(FindPwd_Check_NextActivity.class, next());
		assertTrue(((TextView) code.findViewById(R.id.findpwd_shuoming)).getText().toString().contains("13912345678"));
		((EditText) code.findViewById(R.id.et_findpwd_yzm)).setText(server.data.find("smsCodes", "cardnumber", CARD).optString("code"));
		code.findViewById(R.id.findpwd_next_tv).performClick();

		FindPwd_SetPwdActivity set = start(FindPwd_SetPwdActivity.class, next());
		((EditText) set.findViewById(R.id.findpwd_new_pwd)).setText("new123a");
		((EditText) set.findViewById(R.id.findpwd_confirmnew_pwd)).setText("new123a");
		set.findViewById(R.id.findpwd_btn).performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

		// The card number serves as the login name here.
		assertEquals(MainActivity.class.getName(), login(CARD, "new123a").getComponent().getClassName());
	}
}

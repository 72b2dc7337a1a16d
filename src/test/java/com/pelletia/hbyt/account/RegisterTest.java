/*
 * Covers the two-step registration against the test backend. Step one takes the id card, name, sex
 * and phone number, gets an SMS code read back from the backend, and picks the address through a
 * chain of popups. Step two sets the password after the agreement has been opened and ticked; then
 * the stored backend user and a later login are checked. Other flows check the step-one field
 * rules, that picking the area again drops the choices below it, and that the listed screens join
 * NetworkListener while alive and leave it when destroyed.
 */
package com.pelletia.hbyt.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.pelletia.hbyt.AppTestBase;
import com.pelletia.hbyt.activity.AgreementActivity;
import com.pelletia.hbyt.activity.FindPwd_CheckActivity;
import com.pelletia.hbyt.activity.FindPwd_Check_NextActivity;
import com.pelletia.hbyt.activity.FindPwd_SetPwdActivity;
import com.pelletia.hbyt.activity.LoginActivity;
import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.activity.RegisterInfoActivity;
import com.pelletia.hbyt.activity.RegisterPwdActivity;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.wyfw.activity.SelectAddressActivity;
import com.pelletia.hbyt.wyfw.activity.WYFW_Repair_Activity;
import com.pelletia.hbyt.wyfw.activity.WYFW_Suggestions_Activity;
import com.pelletia.huabeiyt.R;

import java.time.Duration;
import java.util.Arrays;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestBase {

	private static final String CARD = "130902199203154029";
	private static final String TEL = "13612345678";

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps the row at position of the address popup open now (rows come from queryAddressCode). */
	private static void chooseNext(int position) throws Exception {
		// Each call reads the newest popup, so when a tap opens the next level's popup, the
		// following call works there.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final ListView list = (ListView) popup.getContentView().findViewById(R.id.lvGroup);
		// The rows may come from the backend, so the test waits until the row exists; for example,
		// position 3 needs at least 4 rows.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		// With a null view, the item click listener still gets position and id, both equal to
		// position here.
		list.performItemClick(null, position, position);
	}

	/** Step 1 up to the SMS code; returns the screen. */
	private static RegisterInfoActivity fillStepOne() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		login.findViewById(R.id.tv_userRegist).performClick();
		final RegisterInfoActivity info = start(RegisterInfoActivity.class, nextStarted());
		type(info, R.id.register_idnumber, CARD);
		type(info, R.id.register_name, "赵敏");
		((RadioButton) info.findViewById(R.id.sex_woman)).setChecked(true);
		type(info, R.id.register_phonenumber, TEL);
		info.findViewById(R.id.register_getcode).performClick();
		// The code field becomes visible only after the send-code request returns.
		idleUntil(() -> info.findViewById(R.id.register_code).getVisibility() == View.VISIBLE);
		// The backend's smsCodes record is looked up by phone number to get the code that was
		// sent.
		type(info, R.id.register_code, server.data.find("smsCodes", "tel", TEL).optString("code"));
		return info;
	}

	@Test
	public void registerThenLogIn() throws Exception {
		RegisterInfoActivity info = fillStepOne();
		info.findViewById(R.id.textview_servicearea).performClick();
		chooseNext(0);// 第一服务处
		chooseNext(1);// 第一服光明社区
		chooseNext(2);// 3号楼
		chooseNext(3);// 4单元
		type(info, R.id.edittext_houseroom, "402");
		info.findViewById(R.id.register_btn_nextstep).performClick();
		// Step two is started at once by the click, so nextStarted needs no wait.
		final RegisterPwdActivity pwd = start(RegisterPwdActivity.class, nextStarted());

		idleFor(500);// 协议内容
		pwd.findViewById(R.id.tv_agreement).performClick();
		AgreementActivity agreement = start(AgreementActivity.class, nextStarted());
		// The agreement text is checked through the WebView shadow's last loadDataWithBaseURL
		// call.
		String page = shadowOf((WebView) agreement.findViewById(R.id.wb_content)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("智慧矿区用户服务协议"));

		type(pwd, R.id.register_password, "abc123");
		type(pwd, R.id.register_confirmpassword, "abc123");
		// The agreement box must be ticked before the register button is pressed.
		pwd.findViewById(R.id.agreement).performClick();
		pwd.findViewById(R.id.register_btn).performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		JSONObject user = server.data.find("users", "cardnumber", CARD);
		assertEquals("赵敏", user.optString("cardname"));
		assertEquals("女", user.optString("sex"));
		assertEquals(TEL, user.optString("tel"));
		// The building code "010203" starts with the community code "0102", while the unit is
		// stored as the plain number "4".
		assertEquals("0102", user.optString("housecommunity"));
		assertEquals("010203", user.optString("housenum"));
		assertEquals("4", user.optString("houseunit"));
		assertEquals("402", user.optString("houseroom"));

		// This login uses the phone number as the login name.
		assertEquals(MainActivity.class.getName(), login(TEL, "abc123").getComponent().getClassName());
	}

	/** The id card is checked when the field is left (not on the first tap); name and phone must match whole, the phone the code went to; no address sends none. */
	@Test
	public void stepOneFieldRules() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		login.findViewById(R.id.tv_userRegist).performClick();
		final RegisterInfoActivity info = start(RegisterInfoActivity.class, nextStarted());
		final EditText id = (EditText) info.findViewById(R.id.register_idnumber);
		// Giving the card field focus for the first time must not raise a toast.
		id.requestFocus();
		assertNull(ShadowToast.getTextOfLatestToast());
		id.setText("130902198001011236");
		// Moving focus to the name field triggers the card check; a card that is already
		// registered produces the toast and empties the field.
		info.findViewById(R.id.register_name).requestFocus();
		idleUntil(() -> "身份证已注册,密码为初始密码".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", id.getText().toString());

		RegisterInfoActivity filled = fillStepOne();
		// A name with Latin letters and punctuation is refused locally, before the phone number is
		// looked at.
		type(filled, R.id.register_name, "赵敏abc!");
		filled.findViewById(R.id.register_btn_nextstep).performClick();
		assertEquals(filled.getString(R.string.regist_error_name), ShadowToast.getTextOfLatestToast());
		type(filled, R.id.register_name, "赵敏");
		type(filled, R.id.register_phonenumber, "1,123456789");
		filled.findViewById(R.id.register_btn_nextstep).performClick();
		assertEquals(filled.getString(R.string.login_error_phone), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		// This advances the main looper's clock by 121 seconds without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));// 倒计时结束，手机号可再改
		type(filled, R.id.register_phonenumber, "13612345679");// 验证码不是发给这个号码的
		filled.findViewById(R.id.register_btn_nextstep).performClick();
		// The code was sent to TEL, so the same code with another number is refused and step two
		// does not start.
		assertEquals("您输入的验证码不正确", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		type(filled, R.id.register_phonenumber, TEL);
		filled.findViewById(R.id.register_btn_nextstep).performClick();
		// With no address picked, the three address extras are empty strings.
		Intent stepTwo = nextStarted();
		assertEquals("", stepTwo.getStringExtra("servicearea"));
		assertEquals("", stepTwo.getStringExtra("housecommunity"));
		assertEquals("", stepTwo.getStringExtra("housenum"));
	}

	/** Picking the service area again drops the community and building picked under the old one. */
	@Test
	public void areaPickedAgainDropsItsCommunity() throws Exception {
		RegisterInfoActivity info = fillStepOne();
		info.findViewById(R.id.textview_servicearea).performClick();
		chooseNext(0);// 第一服务处
		chooseNext(1);// 第一服光明社区
		chooseNext(2);// 3号楼
		info.findViewById(R.id.textview_servicearea).performClick();
		chooseNext(1);// 第二服务处, then no community
		// The popup opened after the area was picked is closed, so the next taps reach the screen.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		info.findViewById(R.id.textview_housenum).performClick();
		// The community was dropped along with the old area, so the building picker refuses to
		// open.
		assertEquals("请先选择社区", ShadowToast.getTextOfLatestToast());
		info.findViewById(R.id.register_btn_nextstep).performClick();
		Intent stepTwo = nextStarted();
		// The area extra joins a code and a name with a colon.
		assertEquals("02:第二服务处", stepTwo.getStringExtra("servicearea"));
		assertEquals("", stepTwo.getStringExtra("housecommunity"));
		assertEquals("", stepTwo.getStringExtra("housenum"));
	}

	/** The account, home and property-service screens leave the network listener list when they are destroyed. */
	@Test
	public void screensLeaveTheNetworkListenersAtDestroy() {
		// One shared set of extras goes to every screen, so any screen that expects flag, idcard,
		// time or content finds it.
		Intent extras = new Intent().putExtra("flag", "111").putExtra("idcard", CARD).putExtra("time", "0").putExtra("content", "");
		for (Class<? extends Activity> type : Arrays.asList(AgreementActivity.class, FindPwd_CheckActivity.class, FindPwd_Check_NextActivity.class,
				FindPwd_SetPwdActivity.class, RegisterInfoActivity.class, RegisterPwdActivity.class, MainActivity.class,
				SelectAddressActivity.class, WYFW_Repair_Activity.class, WYFW_Suggestions_Activity.class)) {
			// setup() runs create, start and resume, so the screen should be registered as a
			// listener by the time it returns.
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, new Intent(extras).setClass(RuntimeEnvironment.getApplication(), type)).setup();
			assertTrue(NetworkListener.mListeners.contains(screen.get()));
			screen.destroy();
			// The assertion message names the screen that stayed registered.
			assertFalse(type.getSimpleName(), NetworkListener.mListeners.contains(screen.get()));
		}
	}
}

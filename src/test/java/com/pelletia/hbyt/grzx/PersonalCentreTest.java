/*
 * Robolectric tests drive the personal-centre screens through their real views against the
 * inherited server, whose data store the tests both read and change. Most tests begin with
 * openCentre, which logs in and opens the centre from the home grid. They then click views, run
 * the looper with idleUntil until a toast or loaded field appears, and check the outcome in
 * server.data. A screen launched by a click is fetched with started and brought up with start, so
 * each step runs only after the previous screen has launched its successor.
 */
package com.pelletia.hbyt.grzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelletia.hbyt.AppTestBase;
import com.pelletia.hbyt.activity.LoginActivity;
import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.grzx.activity.GRZXActivity;
import com.pelletia.hbyt.grzx.activity.GRZX_AboutUsActivity;
import com.pelletia.hbyt.grzx.activity.GRZX_DetailInfoActivity;
import com.pelletia.hbyt.grzx.activity.GRZX_FeedBackActivity;
import com.pelletia.hbyt.grzx.activity.GRZX_MessageReminderActivity;
import com.pelletia.hbyt.grzx.activity.GRZX_OtherOneCreateInfoActivity;
import com.pelletia.hbyt.grzx.activity.GRZX_OtherOneDetailInfoActivity;
import com.pelletia.hbyt.grzx.activity.GRZX_OtherOneInfoActivity;
import com.pelletia.hbyt.grzx.activity.GRZX_PWDModifyActivity;
import com.pelletia.hbyt.grzx.activity.GRZX_SystemSettingActivity;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.huabeiyt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PersonalCentreTest extends AppTestBase {

	@Test
	public void centreShowsTheUserAndLogOutAsksToLogInAgain() throws Exception {
		// Every test here logs in as the same account, which the backend store holds under uid
		// 101, as the lookups below show.
		GRZXActivity centre = openCentre("130902198001011236", "123456");
		assertEquals("张伟", text(centre, R.id.userInfo_name2));
		assertEquals("130902198001011236", text(centre, R.id.userInfo_idcard2));
		centre.findViewById(R.id.grzx_exitlogin_btn).performClick();
		Intent home = started(MainActivity.class);
		// Masking with the flag checks only that CLEAR_TOP is set, whatever other flags the intent
		// carries.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Logging out must clear the ticket on the backend as well, not only on the device.
		assertEquals("", server.data.find("users", "uid", "101").getString("ticket"));
		MainActivity main = start(MainActivity.class, home);
		((AdapterView<?>) main.findViewById(R.id.gridView_main)).performItemClick(null, 5, 5);
		assertEquals("您还没有登录，请先登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title_msg)).getText().toString());
	}

	@Test
	public void profileIsShownAndSavedWithANewPhoneAfterItsSmsCode() throws Exception {
		GRZX_DetailInfoActivity detail = openDetail();
		assertEquals("男", text(detail, R.id.et_userinfo_sex));
		assertEquals("第一服务处第一服幸福社区1号楼1单元101", text(detail, R.id.et_userinfo_address));
		assertEquals("zhangwei@example.com", text(detail, R.id.et_userinfo_email));
		// The fields take input only after the edit button is pressed.
		detail.findViewById(R.id.top_editmodify_btn).performClick();
		((EditText) detail.findViewById(R.id.et_nation)).setText("汉族");
		((EditText) detail.findViewById(R.id.et_workunit)).setText("华北 公司");
		((EditText) detail.findViewById(R.id.et_userinfo_phone)).setText("13611112222");
		// A changed phone number blocks the first save until an SMS code has been fetched and
		// entered.
		detail.findViewById(R.id.top_editsave_btn).performClick();
		assertEquals("手机号改变，请获取验证码并输入验证", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.register_getcode).performClick();
		// The code is requested over the network, so the looper runs until the success toast
		// appears.
		idleUntil(() -> "验证码发送成功，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) detail.findViewById(R.id.identify_code)).setText(server.data.find("smsCodes", "tel", "13611112222").getString("code"));
		// The typed code is the one the backend stored for the new number, so this save passes the
		// check and returns to the centre.
		detail.findViewById(R.id.top_editsave_btn).performClick();
		started(GRZXActivity.class);
		JSONObject user = server.data.find("users", "uid", "101");
		assertEquals("13611112222", user.getString("tel"));
		assertEquals("汉族", user.getString("nation"));
		assertEquals("华北 公司", user.getString("workunit"));
		// The email was not edited and must come through the save unchanged.
		assertEquals("zhangwei@example.com", user.getString("email"));
	}

	@Test
	public void avatarFromGalleryIsCroppedSentAndShownFromTheBackend() throws Exception {
		GRZX_DetailInfoActivity detail = openDetail();
		detail.findViewById(R.id.top_editmodify_btn).performClick();
		detail.findViewById(R.id.userInfo_photo).performClick();
		// The photo popup offers gallery and camera; the gallery item must start an ACTION_PICK.
		popup().findViewById(R.id.item_popupwindows_Photo).performClick();
		ShadowActivity shadow = shadowOf(detail);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked image goes straight on to a crop request.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(null, 0xff336699)));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop answer carries no data, so the activity reads the picture from the crop's
		// EXTRA_OUTPUT file; writing green there first gives a colour the shown avatar can be
		// matched against.
		picture((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 0xff20a040);
		shadow.receiveResult(crop, Activity.RESULT_OK, null);
		idleUntil(() -> "头像更换成功".equals(ShadowToast.getTextOfLatestToast()));
		GRZXActivity centre = start(GRZXActivity.class, new Intent(detail, GRZXActivity.class));
		// The centre loads the avatar back from the backend, so seeing green shows the cropped
		// picture itself was uploaded and served.
		idleUntil(() -> colour((ImageView) centre.findViewById(R.id.userInfo_photo)) == 0xff20a040);
		// a camera photo whose crop wrote nothing is refused, not sent
		detail.findViewById(R.id.userInfo_photo).performClick();
		popup().findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		// Only the camera's output file is written; the crop it leads to is answered without
		// anything written to its output.
		picture((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 0xff000000);
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		// The next launched activity is the crop of the camera picture.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals("裁剪失败", ShadowToast.getTextOfLatestToast());
		// Only the gallery avatar reached the backend's store.
		assertEquals(1, server.data.list("avatars").size());
	}

	@Test
	public void changedPasswordLogsIn() throws Exception {
		GRZXActivity centre = openCentre("130902198001011236", "123456");
		((ListView) centre.findViewById(R.id.grzx_list)).performItemClick(null, 0, 0);
		// Row 0 of the centre list opens the password change screen.
		GRZX_PWDModifyActivity pwd = start(GRZX_PWDModifyActivity.class, started(GRZX_PWDModifyActivity.class));
		((EditText) pwd.findViewById(R.id.grzx_old_pwd)).setText("654321");
		((EditText) pwd.findViewById(R.id.grzx_new_pwd)).setText("abc12345");
		((EditText) pwd.findViewById(R.id.grzx_confirmnew_pwd)).setText("abc12345");
		pwd.findViewById(R.id.modifypwd_btn).performClick();
		// The old password is checked by the backend; a wrong one is answered with a toast and the
		// screen stays open for another try.
		idleUntil(() -> "旧密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) pwd.findViewById(R.id.grzx_old_pwd)).setText("123456");
		pwd.findViewById(R.id.modifypwd_btn).performClick();
		// A successful change sends the user to the login screen.
		started(LoginActivity.class);
		// Logging in with the new password lands on the home screen, so the backend now holds it.
		assertEquals(MainActivity.class.getName(), login("130902198001011236", "abc12345").getComponent().getClassName());
	}

	@Test
	public void settingsSwitchPushCheckUpdateSendFeedbackAndShowVersion() throws Exception {
		GRZXActivity centre = openCentre("130902198001011236", "123456");
		((ListView) centre.findViewById(R.id.grzx_list)).performItemClick(null, 3, 3);
		// Row 3 of the centre list opens the system settings.
		Intent open = started(GRZX_SystemSettingActivity.class);
		GRZX_SystemSettingActivity settings = start(GRZX_SystemSettingActivity.class, open);
		ToggleButton push = (ToggleButton) settings.findViewById(R.id.tbmessage_switch);
		// Push starts switched on for this user.
		assertTrue(push.isChecked());
		push.performClick();
		// A second instance started from the same intent reads the switch back as off, so the
		// choice is persisted and not only held in the view.
		assertFalse(((ToggleButton) start(GRZX_SystemSettingActivity.class, open).findViewById(R.id.tbmessage_switch)).isChecked());
		ListView rows = (ListView) settings.findViewById(R.id.grzx_setting_list);
		// Row 0 checks for updates; the backend's version is not newer, so the toast says the app
		// is current.
		rows.performItemClick(null, 0, 0);
		idleUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// Row 2 opens the about page, which shows the version name.
		rows.performItemClick(null, 2, 2);
		GRZX_AboutUsActivity about = start(GRZX_AboutUsActivity.class, started(GRZX_AboutUsActivity.class));
		assertEquals("版本信息：1.0", text(about, R.id.aboutus_tv_compa));
		// Row 1 opens the feedback form.
		rows.performItemClick(null, 1, 1);
		GRZX_FeedBackActivity feedback = start(GRZX_FeedBackActivity.class, started(GRZX_FeedBackActivity.class));
		((EditText) feedback.findViewById(R.id.grzx_feedback)).setText("希望增加停车缴费");
		((EditText) feedback.findViewById(R.id.grzx_contact_way)).setText("13812345678");
		feedback.findViewById(R.id.set_btn).performClick();
		started(GRZXActivity.class);
		// The first stored feedback entry must hold both fields exactly as typed.
		JSONObject saved = server.data.list("feedback").getJSONObject(0);
		assertEquals("希望增加停车缴费", saved.getString("advice"));
		assertEquals("13812345678", saved.getString("contact"));
	}

	@Test
	public void feedbackTheServerFailsToSaveIsToldAsNotSent() throws Exception {
		GRZXActivity centre = openCentre("130902198001011236", "123456");
		// The feedback screen is started directly from the centre here, not through the settings
		// row.
		GRZX_FeedBackActivity feedback = start(GRZX_FeedBackActivity.class, new Intent(centre, GRZX_FeedBackActivity.class));
		((EditText) feedback.findViewById(R.id.grzx_feedback)).setText("希望增加停车缴费");
		((EditText) feedback.findViewById(R.id.grzx_contact_way)).setText("13812345678");
		server.data.db.put("feedback", "none");// the server's store fails, so the call ends in an HTTP error
		feedback.findViewById(R.id.set_btn).performClick();
		// A failed save must be reported to the user with the failure toast.
		idleUntil(() -> "提交失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void screensLeaveTheNetworkListenersAtDestroy() {
		// Each of these screens is expected to add itself to the shared NetworkListener.mListeners
		// and remove only itself when destroyed.
		List<Class<? extends Activity>> screens = Arrays.asList(GRZX_DetailInfoActivity.class, GRZX_FeedBackActivity.class, GRZX_MessageReminderActivity.class,
				GRZX_OtherOneCreateInfoActivity.class, GRZX_OtherOneDetailInfoActivity.class, GRZX_OtherOneInfoActivity.class, GRZX_PWDModifyActivity.class);
		for (Class<? extends Activity> screen : screens) {
			// as after a CLEAR_TOP start, the old screen is destroyed after its successor was created
			ActivityController<? extends Activity> old = Robolectric.buildActivity(screen).setup();
			ActivityController<? extends Activity> successor = Robolectric.buildActivity(screen).setup();
			// Destroying the old instance while its successor lives checks that removal works per
			// instance and not per screen class.
			old.pause().stop().destroy();
			assertFalse(screen.getSimpleName(), NetworkListener.mListeners.contains(old.get()));
			assertTrue(screen.getSimpleName(), NetworkListener.mListeners.contains(successor.get()));
			successor.pause().stop().destroy();
			// The successor must leave the list too once it is destroyed.
			assertFalse(screen.getSimpleName(), NetworkListener.mListeners.contains(successor.get()));
		}
	}

	/** Opens the profile from the centre and waits for the user's data. */
	static GRZX_DetailInfoActivity openDetail() throws Exception {
		GRZXActivity centre = openCentre("130902198001011236", "123456");
		centre.findViewById(R.id.rl_userinfor_photo).performClick();
		GRZX_DetailInfoActivity detail = start(GRZX_DetailInfoActivity.class, started(GRZX_DetailInfoActivity.class));
		// The profile fields fill in from a network answer; a non-empty phone field marks that the
		// user's data has arrived.
		idleUntil(() -> text(detail, R.id.et_userinfo_phone).length() > 0);
		return detail;
	}

	static View popup() {
		// Popups are tracked by the application's shadow, so the latest one is the popup the
		// preceding click opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/**
	 * Writes a solid-colour PNG to the file of uri (a new one when null) and returns its uri. It is 64x64 so that the
	 * 64dp avatar views show it unscaled (Robolectric draws scaled bitmaps blank).
	 */
	static Uri picture(Uri uri, int colour) throws Exception {
		// With a uri the given file is overwritten in place, which is how a picture is put where a
		// camera or crop request was told to write; without one a fresh temp file is made.
		File file = uri == null ? File.createTempFile("picture", ".png") : new File(uri.getPath());
		Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		// The stream is closed before returning so the whole PNG is on disk before any activity
		// reads it.
		out.close();
		return Uri.fromFile(file);
	}

	/** Logs in and opens 个人中心 from the home grid. */
	static GRZXActivity openCentre(String loginNum, String password) throws Exception {
		// The intent login returns is used to start the home screen in the logged-in state.
		MainActivity home = start(MainActivity.class, login(loginNum, password));
		((AdapterView<?>) home.findViewById(R.id.gridView_main)).performItemClick(null, 5, 5);
		// Grid position 5 opens the centre for a logged-in user, and the launched intent is then
		// started as that screen.
		return start(GRZXActivity.class, started(GRZXActivity.class));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The count shown on the centre's 消息提醒 row. */
	static String unread(GRZXActivity centre) {
		ListView rows = (ListView) centre.findViewById(R.id.grzx_list);
		// The row view is built by the adapter for position 2 instead of taken from the list's
		// children, so it works whether or not the row has been laid out.
		return ((TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.item_grzx_count)).getText().toString();
	}

	/** The centre colour of the picture an ImageView shows (the test pictures are solid colours). */
	static int colour(ImageView view) {
		Drawable d = view.getDrawable();
		if (!(d instanceof BitmapDrawable)) {
			// 0 matches none of the test colours, which are all opaque, so a wait for a colour
			// keeps waiting while no bitmap is set.
			return 0;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		// For a 64x64 picture this reads pixel (32, 32).
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}
}

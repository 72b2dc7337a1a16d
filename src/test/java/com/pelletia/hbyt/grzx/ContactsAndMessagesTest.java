/*
 * Drives the personal centre's contact and message screens against the test backend, after logging
 * in through PersonalCentreTest's openCentre. The contact flows swipe a row to show its delete
 * menu, confirm the dialog and check that the backend record is gone. They also add a contact
 * through the chain of address popups, and edit one while its community and building codes stay as
 * they were. The message flows check newest-first order and row times, that a broadcast cannot be
 * deleted, opening a message and the unread count falling. They also check paging to the remaining
 * older messages, and that loading more before any page has arrived loads the first page.
 */
package com.pelletia.hbyt.grzx;

import static com.pelletia.hbyt.grzx.PersonalCentreTest.openCentre;
import static com.pelletia.hbyt.grzx.PersonalCentreTest.popup;
import static com.pelletia.hbyt.grzx.PersonalCentreTest.text;
import static com.pelletia.hbyt.grzx.PersonalCentreTest.unread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelletia.hbyt.AppTestBase;
import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.grzx.activity.GRZXActivity;
import com.pelletia.hbyt.grzx.activity.GRZX_MessageReminderActivity;
import com.pelletia.hbyt.grzx.activity.GRZX_MsgShowActivity;
import com.pelletia.hbyt.grzx.activity.GRZX_OtherOneCreateInfoActivity;
import com.pelletia.hbyt.grzx.activity.GRZX_OtherOneDetailInfoActivity;
import com.pelletia.hbyt.grzx.activity.GRZX_OtherOneInfoActivity;
import com.pelletia.huabeiyt.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ContactsAndMessagesTest extends AppTestBase {

	@Test
	public void contactIsSwipedAwayAndOneAddedWithAnAddressFromTheBackend() throws Exception {
		GRZX_OtherOneInfoActivity contacts = openContacts();
		ListView list = (ListView) contacts.findViewById(R.id.grzx_otherlist);
		swipeAndTapMenu(row(list, R.id.user_name, "李明"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		// Waiting for the other seed row to still show makes sure the list was redrawn without the
		// deleted row, not just emptied.
		idleUntil(() -> row(list, R.id.user_name, "李明") == null && row(list, R.id.user_name, "王芳") != null);
		// The backend no longer holds contact 301.
		assertEquals(null, server.data.find("contacts", "id", "301"));
		contacts.findViewById(R.id.top_addother_btn).performClick();
		// started() passes over any other screens started meanwhile and returns the add screen's
		// intent.
		GRZX_OtherOneCreateInfoActivity add = start(GRZX_OtherOneCreateInfoActivity.class, started(GRZX_OtherOneCreateInfoActivity.class));
		((EditText) add.findViewById(R.id.et_addinfo_name)).setText("陈静");
		add.findViewById(R.id.et_addinfo_servicearea).performClick();
		pick(0);// 第一服务处, then the community list opens
		pick(0);// 第一服幸福社区, then the buildings
		pick(1);// 2号楼, then the units
		pick(2);// 3
		((EditText) add.findViewById(R.id.et_addinfo_houseroom)).setText("502");
		add.findViewById(R.id.grzx_addinfo_btn).performClick();
		// After saving, a new contacts list is started, and the new row is awaited there because
		// it comes from the backend.
		GRZX_OtherOneInfoActivity again = start(GRZX_OtherOneInfoActivity.class, started(GRZX_OtherOneInfoActivity.class));
		ListView list2 = (ListView) again.findViewById(R.id.grzx_otherlist);
		idleUntil(() -> row(list2, R.id.user_name, "陈静") != null);
		// The row's address joins area, community, building, unit with its suffix, and room, with
		// no separators between them.
		assertEquals("第一服务处第一服幸福社区2号楼3单元502", ((TextView) row(list2, R.id.user_name, "陈静").findViewById(R.id.user_addr)).getText().toString());
	}

	@Test
	public void contactIsOpenedAndEditedKeepingItsAddress() throws Exception {
		GRZX_OtherOneInfoActivity contacts = openContacts();
		row((ListView) contacts.findViewById(R.id.grzx_otherlist), R.id.user_name, "王芳").performClick();
		GRZX_OtherOneDetailInfoActivity detail = start(GRZX_OtherOneDetailInfoActivity.class, started(GRZX_OtherOneDetailInfoActivity.class));
		// The detail fields are filled only after the backend answers, so the test waits for the
		// name.
		idleUntil(() -> text(detail, R.id.et_qinfo_name).equals("王芳"));
		assertEquals("第一服光明社区", text(detail, R.id.et_qinfo_housecommunity));
		assertEquals("102", text(detail, R.id.et_qinfo_houseroom));
		((EditText) detail.findViewById(R.id.et_qinfo_name)).setText("王芳芳");
		detail.findViewById(R.id.et_qinfo_houseunit).performClick();
		// Position 3 of the unit list is unit "4", as the saved record shows below.
		pick(3);
		detail.findViewById(R.id.grzx_qinfo_btn).performClick();
		// This waits until the save has returned to the list before the backend record is read.
		started(GRZX_OtherOneInfoActivity.class);
		JSONObject saved = server.data.find("contacts", "id", "302");
		assertEquals("王芳芳", saved.getString("personName"));
		assertEquals("4", saved.getString("unit"));
		// Only the unit was picked again, so the building and community codes must keep their
		// earlier values.
		assertEquals("010201", saved.getString("building"));
		assertEquals("0102", saved.getString("community"));
	}

	@Test
	public void messagesListNewestFirstDeleteOpenAndCountDown() throws Exception {
		GRZXActivity centre = openCentre("130902198001011236", "123456");
		// The unread count of 3 comes from the backend after login.
		idleUntil(() -> "3".equals(unread(centre)));
		((ListView) centre.findViewById(R.id.grzx_list)).performItemClick(null, 2, 2);
		GRZX_MessageReminderActivity messages = start(GRZX_MessageReminderActivity.class, started(GRZX_MessageReminderActivity.class));
		ListView list = (ListView) messages.findViewById(R.id.grzx_messagelist);
		// This waits for the five seed messages plus the two extra rows.
		idleUntil(() -> list.getAdapter().getCount() == 5 + 2);// with XListView's header and footer
		// Child 0 is the list header, so child 1 is the newest message, the one with the larger
		// timestamp.
		assertEquals("您的报修已受理", ((TextView) list.getChildAt(1).findViewById(R.id.message_title)).getText().toString());
		assertEquals(time(1716598800000L), ((TextView) list.getChildAt(1).findViewById(R.id.message_time)).getText().toString());
		assertEquals("小区停水通知", ((TextView) list.getChildAt(2).findViewById(R.id.message_title)).getText().toString());
		swipeAndTapMenu(row(list, R.id.message_title, "小区停水通知"));
		// Swiping a broadcast message shows a toast instead of the confirm dialog.
		assertEquals("此条消息为广播信息，暂时不能删除！", ShadowToast.getTextOfLatestToast());
		swipeAndTapMenu(row(list, R.id.message_title, "您的报修已受理"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		idleUntil(() -> row(list, R.id.message_title, "您的报修已受理") == null);
		// The backend no longer holds message 503.
		assertEquals(null, server.data.find("messages", "id", "503"));
		row(list, R.id.message_title, "小区停水通知").performClick();
		GRZX_MsgShowActivity show = start(GRZX_MsgShowActivity.class, started(GRZX_MsgShowActivity.class));
		idleUntil(() -> text(show, R.id.tv_message).length() > 0);
		assertEquals("小区停水通知", text(show, R.id.tv_title));
		assertEquals(time(1716166800000L), text(show, R.id.tv_pushtime));
		show.findViewById(R.id.top_back_btn).performClick();
		// The back button finishes the message screen.
		assertTrue(show.isFinishing());
		messages.findViewById(R.id.top_back_btn).performClick();
		GRZXActivity back = start(GRZXActivity.class, started(GRZXActivity.class));
		// The count drops from 3 to 1 after one message was deleted and another opened above.
		idleUntil(() -> "1".equals(unread(back)));
	}

	@Test
	public void messagesPageOnByTheTimeOfTheLastRow() throws Exception {
		for (int i = 0; i < 12; i++) {
			// Message 505 serves as the template for 12 older messages with ids "90" to "911" and
			// titles 旧消息0 to 旧消息11.
			JSONObject m = JSONObject.fromObject(server.data.find("messages", "id", "505"));
			m.put("id", "9" + i);
			m.put("title", "旧消息" + i);
			// Each one is a minute older than the one before, so 旧消息0 is the newest of the twelve
			// and 旧消息11 the oldest.
			m.put("rkrq", 1714000000000L - i * 60000L);
			server.data.list("messages").add(m);
		}
		GRZXActivity centre = openCentre("130902198001011236", "123456");
		((ListView) centre.findViewById(R.id.grzx_list)).performItemClick(null, 2, 2);
		GRZX_MessageReminderActivity messages = start(GRZX_MessageReminderActivity.class, started(GRZX_MessageReminderActivity.class));
		ListView list = (ListView) messages.findViewById(R.id.grzx_messagelist);
		// The first page holds 15 rows: the five seed messages, then 旧消息0 to 旧消息9. With the header
		// at item 0, item 15 is 旧消息9.
		idleUntil(() -> list.getAdapter().getCount() == 15 + 2);
		assertEquals("旧消息9", ((Map<?, ?>) list.getAdapter().getItem(15)).get("title"));
		// Tapping the footer loads the next page, which holds only 旧消息10 and 旧消息11, and then the
		// all-loaded toast shows.
		messages.findViewById(R.id.xlistview_footer_content).performClick();
		idleUntil(() -> list.getAdapter().getCount() == 17 + 2);
		assertEquals("旧消息11", ((Map<?, ?>) list.getAdapter().getItem(17)).get("title"));
		assertEquals("已全部加载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messagesPulledUpBeforeAnyPageLoadTheFirst() throws Exception {
		GRZXActivity centre = openCentre("130902198001011236", "123456");
		// With the network flag off, opening the screen loads no page.
		HuabeiYTApplication.mNetWorkState = false;// opened offline, so no page came
		((ListView) centre.findViewById(R.id.grzx_list)).performItemClick(null, 2, 2);
		GRZX_MessageReminderActivity messages = start(GRZX_MessageReminderActivity.class, started(GRZX_MessageReminderActivity.class));
		messages.findViewById(R.id.xlistview_footer_content).performClick();
		// This advances the main looper's clock by 3 seconds, so the delayed work from the offline
		// attempt runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		HuabeiYTApplication.mNetWorkState = true;
		// With the network back, loading more while the list is still empty brings in the five
		// messages of the first page.
		messages.findViewById(R.id.xlistview_footer_content).performClick();
		ListView list = (ListView) messages.findViewById(R.id.grzx_messagelist);
		idleUntil(() -> list.getAdapter().getCount() == 5 + 2);
	}

	/** Logs in, opens 常用联系人 from the centre and waits for its two seed rows. */
	private static GRZX_OtherOneInfoActivity openContacts() throws Exception {
		GRZXActivity centre = openCentre("130902198001011236", "123456");
		((ListView) centre.findViewById(R.id.grzx_list)).performItemClick(null, 1, 1);
		GRZX_OtherOneInfoActivity contacts = start(GRZX_OtherOneInfoActivity.class, started(GRZX_OtherOneInfoActivity.class));
		ListView list = (ListView) contacts.findViewById(R.id.grzx_otherlist);
		idleUntil(() -> row(list, R.id.user_name, "李明") != null && row(list, R.id.user_name, "王芳") != null);
		return contacts;
	}

	/** The list's row whose text view of that id shows the text, or null. */
	private static View row(ListView list, int id, String text) {
		// Only child views are scanned, so a row scrolled out of view is not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(id);
			if (t != null && t.getText().toString().equals(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Drags the row's surface to the left, so its menu shows, and taps the menu. */
	private static void swipeAndTapMenu(View row) {
		assertNotNull(row);
		long t = SystemClock.uptimeMillis();
		// The drag starts 10 pixels inside the right edge at half the height, moves 60 and then
		// 250 pixels to the left, and lets go.
		float x = row.getWidth() - 10, y = row.getHeight() / 2f;
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 60, y, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 250, y, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x - 250, y, 0));
		View menu = row.findViewById(R.id.ll_menu);
		// The menu must be showing and the content moved left before the menu is tapped.
		assertTrue(menu.getVisibility() == View.VISIBLE && row.findViewById(R.id.ll_content).getTranslationX() < 0);
		menu.performClick();
	}

	private static String time(long ms) {
		// This pattern is compared with the time text the rows and the message screen show.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	/** Waits for the open address popup's rows (they may come from the backend) and taps one. */
	private static void pick(int position) throws Exception {
		// popup() comes from PersonalCentreTest and returns the content of the address popup that
		// is open.
		ListView rows = (ListView) popup().findViewById(R.id.lvGroup);
		idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > position);
		rows.performItemClick(null, position, position);
	}
}

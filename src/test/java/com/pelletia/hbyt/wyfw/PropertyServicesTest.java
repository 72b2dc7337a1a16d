/*
 * Drives the property-service forms end to end through the UI: each test logs in, opens the
 * service grid, fills the repair or complaint form, picks an address in SelectAddressActivity and
 * submits, then checks the toast and the report the test server stored. Popups are read back
 * through the application's latest popup window, so each popup helper must run right after the tap
 * that opens its popup. The picker's result is handed back to the form by pickAddress itself.
 * submit waits for exactly one stored report, so the server's problem list must be empty before a
 * form is submitted.
 */
package com.pelletia.hbyt.wyfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelletia.hbyt.AppTestBase;
import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.wyfw.activity.SelectAddressActivity;
import com.pelletia.hbyt.wyfw.activity.WYFW_CommonActivity;
import com.pelletia.hbyt.wyfw.activity.WYFW_Repair_Activity;
import com.pelletia.hbyt.wyfw.activity.WYFW_Suggestions_Activity;
import com.pelletia.huabeiyt.R;

import java.util.Calendar;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PropertyServicesTest extends AppTestBase {

	/**
	 * The address text the form shows and stores after pickAddress's choices, built from service
	 * area, community, building, unit and room with 栋 and 号 added after building and room.
	 */
	private static final String ADDRESS = "第一服务处第一服幸福社区2号楼栋3单元502号";

	@Test
	public void repairIsReportedWithALeafTypeAndStored() throws Exception {
		WYFW_Repair_Activity form = openForm(0, WYFW_Repair_Activity.class);
		((EditText) form.findViewById(R.id.repair_name)).setText("张伟");
		((EditText) form.findViewById(R.id.repair_phone)).setText("13812345678");
		// Emergency row 1 is what the stored report carries as emergencyType "02".
		choose(form.findViewById(R.id.tv_emergency), 1);
		TextView type = (TextView) form.findViewById(R.id.repair_leibie);
		// Repair types are two-level: the first popup lists groups such as 水电.
		ListView types = waitForTypes(type);
		assertEquals("水电", ((Map<?, ?>) types.getAdapter().getItem(0)).get("name"));
		types.performItemClick(null, 0, 0);
		// Tapping a group only opens a second popup of its leaf types; the field stays empty until
		// a leaf is picked.
		assertEquals("", type.getText().toString());
		// popupList now returns the newer leaf popup; its row 0 is what gets stored as
		// problemTypeId 8011.
		popupList().performItemClick(null, 0, 0);
		assertEquals("水管漏水", type.getText().toString());
		pickAddress(form, R.id.repair_position);
		EditText date = (EditText) form.findViewById(R.id.repair_date);
		// The date field reacts to a touch-down event rather than a click, and opens a date
		// dialog.
		date.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Confirming without moving the picker keeps its default, which the assertion below
		// expects to be today.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> date.getText().length() > 0);
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1; %02d pads month and day to two digits as the
		// form writes them.
		String day = String.format("%d年%02d月%02d日", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
		assertEquals(day, date.getText().toString());
		((EditText) form.findViewById(R.id.repair_reason)).setText("厨房水管漏水");
		JSONObject problem = submit(form);
		assertEquals("报修成功，我们会尽快为您解决", ShadowToast.getTextOfLatestToast());
		assertEquals("8011", problem.getString("problemTypeId"));
		assertEquals("02", problem.getString("emergencyType"));
		assertEquals(day, problem.getString("appointment"));
		assertEquals(ADDRESS, problem.getString("address"));
		// uid 101 belongs to the user that openPropertyServices logs in.
		assertEquals("101", problem.getString("uid"));
	}

	@Test
	public void complaintIsStored() throws Exception {
		WYFW_Suggestions_Activity form = openForm(1, WYFW_Suggestions_Activity.class);
		((EditText) form.findViewById(R.id.tousu_name)).setText("张伟");
		((EditText) form.findViewById(R.id.tousu_phone)).setText("0317-1234567");
		// Complaint types are a single level, so row 1 sets 建议 directly; it is stored as category
		// 9 and problem type 902.
		waitForTypes(form.findViewById(R.id.tousu_leibie)).performItemClick(null, 1, 1);
		assertEquals("建议", ((TextView) form.findViewById(R.id.tousu_leibie)).getText().toString());
		pickAddress(form, R.id.tousu_address);
		((EditText) form.findViewById(R.id.tousu_reason)).setText("小区路灯希望晚上多开一会儿");
		JSONObject problem = submit(form);
		assertEquals("提交成功,感谢您的参与", ShadowToast.getTextOfLatestToast());
		assertEquals("9", problem.getString("categoryId"));
		assertEquals("902", problem.getString("problemTypeId"));
		assertEquals("0317-1234567", problem.getString("contactMethod"));
		assertEquals(ADDRESS, problem.getString("address"));
	}

	@Test
	public void pickedAddressReturnsToTheFormAndOpensAgainWithItsCodes() throws Exception {
		WYFW_Repair_Activity form = openForm(0, WYFW_Repair_Activity.class);
		pickAddress(form, R.id.repair_position);
		assertEquals(ADDRESS, ((TextView) form.findViewById(R.id.repair_position)).getText().toString());
		// Tapping the filled field opens the picker again, carrying the earlier selection in its
		// intent.
		form.findViewById(R.id.repair_position).performClick();
		SelectAddressActivity again = start(SelectAddressActivity.class, started(SelectAddressActivity.class));
		assertEquals("第一服幸福社区", ((TextView) again.findViewById(R.id.community)).getText().toString());
		assertEquals("502", ((EditText) again.findViewById(R.id.room)).getText().toString());
		// The building popup for the restored community has 3 rows; row 0 replaces the earlier 2号楼
		// choice.
		ListView buildings = choose(again.findViewById(R.id.building), 0);
		assertEquals(3, buildings.getAdapter().getCount());
		assertEquals("1号楼", ((TextView) again.findViewById(R.id.building)).getText().toString());
	}

	/** Logs in and opens 物业服务 from the home grid. */
	private static WYFW_CommonActivity openPropertyServices() throws Exception {
		MainActivity home = start(MainActivity.class, login("130902198001011236", "123456"));
		((AdapterView<?>) home.findViewById(R.id.gridView_main)).performItemClick(null, 1, 1);
		// Position 1 of the home grid opens the property-service screen.
		return start(WYFW_CommonActivity.class, started(WYFW_CommonActivity.class));
	}

	/**
	 * Position 0 of that screen's grid opens the repair form and position 1 the suggestions form,
	 * as the tests use them.
	 */
	private static <T extends Activity> T openForm(int position, Class<T> type) throws Exception {
		((AdapterView<?>) openPropertyServices().findViewById(R.id.gridView_jfxm)).performItemClick(null, position, position);
		return start(type, started(type));
	}

	private static ListView popupList() {
		// The most recently shown popup, whichever field opened it.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return (ListView) popup.getContentView().findViewById(R.id.lvGroup);
	}

	/** Taps the field, waits for its popup's rows (they may come from the server) and taps the row at position. */
	private static ListView choose(View field, int position) throws Exception {
		field.performClick();
		ListView list = popupList();
		// Rows may arrive later from the server, so the wait needs more rows than position, not
		// merely a non-empty list.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		list.performItemClick(null, position, position);
		return list;
	}

	/** Taps the type field until the problem types (loaded when the form opens) show in its popup. */
	private static ListView waitForTypes(View field) throws Exception {
		idleUntil(() -> {
			field.performClick();
			if (popupList().getAdapter().getCount() > 0) {
				return true;
			}
			// An empty popup is dismissed before the next try so each retry taps the field with no
			// popup still open.
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
			return false;
		});
		return popupList();
	}

	/** Picks 第一服务处 / 第一服幸福社区 / 2号楼 / 3单元 / 502 in SelectAddressActivity and returns it to the form. */
	private static void pickAddress(Activity form, int field) throws Exception {
		form.findViewById(field).performClick();
		Intent pick = started(SelectAddressActivity.class);
		SelectAddressActivity address = start(SelectAddressActivity.class, pick);
		// Each choice fills the next field's popup: rows 0, 0, 1 and 2 pick the service area, the
		// community, 2号楼 and 3单元.
		choose(address.findViewById(R.id.servicearea), 0);
		choose(address.findViewById(R.id.community), 0);
		choose(address.findViewById(R.id.building), 1);
		choose(address.findViewById(R.id.unit), 2);
		((EditText) address.findViewById(R.id.room)).setText("502");
		address.findViewById(R.id.complete).performClick();
		// Tapping complete must finish the picker with a result.
		assertTrue(address.isFinishing());
		// Robolectric does not route the result back by itself, so the picker's result code and
		// intent are given to the form against the original request intent.
		shadowOf(form).receiveResult(pick, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
	}

	/** Submits the form and returns the report the backend stored. */
	private static JSONObject submit(Activity form) throws Exception {
		View button = form.findViewById(R.id.btn_tijiao);
		assertTrue(button.isEnabled());
		// Counting toasts first makes the wait need a new toast rather than one left from an
		// earlier step.
		int toasts = ShadowToast.shownToastCount();
		button.performClick();
		final JSONArray problems = server.data.list("problems");
		// Waits for exactly one stored report; a report left by an earlier submit would keep this
		// from passing.
		idleUntil(() -> problems.size() == 1 && ShadowToast.shownToastCount() > toasts);
		return problems.getJSONObject(0);
	}
}

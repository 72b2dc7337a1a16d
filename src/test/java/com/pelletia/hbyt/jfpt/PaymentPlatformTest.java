/*
 * Drives the payment platform's screens end to end under Robolectric. Each test logs in, reaches a
 * screen through the home grid, clicks through its pages, and checks the views, the intents
 * started, the toasts and the records held in server.data. The tests build on a chain of private
 * helpers: openPlatform and openQuery reach a screen, page takes a ViewPager fragment's view, and
 * query, records and payment press a button and wait with idleUntil until the answer is drawn.
 * payByIcbc and backToPlatform replay a bank page's form over HTTP and hand the result text to the
 * WebView's script bridge. Several tests change server.data first, or mid-flow, to shape what the
 * screens get back.
 */
package com.pelletia.hbyt.jfpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.pelletia.hbyt.AppTestBase;
import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.grzx.activity.GRZX_OtherOneInfoActivity;
import com.pelletia.hbyt.jfpt.activity.JFPT_CommonActivity;
import com.pelletia.hbyt.jfpt.activity.JFPT_payCCBbankActivity;
import com.pelletia.hbyt.jfpt.activity.JFPT_payICBCbankActivity;
import com.pelletia.hbyt.jfpt.activity.JFXM_PaymentActivity;
import com.pelletia.hbyt.jfpt.activity.JFXM_WaterActivity;
import com.pelletia.hbyt.jfpt.fragment.JfjlFragment;
import com.pelletia.hbyt.jfpt.fragment.JfzxFragment;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.huabeiyt.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PaymentPlatformTest extends AppTestBase {

	@Test
	public void paymentItemsOpenTheirQueries() throws Exception {
		AdapterView<?> grid = (AdapterView<?>) openPlatform().findViewById(R.id.gridView_jfxm);
		// The codes each grid position is expected to send as the ywlx extra, from position 0 to
		// position 4.
		String[] ywlx = { "01", "03", "04", "05", "06" };
		assertEquals(5, grid.getAdapter().getCount());
		Intent query = null;
		for (int i = 0; i < 5; i++) {
			// No item view is passed, and the position and id are the same number, as for a plain
			// list adapter.
			grid.performItemClick(null, i, i);
			// query keeps only the latest intent, so after the loop it holds the one for position
			// 4, with ywlx "06".
			query = started(JFXM_WaterActivity.class);
			assertEquals(ywlx[i], query.getStringExtra("ywlx"));
		}
		// Starting the screen from that last intent checks that ywlx "06" selects the broadband
		// titles.
		JFXM_WaterActivity broadband = start(JFXM_WaterActivity.class, query);
		assertEquals("宽带缴费", text(broadband, R.id.top_title_text));
		assertEquals("宽带查询", text(broadband, R.id.tv_water));
	}

	@Test
	public void billsByAddressAndContact() throws Exception {
		JFXM_WaterActivity water = openQuery(1);
		// The copy keeps WY1003's address, so the address query below returns two rows. Its
		// one-character name shows that name masking leaves such a name whole, while the first row
		// reads "*明".
		JSONObject other = JSONObject.fromObject(server.data.find("accounts", "jfh", "WY1003"));
		other.put("jfh", "WY1013");
		other.put("custname", "明");// a one-letter name
		server.data.list("accounts").add(other);
		// Page 1 of the query screen's pager is the search by address.
		View byAddress = page(water, R.id.viewpager_water, 1);
		// Each pick opens the popup of the next address level, so the four picks walk the area and
		// then three lower levels. The last pick takes row 1, which the unit field shows as "2".
		choose(byAddress.findViewById(R.id.textview_servicearea), 0);
		chooseNext(0);
		chooseNext(0);
		chooseNext(1);
		assertEquals("2", text(byAddress, R.id.textview_houseunit));
		((EditText) byAddress.findViewById(R.id.textview_houseroom)).setText("201");
		ListView rows = query(byAddress);
		// The first row is the view the list laid out and the second is a view built by its
		// adapter; both are then handed back to getView.
		View first = rows.getChildAt(0), second = row(rows, 1);
		assertEquals("*明", text(first, R.id.textView_hm1));
		assertEquals("明", text(second, R.id.textView_hm1));
		((EditText) first.findViewById(R.id.ev_jfje1)).setText("60");
		((EditText) second.findViewById(R.id.ev_jfje1)).setText(".");
		rows.getAdapter().getView(0, first, rows);// both rows bound again, as after a scroll
		rows.getAdapter().getView(1, second, rows);
		// After the rebind the dot reads "0.", so each row keeps its own typed amount and a bare
		// dot gains a leading zero.
		assertEquals("0.", text(second, R.id.ev_jfje1));
		// "0." is below the arrears, so the pay button only shows the toast and starts nothing.
		second.findViewById(R.id.btn_payment).performClick();
		assertEquals("缴费金额需大于欠费金额", ShadowToast.getTextOfLatestToast());
		first.findViewById(R.id.btn_payment).performClick();
		// The rebinding did not mix up rows: the first row's button sends its own number and the
		// 60 typed into it.
		Intent bill = started(JFXM_PaymentActivity.class);
		assertEquals("WY1003", bill.getStringExtra("jfh"));
		assertEquals("60", bill.getStringExtra("jfje"));

		// The contact tab switches the pager to page 2, and the contacts load from the server
		// after it.
		water.findViewById(R.id.tv_friend).performClick();
		idleFor(100);
		View byContact = page(water, R.id.viewpager_water, 2);
		ListView contacts = (ListView) byContact.findViewById(R.id.gridview_friend);
		// Four contacts come back, and row 2's "hm" field holds the name checked below.
		idleUntil(() -> contacts.getAdapter().getCount() == 4);
		assertEquals("王芳", ((Map<?, ?>) contacts.getAdapter().getItem(2)).get("hm"));
		// Picking a contact fills the query, so the query button then looks up that contact's
		// bill.
		contacts.performItemClick(null, 2, 2);
		byContact.findViewById(R.id.button_query).performClick();
		idleUntil(() -> shown(byContact.findViewById(R.id.qfxx_layout)));
		assertEquals("*芳", text(byContact, R.id.textView_hm1));
		((EditText) byContact.findViewById(R.id.ev_jfje1)).setText("30");
		byContact.findViewById(R.id.btn_pay).performClick();
		Intent pay = started(JFXM_PaymentActivity.class);
		// The arrears go to the payment screen as a decimal string, 24.0, while the typed amount
		// was 30.
		assertEquals("24.0", pay.getStringExtra("qfje"));
		assertEquals("WY1004", pay.getStringExtra("jfh"));
		// The add button opens the screen for entering another person's info.
		byContact.findViewById(R.id.button_add).performClick();
		started(GRZX_OtherOneInfoActivity.class);
	}

	@Test
	public void payCentreListsHousesAndPaysAFeeItem() throws Exception {
		// Page 1 of the platform's pager is the pay centre, which lists the user's houses as
		// groups.
		View centre = page(openPlatform(), R.id.viewpager, 1);
		ExpandableListView houses = (ExpandableListView) centre.findViewById(R.id.jfzx_elist);
		idleUntil(() -> houses.getExpandableListAdapter() != null);
		assertEquals(2, houses.getExpandableListAdapter().getGroupCount());
		// The first group's address joins the service area, building, unit and room into one line.
		assertEquals("第一服务处第一服幸福社区1栋1单元101号", text(centre, R.id.item_group_address));
		AdapterView<?> items = (AdapterView<?>) centre.findViewById(R.id.GridView_toolbar);
		assertEquals(5, items.getAdapter().getCount());
		// Each of the five fee types asks the server for the open house's bill of that type.
		items.performItemClick(items.getChildAt(0), 0, 0);
		idleUntil(() -> shown(centre.findViewById(R.id.ll_owe_list)));
		assertEquals("水电费", text(centre, R.id.tv_type));
		// The owed amount shows negated, so 12.5 owed reads "-12.5".
		assertEquals("-12.5", text(centre, R.id.tv_money));
		((EditText) centre.findViewById(R.id.et_jfje)).setText("12.5");
		centre.findViewById(R.id.btn_payment).performClick();
		Intent pay = started(JFXM_PaymentActivity.class);
		assertEquals("SD1001", pay.getStringExtra("jfh"));
		assertEquals("12.5", pay.getStringExtra("qfje"));
		// Paying exactly the arrears sends the same 12.5 as both qfje and jfje.
		assertEquals("12.5", pay.getStringExtra("jfje"));

		items.performItemClick(items.getChildAt(1), 1, 1);// 物业费: 5000 fen owed
		idleUntil(() -> text(centre, R.id.tv_type).equals("物业费"));
		// The 5000 fen are divided by 100 and shown negated as "-50.0".
		assertEquals("-50.0", text(centre, R.id.tv_money));
		EditText amount = (EditText) centre.findViewById(R.id.et_jfje);
		amount.setText("49");
		// 49 is below the 50 owed, so the pay button stays off.
		assertFalse(centre.findViewById(R.id.btn_payment).isEnabled());
		amount.setText("50");
		// Clearing the field after a valid 50 turns the button off again, so an empty amount can't
		// be paid.
		amount.setText("");
		assertFalse(centre.findViewById(R.id.btn_payment).isEnabled());
		// 50 turns the button back on; payment presses it and waits for the bank buttons.
		amount.setText("50");
		JFXM_PaymentActivity property = payment(centre);
		assertEquals("物业费", text(property, R.id.tv_jfxmname));
		payByIcbc(property);
		// After the bank page reports success, the server holds the account's oweamt at "0".
		assertEquals("0", server.data.find("accounts", "jfh", "WY1001").getString("oweamt"));
	}

	@Test
	public void payThroughBothBanksAndSeeTheRecords() throws Exception {
		// Page 0 of the water item's screen searches by bill number.
		View byNumber = page(openQuery(0), R.id.viewpager_water, 0);
		((EditText) byNumber.findViewById(R.id.edittext_water)).setText("SD3001");
		View row = query(byNumber).getChildAt(0);
		// The customer name comes masked, both in the row and on the payment screen.
		assertEquals("欧阳*娜", text(row, R.id.textView_hm1));
		((EditText) row.findViewById(R.id.ev_jfje1)).setText("20");

		JFXM_PaymentActivity pay = payment(row);
		assertEquals("欧阳*娜", text(pay, R.id.tv_hm));
		assertEquals("20", text(pay, R.id.tv_payje));
		assertEquals("水电费", text(pay, R.id.tv_jfxmname));
		payByIcbc(pay);

		// The same row pays a second time, now through the bank_js button.
		pay = payment(row);
		pay.findViewById(R.id.bank_js).performClick();
		JFPT_payCCBbankActivity ccb = start(JFPT_payCCBbankActivity.class, started(JFPT_payCCBbankActivity.class));
		// This bank page loads a URL rather than posted HTML, so the test fetches it with a plain
		// GET and then submits the form it holds.
		String address = shadowOf((WebView) ccb.findViewById(R.id.webvPayOrderCCB)).getLastLoadedUrl();
		JFPT_CommonActivity platform = backToPlatform(ccb, submitForm(fetch(address, null)));

		assertEquals("2000", server.data.find("accounts", "jfh", "SD3001").getString("accountamt"));
		// The records tab opens page 2 of the pager, which the test then queries.
		platform.findViewById(R.id.tv_jfjl).performClick();
		idleFor(100);
		View records = page(platform, R.id.viewpager, 2);
		ListView list = records(records);
		// Row 0 is the list's header, so the records start at 1. Amounts show with two decimals,
		// so 20 reads "20.00".
		assertEquals("3001", text(row(list, 1), R.id.textView_hh1));
		assertEquals("20.00", text(row(list, 2), R.id.textView_jfje1));
	}

	@Test
	public void recordsByDateRangeAndFeeTypeInPagesOfFive() throws Exception {
		JFPT_CommonActivity platform = openPlatform();
		platform.findViewById(R.id.tv_jfjl).performClick();
		idleFor(100);
		View records = page(platform, R.id.viewpager, 2);
		ListView list = records(records);
		// The adapter count includes the header and the footer, hence the minus 2; the first page
		// holds five records.
		assertEquals(5, list.getAdapter().getCount() - 2);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// The footer loads the next page. A single extra record means no page is left, which the
		// toast reports.
		idleUntil(() -> list.getAdapter().getCount() - 2 == 6);
		assertEquals("已全部加载", ShadowToast.getTextOfLatestToast());

		// Months are zero-based: 0 is January and 11 is December, shown as "2024-12-31".
		pickDate(platform, records.findViewById(R.id.etStartTime), 2024, 0, 1);
		pickDate(platform, records.findViewById(R.id.etEndTime), 2024, 11, 31);
		assertEquals("2024-12-31", text(records, R.id.etEndTime));
		records.findViewById(R.id.textview_type).performClick();
		// Row 1 of the type popup is 物业费, and the query then finds one record of that type in the
		// date range.
		popupList().performItemClick(null, 1, 1);
		assertEquals("物业费", text(records, R.id.textview_type));
		records.findViewById(R.id.mybutton).performClick();
		idleUntil(() -> list.getAdapter().getCount() - 2 == 1);
		assertEquals("600.00", text(row(list, 1), R.id.textView_jfje1));
		assertEquals("1001", text(row(list, 1), R.id.textView_hh1));
	}

	@Test
	public void emptyAnswersLeaveThePayCentreAndPaymentScreenUsable() throws Exception {
		// With no houses on the server, the pay centre must still set an adapter, only an empty
		// one.
		server.data.list("houses").clear();
		View centre = page(openPlatform(), R.id.viewpager, 1);
		ExpandableListView houses = (ExpandableListView) centre.findViewById(R.id.jfzx_elist);
		idleUntil(() -> houses.getExpandableListAdapter() != null);
		// Extra time after the adapter is set lets any late answer arrive before the count is
		// checked.
		idleFor(200);
		assertEquals(0, houses.getExpandableListAdapter().getGroupCount());

		// The payment screen is started directly with the extras a bill row would send, for a
		// number the server doesn't know.
		Intent bill = new Intent(RuntimeEnvironment.getApplication(), JFXM_PaymentActivity.class);
		bill.putExtra("payitem", "01").putExtra("jfh", "SD9999").putExtra("cusname", "伟").putExtra("qfje", "0.0").putExtra("jfje", "10");
		JFXM_PaymentActivity pay = start(JFXM_PaymentActivity.class, bill);
		idleFor(1000); // 003 answers no serial number and no banks for an unknown bill
		// The name still shows from the extras even though the server answered nothing.
		assertEquals("伟", text(pay, R.id.tv_hm));
		// With no banks in the answer, neither bank button is shown.
		assertFalse(shown(pay.findViewById(R.id.bank_gs)) || shown(pay.findViewById(R.id.bank_js)));
	}

	@Test
	public void payCentreShowsAnAnswerOnlyUnderItsHouse() throws Exception {
		View centre = page(openPlatform(), R.id.viewpager, 1);
		ExpandableListView houses = (ExpandableListView) centre.findViewById(R.id.jfzx_elist);
		idleUntil(() -> houses.getExpandableListAdapter() != null);
		server.data.list("accounts").remove(server.data.find("accounts", "jfh", "SD1001"));// closed since the list came
		AdapterView<?> items = (AdapterView<?>) centre.findViewById(R.id.GridView_toolbar);
		// Item 0 asks for the bill just removed, so no owed list appears.
		items.performItemClick(items.getChildAt(0), 0, 0);
		idleFor(500);
		assertFalse(shown(centre.findViewById(R.id.ll_owe_list)));
		// Item 1's request goes out for house 0, and expanding house 1 before the answer arrives
		// moves the view to the other house.
		items.performItemClick(items.getChildAt(1), 1, 1);
		houses.expandGroup(1);// the other house, before the answer comes
		idleFor(500);
		// The answer belongs to the house no longer open, so its fee type is not shown and tv_type
		// stays empty.
		assertEquals("", text(centre, R.id.tv_type));
	}

	@Test
	public void recordsLoadMoreBeforeAQueryAndOfflineAndPickAfterACancel() throws Exception {
		JFPT_CommonActivity platform = openPlatform();
		platform.findViewById(R.id.tv_jfjl).performClick();
		idleFor(100);
		View records = page(platform, R.id.viewpager, 2);
		ListView list = (ListView) records.findViewById(R.id.listview_jfjl);
		// The footer works without a prior query and loads the first five records.
		list.findViewById(R.id.xlistview_footer_content).performClick();// before any query
		idleUntil(() -> list.getAdapter().getCount() - 2 == 5);
		// With the app's network flag off, loading more must not start, so the footer's progress
		// bar stays hidden.
		HuabeiYTApplication.mNetWorkState = false;
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertFalse(shown(list.findViewById(R.id.xlistview_footer_progressbar)));

		View start = records.findViewById(R.id.etStartTime);
		// The date field opens its picker on a touch, not on a click.
		start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		idleFor(100);
		((DatePickerDialog) platform.getSupportFragmentManager().findFragmentByTag("datepicker")).getDialog().cancel();
		idleFor(100);
		pickDate(platform, start, 2024, 0, 1);
		assertEquals("2024-01-01", text(records, R.id.etStartTime));
		// Only the start date was set, so the end date stays empty.
		assertEquals("", text(records, R.id.etEndTime));
	}

	@Test
	public void screensLetGoOfListenersAndQueriesWhenDestroyed() throws Exception {
		login("130902198001011236", "123456");
		// activitylist is private, so reflection reads it. Its count of nulls before the screens
		// open is the baseline checked later.
		Field registry = ActivityisClose.class.getDeclaredField("activitylist");
		registry.setAccessible(true);
		List<?> registered = (List<?>) registry.get(ActivityisClose.getInstance());
		int nulls = Collections.frequency(registered, null);
		// Controllers let the test destroy each screen itself later on.
		ActivityController<JFPT_CommonActivity> platform = Robolectric.buildActivity(JFPT_CommonActivity.class).setup();
		ActivityController<JFXM_WaterActivity> water = Robolectric.buildActivity(JFXM_WaterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), JFXM_WaterActivity.class).putExtra("ywlx", "03")).setup();
		Intent bill = new Intent(RuntimeEnvironment.getApplication(), JFXM_PaymentActivity.class);
		bill.putExtra("payitem", "03").putExtra("jfh", "WY1001").putExtra("cusname", "张伟").putExtra("qfje", "50.0").putExtra("jfje", "50");
		ActivityController<JFXM_PaymentActivity> pay = Robolectric.buildActivity(JFXM_PaymentActivity.class, bill).setup();
		// Opening the records and contact tabs makes those fragments load too, so every fragment
		// collected below has started its work.
		platform.get().findViewById(R.id.tv_jfjl).performClick();
		water.get().findViewById(R.id.tv_friend).performClick();
		idleFor(500);
		// The payment screen plus the three fragments of each pager, seven objects in all, must
		// leave the network listeners.
		List<Object> screens = new ArrayList<>(Arrays.asList(pay.get()));
		for (int i = 0; i < 3; i++) {
			screens.add(((FragmentPagerAdapter) ((ViewPager) platform.get().findViewById(R.id.viewpager)).getAdapter()).getItem(i));
			screens.add(((FragmentPagerAdapter) ((ViewPager) water.get().findViewById(R.id.viewpager_water)).getAdapter()).getItem(i));
		}
		View records = page(platform.get(), R.id.viewpager, 2);
		records.findViewById(R.id.textview_type).performClick();
		popupList().performItemClick(null, 1, 1);// 物业费: one record, whose answer ends in a toast
		records.findViewById(R.id.mybutton).performClick();
		// Opening the area popup starts the address query whose answer arrives after destroy.
		page(water.get(), R.id.viewpager_water, 1).findViewById(R.id.textview_servicearea).performClick();
		assertEquals(nulls, Collections.frequency(registered, null));// each screen registers itself for the close-all

		platform.destroy();
		water.destroy();
		pay.destroy();
		idleFor(1000);// the two queries' answers come to screens that are gone
		for (Object screen : screens) {
			// No destroyed screen or fragment stays registered as a network listener.
			assertFalse(NetworkListener.mListeners.contains(screen));
		}
		for (Class<?> type : new Class<?>[] { JfzxFragment.class, JfjlFragment.class }) {
			// Each fragment class keeps a static instance field, which must be null once its
			// screen is gone.
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			assertNull(instance.get(null));
		}
	}

	/** Logs in as 张伟 and opens 缴费平台 from the home grid. */
	private static JFPT_CommonActivity openPlatform() throws Exception {
		MainActivity home = start(MainActivity.class, login("130902198001011236", "123456"));
		((AdapterView<?>) home.findViewById(R.id.gridView_main)).performItemClick(null, 0, 0);
		// The intent the home screen started is launched for real, so the test then holds the
		// platform activity.
		JFPT_CommonActivity platform = start(JFPT_CommonActivity.class, started(JFPT_CommonActivity.class));
		// The short idle lets the platform's first loads run before a test reads its pages.
		idleFor(100);
		return platform;
	}

	/** Opens the query screen of the payment item at that grid position. */
	private static JFXM_WaterActivity openQuery(int item) throws Exception {
		((AdapterView<?>) openPlatform().findViewById(R.id.gridView_jfxm)).performItemClick(null, item, item);
		// This follows the same pattern: take the started intent and launch the query screen from
		// it.
		JFXM_WaterActivity water = start(JFXM_WaterActivity.class, started(JFXM_WaterActivity.class));
		idleFor(100);
		return water;
	}

	/** The view of a pager's page (the pager's fragment at that position). */
	private static View page(FragmentActivity activity, int pager, int position) {
		// The view is read from the fragment getItem hands back, so the page must already exist;
		// tests switch tabs and idle before asking for page 2.
		return ((FragmentPagerAdapter) ((ViewPager) activity.findViewById(pager)).getAdapter()).getItem(position).getView();
	}

	/** Presses the page's query button and waits for the bill rows. */
	private static ListView query(View page) throws Exception {
		page.findViewById(R.id.button_query).performClick();
		ListView rows = (ListView) page.findViewById(R.id.listview_water);
		// childCount counts laid-out rows, so this waits until at least one bill row is drawn.
		idleUntil(() -> rows.getChildCount() > 0);
		return rows;
	}

	/** Presses the bill row's pay button and opens the payment screen; waits for its banks. */
	private static JFXM_PaymentActivity payment(View row) throws Exception {
		row.findViewById(R.id.btn_payment).performClick();
		JFXM_PaymentActivity pay = start(JFXM_PaymentActivity.class, started(JFXM_PaymentActivity.class));
		// Both bank buttons show once the payment screen's bank answer has come in, and the
		// pay-flow tests need them.
		idleUntil(() -> shown(pay.findViewById(R.id.bank_gs)) && shown(pay.findViewById(R.id.bank_js)));
		return pay;
	}

	/** Presses query on the records page and waits for the rows (the list has a header and a footer). */
	private static ListView records(View records) throws Exception {
		records.findViewById(R.id.mybutton).performClick();
		ListView list = (ListView) records.findViewById(R.id.listview_jfjl);
		// More than two entries means at least one record besides the header and the footer.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		return list;
	}

	/** Pays through the ICBC page, whose posted form leads to the bank's result, and comes back to the platform. */
	private static JFPT_CommonActivity payByIcbc(JFXM_PaymentActivity pay) throws Exception {
		pay.findViewById(R.id.bank_gs).performClick();
		JFPT_payICBCbankActivity icbc = start(JFPT_payICBCbankActivity.class, started(JFPT_payICBCbankActivity.class));
		// This bank page gets HTML loaded as data, not as a URL, so the posted page is read from
		// the last loaded data.
		String posted = shadowOf((WebView) icbc.findViewById(R.id.webvPayOrderCCB)).getLastLoadData().data;
		// The loaded form is submitted, the page it returns holds another form, and that one leads
		// to the result page.
		return backToPlatform(icbc, submitForm(submitForm(posted)));
	}

	/** The bank page's text reaches the app through its script bridge; a paid order takes back to the platform. */
	private static JFPT_CommonActivity backToPlatform(Activity bank, String page) throws Exception {
		// Tags become line breaks so the text reads as the WebView would hand it over.
		String text = page.replaceAll("<[^>]+>", "\n");
		assertTrue(text.contains("交易成功"));
		WebView web = (WebView) bank.findViewById(R.id.webvPayOrderCCB);
		// The page's text reaches the app only through the object registered as "local_obj", so
		// the test calls its showSource as the page's script would.
		Object bridge = shadowOf(web).getJavascriptInterface("local_obj");
		Method show = bridge.getClass().getMethod("showSource", String.class);
		show.setAccessible(true);
		show.invoke(bridge, text);
		// Going back from a paid order starts the platform again, and that intent is launched and
		// returned.
		bank.findViewById(R.id.top_back_btn).performClick();
		return start(JFPT_CommonActivity.class, started(JFPT_CommonActivity.class));
	}

	/** Submits the page's form as the WebView would and returns the page it leads to. */
	private static String submitForm(String page) throws Exception {
		// The action is required, so a page without a form fails here.
		Matcher action = Pattern.compile("(?i)action=\"([^\"]*)\"").matcher(page);
		assertTrue(action.find());
		StringBuilder form = new StringBuilder();
		// Only fields written with name before value are picked up, each as a name and value pair.
		Matcher field = Pattern.compile("(?i)name=\"(\\w+)\"[^>]*?value=\"([^\"]*)\"").matcher(page);
		while (field.find()) {
			// &amp; in the HTML is turned back into & before the value is URL-encoded in UTF-8, so
			// "a&amp;b" is sent as a%26b.
			form.append(form.length() > 0 ? "&" : "").append(field.group(1)).append('=')
					.append(URLEncoder.encode(field.group(2).replace("&amp;", "&"), "UTF-8"));
		}
		// An action starting with "/" is relative to the test server, so the server's address is
		// put in front of it.
		String url = action.group(1).startsWith("/") ? server.address() + action.group(1) : action.group(1);
		return fetch(url, form.toString());
	}

	private static String fetch(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// With a form the request becomes a POST of URL-encoded fields; with null it is a plain
		// GET.
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at the end of the stream, which ends the loop.
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		// The reply is decoded as UTF-8, the same charset used for the form.
		return bytes.toString("UTF-8");
	}

	/** Touches the date field, picks the day in the fourmob date picker and presses its done button. */
	private static void pickDate(FragmentActivity activity, View field, int year, int month, int day) throws Exception {
		// The field reacts to a touch, so a bare ACTION_DOWN at the origin opens the picker.
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		idleFor(100);
		// The picker is a dialog fragment, found by its "datepicker" tag.
		DatePickerDialog picker = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("datepicker");
		// month is zero-based, as in the picker's callback.
		picker.onDayOfMonthSelected(year, month, day);
		// Done hands the picked day to the field.
		picker.getDialog().findViewById(R.id.done).performClick();
		idleFor(100);
	}

	private static ListView popupList() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// lvGroup is the list inside the type and address popups.
		return (ListView) popup.getContentView().findViewById(R.id.lvGroup);
	}

	/** Taps the field and the row at position of the popup it opens (rows may come from the server). */
	private static void choose(View field, int position) throws Exception {
		field.performClick();
		chooseNext(position);
	}

	/** Taps the row at position of the popup open now (each address level opens the next one). */
	private static void chooseNext(int position) throws Exception {
		ListView list = popupList();
		// This waits until the popup has more rows than position, since its rows may come from a
		// server answer after it opens.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		list.performItemClick(null, position, position);
	}

	/** The row the list shows at that position (row 0 is the records list's header). */
	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh, bound view of that row.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}

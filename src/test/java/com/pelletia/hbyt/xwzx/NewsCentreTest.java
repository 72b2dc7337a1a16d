/*
 * Exercises the news centre screens: listing, paging and pull-to-refresh on the tabs of
 * YTZX_CommonActivity, opening news, notice and guide details, posting a comment first as a guest
 * and then as a logged-in user, and checking that destroyed screens drop their NetworkListener
 * handlers. XListView rows are read through its HeaderViewListAdapter, where position 0 is the
 * header and the last position the footer, so data row i sits at position i + 1. Each test changes
 * or reads the test server's data and then waits for the screens to show it.
 */
package com.pelletia.hbyt.xwzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelletia.hbyt.AppTestBase;
import com.pelletia.hbyt.activity.LoginActivity;
import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.view.XListView;
import com.pelletia.hbyt.xwzx.activity.FWZN_DetailActivity;
import com.pelletia.hbyt.xwzx.activity.TZGG_DetailActivity;
import com.pelletia.hbyt.xwzx.activity.TZGG_QuestionnaireActivity;
import com.pelletia.hbyt.xwzx.activity.XWZX_DetailActivity;
import com.pelletia.hbyt.xwzx.activity.XWZX_Questionnaire2Activity;
import com.pelletia.hbyt.xwzx.activity.YTZX_CommonActivity;
import com.pelletia.huabeiyt.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NewsCentreTest extends AppTestBase {

	@Test
	public void threeTabsListRefreshAndPage() throws Exception {
		// Removes every stored news item of TYPE 157 before the screen loads; with them gone the
		// news tab holds 18 items.
		for (Iterator<?> it = server.data.list("news").iterator(); it.hasNext();) {
			if ("157".equals(((JSONObject) it.next()).optString("TYPE"))) {
				it.remove();
			}
		}
		YTZX_CommonActivity centre = openCentre();
		XListView news = (XListView) centre.findViewById(R.id.listView_xwzx);
		// The first page shows 15 rows, the newest item first.
		waitRows(news, 15);
		assertEquals("新闻 第18期 油田社区举办迎新春文艺汇演|新闻摘要 18|2026-11-19", row(news, 0));
		// The footer loads the next page; the remaining 3 items bring the total to 18, and with
		// nothing left the footer is hidden.
		footer(news).performClick();
		waitRows(news, 18);
		assertFalse(shown(footer(news)));
		// Copies item 501 under the new id 600 and a new title, inserted first so it counts as the
		// newest.
		JSONObject fresh = JSONObject.fromObject(server.data.find("news", "CONTENTID", "501"));
		fresh.put("CONTENTID", "600");
		fresh.put("TITLE", "新闻 最新一期");
		server.data.list("news").add(0, fresh);
		// A pull-down reloads from the first page, so the list drops back to 15 rows with the new
		// item on top.
		pullDown(news);
		waitRows(news, 15);
		assertTrue(row(news, 0).startsWith("新闻 最新一期|"));

		centre.findViewById(R.id.xw_guid2).performClick();
		waitRows((XListView) centre.findViewById(R.id.lv_tzgg), 15);
		centre.findViewById(R.id.xw_guid3).performClick();
		// With the TYPE 157 items removed above, the guide tab ends on its no-data view.
		idleUntil(() -> shown(centre.findViewById(R.id.fwzn_no_data)));
	}

	@Test
	public void newsDetailShowsCommentsAndTakesALoggedInUsersComment() throws Exception {
		XListView news = (XListView) openCentre().findViewById(R.id.listView_xwzx);
		waitRows(news, 15);
		// Position 1 is the first data row, since position 0 is the list header.
		news.performItemClick(null, 1, 1);
		XWZX_DetailActivity detail = start(XWZX_DetailActivity.class, nextStarted());
		TextView title = (TextView) detail.findViewById(R.id.textview_title);
		idleUntil(() -> title.getText().length() > 0);
		assertEquals("新闻 第18期 油田社区举办迎新春文艺汇演", title.getText().toString());
		assertEquals("社区办公室", ((TextView) detail.findViewById(R.id.textview_author)).getText().toString());
		ListView comments = (ListView) detail.findViewById(R.id.lv_list);
		// Comments load 10 at a time; the next tap adds the remaining 2, and a further tap finds
		// none and changes the button text.
		idleUntil(() -> comments.getAdapter().getCount() == 10);
		TextView more = (TextView) detail.findViewById(R.id.get_more_pinglun);
		more.performClick();
		idleUntil(() -> comments.getAdapter().getCount() == 12);
		more.performClick();
		idleUntil(() -> "暂无更多评论".equals(more.getText().toString()));

		EditText input = (EditText) detail.findViewById(R.id.et_pinglun);
		input.setText("讲得 很好");
		// Without a login, posting shows a tip dialog whose OK button starts LoginActivity.
		detail.findViewById(R.id.btn_pinglun).performClick();
		Dialog tip = ShadowDialog.getLatestDialog();
		tip.findViewById(R.id.dialog_button_ok).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		login("130902198001011236", "123456");
		// After logging in, the text still in the field is posted again.
		detail.findViewById(R.id.btn_pinglun).performClick();
		idleUntil(() -> "评论成功，等待后台审核".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject stored = server.data.list("newsComments").getJSONObject(0);
		assertEquals("讲得 很好", stored.getString("COMMENT"));
		assertEquals("101", stored.getString("USERID"));
		// The comment is stored unapproved; afterwards the list is back at 10 rows and the input
		// is cleared.
		assertFalse(stored.getBoolean("APPROVED"));
		assertEquals(10, comments.getAdapter().getCount());
		assertEquals("", input.getText().toString());

		detail.findViewById(R.id.top_home_btn).performClick();
		Intent home = nextStarted();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// The home button reopens MainActivity with FLAG_ACTIVITY_CLEAR_TOP, while the back button
		// just finishes the detail screen.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		detail.findViewById(R.id.top_back_btn).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void noticeAndGuideDetailsOpenFromHomeAndTab() throws Exception {
		MainActivity home = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		ListView notices = (ListView) home.findViewById(R.id.news_list);
		// The home screen lists 2 notices; the one at position 1 is item 520.
		idleUntil(() -> notices.getAdapter() != null && notices.getAdapter().getCount() == 2);
		notices.performItemClick(null, 1, 1);
		TZGG_DetailActivity notice = start(TZGG_DetailActivity.class, nextStarted());
		TextView title = (TextView) notice.findViewById(R.id.tv_fwzn_title);
		idleUntil(() -> title.getText().length() > 0);
		assertEquals(server.data.find("news", "CONTENTID", "520").getString("TITLE"), title.getText().toString());
		assertEquals("华北油田社区", ((TextView) notice.findViewById(R.id.textview_from)).getText().toString());

		YTZX_CommonActivity centre = openCentre();
		centre.findViewById(R.id.xw_guid3).performClick();
		XListView guides = (XListView) centre.findViewById(R.id.lv_fwzn);
		waitRows(guides, 15);
		guides.performItemClick(null, 0, 0);
		// Position 0 is the list header, so tapping it starts nothing.
		assertNull(nextStarted());
		guides.performItemClick(null, 1, 1);
		FWZN_DetailActivity guide = start(FWZN_DetailActivity.class, nextStarted());
		TextView guideTitle = (TextView) guide.findViewById(R.id.tv_fwzn_title);
		idleUntil(() -> guideTitle.getText().length() > 0);
		assertEquals("指南 第18期 水电费缴纳办理指南", guideTitle.getText().toString());
	}

	@Test
	public void closedScreensLeaveTheNetworkListeners() throws Exception {
		// mListeners is static and shared by all screens, so the test diffs it against a snapshot
		// instead of expecting it to be empty.
		List<NetworkListener.EventHandler> before = new ArrayList<NetworkListener.EventHandler>(NetworkListener.mListeners);
		ActivityController<YTZX_CommonActivity> centre = Robolectric.buildActivity(YTZX_CommonActivity.class).setup();
		centre.get().findViewById(R.id.xw_guid3).performClick();
		// The same extras serve the guide detail and the second questionnaire, each built directly
		// without navigating to it.
		Intent open = new Intent().putExtra("id", "701").putExtra("type", "0");
		ActivityController<?>[] screens = { centre, Robolectric.buildActivity(FWZN_DetailActivity.class, open).setup(),
				Robolectric.buildActivity(TZGG_QuestionnaireActivity.class).setup(),
				Robolectric.buildActivity(XWZX_Questionnaire2Activity.class, open).setup() };
		List<NetworkListener.EventHandler> added = new ArrayList<NetworkListener.EventHandler>(NetworkListener.mListeners);
		added.removeAll(before);
		assertEquals(6, added.size());// the three tabs, the guide, the chooser and the questionnaire
		for (ActivityController<?> screen : screens) {
			screen.destroy();
		}
		// Destroying the four screens must remove every handler they added, while handlers that
		// were there before may stay.
		assertTrue(Collections.disjoint(NetworkListener.mListeners, added));
	}

	private static YTZX_CommonActivity openCentre() throws Exception {
		MainActivity home = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// The news image on the home screen opens the news centre.
		home.findViewById(R.id.news_img).performClick();
		return start(YTZX_CommonActivity.class, nextStarted());
	}

	private static void waitRows(XListView list, int count) throws Exception {
		// Counting the wrapped adapter leaves out the header and footer rows that XListView adds.
		idleUntil(() -> list.getAdapter() != null && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == count);
	}

	/** A news row as shown: title, subtitle and date. */
	private static String row(ListView list, int i) {
		// i + 1 skips the header row.
		android.view.View v = list.getAdapter().getView(i + 1, null, list);
		return ((TextView) v.findViewById(R.id.textView_item)).getText() + "|" + ((TextView) v.findViewById(R.id.textView1_item)).getText()
				+ "|" + ((TextView) v.findViewById(R.id.textView2_item)).getText();
	}

	/** The list's "查看更多" footer, which loads the next page when tapped. */
	private static android.view.View footer(ListView list) {
		// The footer sits at the adapter's last position.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content);
	}
}

/*
 * Robolectric tests of the questionnaire screens. Each test opens the chooser from the home
 * screen, then picks a type, a service area and a community from popup lists. Depending on the
 * test, it then pages through and opens a past questionnaire, fills in and submits one, or submits
 * one whose content never arrived. Results are checked in started intents, the latest toast and
 * the inherited server field's "questionAnswers" list. The helpers below always act on the newest
 * popup window, so each pick must come right after the click that opens its popup.
 */
package com.pelletia.hbyt.xwzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelletia.hbyt.AppTestBase;
import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.xwzx.activity.TZGG_QuestionnaireActivity;
import com.pelletia.hbyt.xwzx.activity.XWZX_Questionnaire2Activity;
import com.pelletia.huabeiyt.R;

import java.time.Duration;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class QuestionnaireTest extends AppTestBase {

	@Test
	public void chooserListsPastQuestionnaires() throws Exception {
		TZGG_QuestionnaireActivity chooser = openChooser();
		ListView past = (ListView) chooser.findViewById(R.id.lv_question_list);
		// The past list stays hidden until a type and a community have been chosen.
		assertFalse(shown(past));
		choosePropertyOfFirstCommunity(chooser);
		assertTrue(shown(past));
		pullUp(past);
		// The null check has to come first, because rows casts the adapter and would fail before
		// the list has one.
		idleUntil(() -> past.getAdapter() != null && rows(past) == 10);
		// Lets two seconds of delayed main-thread work run before the footer is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The first load gives 10 rows, and the footer click loads more until there are 12.
		footer(past).performClick();
		idleUntil(() -> rows(past) == 12);
		// The view argument is null and the position counts any header rows of the wrapping
		// adapter; the row there is expected to carry id 722 and the chosen area's service code
		// 01.
		past.performItemClick(null, 1, 1);
		Intent one = nextStarted();
		assertEquals("722", one.getStringExtra("id"));
		assertEquals("01", one.getStringExtra("service_code"));
	}

	@Test
	public void filledInQuestionnaireIsStored() throws Exception {
		TZGG_QuestionnaireActivity chooser = openChooser();
		choosePropertyOfFirstCommunity(chooser);
		chooser.findViewById(R.id.button_thefirst).performClick();
		XWZX_Questionnaire2Activity form = start(XWZX_Questionnaire2Activity.class, next());
		TextView title = (TextView) form.findViewById(R.id.tv_question_title);
		// The title is filled in later, so the test waits until it is not empty before comparing.
		idleUntil(() -> title.getText().length() > 0);
		assertEquals("2026年物业服务满意度调查", title.getText().toString());
		form.findViewById(R.id.btn_question).performClick();
		ViewGroup questions = (ViewGroup) form.findViewById(R.id.ll_test);
		answer(questions, 0, 1).performClick();
		answer(questions, 1, 0).performClick();
		// Clicking answer 2 of question 1 a second time unchecks it, so only answer 0 stays
		// chosen, as the icon checks and SUBTOPICS confirm.
		answer(questions, 1, 2).performClick();
		answer(questions, 1, 2).performClick();
		assertTrue(icon(questions, 1, 0, R.drawable.checkbox_pressed));
		assertTrue(icon(questions, 1, 2, R.drawable.checkbox_normal));
		((EditText) form.findViewById(R.id.et_family)).setText("3");
		((EditText) form.findViewById(R.id.et_advise)).setText("小区 很好");
		fillInAboutYouAndSubmit(form);
		Intent back = next();
		assertEquals(TZGG_QuestionnaireActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("提交成功,感谢您的参与", ShadowToast.getTextOfLatestToast());
		JSONObject stored = server.data.list("questionAnswers").getJSONObject(0);
		assertEquals("701", stored.getString("VOTETOPIC_ID"));
		// VILLAGE joins service code and community code, as in 01 and 0101 → "01:0101".
		assertEquals("01:0101", stored.getString("VILLAGE"));
		// The age and family size come from the text fields, select_boy is stored as SEX 01, and
		// the education item at position 3 as CULTURE 03.
		assertEquals("35|01|03|3|小区 很好", stored.getString("AGE") + "|" + stored.getString("SEX") + "|"
				+ stored.getString("CULTURE") + "|" + stored.getString("POPULACE") + "|" + stored.getString("ADVISE"));
		// The answer ids match the SUB_ID followed by the 1-based answer position: answer index 1
		// of 7011 gives 70112, and index 0 of 7012 gives 70121. RETXT is empty because no text was
		// typed.
		assertEquals("[{\"SUB_ID\":\"7011\",\"RETXT\":\"\",\"ITEM_LIST\":[{\"VI_ID\":\"70112\"}]},"
				+ "{\"SUB_ID\":\"7012\",\"RETXT\":\"\",\"ITEM_LIST\":[{\"VI_ID\":\"70121\"}]}]", stored.getString("SUBTOPICS"));
	}

	@Test
	public void questionnaireThatDidNotLoadIsNotSubmitted() throws Exception {
		// Id 799 is expected to have no questionnaire, so loading ends in the not-found toast.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), XWZX_Questionnaire2Activity.class).putExtra("id", "799")
				.putExtra("type", "0").putExtra("service", "第一服务处").putExtra("address", "幸福社区")
				.putExtra("service_code", "01").putExtra("housecommunity_code", "0101");
		XWZX_Questionnaire2Activity form = start(XWZX_Questionnaire2Activity.class, open);
		idleUntil(() -> "未找到此页面".equals(ShadowToast.getTextOfLatestToast()));
		form.findViewById(R.id.btn_question).performClick();
		fillInAboutYouAndSubmit(form);
		idleFor(500);
		// After a failed load, submitting must neither start a screen nor store an answer row.
		assertNull(nextStarted());
		assertEquals(0, server.data.list("questionAnswers").size());
	}

	/** Age 35, the first sex, the fourth education level, then the submit button. */
	private static void fillInAboutYouAndSubmit(XWZX_Questionnaire2Activity form) throws Exception {
		((EditText) form.findViewById(R.id.et_age)).setText("35");
		form.findViewById(R.id.select_sex).performClick();
		popup().findViewById(R.id.select_boy).performClick();
		form.findViewById(R.id.select_education).performClick();
		((ListView) popup().findViewById(R.id.lvGroup)).performItemClick(null, 3, 3);
		form.findViewById(R.id.btn_commit).performClick();
	}

	private static TZGG_QuestionnaireActivity openChooser() throws Exception {
		MainActivity home = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		home.findViewById(R.id.questionnaire).performClick();
		Intent open = nextStarted();
		assertEquals("formMainActivity", open.getStringExtra("whereFrom"));// its back button just closes it
		return start(TZGG_QuestionnaireActivity.class, open);
	}

	/** Picks 物业, then the first service area and its first community (both from queryAddressCode). */
	private static void choosePropertyOfFirstCommunity(TZGG_QuestionnaireActivity chooser) throws Exception {
		chooser.findViewById(R.id.tv_types).performClick();
		pick(0);
		chooser.findViewById(R.id.tv_serviceareas).performClick();
		pick(0);
		pick(0);
		assertEquals("第一服幸福社区", ((TextView) chooser.findViewById(R.id.tv_housecommunity)).getText().toString());
	}

	private static void pick(int position) throws Exception {
		ListView list = (ListView) popup().findViewById(R.id.lvGroup);
		// The list is filled later from queryAddressCode, so the test waits until it holds the
		// position. The click passes a null view, so this only works while the item listener uses
		// the position and not the view.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		list.performItemClick(null, position, position);
	}

	private static View popup() {
		// Only the newest popup window is returned, so after a popup is replaced, views from the
		// older one are not reached.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static int rows(ListView list) {
		// Counts only the data rows, without header or footer. This throws if the list has no
		// header or footer, because ListView only wraps its adapter when it has them.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static View footer(ListView list) {
		// The footer is the last position of the wrapping adapter, and getView returns the footer
		// view itself there, so clicking its content clicks the view on screen.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content);
	}

	/** Drags the list up and lets go, as the user pulls up for more. */
	private static void pullUp(ListView list) {
		// The drag goes down at y 300, moves to 250, 200, 150, 100 and 50 at times t+50 through
		// t+250, and goes up at y 50 at t+300, an upward drag of 250 pixels.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		for (int y = 250; y >= 50; y -= 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 50, 0));
	}

	private static View answer(ViewGroup questions, int question, int answer) {
		ViewGroup answers = (ViewGroup) questions.getChildAt(question).findViewById(R.id.ll_answer);
		return answers.getChildAt(answer).findViewById(R.id.lly_answer_size);
	}

	private static boolean icon(ViewGroup questions, int question, int answer, int drawable) {
		View image = answer(questions, question, answer).findViewById(R.id.image);
		// getDrawable gives a new Drawable each call, so the two are compared by constant state,
		// which is the same for one resource, and not by instance.
		return image.getBackground().getConstantState() == image.getResources().getDrawable(drawable).getConstantState();
	}
}

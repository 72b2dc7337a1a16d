/*
 * Tests drive the weather popup on the home screen against forecasts that the test backend holds
 * per city code. The popup is opened by clicking the weather icon and taken as the latest dialog.
 * The tests then change the backend's records and check that each refresh control and each change
 * of city shows the new values and saves the chosen city. One test calls the weather task's result
 * handler directly with a non-XML answer.
 */
package com.pelletia.hbyt.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelletia.hbyt.AppTestBase;
import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.huabeiyt.R;

import java.lang.reflect.Method;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The weather popup: the saved city's forecast from the backend, refresh, change of city. */
public class WeatherTest extends AppTestBase {

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static Dialog open(MainActivity main) {
		main.findViewById(R.id.weather_img).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static void pick(int position) {
		// The city is chosen through a chain of list dialogs, so each pick clicks an item in the
		// newest one.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
	}

	/** A first answer that is no XML (an error page) is passed over; the home screen goes on. */
	@Test
	public void unreadableFirstAnswer() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// getDeclaredMethod finds the handler declared on GetWeather itself, and setAccessible
		// lets the test call it whatever its access.
		Method done = MainActivity.GetWeather.class.getDeclaredMethod("onPostExecute", String.class);
		done.setAccessible(true);
		// The test passes if handling an error page throws nothing; main.new binds the task
		// instance to this activity.
		done.invoke(main.new GetWeather(), "502 Bad Gateway");
	}

	@Test
	public void forecastRefreshAndChangeOfCity() throws Exception {
		UserInfoSharedPreferences prefs = UserInfoSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
		MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		final Dialog weather = open(main);
		// The first forecast comes over the network; its update time showing marks that it has
		// arrived.
		idleUntil(() -> text(weather, R.id.tv_updatetime).equals("15:20"));
		// The city saved at start is 沧州.
		assertEquals("沧州", text(weather, R.id.tv_city));
		assertEquals("8日", text(weather, R.id.tv_date1));
		assertEquals("星期六", text(weather, R.id.tv_week1));
		assertEquals("多云", text(weather, R.id.tv_day_type1));
		assertEquals("南风3-4级", text(weather, R.id.tv_day_feng1));
		assertEquals("低温 18℃", text(weather, R.id.tv_night_wendu1));
		assertEquals("小雨", text(weather, R.id.tv_day_type3));
		assertEquals("首要污染物：PM2.5", text(weather, R.id.tv_pm));
		// The AQI number is the first child of its container.
		assertEquals("85", ((TextView) ((ViewGroup) weather.findViewById(R.id.rl_aqi_value)).getChildAt(0)).getText().toString());

		JSONObject cangzhou = server.data.find("weather", "citykey", "101090701");
		// Changing the stored record lets the refreshed answer be told apart from the first one.
		cangzhou.put("updatetime", "16:20");
		cangzhou.getJSONArray("forecast").getJSONObject(0).getJSONObject("day").put("type", "晴");
		// The text refresh control fetches again for the current city.
		weather.findViewById(R.id.tv_refresh).performClick();
		idleUntil(() -> text(weather, R.id.tv_day_type1).equals("晴"));
		assertEquals("16:20", text(weather, R.id.tv_updatetime));

		weather.findViewById(R.id.tv_city_change).performClick();
		pick(2);// 河北
		pick(3);// 沧州
		pick(1);// 青县
		// After the third pick the popup loads that county's forecast, recognised by its own
		// update time.
		idleUntil(() -> text(weather, R.id.tv_updatetime).equals("15:00"));
		assertEquals("青县", text(weather, R.id.tv_city));
		assertEquals("阴", text(weather, R.id.tv_day_type1));
		assertEquals("160", ((TextView) ((ViewGroup) weather.findViewById(R.id.rl_aqi_value)).getChildAt(0)).getText().toString());
		// The chosen city's code is saved in the preferences.
		assertEquals("101090702", prefs.getCityCode());

		JSONObject qingxian = server.data.find("weather", "citykey", "101090702");
		qingxian.put("updatetime", "17:00");
		qingxian.getJSONArray("forecast").getJSONObject(0).getJSONObject("day").put("type", "雪");
		// The refresh icon reloads as well, now for the new city.
		weather.findViewById(R.id.iv_refresh).performClick();
		idleUntil(() -> text(weather, R.id.tv_day_type1).equals("雪"));
		assertEquals("17:00", text(weather, R.id.tv_updatetime));

		weather.dismiss();
		final Dialog again = open(main);
		// Reopening the popup shows the saved city, not the starting one.
		assertEquals("青县", text(again, R.id.tv_city));
		idleUntil(() -> text(again, R.id.tv_day_type1).equals("雪"));
	}
}

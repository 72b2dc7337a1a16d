/*
 * Lets the user pick a province, then a city, then an area through three single-choice dialogs,
 * and returns the chosen area's code to the caller as the "code" extra with RESULT_OK. Provinces
 * are loaded once in onCreate. Picking a province loads listCity and picking a city loads
 * listArea, both from WeatherDBUtil. Each chosen id or code is kept as the tag of its text view,
 * so the area view's tag is what the OK button sends back.
 */
package com.pelletia.hbyt.weather.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pelletia.hbyt.weather.bean.WeatherAreaModel;
import com.pelletia.hbyt.weather.bean.WeatherCityModel;
import com.pelletia.hbyt.weather.bean.WeatherProvinceModel;
import com.pelletia.huabeiyt.R;

import java.util.List;

public class SelectAreaActivity extends Activity {

	TextView tv_province, tv_city, tv_area, tv_ok;
	Dialog dialogProvince, dialogCity, dialogArea;
	List<WeatherProvinceModel> listProvince;
	List<WeatherCityModel> listCity;
	List<WeatherAreaModel> listArea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_select_area);
		tv_province = (TextView) findViewById(R.id.tv_province);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_ok = (TextView) findViewById(R.id.tv_ok);

		tv_province.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProvinceDialog();
			}
		});

		tv_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCityDialog();
			}
		});

		tv_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAreaDialog();
			}
		});

		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no area has been picked the tag was never set, so the result carries a null
				// code.
				String code = (String) tv_area.getTag();
				Log.i("code", "code=" + code);
				setResult(RESULT_OK, new Intent().putExtra("code", code));
				finish();
			}
		});

		// showProvinceDialog reads this list without a null check, so it must be filled before the
		// province view can be clicked.
		listProvince = WeatherDBUtil.getProvinceWithoutChild(this);

	}

	private void showProvinceDialog() {
		// The province dialog is built on the first click and reused after that, because the
		// province list never changes while the activity lives.
		if (dialogProvince == null) {

			String[] arr = new String[listProvince.size()];
			int len = listProvince.size();
			for (int i = 0; i < len; i++) {
				arr[i] = listProvince.get(i).name;
			}

			dialogProvince = new AlertDialog.Builder(this).setTitle("选择省")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(arr, -1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the row index in arr, and arr was filled in listProvince
							// order, so it indexes listProvince directly.
							String id = listProvince.get(which).id;
							String name = listProvince.get(which).name;
							tv_province.setText(name);
							tv_province.setTag(id);
							dialogProvince.dismiss();

							// Only listCity is replaced here; listArea and the city and area
							// labels keep their earlier values until a new city or area is picked.
							listCity = WeatherDBUtil.getCityByProvinceId(SelectAreaActivity.this, id);
						}
					}).create();
		}
		dialogProvince.show();
	}

	private void showCityDialog() {
		// Nothing happens until a province has been chosen. The dialog is rebuilt on every click
		// because listCity changes with each province choice.
		if (listCity != null) {

			String[] arrCity = new String[listCity.size()];
			int len = listCity.size();
			for (int i = 0; i < len; i++) {
				arrCity[i] = listCity.get(i).name;
			}

			dialogCity = new AlertDialog.Builder(this).setTitle("选择城市")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(arrCity, -1, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String id = listCity.get(which).id;
							String name = listCity.get(which).name;
							tv_city.setText(name);
							tv_city.setTag(id);

							dialogCity.dismiss();

							// The chosen city's areas become the list that showAreaDialog offers
							// next.
							listArea = WeatherDBUtil.getAreaByCityId(SelectAreaActivity.this, id);
						}
					}).create();
			dialogCity.show();
		}
	}

	private void showAreaDialog() {
		// Nothing happens until a city has been chosen; like the city dialog, this one is rebuilt
		// from the current listArea on each click.
		if (listArea != null) {
			String[] arrArea = new String[listArea.size()];
			int len = listArea.size();
			for (int i = 0; i < len; i++) {
				arrArea[i] = listArea.get(i).name;
			}

			dialogArea = new AlertDialog.Builder(this).setTitle("选择地区")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(arrArea, -1, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String code = listArea.get(which).code;
							String name = listArea.get(which).name;
							tv_area.setText(name);
							// The tag holds the area's weather code rather than a row id; it is
							// the value the OK button returns.
							tv_area.setTag(code);
							dialogArea.dismiss();
						}
					}).create();
			dialogArea.show();
		}
	}

}

/*
 * Reads province, city and area lists from a SQLite database shipped as the asset weather.db. On
 * first use the asset is copied into the app's private files directory. Each query opens that copy
 * read-only, runs one query on the weathers table, fills model objects from the cursor, and closes
 * the cursor and the database before returning, so no connection is held between calls. Province,
 * city and area columns all come from the same table, so provinces and cities are built by
 * grouping rows on their ids.
 */
package com.pelletia.hbyt.weather.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelletia.hbyt.weather.bean.WeatherAreaModel;
import com.pelletia.hbyt.weather.bean.WeatherCityModel;
import com.pelletia.hbyt.weather.bean.WeatherProvinceModel;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class WeatherDBUtil {

	private static final String TAG = "DBUtil";

	/**
	 * Copies in 2048-byte chunks until read returns -1. Any exception is only printed, so the
	 * caller gets no sign of whether the copy succeeded.
	 */
	public static void copyDbFile(Context context) {
		// dstFile is used only for the log line; openFileOutput writes the file with this same
		// name in the same files directory.
		File dstFile = new File(context.getFilesDir(), "weather.db");
		Log.i(TAG, "dst file:" + dstFile.getAbsolutePath());

		try {
			InputStream is = context.getAssets().open("weather.db");
			OutputStream os = context.openFileOutput("weather.db", Context.MODE_PRIVATE);
			int length = 2048;
			int len = 0;
			byte[] buffer = new byte[length];
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.flush();
			os.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Checks only that the file is present, not that its copy finished.
	 */
	public static boolean isDbExist(Context context) {
		File dstFile = new File(context.getFilesDir(), "weather.db");
		return dstFile.exists();
	}

	private static SQLiteDatabase openDb(Context context) {

		File dstFile = new File(context.getFilesDir(), "weather.db");
		// The copy runs only when the file is missing, so an existing copy is never replaced by a
		// newer asset.
		if (!dstFile.exists()) {
			copyDbFile(context);
		}

		// Because the database is opened read-only, without a create flag, a missing file makes
		// this call fail instead of producing an empty database.
		return SQLiteDatabase.openDatabase(dstFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	private static void closeDb(SQLiteDatabase sqlite) {
		sqlite.close();
	}

	public static List<WeatherProvinceModel> getProvinceWithoutChild(Context context) {
		List<WeatherProvinceModel> provinces = new ArrayList<WeatherProvinceModel>();

		SQLiteDatabase sqlite = openDb(context);
		// Grouping by province_id reduces each province's many rows to one. For example, three
		// area rows with the same province_id give a single province, whose name is taken from one
		// row of that group.
		Cursor cursor = sqlite.rawQuery("select province_id,province_name from weathers group by province_id", null);

		while (cursor.moveToNext()) {
			WeatherProvinceModel pro = new WeatherProvinceModel();
			pro.id = cursor.getString(cursor.getColumnIndex("province_id"));
			pro.name = cursor.getString(cursor.getColumnIndex("province_name"));
			provinces.add(pro);
			Log.i(TAG, pro.toString());
		}
		cursor.close();
		closeDb(sqlite);

		return provinces;
	}

	/**
	 * Builds a province from the id and name the caller passes in; the name is not read from the
	 * database. Each city found for that id is added to pro.citys.
	 */
	public static WeatherProvinceModel getProvinceById(Context context, String id, String name) {
		WeatherProvinceModel pro = new WeatherProvinceModel();
		pro.id = id;
		pro.name = name;

		SQLiteDatabase sqlite = openDb(context);
		Cursor cursor = sqlite.rawQuery(
				"select city_id,city_name from weathers where province_id=? group by city_id", new String[] { id });

		while (cursor.moveToNext()) {
			WeatherCityModel city = new WeatherCityModel();
			city.id = cursor.getString(cursor.getColumnIndex("city_id"));
			city.name = cursor.getString(cursor.getColumnIndex("city_name"));
			pro.citys.add(city);
		}
		cursor.close();

		closeDb(sqlite);

		return pro;
	}

	/**
	 * Runs the same query as getProvinceById but returns only the city list. SelectAreaActivity
	 * uses this list to fill its city dialog.
	 */
	public static List<WeatherCityModel> getCityByProvinceId(Context context, String provinceId) {
		List<WeatherCityModel> citys = new ArrayList<WeatherCityModel>();

		SQLiteDatabase sqlite = openDb(context);
		Cursor cursor = sqlite.rawQuery(
				"select city_id,city_name from weathers where province_id=? group by city_id",
				new String[] { provinceId });

		while (cursor.moveToNext()) {
			WeatherCityModel city = new WeatherCityModel();
			city.id = cursor.getString(cursor.getColumnIndex("city_id"));
			city.name = cursor.getString(cursor.getColumnIndex("city_name"));
			citys.add(city);
		}

		cursor.close();

		closeDb(sqlite);

		return citys;
	}

	public static List<WeatherAreaModel> getAreaByCityId(Context context, String cityId) {
		List<WeatherAreaModel> areas = new ArrayList<WeatherAreaModel>();

		SQLiteDatabase sqlite = openDb(context);
		// There is no grouping here, so each row is one area. Its weather_id becomes the area code
		// that SelectAreaActivity returns.
		Cursor cursor = sqlite.rawQuery(
				"select weather_id,area_name from weathers where city_id=?", new String[] { cityId });

		while (cursor.moveToNext()) {
			WeatherAreaModel area = new WeatherAreaModel();
			area.code = cursor.getString(cursor.getColumnIndex("weather_id"));
			area.name = cursor.getString(cursor.getColumnIndex("area_name"));
			areas.add(area);
		}

		cursor.close();

		closeDb(sqlite);

		return areas;
	}

}

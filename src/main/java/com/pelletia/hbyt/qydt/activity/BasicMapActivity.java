/*
 * Area map screen. It sets up the map view, then, if the application's network flag is set,
 * fetches point locations on a background task and adds one titled marker per point, centring on
 * the first. Each lifecycle override forwards to the map view after the activity's own handling.
 */
package com.pelletia.hbyt.qydt.activity;

import android.os.AsyncTask;
import android.os.Bundle;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.base.TitleBarActivity;
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.ConstantUtils;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.huabeiyt.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 区域地图：从服务器取辖区各点位，在地图上逐个标出名称。
 * 服务器 mapCoordinates 的返回为 [{"name":..,"lat":..,"lng":..}, ...]
 */
public class BasicMapActivity extends TitleBarActivity {
	private MapView mapView;
	private AMap aMap;
	private MapCoordinatesTask mapTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TitleBarActivity's version, which also wires the back and home buttons and sets the
		// title.
		setContentView(R.layout.qydt_basicmap_activity, "区域地图");

		initMap(savedInstanceState);

		// This is the value BaseActivity.onNetChange last stored. When it is false no request is
		// made.
		if (HuabeiYTApplication.mNetWorkState) {
			mapTask = new MapCoordinatesTask();
			mapTask.execute();
		} else {
			ToastUtil.makeText(this, "当前网络不可用,请检查网络设置", 1000).show();
		}
	}

	// 地图部分只在 initMap、addMarkers 和生命周期回调中使用
	private void initMap(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.map);
		// Saved state is forwarded so the map can restore itself. Every lifecycle override below
		// relies on mapView being set here.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
	}

	// 每个点位一个标记，标题为点位名称；视图移到第一个点位
	private void addMarkers(JSONArray points) throws Exception {
		for (int i = 0; i < points.length(); i++) {
			JSONObject jo = points.getJSONObject(i);
			// getDouble and getString throw if a point lacks a field, which ends the loop. Markers
			// already added stay on the map.
			LatLng latLng = new LatLng(jo.getDouble("lat"), jo.getDouble("lng"));
			aMap.addMarker(new MarkerOptions().position(latLng).title(jo.getString("name")));
			if (i == 0) {
				// Zoom 14 is applied only for index 0; later markers don't move the view. An empty
				// array adds nothing.
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	// 获取辖区点位
	public class MapCoordinatesTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Written in the background and read in onPostExecute on the main thread.
		 */
		String resultString = "";

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Any failure returns false, which onPostExecute turns into a toast.
				resultString = CallService.queryRemoteInfor(ConstantUtils.MAPCOORDINATES, "{}");
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// 没有点位时 CallService 返回空串
				if (resultString.equals("")) {
					return;
				}
				try {
					// Runs on the main thread, where markers can be added. Parse errors are only
					// printed.
					addMarkers(new JSONArray(resultString));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.makeText(BasicMapActivity.this, "数据获取失败，请稍后再试", 1000).show();
			}
		}
	}

}

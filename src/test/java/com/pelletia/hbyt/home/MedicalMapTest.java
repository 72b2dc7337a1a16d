/*
 * A test opens the two home-grid entries that work without login, checks that the medical page
 * loads from the test server, and checks that the area map shows the backend's three places with
 * its camera at the expected latitude.
 */
package com.pelletia.hbyt.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.webkit.WebView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.pelletia.hbyt.AppTestBase;
import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.qydt.activity.BasicMapActivity;
import com.pelletia.hbyt.ylfw.activity.MedicalActivity;
import com.pelletia.huabeiyt.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The two grid entries that need no login: the medical page and the area map with the backend's places. */
public class MedicalMapTest extends AppTestBase {

	@Test
	public void medicalPageAndAreaMap() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gridView_main);
		grid.performItemClick(null, 2, 2);
		MedicalActivity medical = start(MedicalActivity.class, nextStarted());
		// The page address is built on the test server's address, so the web view must load the
		// backend's copy of the page.
		assertEquals(server.address() + "/medical/index.html", shadowOf((WebView) medical.findViewById(R.id.webView)).getLastLoadedUrl());

		grid.performItemClick(null, 3, 3);
		BasicMapActivity map = start(BasicMapActivity.class, nextStarted());
		final MapView mapView = (MapView) map.findViewById(R.id.map);
		// Markers are added only once the places arrive from the backend, so the looper runs until
		// all three are on the map.
		idleUntil(() -> mapView.getMap().getMapScreenMarkers().size() == 3);
		List<String> titles = new ArrayList<String>();
		for (Marker marker : mapView.getMap().getMapScreenMarkers()) {
			titles.add(marker.getTitle());
		}
		assertTrue(titles.containsAll(Arrays.asList("第一服务处", "第二服务处", "矿区职工医院")));
		// The camera target must lie within 0.001 degrees of latitude 38.3037.
		assertEquals(38.3037, mapView.getMap().getCameraPosition().target.latitude, 0.001);
	}
}

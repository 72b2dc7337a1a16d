/*
 * Payment items grid. It builds five icon-and-label cells, shows them through GnzyAdapter, and on
 * a tap opens JFXM_WaterActivity with that cell's business type code as the "ywlx" extra.
 */
package com.pelletia.hbyt.jfpt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelletia.hbyt.jfpt.activity.JFXM_WaterActivity;
import com.pelletia.hbyt.jfpt.adapter.GnzyAdapter;
import com.pelletia.huabeiyt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment：缴费项目，点击某一项进入该业务类型（ywlx）的缴费查询
 */
public class JfxmFragment extends Fragment {
	private View mainView;
	private GridView gridView_jfxm;
	private List<Map<String, Object>> gnzyItems;
	// 业务类型，与 pic、name 按下标对应
	private String[] ywlx = { "01", "03", "04", "05", "06" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching; the fragment manager adds the returned view to the
		// container.
		mainView = inflater.inflate(R.layout.activity_jfpt_jfxm, container, false);
		init_gnzy(mainView);
		return mainView;
	}

	private void init_gnzy(View view) {
		gnzyItems = new ArrayList<Map<String, Object>>();
		List<Object> pic = new ArrayList<Object>();
		pic.add(R.drawable.jfxm_water);
		pic.add(R.drawable.jfxm_management);
		pic.add(R.drawable.jfxm_power);
		pic.add(R.drawable.jfxm_phone);
		pic.add(R.drawable.jfxm_tv);
		List<Object> name = new ArrayList<Object>();
		name.add("水电费");
		name.add("物业费");
		name.add("采暖费");
		name.add("固话费");
		name.add("宽带费");
		// pic, name and ywlx are parallel by index, so adding an item means adding to all three.
		// For example, cell 2 (heating) sends "04".
		for (int i = 0; i < pic.size(); i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("imageItem", pic.get(i));
			item.put("textItem", name.get(i));
			gnzyItems.add(item);
		}

		gridView_jfxm = (GridView) view.findViewById(R.id.gridView_jfxm);
		gridView_jfxm.setAdapter(new GnzyAdapter(getActivity(), gnzyItems));
		gridView_jfxm.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(getActivity(), JFXM_WaterActivity.class);
				// The grid position indexes ywlx directly, so the grid order must match the
				// arrays. The same activity handles every type.
				it.putExtra("ywlx", ywlx[position]);
				startActivity(it);
			}
		});
	}

}

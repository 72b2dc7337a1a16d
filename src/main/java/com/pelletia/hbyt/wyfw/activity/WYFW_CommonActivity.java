package com.pelletia.hbyt.wyfw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.jfpt.adapter.GnzyAdapter;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.huabeiyt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the property-service menu as a ViewPager with one page holding a grid of two entries,
 * equipment repair and complaints/suggestions, each opening its own activity. onCreate stores the
 * instance in a static field, registers it with ActivityisClose, wires the title bar and then
 * builds the page. The grid click handler maps positions back to those entries by index.
 */
public class WYFW_CommonActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton top_back_btn;
	private ImageButton top_home_btn;
	private TextView top_title_text;
	/**
	 * Holds the most recently created instance, which is the one registered with ActivityisClose.
	 */
	private static WYFW_CommonActivity instance;
	private ViewPager viewpager_wy;
	private ArrayList<View> viewList = new ArrayList<View>();

	private View view_gnzy;
	private GridView gridView_jfxm;
	private List<Map<String, Object>> gnzyItems;
	private GnzyAdapter myGnzyAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_wyfw_common);

		ActivityisClose.getInstance().addActivity(instance);

		initWidgets();

		initContents();
	}

	private void initContents() {
		// Clearing first keeps the pager at one page even if initContents runs again.
		viewList.clear();

		view_gnzy = LayoutInflater.from(this).inflate(
				R.layout.activity_jfpt_jfxm_gridview, null);
		init_gnzy(view_gnzy);
		viewList.add(view_gnzy);

		viewpager_wy.setAdapter(new MyPagerAdapter(viewList));
	}

	private void init_gnzy(View view) {
		gnzyItems = new ArrayList<Map<String, Object>>();
		List<Object> pic = new ArrayList<Object>();
		pic.add(R.drawable.equipment_repair);
		pic.add(R.drawable.complains_suggestions);
		List<Object> name = new ArrayList<Object>();
		name.add("设备报修");
		name.add("投诉建议");
		// pic and name are parallel lists, and the loop is bounded by pic.size(), so name needs at
		// least as many entries. Their order fixes the grid positions that the click listener
		// tests.
		for (int i = 0; i < pic.size(); i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("imageItem", pic.get(i));
			item.put("textItem", name.get(i));
			gnzyItems.add(item);
		}

		gridView_jfxm = (GridView) view.findViewById(R.id.gridView_jfxm);
		myGnzyAdapter = new GnzyAdapter(this, gnzyItems);
		gridView_jfxm.setAdapter(myGnzyAdapter);

		gridView_jfxm.setOnItemClickListener(onItemClickListener);
	}

	private void initWidgets() {
		viewpager_wy = (ViewPager) findViewById(R.id.viewpager_wy);
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		top_title_text.setText("物业服务");
		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_back_btn.setOnClickListener(this);
		top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);
		top_home_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_btn:
			onBackPressed();
			break;
		case R.id.top_home_btn:
			//进入首页时首先会判断mainactivity在不在任务栈中,
			//如果存在就把它之上的所以activity清除
			Intent intent=new Intent(this,MainActivity.class);				
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果存在mainactivity则在此之上的客户端activity清除
			startActivity(intent);
			break;
		}
	}

	public class MyPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view instance added in instantiateItem, and it stays in mListViews
			// for reuse.
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view itself serves as the key object, which isViewFromObject matches by
			// identity. Views come from the list and are not inflated here, so each one is reused
			// when its page returns.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int postion,
				long id) {

			// 设备报修
			if (postion == 0) {
				Intent it = new Intent(WYFW_CommonActivity.this, WYFW_Repair_Activity.class);
				startActivity(it);
			}
			// 投诉建议
			else if (postion == 1) {
				Intent it = new Intent(WYFW_CommonActivity.this, WYFW_Suggestions_Activity.class);
				startActivity(it);
			}
		}
	};
}

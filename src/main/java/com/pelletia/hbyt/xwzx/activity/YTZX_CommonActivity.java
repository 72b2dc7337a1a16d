/*
 * Builds the news centre screen on TabPagerActivity. The constructor hands over the layout, the
 * title, three tab view ids, a line view id and the pager id, and pages() supplies the three page
 * fragments.
 */
package com.pelletia.hbyt.xwzx.activity;

import android.support.v4.app.Fragment;

import com.pelletia.hbyt.base.TabPagerActivity;
import com.pelletia.hbyt.xwzx.fragment.FfznFragment;
import com.pelletia.hbyt.xwzx.fragment.TzggFragment;
import com.pelletia.hbyt.xwzx.fragment.XwzxFragment;
import com.pelletia.huabeiyt.R;

import java.util.ArrayList;

/**
 * Activity：资讯中心，新闻资讯、通知公告、服务指南三个页签
 */
public class YTZX_CommonActivity extends TabPagerActivity {

	public YTZX_CommonActivity() {
		super(R.layout.activity_ytzx_common, "资讯中心", new int[] { R.id.xw_guid1, R.id.xw_guid2, R.id.xw_guid3 }, R.id.ytzx_line, R.id.viewpager_xwzx);
	}

	@Override
	protected ArrayList<Fragment> pages() {
		// Each call makes a new list holding new fragment instances.
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new XwzxFragment());
		fragmentList.add(new TzggFragment());
		fragmentList.add(new FfznFragment());
		return fragmentList;
	}
}

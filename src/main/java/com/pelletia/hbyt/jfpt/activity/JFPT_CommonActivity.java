/*
 * Payment platform screen. It gives TabPagerActivity its layout, title, three tab ids, cursor id
 * and pager id, and supplies the three fragments in the same order as the tabs.
 */
package com.pelletia.hbyt.jfpt.activity;

import android.support.v4.app.Fragment;

import com.pelletia.hbyt.base.TabPagerActivity;
import com.pelletia.hbyt.jfpt.fragment.JfjlFragment;
import com.pelletia.hbyt.jfpt.fragment.JfxmFragment;
import com.pelletia.hbyt.jfpt.fragment.JfzxFragment;
import com.pelletia.huabeiyt.R;

import java.util.ArrayList;

/**
 * Activity：缴费平台，缴费项目、缴费中心、缴费记录三个页签
 */
public class JFPT_CommonActivity extends TabPagerActivity {

	public JFPT_CommonActivity() {
		super(R.layout.activity_jfpt_common, "缴费平台", new int[] { R.id.tv_jfxm, R.id.tv_jfzx, R.id.tv_jfjl }, R.id.cursor, R.id.viewpager);
	}

	@Override
	protected ArrayList<Fragment> pages() {
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		// Order matters: index 0 belongs to the first tab id passed above, and so on.
		fragmentList.add(new JfxmFragment());
		fragmentList.add(new JfzxFragment());
		fragmentList.add(new JfjlFragment());
		return fragmentList;
	}
}

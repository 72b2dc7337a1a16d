/*
 * A pager adapter for the news centre that only passes the fragment manager and the fragment list
 * to MyFragmentPagerAdapter.
 */
package com.pelletia.hbyt.xwzx.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.pelletia.hbyt.jfpt.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 资讯中心的Fragment页面适配器，与MyFragmentPagerAdapter相同
 */
public class YtzxFragmentPagerAdapter extends MyFragmentPagerAdapter {

	public YtzxFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
		super(fm, fragmentList);
	}
}

/*
 * Feeds a pager one fixed fragment per page. The page count comes from the fragment list, so
 * titles needs at least as many entries as there are fragments.
 */
package com.obvilix.ctmy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment, titled by the title at the same index.
 */
public class TabPageIndicatorAdapter extends FragmentPagerAdapter {
	private final String[] titles;
	private final List<Fragment> fragments;

	public TabPageIndicatorAdapter(FragmentManager fm, String[] titles, List<Fragment> fragments) {
		super(fm);
		this.titles = titles;
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}

/*
 * Supplies the main screen's pager with fragments from a list that the caller sets, and the page
 * count is the size of that list.
 */
package com.oblemex.mark.adapter;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The main screen's tabs, one fragment a page.
 */
public class FragmentTabAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments = new ArrayList<Fragment>();

	public FragmentTabAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setFragments(List<Fragment> fragments) {
		// The list is kept as given, not copied; fragments that FragmentPagerAdapter has already
		// created stay in the FragmentManager and are not asked for again.
		mFragments = fragments;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}

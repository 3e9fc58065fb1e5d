/*
 * Feeds a view pager with pages. The page count and the titles come from the title list given at
 * construction, and each page is a new fragment chosen by its position.
 */
package com.valletia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valletia.haiqi.AllDingDanFragment;
import com.valletia.haiqi.NoPayDingDanFragment;
import com.valletia.haiqi.PayDingDanFragment;

import java.util.List;

public class DingDanPagerAdapter extends FragmentStatePagerAdapter {

	private List<String> viewTitle;
	
	public DingDanPagerAdapter(FragmentManager fm, List<String> viewTitle) {
		super(fm);
		this.viewTitle = viewTitle;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return viewTitle.get(position);
	}
	
	@Override
	public Fragment getItem(int position) {
		// A fresh fragment is built on each call; the state-saving base adapter decides when a
		// page needs to be created again.
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new AllDingDanFragment();
			break;
		case 1:
			fragment = new NoPayDingDanFragment();
			break;
		case 2:
			fragment = new PayDingDanFragment();
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// The count follows the title list, so it must hold one title per page, in the same order
		// as the positions handled in getItem.
		return viewTitle.size();
	}
}

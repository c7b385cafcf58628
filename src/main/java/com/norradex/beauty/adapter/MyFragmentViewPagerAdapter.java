/*
 * Pages a ViewPager through a swappable list of fragments. Replacing the list removes the old
 * fragments from the manager and forces every page to be rebuilt.
 */
package com.norradex.beauty.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * 碎片适配器
 */
public class MyFragmentViewPagerAdapter extends FragmentStatePagerAdapter {

	private FragmentManager fm;
	private ArrayList<Fragment> fragments;
	
	public MyFragmentViewPagerAdapter(FragmentManager fm,ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments=fragments;
		this.fm=fm;
	}
	

	public void setdata(ArrayList<Fragment> fragments){
		//把子界面从FragmentManager中移除
		if(this.fragments!=null){
			FragmentTransaction ft=fm.beginTransaction();
			for(Fragment f:this.fragments){
				ft.remove(f);
			}
			ft.commit();
			// Running the pending removal at once makes sure the old fragments are gone before the
			// pager asks for the new ones.
			fm.executePendingTransactions();
		}
		//设置新的数据，可通知ViewPager重新填充界面
		this.fragments=fragments;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged treat every page as removed, so the pager
		// reloads all pages from the new list.
		return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}

/*
 * Supplies ViewPager pages from a list of TutorialItem; getItem instantiates each item's fragment
 * class by name, with the item's picture resource ids and title in the arguments bundle.
 * getItemPosition returns POSITION_NONE, so the pager rebuilds every page on notifyDataSetChanged,
 * and callers that clear or add items and then notify see the new list.
 */
package com.jalbetor.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalbetor.ui.TutorialItem;

import java.util.ArrayList;

public class TutorialPagerAdapter extends FragmentStatePagerAdapter {
	
	private ArrayList<TutorialItem> items;
	private Context context;
	
	public TutorialPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
		items = new ArrayList<TutorialItem>();
	}
		
	public void clearTutorialItems() {
		items.clear();
	}
	
	public void addTutorialItem(TutorialItem item) {
		items.add(item);
	}
	
	public TutorialItem getTutorialItem(int position) {
		return items.get(position);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Fragment getItem(int position) {
		Bundle bundle = new Bundle();		
		try {
			bundle.putIntArray("TUTORIAL_PICTURES_KEY", items.get(position).getPictureResIds());
			bundle.putString("TUTORIAL_TITLE_KEY", items.get(position).getTitle());
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return Fragment.instantiate(context, items.get(position).getFragmentClazz().getName(), bundle);
	}
	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}

/*
 * Pages through a list of tutorial items. It creates one fragment per page from each item's
 * fragment class and passes that item's pictures, title and description as arguments under fixed
 * keys.
 */
package com.jalbetor.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalbetor.ui.TutorialItem;

import java.util.ArrayList;

public class ContactCardSplashPagerAdapter extends FragmentStatePagerAdapter {

	private Context context;
	private ArrayList<TutorialItem> items;

	public ContactCardSplashPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
		items = new ArrayList<TutorialItem>();
	}

	/**
	 * Pages added here appear only after the pager is told the data changed.
	 */
	public void addTutorialItem(TutorialItem item)
	{
		items.add(item);
	}
	
	@Override
	public Fragment getItem(int position) {
		Bundle bundle = new Bundle();
		try {
			bundle.putIntArray("TUTORIAL_PICTURES_KEY", items.get(position).getPictureResIds());
			bundle.putString("TUTORIAL_TITLE_KEY", items.get(position).getTitle());
			bundle.putString("TUTORIAL_TEXT_KEY", items.get(position).getDescription());

		} catch (Exception e) {
			e.printStackTrace();
		}
		// pass the bundle to the fragment
		return Fragment.instantiate(context, items.get(position).getFragmentClazz().getName(), bundle);
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	/**
	 * Returning POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so
	 * items added later are shown.
	 */
	@Override
	public int getItemPosition(Object object) {
	    return POSITION_NONE;
	}
}

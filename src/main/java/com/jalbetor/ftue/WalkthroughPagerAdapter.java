/*
 * Keeps the walkthrough pages as fragments in a list and gives them to a view pager by position;
 * adding a page appends it and refreshes the pager at once.
 */
package com.jalbetor.ftue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * The pages of the first-run walkthrough, in the order they are added.
 */
public class WalkthroughPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<WalkthroughFragment> items = new ArrayList<WalkthroughFragment>();

    public WalkthroughPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    public void addWalkthroughItem(WalkthroughFragment item) {
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the very fragment instance that was added, not a new one built per call.
        return items.get(position);
    }
}

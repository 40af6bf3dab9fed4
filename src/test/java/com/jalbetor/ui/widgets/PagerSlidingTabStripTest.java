/*
 * Checks that PagerSlidingTabStrip builds one tab per page from the adapter's titles and keeps tab
 * selection in step with the pager in both directions. The pager gets a minimal three-page
 * adapter. The strip is attached with setViewPager, and a listener is then set through the strip,
 * which the test expects to receive the pager's page changes.
 */
package com.jalbetor.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PagerSlidingTabStripTest {

    @Test
    public void tabsShowThePagerTitlesAndFollowItsPage() {
        final String[] titles = {"Keypad", "Favorites", "Recent"};
        ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so identity is the
                // match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        PagerSlidingTabStrip strip = new PagerSlidingTabStrip(RuntimeEnvironment.getApplication(), null);
        // Holds the positions in the order onPageSelected reports them.
        final List<Integer> selected = new ArrayList<Integer>();
        strip.setViewPager(pager);
        // Set after setViewPager and through the strip, not on the pager. The test expects this
        // listener to receive both the programmatic change and the change made by a tab click.
        strip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });

        assertEquals("Favorites", ((TextView) strip.getTabView(1)).getText().toString());
        // Index 3 is past the three tabs and gives null rather than throwing.
        assertNull(strip.getTabView(3));
        assertTrue(strip.getTabView(0).isSelected());

        // A change made on the pager must move the strip's selection from tab 0 to tab 2.
        pager.setCurrentItem(2);
        assertTrue(strip.getTabView(2).isSelected());
        assertFalse(strip.getTabView(0).isSelected());

        strip.getTabView(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(strip.getTabView(1).isSelected());
        // One callback for setCurrentItem(2) and one for the click on tab 1. The initial page 0
        // adds none.
        assertEquals("[2, 1]", selected.toString());
    }
}

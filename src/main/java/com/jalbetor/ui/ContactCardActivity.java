/*
 * Hosts a two-tab pager of contact card fragments, personal then business, under a sliding tab
 * strip. onCreate takes the starting tab from saved state or from the launching intent, builds the
 * adapter and sends each page selection to analytics and to fragments that implement
 * OnPageChangedListener. Back presses and activity results go to the fragment of the current page,
 * which findFragment looks up by the tag the pager adapter gave it. Every forwarding path goes
 * through the adapter created in onCreate.
 */
package com.jalbetor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.jalbetor.R;
import com.jalbetor.ui.listeners.OnBackPressedListener;
import com.jalbetor.ui.listeners.OnPageChangedListener;
import com.jalbetor.ui.widgets.JalbetorTextView;
import com.jalbetor.ui.widgets.PagerSlidingTabStrip;
import com.jalbetor.ui.widgets.ViewPagerExtended;
import com.jalbetor.util.Utils;

import org.json.JSONObject;

public class ContactCardActivity extends BaseActivity {

    /**
     * Positions in the pager, in the order of TAB_DESCRIPTORS. getItem maps them to
     * ContactCardFragment's own type constants, which use different numbers: TAB_PERSONAL 0
     * becomes TYPE_PERSONAL 1.
     */
    public static final int TAB_PERSONAL = 0;
    public static final int TAB_BUSINESS = 1;

    /**
     * The same key names the launching intent's extra and the saved-state entry, so onCreate,
     * onSaveInstanceState and onNewIntent all share one value.
     */
    public static final String SELECTED_TAB_KEY = "Selected_tab";

    private ViewPagerExtended pager;
    private PagerSlidingTabStrip tabs;

    private MyPagerAdapter adapter;

    public MyPagerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView below, or the framework
        // throws.
        if (Utils.hasHoneycomb()) {
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        }

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setTitle(R.string.description_contact_card);
        getSupportActionBar().setIcon(R.drawable.ic_launcher);

        setContentView(R.layout.activity_contact_card);

        // Saved state wins over the intent. A fresh launch with extra 1 opens the business tab,
        // but after recreation the position stored by onSaveInstanceState is used even if the
        // intent still says 1. A missing value gives tab 0.
        int selectedTab = savedInstanceState == null ? getIntent().getIntExtra(SELECTED_TAB_KEY, 0) : savedInstanceState.getInt(SELECTED_TAB_KEY, 0);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.contact_card_tabs);
        pager = (ViewPagerExtended) findViewById(R.id.contact_card_pager);
        // With only two pages this keeps both card fragments alive, so findFragment can also find
        // the page that is off screen.
        pager.setOffscreenPageLimit(5);//Make sure no cards will destroy while scrolling
        adapter = new MyPagerAdapter(getLayoutInflater(), getSupportFragmentManager());

        pager.setAdapter(adapter);
        pager.setCurrentItem(selectedTab);

        tabs.setViewPager(pager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Last scroll state seen. It starts at 0 (SCROLL_STATE_IDLE) and is compared with each
            // new state to spot a drag that ends without settling.
            private int prevScrollState;

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                trackPageChange(position);
                // Null when the pager has not yet created the fragment for this position.
                Fragment f = adapter.findFragment(position);
                if (f != null) {
                    if (f instanceof OnPageChangedListener) {
                        final OnPageChangedListener listener = (OnPageChangedListener) f;
                        listener.onPageChanged(position);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {//Todo - Implement Infinite Swiping Pager Adapter

                if (prevScrollState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
                    //Drag was forced to settle, probably because we started scrolling out of bounds.

                } else if (prevScrollState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_IDLE) {
                    //Drag was cancelled, probably because we started at an edge and inertia
                    int currentPage = pager.getCurrentItem();
                    // Wraps around: from the last page it jumps to position 0, and from any other
                    // page it jumps to the last. With two tabs, a drag that ends on tab 1 goes to
                    // 0 and one that ends on tab 0 goes to 1.
                    pager.setCurrentItem((currentPage == adapter.getCount() - 1) ? 0 : adapter.getCount() - 1);
                }
                // Updated only after the checks, so the next call compares against this state.
                prevScrollState = state;

            }
        });

    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the tab on screen so that onCreate restores it after recreation.
        outState.putInt(SELECTED_TAB_KEY, pager.getCurrentItem());
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // A new intent reuses this instance and switches tabs; without the extra it returns to tab
        // 0.
        int selectedTab = intent.getIntExtra(SELECTED_TAB_KEY, 0);

        pager.setCurrentItem(selectedTab);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the fragment on screen receives the result; the other page's fragment does not.
        Fragment f = adapter.findFragment(pager.getCurrentItem());
        if (f != null)
            f.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Logs the view event by pager position: 0 is sent as "All", 1 as "Personal" and any other
     * position as "Business". JSONObject.put declares JSONException; it and any other exception
     * are swallowed, so tracking cannot interrupt the page change.
     */
    private void trackPageChange(int pos) {
        try {
            switch (pos)
            {
                case 0:
                    trackEvent("CC_View", new JSONObject().put("Type", "All"));
                    break;
                case 1:
                    trackEvent("CC_View", new JSONObject().put("Type", "Personal"));
                    break;
                default:
                    trackEvent("CC_View", new JSONObject().put("Type", "Business"));
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Tracked on every back press, whether or not the fragment then consumes it.
        trackEvent("CC_Back_Click", null);
        Fragment f = adapter.findFragment(pager.getCurrentItem());
        if (f != null) {
            if (f instanceof OnBackPressedListener) {
                final OnBackPressedListener onBackPressedListener = (OnBackPressedListener) f;
                // The handler returns nothing, so a fragment that implements the listener always
                // takes over back handling and the activity's default back is skipped.
                onBackPressedListener.onBackPressed();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Non-static because it reads the activity's application context for tab titles and the
     * activity's support fragment manager in findFragment.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TabProvider {

        /**
         * Array order sets tab positions and getCount; keep it in step with the switch in getItem.
         */
        private final TabDescriptor[] TAB_DESCRIPTORS = {
                new TabDescriptor(R.drawable.ic_tab_personal, getApplicationContext().getString(R.string.tab_personal)),
                new TabDescriptor(R.drawable.ic_tab_business, getApplicationContext().getString(R.string.tab_business)),
        };

        class TabDescriptor {
            int iconResId;
            String title;

            public TabDescriptor(int iconResId, String text) {
                super();
                this.iconResId = iconResId;
                this.title = text;
            }
        }

        private LayoutInflater inflater;

        @SuppressWarnings("deprecation")
        public MyPagerAdapter(LayoutInflater inflater, FragmentManager fm) {
            super(fm);
            this.inflater = inflater;
        }

        /**
         * Tag under which FragmentPagerAdapter stores the fragment for the given position in the pager.
         */
        private String getFragmentTag(final int pos) {
            // Matches only while the pager's view id is R.id.contact_card_pager. With any other
            // id, findFragment returns null.
            return "android:switcher:" + R.id.contact_card_pager + ":" + pos;
        }

        @Override
        public View getPageView(int position) {
            // A position outside 0..1 throws ArrayIndexOutOfBoundsException.
            TabDescriptor descriptor = TAB_DESCRIPTORS[position];
            View tabView = inflater.inflate(R.layout.tab_view, null);
            JalbetorTextView tabTitle = (JalbetorTextView) tabView.findViewById(R.id.tab_title);
            tabTitle.setText(descriptor.title);
            ImageView tabIcon = (ImageView) tabView.findViewById(R.id.tab_icon);
            tabIcon.setImageResource(descriptor.iconResId);
            return tabView;
        }

        @Override
        public int getCount() {
            return TAB_DESCRIPTORS.length;
        }

        public Fragment findFragment(int position) {
            // Returns null until the pager has created that page, which is why every caller checks
            // for null.
            return getSupportFragmentManager().findFragmentByTag(getFragmentTag(position));
        }

        /**
         * FragmentPagerAdapter calls this only when it finds no fragment under the position's tag.
         * The card type is set right after construction, before the fragment is attached;
         * positions past TAB_BUSINESS fall back to a personal card.
         */
        @Override
        public Fragment getItem(int position) {
            ContactCardFragment fragmentAll;
            switch (position) {
                case TAB_PERSONAL:
                    fragmentAll = new ContactCardFragment();
                    fragmentAll.setCardType(ContactCardFragment.TYPE_PERSONAL);
                    break;
                case TAB_BUSINESS:
                    ContactCardFragment fragmentBusiness = new ContactCardFragment();
                    fragmentBusiness.setCardType(ContactCardFragment.TYPE_BUSINESS);
                    fragmentAll = fragmentBusiness;
                    break;
                default:
                    fragmentAll = new ContactCardFragment();
                    fragmentAll.setCardType(ContactCardFragment.TYPE_PERSONAL);
                    break;
            }
            return fragmentAll;
        }

    }

}

/*
 * Three-page introduction to contact cards, shown without a title bar. A ViewPager with a zoom-out
 * transition holds SplashCardImageFragment pages, which are added as TutorialItems. The circle
 * indicator is bound to the pager and has this activity registered as its page-change listener, so
 * each selected page toggles the arrows and the create button. Clicking the create button only
 * clears the tutorial preference flag.
 */
package com.jalbetor.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.ui.adapters.ContactCardSplashPagerAdapter;
import com.jalbetor.ui.utils.ZoomOutPageTransformer;
import com.jalbetor.ui.widgets.CirclePageIndicator;
import com.jalbetor.ui.widgets.JalbetorButton;

public class ContactCardSplashActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    ImageView leftArrow;
    ImageView rightArrow;
    JalbetorButton btnCreate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_contact_card_splash);

        final ViewPager pager = (ViewPager) findViewById(R.id.tutorial_view_pager);
        // false keeps the normal drawing order while ZoomOutPageTransformer animates the pages.
        pager.setPageTransformer(false, new ZoomOutPageTransformer());

        final ContactCardSplashPagerAdapter adapter = new ContactCardSplashPagerAdapter(getSupportFragmentManager(), this);
        pager.setAdapter(adapter);

        final CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);
        indicator.setViewPager(pager);
        // Shifts the indicator 80 pixels to the right.
        indicator.offsetLeftAndRight(80);
        // 5 dp converted to pixels for the device; at density 2.0 that is 10 pixels.
        indicator.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        indicator.setOnPageChangeListener(this);

        // The order of these three calls fixes pages 0 to 2, which onPageSelected depends on.
        adapter.addTutorialItem(new TutorialItem(getString(R.string.contact_card_splash_title_1), getString(R.string.contact_card_splash_text_1), new int[]{R.drawable.card_welcome_1of3}, SplashCardImageFragment.class));
        adapter.addTutorialItem(new TutorialItem(getString(R.string.contact_card_splash_title_2), getString(R.string.contact_card_splash_text_2), new int[]{R.drawable.card_welcome_2of3}, SplashCardImageFragment.class));
        adapter.addTutorialItem(new TutorialItem(getString(R.string.contact_card_splash_title_3), getString(R.string.contact_card_splash_text_3), new int[]{R.drawable.card_welcome_3of3}, SplashCardImageFragment.class));

        leftArrow = (ImageView) findViewById(R.id.left_arrow);
        rightArrow = (ImageView) findViewById(R.id.right_arrow);

        btnCreate = (JalbetorButton) findViewById(R.id.button_create_card);
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only clears the tutorial flag; nothing here finishes the activity.
                JalbetorCentral.putBoolean("should_show_contact_card_tutorial", false);
            }
        });

    }

    /**
     * Required by the listener interface; scroll progress and scroll state are not used.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Position 2 is the last of the three pages, so the create button replaces the right arrow
        // there; moving back to 0 or 1 hides the button again.
        if (position == 2) {
            btnCreate.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.GONE);
        } else {
            btnCreate.setVisibility(View.GONE);
            rightArrow.setVisibility(View.VISIBLE);
        }
        // The first page has nothing to its left, so its arrow is hidden.
        if (position == 0) {
            leftArrow.setVisibility(View.GONE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}

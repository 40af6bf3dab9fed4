/*
 * Shows a contact's pictures as a swipeable pager with a circle indicator, sized to 35% of the
 * screen height. The constructor stores the contact and the owning fragment first, because
 * initComponent reads both to build the adapter and restore the page. A single confirmed tap asks
 * the fragment for the full-screen picture view. Each page change is written back to the fragment,
 * so a rebuilt view opens on the same picture.
 */
package com.jalbetor.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalbetor.R;
import com.jalbetor.io.model.interfaces.FullContact;
import com.jalbetor.ui.ProfileFragment;
import com.jalbetor.ui.adapters.ProfilePicturePagerAdapter;
import com.jalbetor.util.ContactUtils;

/**
 * Needs the fragment in its constructor, so it cannot be inflated from XML, which would call a
 * constructor taking only a Context and an AttributeSet.
 */
public class ProfilePictureView extends RelativeLayout {

	private static final float MIN_SCROLL_THRESHOLD = 0.1f;
	
	private final Context				mContext;
	private FullContact mContact;
	private ProfileFragment parentFragment;
	private ViewPager picturesPager;

	public ProfilePictureView(Context context, FullContact contact, ProfileFragment parentFragment) {
		super(context);
		this.mContext = context;
		this.mContact = contact;
		this.parentFragment = parentFragment;
		initComponent(context);
	}

	public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
        	// Uses the confirmed single tap so that the first tap of a double tap does not open
        	// the full-screen view.
        	parentFragment.gotoFullScreenPictureView();
        	return false;
        }
    }

	private void initComponent(Context context) {
		// Inflated with no parent, so it has no layout params until addView below gives it
		// defaults.
		RelativeLayout profilePictureView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.profile_picture_view, null, false);
		
		final ProfilePicturePagerAdapter mProfilePicturesPagerAdapter = new ProfilePicturePagerAdapter(mContext, mContact, ContactUtils.getPicturesFromContact(mContact), ImageView.ScaleType.CENTER_CROP);
        picturesPager = (ViewPager) profilePictureView.findViewById(R.id.profile_pictures_pager);
        picturesPager.setAdapter(mProfilePicturesPagerAdapter);
        picturesPager.setCurrentItem(parentFragment.getCurrentProfilePicturePage());
        final GestureDetector tapGestureDetector = new GestureDetector(mContext, new TapGestureListener());
        // The detector only watches the touch stream; returning false leaves each event to the
        // pager so swiping keeps working.
        picturesPager.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tapGestureDetector.onTouchEvent(event);
				return false;
			}
		});
        
        CirclePageIndicator indicator = (CirclePageIndicator) profilePictureView.findViewById(R.id.pager_indicator);
        // Opens the indicator on the fragment's stored page so it agrees with the pager's
        // setCurrentItem above.
        indicator.setViewPager(picturesPager, parentFragment.getCurrentProfilePicturePage());
        indicator.setOnPageChangeListener(profilePicturePagerPageChangedListener);
        // With one picture there is nothing to page through, so the indicator is hidden.
        if (mProfilePicturesPagerAdapter.getCount() == 1) {
            indicator.setVisibility(View.GONE);
        }
        
        this.addView(profilePictureView);
        
        // Read after addView, since before that the inflated view has no layout params to change.
        ViewGroup.LayoutParams lp = profilePictureView.getLayoutParams();
        DisplayMetrics metrics = new DisplayMetrics();
        
        WindowManager window = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(metrics);
        
        // Integer math on the full display height, e.g. 1920 × 35 / 100 = 672 pixels; the width is
        // left as set by addView.
        lp.height = (metrics.heightPixels * 35) / 100;
        profilePictureView.setLayoutParams(lp);
    }
    
    ViewPager.OnPageChangeListener profilePicturePagerPageChangedListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageSelected(int position) {
            // Storing the page in the fragment lets a new instance restore it through
            // getCurrentProfilePicturePage.
            parentFragment.setCurrentProfilePicturePage(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    };
}

/*
 * Runs the sign-up walkthrough after an optional learning splash. onCreate builds four or five
 * WalkthroughFragment pages, depending on a virality capability flag, and wires up the pager, the
 * page indicator and the finish buttons. When the splash ends, or is skipped through the intent
 * extra, onSplashAnimationEnd starts the slideshow by posting mChangePageRunnable on mHandler.
 * Each time a middle page is selected the runnable is posted again, so auto-advance stops on the
 * last page. Pager scroll callbacks shift a scaled background image and keep a dragging flag that
 * the runnable checks, while onPause and onResume cancel and re-post the pending advance.
 */
package com.jalbetor.ftue;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.io.capability.CapabilityManager;
import com.jalbetor.ui.BaseActivity;
import com.jalbetor.ui.InviteFriendsActivity;
import com.jalbetor.ui.SignUpServicesActivity;
import com.jalbetor.ui.utils.ZoomOutPageTransformer;
import com.jalbetor.ui.widgets.CirclePageIndicator;
import com.jalbetor.ui.widgets.CoreButton;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.MixPanelUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Displays the sign-up walkthrough: a pager of pages, each with a picture and texts, over a background image
 * that is shifted as the user scrolls through the pager. The pager advances automatically after a delay.
 */
public class FinishSignUpActivity extends BaseActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener, LearningSplashView.OnSplashAnimationListener {
    private static final String TAG = LogUtils.makeLogTag(FinishSignUpActivity.class);

    /**
     * Intent extra key to signify if we should skip the klink learning screen.
     */
    public static final String EXTRA_SKIP_LEARNING = "SKIP_LEARNING";

    /**
     * The scaled background width is divided by this to get the horizontal shift per page; for
     * example, a background scaled to 2100 px wide moves 200 px for each page scrolled.
     */
    private static final float BACKGROUND_PAGE_TRANSITION_WIDTH_FACTOR = 10.5f;

    // The first page is shown for 3 seconds, later pages for 5 seconds before the slide show advances
    private static final int PAGER_AUTO_TRANSITION_INITIAL_PAGE_SHOW_TIME = 3000;
    private static final int PAGER_AUTO_TRANSITION_PERIOD = 5000;

    private ImageView backgroundView;
    /**
     * Ratio of display height to background image height, computed once in initBackgroundView and
     * reapplied on every scroll callback so the scaled image height matches the display.
     */
    private float scaleFactor;
    /**
     * Pixels the background moves per page; onPageScrolled multiplies it by the fractional pager
     * position.
     */
    private float pageTransitionWidth;
    private CoreButton mAskForChrome;
    private CoreButton mWalkthroughDone;
    /**
     * Created in onCreate on the UI thread, so the posted page-advance runnable also runs there
     * and may touch the pager.
     */
    Handler mHandler;

    ViewPager pager;
    LearningSplashView klinkSplashView;
    /**
     * Last position reported by onPageSelected; mChangePageRunnable advances from this index, not
     * from the pager's own state.
     */
    private int currentPagerPosition = 0;
    /**
     * Either 4 or 5, chosen from the CRM capability flag; it must match the number of fragments
     * added to the adapter, because the last-page checks use pagerNumPages - 1.
     */
    private int pagerNumPages;
    private LinearLayout bottomHolder;

    /**
     * Static, so it is shared by every instance of this activity; onCreate resets it to false and
     * onSplashAnimationEnd sets it, after which onResume re-posts the advance.
     */
    private static boolean isSlideshowRunning;
    /**
     * True only while the user is actively dragging, so the timer does not move the pager during a
     * drag; settling and idle both clear it.
     */
    private static boolean isPagerDragging;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        JalbetorCentral.getInstance().setFTUEStage(JalbetorCentral.FTUEStage.FTUEHelpLearnMore);

        // The page count must be known before the indicator and adapter are set up, and the same
        // flag is checked again below to decide whether page 4 is built and added.
        if (CapabilityManager.getInstance().getVirality().isShowCrmInWalkthroughFTUE()) {
            pagerNumPages = 5;
        } else {
            pagerNumPages = 4;
        }

        setContentView(R.layout.activity_finish_signup);

        bottomHolder = (LinearLayout) findViewById(R.id.bottom_panel);
        mAskForChrome = (CoreButton) findViewById(R.id.ask_for_chrome);
        mWalkthroughDone = (CoreButton) findViewById(R.id.skip_to_home);
        mHandler = new Handler();

        isSlideshowRunning = false;
        isPagerDragging = false;

        // Sends the desktop link request and then leaves the walkthrough through the done button's
        // own click path.
        mAskForChrome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDesktopAppLinkRequest();
            }
        });

        mWalkthroughDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CapabilityManager.getInstance().getVirality().isShowInviteSectionFTUE()) {
                    goToInviteFriends();
                } else {
                    goToHomeScreen();
                }
            }
        });

        // Must run after setContentView so the background view exists, and before any scroll
        // callback, which needs scaleFactor and pageTransitionWidth.
        initBackgroundView();

        // Setup pager
        pager = (ViewPager) findViewById(R.id.tutorial_pager);

        // Set the transformer for the slide show
        pager.setPageTransformer(false, new ZoomOutPageTransformer());

        WalkthroughPagerAdapter adapter = new WalkthroughPagerAdapter(getSupportFragmentManager(), this);
        pager.setAdapter(adapter);

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);
        indicator.setViewPager(pager);
        // The dot radius in dp is set to the page count, giving 4 dp with four pages and 5 dp with
        // five.
        indicator.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pagerNumPages, getResources().getDisplayMetrics()));

        indicator.setOnPageChangeListener(this);

        // Each bundle becomes one fragment's arguments, with absent texts stored as null under
        // their key; page4Bundle stays empty and unused unless the CRM page is enabled.
        Bundle page1Bundle = new Bundle();
        Bundle page2Bundle = new Bundle();
        Bundle page3Bundle = new Bundle();
        Bundle page4Bundle = new Bundle();
        Bundle page5Bundle = new Bundle();

        page1Bundle.putIntArray("WALKTHROUGH_PICTURES_KEY", new int[]{R.drawable.ic_r2_jalbetor_ftue_logo_one_line});
        page1Bundle.putString("WALKTHROUGH_TITLE_KEY", getString(R.string.ftue_walkthrough_p1_title));
        page1Bundle.putString("WALKTHROUGH_SUBTITLE_KEY", getString(R.string.ftue_walkthrough_p1_subtitle));
        page1Bundle.putString("WALKTHROUGH_SUBSUBTITLE_KEY", null);
        page1Bundle.putString("WALKTHROUGH_FOOTER_KEY", null);

        page2Bundle.putIntArray("WALKTHROUGH_PICTURES_KEY", new int[]{R.drawable.ftue_walkthrough_page_2});
        page2Bundle.putString("WALKTHROUGH_TITLE_KEY", getString(R.string.ftue_walkthrough_p2_title));
        page2Bundle.putString("WALKTHROUGH_SUBTITLE_KEY", getString(R.string.ftue_walkthrough_p2_subtitle));
        page2Bundle.putString("WALKTHROUGH_SUBSUBTITLE_KEY", getString(R.string.ftue_walkthrough_p2_subsubtitle));
        page2Bundle.putString("WALKTHROUGH_FOOTER_KEY", getString(R.string.ftue_walkthrough_p2_footer));

        page3Bundle.putIntArray("WALKTHROUGH_PICTURES_KEY", new int[]{R.drawable.ftue_walkthrough_page_3});
        page3Bundle.putString("WALKTHROUGH_TITLE_KEY", getString(R.string.ftue_walkthrough_p3_title));
        page3Bundle.putString("WALKTHROUGH_SUBTITLE_KEY", getString(R.string.ftue_walkthrough_p3_subtitle));
        page3Bundle.putString("WALKTHROUGH_SUBSUBTITLE_KEY", null);
        page3Bundle.putString("WALKTHROUGH_FOOTER_KEY", getString(R.string.ftue_walkthrough_p3_footer));

        if (CapabilityManager.getInstance().getVirality().isShowCrmInWalkthroughFTUE()) {
            page4Bundle.putIntArray("WALKTHROUGH_PICTURES_KEY", new int[]{R.drawable.ftue_walkthrough_page_4});
            page4Bundle.putString("WALKTHROUGH_TITLE_KEY", getString(R.string.ftue_walkthrough_p4_title));
            page4Bundle.putString("WALKTHROUGH_SUBTITLE_KEY", getString(R.string.ftue_walkthrough_p4_subtitle));
            page4Bundle.putString("WALKTHROUGH_SUBSUBTITLE_KEY", null);
            page4Bundle.putString("WALKTHROUGH_FOOTER_KEY", getString(R.string.ftue_walkthrough_p4_footer));
        }

        page5Bundle.putIntArray("WALKTHROUGH_PICTURES_KEY", new int[]{R.drawable.ftue_walkthrough_page_5});
        page5Bundle.putString("WALKTHROUGH_TITLE_KEY", getString(R.string.ftue_walkthrough_p5_title));
        page5Bundle.putString("WALKTHROUGH_SUBTITLE_KEY", getString(R.string.ftue_walkthrough_p5_subtitle));
        page5Bundle.putString("WALKTHROUGH_SUBSUBTITLE_KEY", null);
        page5Bundle.putString("WALKTHROUGH_FOOTER_KEY", getString(R.string.ftue_walkthrough_p5_footer));

        // Pages appear in the order they are added, so with the CRM flag off the page built from
        // page5Bundle sits at position 3.
        adapter.addWalkthroughItem((WalkthroughFragment) Fragment.instantiate(
                this, WalkthroughFragment.class.getName(), page1Bundle));

        adapter.addWalkthroughItem((WalkthroughFragment) Fragment.instantiate(
                this, WalkthroughFragment.class.getName(), page2Bundle));

        adapter.addWalkthroughItem((WalkthroughFragment) Fragment.instantiate(
                this, WalkthroughFragment.class.getName(), page3Bundle));

        if (CapabilityManager.getInstance().getVirality().isShowCrmInWalkthroughFTUE()) {
            adapter.addWalkthroughItem((WalkthroughFragment) Fragment.instantiate(
                    this, WalkthroughFragment.class.getName(), page4Bundle));
        }

        adapter.addWalkthroughItem((WalkthroughFragment) Fragment.instantiate(
                this, WalkthroughFragment.class.getName(), page5Bundle));

        boolean skipLearning = getIntent().getBooleanExtra(EXTRA_SKIP_LEARNING, false);

        klinkSplashView = (LearningSplashView) findViewById(R.id.klink_splash_view);

        if (skipLearning) {
            // we've already been there.. Let's skip the splash (let's be nice!)...
            klinkSplashView.setVisibility(View.GONE);
            // onSplashAnimationEnd does not read its argument, so null is passed to start the
            // slideshow at once.
            onSplashAnimationEnd(null);
        } else {
            startLearningSplashView();
        }
    }

    /**
     * Registers this activity before the animation starts so that the end, connect and skip
     * callbacks reach it.
     */
    private void startLearningSplashView() {
        klinkSplashView.setVisibility(View.VISIBLE);
        klinkSplashView.setOnSplashAnimationListener(this);
        klinkSplashView.setShouldFade(true);
        klinkSplashView.startSplashAnimation();
    }

    /**
     * Scales the background so its height matches the display height and derives how far it slides
     * per page. Example: a 1000 px wide, 800 px tall image on a 1600 px display gives scaleFactor
     * 2 and pageTransitionWidth 2000 / 10.5, about 190 px.
     */
    private void initBackgroundView() {
        // Adjust the background view for the screen size
        backgroundView = (ImageView) findViewById(R.id.landing_background);

        // Starts as an empty rectangle and takes the drawable's intrinsic size only when both the
        // view and its drawable exist.
        RectF bitmapRect = new RectF();

        if (backgroundView != null) {
            Drawable d = backgroundView.getDrawable();
            if (d != null) {
                bitmapRect.right = d.getIntrinsicWidth();
                bitmapRect.bottom = d.getIntrinsicHeight();
            }
        }

        Matrix m = backgroundView.getImageMatrix();

        if (m != null) {
            m.mapRect(bitmapRect);
        }

        float imageHeight = bitmapRect.height();
        float backgroundHeight = getWindowManager().getDefaultDisplay().getHeight();

        scaleFactor = backgroundHeight / imageHeight;
        pageTransitionWidth = (scaleFactor * bitmapRect.width()) / BACKGROUND_PAGE_TRANSITION_WIDTH_FACTOR;

        // A fresh matrix holding only the scale replaces the view's current one; onPageScrolled
        // later rebuilds it with a translation added.
        Matrix initM = new Matrix();
        initM.postScale(scaleFactor, scaleFactor);
        backgroundView.setImageMatrix(initM);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-posts the advance cancelled in onPause, but only once the slideshow has begun; it
        // always waits the full 5-second period, even on the first page.
        if ((isSlideshowRunning) && (mHandler != null)) {
            mHandler.postDelayed(mChangePageRunnable, PAGER_AUTO_TRANSITION_PERIOD);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    private void goToHomeScreen() {
        JalbetorCentral.getInstance().setFTUEStage(JalbetorCentral.FTUEStage.FTUEFinished);

        goToActivityScreenAndFinish(JalbetorCentral.getTargetHomeActivityClass());
    }

    /**
     * Opens the invite screen with the isFTUE extra, advances the stage, and finishes this
     * activity so back does not return to the walkthrough.
     */
    private void goToInviteFriends() {
        Intent intent = new Intent(this, InviteFriendsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isFTUE", true);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        startActivity(intent);

        JalbetorCentral.getInstance().setFTUEStage(JalbetorCentral.FTUEStage.FTUEInviteFriends);
        finish();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            isPagerDragging = true;
        } else {
            isPagerDragging = false;
        }
    }

    /**
     * Shifts the background image along with the pager scroll position.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Rebuilds the matrix on every callback, scale first and then translation, so the shift is
        // in screen pixels and nothing accumulates between calls.
        Matrix m = new Matrix();
        m.postScale(scaleFactor, scaleFactor);
        // position plus offset is the fractional page; halfway from page 2 to page 3 with a 190 px
        // step gives -(2.5 × 190) = -475 px, moving the image left.
        float translation = -((position + positionOffset) * pageTransitionWidth);
        m.postTranslate(translation, 0);
        backgroundView.setImageMatrix(m);
    }

    /**
     * Called when a new walkthrough page becomes selected.
     */
    @Override
    public void onPageSelected(int position) {
        currentPagerPosition = position;

        // Check if we need to reset the timer to the next auto slide
        if ((position > 0) && (position < pagerNumPages - 1)) {
            // Only middle pages reschedule: the first page's advance comes from
            // onSplashAnimationEnd, and selecting the last page posts nothing, so the slideshow
            // stops there. With five pages, positions 1, 2 and 3 reschedule, and removing first
            // keeps this path from stacking advances.
            mHandler.removeCallbacks(mChangePageRunnable);
            mHandler.postDelayed(mChangePageRunnable, PAGER_AUTO_TRANSITION_PERIOD);
        }
        // Show the bottom panel only on the last page
        if (position == pagerNumPages - 1) {
            bottomHolder.setVisibility(View.VISIBLE);
        } else {
            bottomHolder.setVisibility(View.INVISIBLE);
        }

        // Logs one view event per position; the first page's event is also logged in
        // onSplashAnimationEnd.
        switch (position) {
            case 0:
                MixPanelUtils.getInstance(this).trackMixPanelEvent("SignUp_DemoIntro1_View", null);
                break;

            case 1:
                MixPanelUtils.getInstance(this).trackMixPanelEvent("SignUp_DemoRinging2_View", null);
                break;

            case 2:
                MixPanelUtils.getInstance(this).trackMixPanelEvent("SignUp_DemoOnCall3_View", null);
                break;

            case 3:
                // With four pages, position 3 is the last page, the Chrome page, so it logs the
                // same event that position 4 logs when five pages exist.
                if (CapabilityManager.getInstance().getVirality().isShowCrmInWalkthroughFTUE()) {
                    MixPanelUtils.getInstance(this).trackMixPanelEvent("SignUp_DemoPostCall4_View", null);
                } else {
                    MixPanelUtils.getInstance(this).trackMixPanelEvent("SignUp_DemoChrome5_View", null);
                }
                break;
            case 4:
                MixPanelUtils.getInstance(this).trackMixPanelEvent("SignUp_DemoChrome5_View", null);
                break;
            default:
                break;
        }
    }

    /**
     * Advances one page with animation and never re-posts itself, relying on onPageSelected to
     * schedule the next step; it does nothing during a drag or when the last page is already
     * showing.
     */
    Runnable mChangePageRunnable = new Runnable() {
        @Override
        public void run() {
            if ((!isPagerDragging) && (currentPagerPosition < pagerNumPages - 1)) {
                pager.setCurrentItem(currentPagerPosition + 1, true);
            }
        }
    };

    @Override
    public void onSplashAnimationEnd(Animation animation) {
        // Uses the shorter 3-second delay for the first page; later pages get 5 seconds from
        // onPageSelected.
        mHandler.postDelayed(mChangePageRunnable, PAGER_AUTO_TRANSITION_INITIAL_PAGE_SHOW_TIME);

        MixPanelUtils.getInstance(this).trackMixPanelEvent("SignUp_DemoIntro1_View", null);
        isSlideshowRunning = true;

        JalbetorCentral.getInstance().setFTUEStage(JalbetorCentral.FTUEStage.FTUEDemoTour);
    }

    /**
     * Starts the services screen as single-top; this activity is not finished, so the walkthrough
     * stays beneath it.
     */
    @Override
    public void onConnectButtonPressed() {
        Intent intent = new Intent(this, SignUpServicesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onSkipButtonPressed() {
        // The splash view fades itself out on skip; here the slideshow starts as if the animation
        // had ended.
        onSplashAnimationEnd(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending advance so the pager does not change while paused; onResume posts it
        // again.
        if (mHandler != null) {
            mHandler.removeCallbacks(mChangePageRunnable);
        }
    }

    private void sendDesktopAppLinkRequest() {
        MixPanelUtils.getInstance(this).trackMixPanelEvent("SignUp_GetChrome_Click", null);
        final long userId = JalbetorCentral.getInstance().getCurrentUser().userId;
        retrofit.Callback<BackendResponse<Boolean>> cb = new retrofit.Callback<BackendResponse<Boolean>>() {
            @Override
            public void success(BackendResponse<Boolean> serverMessage, Response response) {
            }

            @Override
            public void failure(RetrofitError retrofitError) {
            }
        };
        // Requests the desktop extension link for the current user; the callback takes no action
        // on success or failure.
        JalbetorApplication.getInterface().askForExtension(userId, "desktop", cb);

        // Fires the done button's listener right away, without waiting for the request, so the
        // user moves on to invite or home.
        mWalkthroughDone.performClick();
    }

}

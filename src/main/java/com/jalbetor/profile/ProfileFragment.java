/*
 * Shows one contact's profile as a scrolling page with a photo carousel, a name header, detail
 * sections and a footer, and runs actions such as invite, spam marking, favorite and picture
 * pinning. onActivityCreated either starts the details loader or builds a not-found contact.
 * Results return through the ContactLoaderListener methods: onContactLoadComplete fills every
 * section, and onShowProfile starts call-log and spam loaders whose results arrive in
 * onShowCallLog and onShowSpam. onScrollChanged, also called after each layout, drives header
 * position, photo parallax, action bar opacity, name size and footer sliding. Menu changes are
 * queued until onCreateOptionsMenu has created the items.
 */
package com.jalbetor.profile;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalbetor.JalbetorConfig;
import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.data.model.DBResultReceiver;
import com.jalbetor.io.BackendException;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.io.JalbetorRestInterface;
import com.jalbetor.io.capability.CapabilityManager;
import com.jalbetor.io.capability.presenter.ServicePresenter;
import com.jalbetor.io.model.InvitationSummery;
import com.jalbetor.io.model.Service;
import com.jalbetor.io.model.User;
import com.jalbetor.io.model.contact.contact.Email;
import com.jalbetor.io.model.contact.contact.Phone;
import com.jalbetor.io.model.contact.contact.Picture;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.profile.loader.ContactLoaderListener;
import com.jalbetor.profile.loader.ContactQueries;
import com.jalbetor.profile.loader.callbacks.CallLogsLoaderCallBacks;
import com.jalbetor.profile.loader.callbacks.ContactLoaderCallBacks;
import com.jalbetor.profile.loader.callbacks.SpamLoaderCallBacks;
import com.jalbetor.profile.loader.model.CallLog;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.profile.util.UIUtils;
import com.jalbetor.profile.widget.AddressWidget;
import com.jalbetor.profile.widget.BusinessWidget;
import com.jalbetor.profile.widget.CRMRelationsGroupWidget;
import com.jalbetor.profile.widget.CRMWidget;
import com.jalbetor.ui.widgets.CirclePageIndicator;
import com.jalbetor.profile.widget.CommHubWidget;
import com.jalbetor.profile.widget.EducationsGroupWidget;
import com.jalbetor.profile.widget.EmailsWidget;
import com.jalbetor.profile.widget.HeaderAsWidget;
import com.jalbetor.profile.widget.InsightsWidget;
import com.jalbetor.profile.widget.ObservableScrollView;
import com.jalbetor.profile.widget.PhonesWidget;
import com.jalbetor.profile.widget.ProfileFooter;
import com.jalbetor.profile.widget.ProfileUserActions;
import com.jalbetor.profile.widget.RatingsWidget;
import com.jalbetor.profile.widget.SectionGroupWidget;
import com.jalbetor.profile.widget.SectionWidget;
import com.jalbetor.profile.widget.StatusUpdateGroupWidget;
import com.jalbetor.profile.widget.WebsiteWidget;
import com.jalbetor.profile.widget.WorksGroupWidget;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.ui.BaseActivity;
import com.jalbetor.ui.presenter.ContactFingerprintPresenter;
import com.jalbetor.ui.widgets.CoreTextView;
import com.jalbetor.ui.widgets.ProgressIndicator;
import com.jalbetor.util.AnimationUtils;
import com.jalbetor.util.ContactUtils;
import com.jalbetor.util.EmailUtils;
import com.jalbetor.util.ImmersiveUtils;
import com.jalbetor.util.Lists;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.SMSUtils;
import com.jalbetor.util.SyncUtils;
import com.jalbetor.util.Utils;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Displays a contact profile & provides functionality for performing various actions
 * on it (delete a contact, invite, mark as spam, etc)
 **/
public class ProfileFragment extends Fragment implements ContactLoaderListener, ObservableScrollView.Callbacks {

    /**
     * Log tag passed to LogUtils.LOGE by the email invite callback when the backend response
     * fails.
     */
    private static final String TAG = LogUtils.makeLogTag(ProfileFragment.class);
    // ui related vars
    protected Activity mActivity;
    /**
     * Intent extra read in onActivityCreated. It goes to the details loader as "basedPhone" and,
     * for a not-found profile, becomes the only number of the synthetic contact.
     */
    public static final String INTENT_EXTRA_PHONE_NUMBER = "phoneNumber";
    /**
     * When we can't resolve the number we will show an empty profile
     **/
    public static final String INTENT_EXTRA_CONTACT_NOT_FOUND = "contactNotFound";
    /**
     * When open profile action comes from call action - tells the profile this
     **/
    public static final String INTENT_EXTRA_FROM_CALL = "fromCall";

    /**
     * The contact details loader id.
     */
    public static final int LOADER_DETAILS = 1;
    /**
     * Scroll directions on profile page.
     */
    private static final int SCROLL_TO_TOP = -1;
    /**
     * Paired with SCROLL_TO_TOP in mScrollDirection. Scrolling toward the bottom slides the footer
     * down by its cached height, and scrolling toward the top brings it back to a translation of
     * 0.
     */
    private static final int SCROLL_TO_BOTTOM = 1;
    /**
     * Minimum change in scroll position, in pixels, between two onScrollChanged calls before the
     * direction is checked again. The previous position is updated on every call, so a slow drag
     * of 3 px per event never flips the footer.
     */
    private static final int SCROLL_DIRECTION_CHANGE_THRESHOLD = 5;
    /**
     * Added to the action bar alpha in setActionBarAlpha; the worked example there shows when the
     * bar becomes fully opaque and the title appears.
     */
    private static final int COLOR_THRESHOLD = 95;
    /**
     * Mixpanel metrics indicate if we should track profile swipe
     **/
    private boolean wasProfileScrolled = false;
    /**
     * Read from the launching intent in onAttach. When true, onNeedsAskName and
     * onNeedsConfirmation open their dialogs at once; otherwise those callbacks do nothing.
     */
    private boolean fromCall = false;
    /**
     * The current full contact.
     */
    private FullContact mFullContact;
    /**
     * Last footer direction applied. It starts at 0, which matches neither direction constant, so
     * the first scroll step that reaches the threshold always animates the footer.
     */
    private int mScrollDirection;
    /**
     * Rebuilt on every load and spam update, and supplies the title, subtitle, additional info and
     * short name. onShowCallLog, setContactName and updateInviteSection dereference it, so they
     * need a load to have run first.
     */
    private ContactFingerprintPresenter contactFingerprintPresenter;
    /**
     * Additional header line taken from the presenter. The name layout listener makes the optional
     * text view visible only when this value is non-empty and the name fits on one line.
     */
    private String aditionalInfo;
    /**
     * needed for scroll actionbar color
     **/
    private int resolvedBackgroundColor;
    /**
     * Scroll container whose callbacks feed onScrollChanged; made visible in
     * onProfileQueryComplete.
     */
    private ObservableScrollView mScrollView;
    /**
     * Content inside the scroll view. It stays invisible from onCreateView until the first load
     * completes, and its measured height drives updateConnectServicesBarTopMargin.
     */
    private View mScrollViewChild;
    /**
     * Registered on the scroll view's tree in setupCustomScrolling and removed in onDestroyView.
     * After every layout pass it recomputes header, photo and separator heights.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            recomputePhotoAndScrollingMetrics();
        }
    };

    /**
     * Status bar height in pixels, applied as top padding of the text-only header so its content
     * starts below the status bar.
     */
    int adjustForImmersiveStatusBar;
    /**
     * Kept in fields so that onDestroyView can remove the same listener instances that
     * onCreateView registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mNameLayoutListener;
    private ViewTreeObserver.OnGlobalLayoutListener mSubContainerLayoutListener;

    /**
     * Fill view behind the status bar. On KitKat and later it is sized to the status bar height,
     * and setActionBarAlpha recolors it as the action bar fades.
     */
    private View mStatusBarBackground;

    private LinearLayout mDetailsContainer;
    private CommHubWidget mCommHubWidget;
    // Reusables views
    private CirclePageIndicator mPhotoViewIndicator;
    private View mCarouselPhotoViewContainer;
    private ViewPager mPhotoViewPager;
    private RelativeLayout overlayView;
    /**
     * Footer made visible after load. onScrollChanged slides it off screen while scrolling down
     * and back while scrolling up.
     */
    private ProfileFooter mProfileFooter;
    private RatingsWidget mRatingsSection;
    private InsightsWidget mInsightsSection;
    private CRMWidget mCRMWidget;
    private BusinessWidget mBusinessWidget;
    private CRMRelationsGroupWidget mRelationsWidget;
    private AddressWidget mAddressSection;
    private PhonesWidget mPhonesSection;
    private WorksGroupWidget mWorksSection;
    private EducationsGroupWidget mEducationsSection;
    private EmailsWidget mEmailsSection;
    private WebsiteWidget mWebsitesSection;
    private StatusUpdateGroupWidget mStatusUpdateWidget;
    private View mConnectedService;
    private RelativeLayout mHeaderViewContainer;
    /**
     * Text-only header used when no photo fills the top. It is hidden when the photo header
     * applies or when a new header picture loads.
     */
    private HeaderAsWidget mHeaderAsWidget;
    private CoreTextView mHeaderNameTexView;
    private CoreTextView mHeaderPositionTextView;
    private CoreTextView mHeaderOptionalTextView;
    private View mViewSeparator;
    private LinearLayout mInviteView;
    /**
     * Holds the progress view built in onCreateView; its visibility follows the value reported to
     * onShowProgress.
     */
    private ViewGroup mProgressLayout;

    private CoreTextView mInviteTexView;
    /**
     * Photo pager adapter
     */
    private ProfilePhotoPagerAdapter mProfilePhotoAdapter;
    /**
     * Action bar fields
     */
    private GradientDrawable mActionBarBackgroundDrawable;
    /**
     * ControlActionbar
     */
    private CoreTextView mActionbarTitle;
    /**
     * Subtitle of the custom action bar view. It is set only for a potential spammer, and
     * setActionBarAlpha shows it only while the bar is fully opaque.
     */
    private CoreTextView mActionbarSubtitle;
    /**
     * Also serves as the readiness marker: tryExecuteDeferredUiOperations replays queued menu
     * changes only once this is non-null.
     */
    private MenuItem mFavoriteMenuItem;
    /**
     * Menu items
     */
    private MenuItem mAddMenuItem;
    private MenuItem mEditMenuItem;

    /**
     * Placeholder item that is hidden whenever the submenu visibility is set.
     */
    private MenuItem mDummy;
    private MenuItem mSubMenuItem;
    private MenuItem mMarkSpamMenuItem;
    private MenuItem mUnmarkSpamMenuItem;
    private MenuItem mLinkUnlinkMenutItem;
    private MenuItem mShareMenuItem;
    private MenuItem mDeleteMenuItem;
    /**
     * True until the first onCreateOptionsMenu call. Later inflations keep the menu item
     * references captured on that first call.
     */
    boolean bFirstIteration = true;
    /**
     * User actions
     */
    private ProfileUserActions mProfileUserActions;

    /**
     * onAttach has already stored the activity, so the up button can be hidden here;
     * onProfileQueryComplete or onShowProgress enables it later. The cast assumes the host is a
     * BaseActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (mActivity != null && ((BaseActivity) mActivity).getSupportActionBar() != null) {
            ((BaseActivity) mActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces the action bar content with a custom title and subtitle view. Both stay hidden
        // until setActionBarAlpha reaches full opacity.
        ActionBar titleBar = (((ActionBarActivity) getActivity()).getSupportActionBar());
        titleBar.setDisplayShowHomeEnabled(true);
        titleBar.setDisplayShowCustomEnabled(true);
        titleBar.setIcon(R.color.bg_transparent);
        titleBar.setCustomView(R.layout.actionbar_autoresize_name);
        mActionbarTitle = (CoreTextView) titleBar.getCustomView().findViewById(R.id.actionbar_title);
        mActionbarSubtitle = (CoreTextView) titleBar.getCustomView().findViewById(R.id.actionbar_subtitle);
        // Inflate the main layout
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_profile_detail, container, false);
        mStatusBarBackground = mRootView.findViewById(R.id.status_bar_fill);
        // resolve colors
        resolvedBackgroundColor = getResources().getColor(R.color.actionbar_background);
        if (Utils.hasKitKat()) {
            mStatusBarBackground.getLayoutParams().height = ImmersiveUtils.getImmersiveStatusBarHeight(getActivity());
            mStatusBarBackground.setBackgroundColor(resolvedBackgroundColor);
        }

        // instance root views
        overlayView = (RelativeLayout) mRootView.findViewById(R.id.overlay);
        mScrollViewChild = mRootView.findViewById(R.id.scroll_view_child);
        // Hidden until onProfileQueryComplete reveals it, so a partly filled profile is never
        // shown while loading.
        mScrollViewChild.setVisibility(View.INVISIBLE);
        mCarouselPhotoViewContainer = mRootView.findViewById(R.id.profile_photo_container);
        mPhotoViewPager = (ViewPager) mCarouselPhotoViewContainer.findViewById(R.id.profile_photo_pager);
        mPhotoViewIndicator = (CirclePageIndicator) mRootView.findViewById(R.id.profile_page_indicator);
        mProfileFooter = (ProfileFooter) mRootView.findViewById(R.id.footer_container);
        mHeaderViewContainer = (RelativeLayout) mRootView.findViewById(R.id.header_container);
        mHeaderNameTexView = (CoreTextView) mRootView.findViewById(R.id.header_name_text);
        mHeaderPositionTextView = (CoreTextView) mRootView.findViewById(R.id.header_position_text);
        mHeaderOptionalTextView = (CoreTextView) mRootView.findViewById(R.id.header_optional_text);
        ViewTreeObserver nameObserver = mHeaderNameTexView.getViewTreeObserver();
        final LinearLayout subContainer;
        // Runs after each layout. When the name wraps to two or more lines, the optional line is
        // removed to save room. When the name fits on one line, the optional line is shown again
        // only if a presenter exists and additional info is non-empty; otherwise its visibility is
        // left as it is.
        mNameLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                CoreTextView nameTextView = (CoreTextView) mRootView.findViewById(R.id.header_name_text);
                CoreTextView optionalTextView = (CoreTextView) mRootView.findViewById(R.id.header_optional_text);
                if (nameTextView.getLineCount() > 1) {
                    optionalTextView.setVisibility(View.GONE);
                } else {
                    if (contactFingerprintPresenter != null && !TextUtils.isEmpty(aditionalInfo)) {
                        optionalTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        nameObserver.addOnGlobalLayoutListener(mNameLayoutListener);
        mDetailsContainer = (LinearLayout) mRootView.findViewById(R.id.details_container);
        subContainer = (LinearLayout) mRootView.findViewById(R.id.details_sub_container);
        ViewTreeObserver viewTreeObserver = subContainer.getViewTreeObserver();
        // After each layout, checks whether the comm hub is visible and has entries, then
        // reapplies section backgrounds. This way the first visible section gets a separator only
        // when the hub sits above it.
        mSubContainerLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                CommHubWidget hubView = (CommHubWidget) subContainer.findViewById(R.id.profile_section_comm_hub);
                boolean isHubShown = hubView != null && hubView.getVisibility() == View.VISIBLE && hubView.getEntriesCount() > 0;
                drawLineIfNecessary(false, isHubShown, subContainer);
            }
        };
        viewTreeObserver.addOnGlobalLayoutListener(mSubContainerLayoutListener);

        mRatingsSection = (RatingsWidget) mRootView.findViewById(R.id.profile_section_ratings);
        mInsightsSection = (InsightsWidget) mRootView.findViewById(R.id.profile_section_calllog);
        mCRMWidget = (CRMWidget) mRootView.findViewById(R.id.profile_section_crm);
        mBusinessWidget = (BusinessWidget) mRootView.findViewById(R.id.profile_section_business);
        mRelationsWidget = (CRMRelationsGroupWidget) mRootView.findViewById(R.id.profile_section_relation);
        mAddressSection = (AddressWidget) mRootView.findViewById(R.id.profile_section_address);
        mWorksSection = (WorksGroupWidget) mRootView.findViewById(R.id.profile_section_works);
        mWorksSection.setFragmentManager(getActivity().getSupportFragmentManager());
        mEducationsSection = (EducationsGroupWidget) mRootView.findViewById(R.id.profile_section_educations);
        mEducationsSection.setFragmentManager(getActivity().getSupportFragmentManager());
        mEmailsSection = (EmailsWidget) mRootView.findViewById(R.id.profile_section_emails);
        mPhonesSection = (PhonesWidget) mRootView.findViewById(R.id.profile_section_phones);
        mWebsitesSection = (WebsiteWidget) mRootView.findViewById(R.id.profile_section_websites);
        mViewSeparator = mRootView.findViewById(R.id.details_growth);
        mStatusUpdateWidget = (StatusUpdateGroupWidget) mRootView.findViewById(R.id.profile_section_status_updates);
        mConnectedService = mRootView.findViewById(R.id.profile_section_connect_service);
        // Header as widget
        mHeaderAsWidget = (HeaderAsWidget) mRootView.findViewById(R.id.profile_section_header_as_widget);
        // Reads mActivity, which onAttach set before onCreateView runs.
        adjustForImmersiveStatusBar = ImmersiveUtils.getImmersiveStatusBarHeight(mActivity);
        adjustImmersiveTopPadding(mHeaderAsWidget, adjustForImmersiveStatusBar);
        mProgressLayout = (ViewGroup) mRootView.findViewById(R.id.progress_layout);

        {
            // No interactive progress indicator prior to honeycomb so we will use the
            // plain progress bar
            View progressView;
            LinearLayout.LayoutParams layoutParams;
            // Honeycomb and later get the custom ProgressIndicator at its natural size. Older
            // releases get a plain ProgressBar sized by the progress indicator dimension. Both are
            // centered horizontally in the progress layout.
            if (Utils.hasHoneycomb()) {
                progressView = new ProgressIndicator(mRootView.getContext());
                layoutParams = new LinearLayout.LayoutParams(
                        ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            } else {
                int size = getResources().getDimensionPixelSize(R.dimen.progress_indicator_size);
                progressView = new ProgressBar(mRootView.getContext());
                layoutParams = new LinearLayout.LayoutParams(size, size);
            }
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            progressView.setLayoutParams(layoutParams);
            mProgressLayout.addView(progressView);
        }

        // Launches connect service.
        mConnectedService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts whichever activity handles this fixed settings action.
                startActivity(new Intent("com.jalbetor.core.ACTION_SETTINGS"));
            }
        });

        // Invite contact view
        mInviteView = (LinearLayout) mRootView.findViewById(R.id.details_invite_view);
        mInviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The source key "PI" gets "E" or "S" appended inside inviteContact, depending on
                // whether the invite goes by email or by SMS.
                inviteContact(mFullContact, "PI");
            }
        });
        mInviteTexView = (CoreTextView) mInviteView.findViewById(R.id.details_invite_text);

        mCommHubWidget = (CommHubWidget) mRootView.findViewById(R.id.profile_section_comm_hub);
        // The overrides react to pinning and to header-picture loading; the adapter itself is
        // given data in onContactLoadComplete through setValues.
        mProfilePhotoAdapter = new ProfilePhotoPagerAdapter(mActivity) {

            @Override
            public void onPicturePinned(int position) {
                // After pinning, the overlay fades in over 300 ms. A second runnable posted 500 ms
                // later fades it out over 500 ms.
                pinPicture(position);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        AnimationUtils.fadeInView(overlayView, 300);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AnimationUtils.fadeOutView(overlayView, 500);
                            }
                        }, 500);
                    }
                });
            }

            @Override
            public void onNewHeaderPictureLoaded() {
                // Jumps to page 0 without animation and hides the text-only header.
                if (mPhotoViewPager != null) {
                    mPhotoViewPager.setCurrentItem(0, false);
                    mHeaderAsWidget.setVisibility(View.GONE);
                }
            }
        };
        mPhotoViewPager.setAdapter(mProfilePhotoAdapter);
        // User actions
        mProfileUserActions = new ProfileUserActions(mActivity, this);
        // Hooks up scroll callbacks and the layout listener last, once every view they touch has
        // been found.
        setupCustomScrolling(mRootView);
        return mRootView;
    }

    /**
     * Lets the host dismiss any dialog opened through the user actions helper. It does nothing
     * before onCreateView has built that helper.
     */
    public void hideAllInteractiveDialogs() {
        if (mProfileUserActions != null) mProfileUserActions.hideInteractiveDialog();
    }

    /**
     * Replaces all four paddings: left, right and bottom become 0, and only the top takes the
     * given value.
     */
    private void adjustImmersiveTopPadding(View view, int adjustement) {
        view.setPadding(0, adjustement, 0, 0);
    }

    /**
     * Assign a background for each visible section based upon its position
     * and whether the comm hub is shown
     **/
    private boolean drawLineIfNecessary(boolean firstVisibleViewPassed, boolean isHubVisible, ViewGroup viewGroup) {
        // Walks the children in order, sharing firstVisibleViewPassed across recursion and
        // returning it so the caller continues with the updated value. A group that draws its own
        // separators is descended into; any other group stands in for its first child. Each
        // visible section with children gets the separator background on child 1. The first such
        // section gets it only when the hub is visible and is made transparent otherwise. Example:
        // hub hidden, sections A and B visible gives A transparent and B separated.
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            if (view != null && view instanceof SectionGroupWidget) {
                if (((SectionGroupWidget) view).shouldDrawSectionSeparator()) {
                    firstVisibleViewPassed = drawLineIfNecessary(firstVisibleViewPassed, isHubVisible, (ViewGroup) view);
                    continue;
                } else {
                    view = ((SectionGroupWidget) view).getChildAt(0);
                }
            }
            if (view != null && view instanceof SectionWidget && view.getVisibility() == View.VISIBLE && ((SectionWidget) view).getChildCount() > 0) {
                // Child 1 carries the background. A section without a second child is skipped and
                // does not count as the first visible section.
                View profileSection = ((SectionWidget) view).getChildAt(1);
                if (profileSection != null) {
                    if (!firstVisibleViewPassed) {
                        firstVisibleViewPassed = true;

                        // The first visible section only gets the separator
                        // background when the comm hub is above it.
                        if (isHubVisible == true) {
                            profileSection.setBackgroundResource(R.drawable.bg_profile_section);
                        } else {
                            profileSection.setBackgroundColor(0x0);
                        }
                    } else {
                        profileSection.setBackgroundResource(R.drawable.bg_profile_section);
                    }
                }
            }
        }
        return firstVisibleViewPassed;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates fresh items on every call, then replays any menu changes that were queued while
        // no items existed.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.profile, menu);
        if (bFirstIteration) {
            mFavoriteMenuItem = menu.findItem(R.id.menu_favorite);
            mAddMenuItem = menu.findItem(R.id.menu_save_contact);
            mMarkSpamMenuItem = menu.findItem(R.id.menu_mark_as_spam);
            mUnmarkSpamMenuItem = menu.findItem(R.id.menu_unmark_spam);
            mEditMenuItem = menu.findItem(R.id.menu_edit);
            mDummy = menu.findItem(R.id.menu_dummy);
            mSubMenuItem = menu.findItem(R.id.submenu);
            mLinkUnlinkMenutItem = menu.findItem(R.id.menu_link);
            mShareMenuItem = menu.findItem(R.id.menu_share);
            mDeleteMenuItem = menu.findItem(R.id.menu_delete);
            bFirstIteration = false;
        }
        tryExecuteDeferredUiOperations();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every selection returns true, handled or not, so the item counts as consumed. All
        // handling is skipped while the helper is null, that is, before onCreateView.
        if (mProfileUserActions != null) {
            int itemId = item.getItemId();
            if (itemId == R.id.menu_favorite) {
                mProfileUserActions.markAsFavorite(mFullContact);
            }
            if (itemId == R.id.menu_save_contact) {
                mProfileUserActions.saveContact(mFullContact, getProfileCurrentDisplayName());
            }
            if (itemId == R.id.menu_mark_as_spam) {
                mProfileUserActions.markAsSpam(mFullContact);
            }
            if (itemId == R.id.menu_unmark_spam) {
                mProfileUserActions.unmarkAsSpam(mFullContact);
                // Hides the unmark item immediately instead of waiting for a spam callback.
                showUnmarkSpamMenuItem(false);
            }
            if (itemId == R.id.menu_edit) {
                mProfileUserActions.editContact(mFullContact);
            }
            if (itemId == R.id.menu_link) {
                mProfileUserActions.linkContact(mFullContact);
            }
            if (itemId == R.id.menu_share) {
                mProfileUserActions.shareContact(mFullContact);
            }
            if (itemId == R.id.menu_delete) {
                mProfileUserActions.deleteContact(mFullContact, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Destroy the profile loader (since we will end up in a
                        // broken screen)
                        getLoaderManager().destroyLoader(LOADER_DETAILS);
                        ContactUtils.deleteContact(mFullContact, mActivity);

                    }
                });
            }
        }
        return true;
    }

    /**
     * Menu visibility changes only through the queued show methods, never here.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    /**
     * Performs measurement of views on layout, so that they match the design
     * specs.
     */
    private void recomputePhotoAndScrollingMetrics() {
        
        // Layout callbacks can arrive after detach or while the activity is finishing. Returning
        // here avoids reading or casting an activity that is gone.
        if(mActivity == null || mActivity.isFinishing()) {
        	return;
        }
        
        // The photo area is 45% of the root height; for a 1778 px root that is 80010 / 100 = 800
        // px with integer division. With a contact and at least one picture, the carousel,
        // separator and header take that height. Otherwise they shrink to the action bar height
        // and the photo header is hidden.
        iPhotoHeightPixels = mRootView.getHeight() * 45 / 100;
        int actualHeight = 0;
        if (mFullContact != null && mProfilePhotoAdapter.getCount() > 0) {
            actualHeight = iPhotoHeightPixels;
            mHeaderViewContainer.setVisibility(View.VISIBLE);
            mHeaderAsWidget.setVisibility(View.GONE);
        } else {
            ActionBar actionBar = ((ActionBarActivity) mActivity).getSupportActionBar();
            if (actionBar != null) {
                actualHeight = actionBar.getHeight();
            }
            mHeaderViewContainer.setVisibility(View.GONE);
        }

        // Cached once the footer reports a positive height; until then each layout pass tries
        // again.
        if (iFooterHeightPixels <= 0) {
            iFooterHeightPixels = mProfileFooter.getHeight();
        }

        ViewGroup.LayoutParams lp = mCarouselPhotoViewContainer.getLayoutParams();
        // Each height is assigned only when it differs, because setLayoutParams requests a new
        // layout, which would fire this listener again.
        if (lp.height != actualHeight) {
            lp.height = actualHeight;
            mCarouselPhotoViewContainer.setLayoutParams(lp);
            // Refreshes the pager after its container height has changed.
            mProfilePhotoAdapter.notifyDataSetChanged();
        }
        ViewGroup.LayoutParams sepLayoutParams = mViewSeparator.getLayoutParams();
        if (sepLayoutParams.height != actualHeight) {
            sepLayoutParams.height = actualHeight;
            mViewSeparator.setLayoutParams(sepLayoutParams);
        }
        ViewGroup.LayoutParams headerLayoutParams = mHeaderViewContainer.getLayoutParams();
        if (headerLayoutParams.height != actualHeight) {
            headerLayoutParams.height = actualHeight;
            mHeaderViewContainer.setLayoutParams(headerLayoutParams);
        }

        // Re-apply ProfileFragment scrolling assumptions to reset the header/footer locations
        onScrollChanged(0, 0);

    }

    ///////////////////////////////////////////////////////////////////////////
    // Everything related to scroll control
    ///////////////////////////////////////////////////////////////////////////

    private int iPreviousScrollY;
    /**
     * The last computed desired height for the footer.
     */
    private int iFooterHeightPixels;
    /**
     * The last computed desired height for the photo.
     */
    private int iPhotoHeightPixels;
    /**
     * The root view
     */
    private ViewGroup mRootView;
    /**
     * Re-applies the action bar background whenever the drawable is invalidated
     */

    private Drawable.Callback mDrawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            // Called when the gradient invalidates itself. Setting the drawable again makes the
            // action bar pick up the change. It is installed only on SDK 16 and older.
            setActionBarBackgroundDrawable(who);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
        }
    };

    @Override
    public void onAttach(Activity activity) {
        // Stores the activity before onCreate and onCreateView, which both read it, and takes the
        // from-call flag from the launching intent.
        super.onAttach(activity);
        mActivity = activity;
        if (mActivity.getIntent() != null) {
            fromCall = mActivity.getIntent().getBooleanExtra(ProfileFragment.INTENT_EXTRA_FROM_CALL, false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that posted runnables and callbacks that check mActivity skip their work
        // after detach.
        mActivity = null;
    }

    /**
     * Created in onActivityCreated. Later it also builds the minmatch and normalized phone
     * arguments passed to onShowProfile.
     */
    private ContactLoaderCallBacks mContactLoaderCallBacks;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // Try to extract the intent related phone (in case it exists)
            Uri mLookupUri = intent.getData();
            String sPhoneNumber = intent.getStringExtra(INTENT_EXTRA_PHONE_NUMBER);
            boolean generateEmptyContactWithNumber = intent.getBooleanExtra(INTENT_EXTRA_CONTACT_NOT_FOUND, false);
            mContactLoaderCallBacks = new ContactLoaderCallBacks(mActivity, this);
            // There are three cases. A lookup URI without the not-found flag starts the details
            // loader. The not-found flag builds a contact holding only the phone number and starts
            // its call-log and spam loading directly. A missing URI without the flag starts
            // nothing, and the content stays invisible.
            if (mLookupUri != null && !generateEmptyContactWithNumber) {
                Bundle args = new Bundle();
                args.putParcelable("contactUri", mLookupUri);
                args.putString("basedPhone", sPhoneNumber);
                getLoaderManager().initLoader(LOADER_DETAILS, args, mContactLoaderCallBacks);
            } else if (generateEmptyContactWithNumber) {

                // The profile of a number with no jalbetor profile is just a
                // number.
                onContactLoadComplete(FullContact.forNotFound(null, sPhoneNumber));

                // mFullContact was just set by onContactLoadComplete, provided the activity was
                // attached at that point.
                if (fromCall) {
                    onNeedsAskName(mFullContact);
                }

                // Load the call logs and spam state for the contact phones
                String sMinmatch = mContactLoaderCallBacks.getMinmatchArgumentsQueryPhones(mFullContact);
                // An empty minmatch string means there is no phone to query. In that case no
                // loaders start and showSpam is not called.
                if (!TextUtils.isEmpty(sMinmatch)) {
                    onShowProfile(sMinmatch, mContactLoaderCallBacks.getNormalizedArgumentsQueryPhones(mFullContact), false);
                }

            }
        }
    }

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public ProfileFragment() {
    }

    private void setupCustomScrolling(View rootView) {

        mScrollView = (ObservableScrollView) rootView.findViewById(R.id.scroll_view);
        mScrollView.addCallbacks(this);
        final ViewTreeObserver vto = mScrollView.getViewTreeObserver();
        // A dead observer throws when a listener is added to it, so the observer is checked first.
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cleanup runs only when the scroll view was found, which means onCreateView reached
        // setupCustomScrolling.
        if (mScrollView != null) {
            final ViewTreeObserver vto = mScrollView.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.removeGlobalOnLayoutListener(mGlobalLayoutListener);
            }
            // The layout listeners are removed so they no longer refer to the destroyed views.
            ViewTreeObserver nameObserver = mHeaderNameTexView.getViewTreeObserver();
            if (nameObserver.isAlive()) {
                nameObserver.removeGlobalOnLayoutListener(mNameLayoutListener);
            }
            ViewTreeObserver subObserver = mDetailsContainer.getViewTreeObserver();
            if (subObserver.isAlive()) {
                subObserver.removeGlobalOnLayoutListener(mSubContainerLayoutListener);
            }
        }
    }

    /**
     * Completes a load on the handler's thread: first-load menu setup, the up button, the page
     * indicator, and finally revealing the scroll content and footer. Everything is skipped when
     * the fragment has detached by the time the runnable runs.
     */
    private void onProfileQueryComplete(final FullContact fullContact) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if (mActivity != null) {

                    // Menu items are only set up on the first load
                    if (!wasContactLoaded) {
                        // Address-book contacts get favorite, edit and the submenu. Other contacts
                        // that are not company profiles lose edit and favorite. They get the add
                        // item unless they are private, not found or spam, in which case the
                        // connect bar margin is recomputed instead. Spammers keep the submenu.
                        // Company profiles lose all spam items and the submenu.
                        if (fullContact.isInAddressBook()) {
                            showFavoriteMenuItem(mFullContact.isFavorite(), true);
                            showEditMenuItem(true);
                            showAddMenuItem(false);
                            showMarkSpamMenuItem(false);
                            showUnmarkSpamMenuItem(false);
                            showSubMenuItem(true);
                        } else {
                            if (mFullContact != null && !mFullContact.isCompanyProfile()) {
                                if (fullContact.isPrivateNumber() || fullContact.isNotFound() || fullContact.isSpam()) {
                                    updateConnectServicesBarTopMargin();
                                } else {
                                    showAddMenuItem(true);
                                }
                                showEditMenuItem(false);
                                showFavoriteMenuItem(false, false);
                                if (!fullContact.isSpam()) {
                                    showSubMenuItem(false);
                                }

                            } else if (mFullContact != null) {
                                showMarkSpamMenuItem(false);
                                showUnmarkSpamMenuItem(false);
                                showSubMenuItem(false);
                            }
                        }
                    }
                    // Set inside the posted runnable. The Profile_View event in
                    // onContactLoadComplete runs before this, so it still sees the first load.
                    wasContactLoaded = true;
                    // Enable the home button
                    ((BaseActivity) mActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                    // Hook up the page Indicator
                    mPhotoViewIndicator.setViewPager(mPhotoViewPager);
                    mPhotoViewPager.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Keeps the scroll view from intercepting swipes on the photo pager.
                            // Returning false leaves the event for the pager to handle.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            return false;
                        }
                    });

                    // Applies the header and action bar state for the current scroll position
                    // before the content appears.
                    onScrollChanged(0, 0);
                    // Show the scroll view and mark the loading is as done
                    mScrollView.setVisibility(View.VISIBLE);

                    mScrollViewChild.setVisibility(View.VISIBLE);
                    mProfileFooter.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onScrollChanged(int deltaX, int deltaY) {
        if (mActivity != null) {
            int scrollY = mScrollView.getScrollY();
            float newTop = Math.max(iPhotoHeightPixels, scrollY);
            UIUtils.compatibleTranslationY(mHeaderViewContainer, newTop - mHeaderViewContainer.getHeight());
            UIUtils.compatibleTranslationY(mCarouselPhotoViewContainer, scrollY * 0.5f);
            float ratio;
            if (mFullContact == null) {
                ratio = 0f;
            } else {
                if (mProfilePhotoAdapter.getCount() > 0) {
                    ratio = (float) Math.min(Math.max(scrollY, 0), iPhotoHeightPixels) / iPhotoHeightPixels;
                } else {
                    ratio = 1;
                }
            }

            if (isProgress) {
                ratio = 1;
            }

            // Alpha scales the ratio to 0–255; ratio 0.5 gives 127. The name shrinks from 22 sp at
            // ratio 0 to 6.2 sp at ratio 1, and to 14.1 sp at ratio 0.5.
            int newAlpha = (int) (255 * ratio);
            setActionBarAlpha(newAlpha);
            // Shrinks the name as the photo scrolls away
            mHeaderNameTexView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22 - 15.8f * ratio);

            // The direction is checked only for moves of at least 5 px. The footer animates over
            // 150 ms only when the direction actually changes: to 0 when scrolling up, and down by
            // its cached height when scrolling down.
            if (Math.abs(scrollY - iPreviousScrollY) >= SCROLL_DIRECTION_CHANGE_THRESHOLD) {
                // Determine which direction is being scrolled.
                final int newScrollDirection = (scrollY < iPreviousScrollY) ? SCROLL_TO_TOP : SCROLL_TO_BOTTOM;
                if (newScrollDirection != mScrollDirection) {
                    mScrollDirection = newScrollDirection;
                    ViewPropertyAnimator.animate(mProfileFooter)
                            .setDuration(150)
                            .translationY((mScrollDirection == SCROLL_TO_TOP) ? 0 : iFooterHeightPixels);
                }
                // Track the first profile swipe
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Records the swipe event once per fragment instance, and only after a
                        // contact exists; the flag is never reset.
                        if (!wasProfileScrolled && mFullContact != null) {
                            wasProfileScrolled = true;
                            JSONObject properties = new JSONObject();
                            try {
                                properties.put("Resolved", mFullContact.isResolved());
                                properties.put("Spammer", mFullContact.isSpam());
                                properties.put("Contact", mFullContact.isInAddressBook());
                                MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Profile_Swipe", properties);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            // Updated on every call, including calls whose move is below the threshold.
            iPreviousScrollY = scrollY;
        }
    }

    /**
     * Sets the drawable on the action bar.
     */
    @SuppressLint("NewApi")
    private void setActionBarBackgroundDrawable(Drawable actionBarBackgroundDrawable) {
        // Skipped while detached or finishing. This method is also reached through the drawable
        // callback.
        if (mActivity != null && !mActivity.isFinishing()) {
            ActionBar actionBar = ((ActionBarActivity) mActivity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(actionBarBackgroundDrawable);
            }
        }
    }

    /**
     * Syncs the alpha of the status bar, action bar
     * background and the title items
     **/
    @TargetApi(16)
    private void setActionBarAlpha(int alpha) {
        // An input alpha above 163 is raised to 255, then COLOR_THRESHOLD is added. Example input
        // 100: alpha becomes 195, the secondary color gets alpha 100, the status bar and drawable
        // get 195, and the title is hidden. Example input 200: 255 becomes 350, the secondary
        // color gets 255, the status bar and drawable clamp to 255, and the title shows. The title
        // appears once the input reaches 160, since 160 + 95 = 255.
        if (getActivity() != null) {
            if (mActionBarBackgroundDrawable == null) {
                // Created lazily and reused, so its callback and colors carry over between calls.
                mActionBarBackgroundDrawable = new GradientDrawable();
            }
            int mBackgroundColor = getResources().getColor(R.color.actionbar_background);
            int mSecondaryColor;
            alpha = alpha > 163 ? 255 : alpha;
            alpha = alpha + COLOR_THRESHOLD;
            mSecondaryColor = adjustAlpha(mBackgroundColor, alpha - COLOR_THRESHOLD);

            // Overrides the default action bar tint
            mBackgroundColor = (wasContactLoaded ? mBackgroundColor : mSecondaryColor);

            // GradientDrawable.setColors needs API 16, so older releases get a single solid
            // secondary color.
            if (Utils.hasJellyBean()) {
                mActionBarBackgroundDrawable.setColors(new int[]{mBackgroundColor, mSecondaryColor});
            } else {
                mActionBarBackgroundDrawable.setColor(mSecondaryColor);
            }

            // Keep the status bar color in step with the action bar
            if (Utils.hasKitKat()) {
                int mStatusColor = adjustAlpha(mBackgroundColor, (alpha >= 255 ? 255 : alpha));
                mStatusBarBackground.setBackgroundColor(mStatusColor);
            }
            setActionBarBackgroundDrawable(mActionBarBackgroundDrawable);

            // On older releases the action bar is refreshed through the
            // drawable callback when the drawable is invalidated.
            if (Build.VERSION.SDK_INT <= 16) {
                mActionBarBackgroundDrawable.setCallback(mDrawableCallback);
            }
            // Set the new alpha
            mActionBarBackgroundDrawable.setAlpha(alpha >= 255 ? 255 : alpha);

            // control when the title should be shown
            if (mActionbarTitle != null && mActionbarSubtitle != null) {
                // The title shows only at full opacity, and the subtitle additionally needs
                // non-empty text.
                if (alpha >= 255) {
                    mActionbarTitle.setVisibility(View.VISIBLE);
                    mActionbarSubtitle.setVisibility(!TextUtils.isEmpty(mActionbarSubtitle.getText()) ? View.VISIBLE : View.GONE);
                } else {
                    mActionbarTitle.setVisibility(View.GONE);
                    mActionbarSubtitle.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Keeps the RGB channels of the color and replaces its alpha. Every caller passes a value from
     * 0 to 255: the secondary alpha equals the clamped input, and the status alpha is clamped.
     */
    private int adjustAlpha(int color, int alpha) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        return Color.argb(alpha, red, green, blue);
    }

    @Override
    public void onShowCallLog(CallLog callLog) {
        // Adds each call log entry to the insights section under the presenter's title. For a
        // contact outside the address book that still needs a name, the formatted default phone
        // number is used instead. An empty label drops the entry. Each added entry recomputes the
        // connect bar margin, since the content height has changed.
        if (callLog != null) {
            String sName = contactFingerprintPresenter.getContactTitle();

            // If the contact is unknown we need to show the phone number instead
            if (!mFullContact.isInAddressBook() && mFullContact.needsAskName()) {
                Phone phone = mFullContact.getDefaultPhone();
                sName = PhoneUtils.formatNumber(JalbetorApplication.getAppContext(), phone.original);
            }
            if (!TextUtils.isEmpty(sName)) {
                mInsightsSection.addCallLog(sName, callLog);
                updateConnectServicesBarTopMargin();
            }
        }

    }

    @Override
    public void onShowSpam(Boolean isSpam) {
        // A true result marks the contact as spam; a false result never clears an earlier mark.
        // The invite section, layout metrics and menu then follow the new state.
        if (mFullContact != null && isSpam) {
            mFullContact.setSpam(true);
        }

        updateInviteSection(mFullContact);
        recomputePhotoAndScrollingMetrics();
        showSpam(isSpam);
    }

    /**
     * Company profiles lose every spam item. A non-spam contact outside the address book gets add
     * and mark-spam. A spammer loses mark-spam and gets unmark, with the rest of the submenu
     * hidden when the contact is outside the address book. The presenter is then rebuilt with the
     * spam state and the name is reapplied, so the title reflects that state.
     */
    private void showSpam(boolean isSpam) {

        // Company profiles get no spam options
        if (mFullContact != null && mFullContact.isCompanyProfile()) {
            showMarkSpamMenuItem(false);
            showUnmarkSpamMenuItem(false);
            showSubMenuItem(false);
        }

        else if (!isSpam && mFullContact != null && !mFullContact.isInAddressBook()) {
            showAddMenuItem(true);
            showMarkSpamMenuItem(true);
            showUnmarkSpamMenuItem(false);
            showSubMenuItem(false);
        }

        if (isSpam) {

            if (mFullContact != null) {
                mFullContact.setSpam(true);
            }

            showMarkSpamMenuItem(false);
            if (mFullContact.isInAddressBook()) {
                showUnmarkSpamMenuItem(true);
            } else {
                showUnmarkSpamMenuItemOnly();
            }
        }

        // Create the ContactFingerPrintPresenter
        // and update the spam ui
        contactFingerprintPresenter = new ContactFingerprintPresenter(mFullContact, isSpam);
        setContactName(contactFingerprintPresenter.getContactTitle());

        // For a spammer hide the invite view and show the spammer subtitle,
        // otherwise clear the action bar subtitle.
        if (isSpam) {
            mInviteView.setVisibility(View.GONE);
            // The spammer subtitle is set only for a resolved contact or one with a non-empty
            // display name.
            if (mFullContact.isResolved() || !TextUtils.isEmpty(mFullContact.getDisplayName())) {
                mActionbarSubtitle.setText(R.string.profile_potential_spammer_title);
                mActionbarSubtitle.setVisibility(View.VISIBLE);
            }
        } else {
            mActionbarSubtitle.setText(null);
            mActionbarSubtitle.setVisibility(View.GONE);
        }
    }

    /**
     * Hides link, share and delete, so unmark is the only entry in the submenu among the items
     * this fragment controls.
     */
    private void showUnmarkSpamMenuItemOnly() {
        showSubMenuItem(true);
        showUnmarkSpamMenuItem(true);
        showLinkUnlinkMenuItem(false);
        showShareMenuItem(false);
        showDeleteMenuItem(false);
    }

    private void setContactName(String name) {
        // Sets the header widget texts from the presenter. It then shows the name, or the unknown
        // title when the name is empty or the presenter asks for a name. In that case, and when
        // the name equals the potential spammer string, tapping the title opens the ask-name
        // dialog. Otherwise the listener is set to null, which removes any earlier one.
        View.OnClickListener onTitleClickListener = null;
        mHeaderAsWidget.setTitle(name);
        mHeaderAsWidget.setSubtitle(contactFingerprintPresenter.getContactSubtitle());
        mHeaderAsWidget.setOptional(contactFingerprintPresenter.getContactAditionalInfo());

        if (!TextUtils.isEmpty(name) && !contactFingerprintPresenter.needsAskNameAction()) {
            mHeaderNameTexView.setText(name);
            mActionbarTitle.setText(name);

            // A potential spammer title lets the user give a name
            if (name.equals(getString(R.string.profile_potential_spammer_title))) {
                onTitleClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mProfileUserActions.showAskForNameDialog(null, mFullContact);
                    }
                };
            }
        } else {
            mActionbarSubtitle.setText(null);
            mActionbarSubtitle.setVisibility(View.GONE);
            mActionbarTitle.setText(getString(R.string.ugc_unknown_actionbar_title));
            onTitleClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mProfileUserActions.showAskForNameDialog(null, mFullContact);
                }
            };
        }
        mActionbarTitle.setOnClickListener(onTitleClickListener);
    }

    /**
     * Error loading received
     */
    @Override
    public void onErrorLoading(FullContact contact) {

        // A loaded not-found result finishes the activity only while a real profile is showing;
        // with no contact or a not-found one showing, the screen stays. Any other error still
        // displays the contact, plus a network toast unless it is a GUI contact.
        if (contact.isNotFound() && contact.isLoaded()) {
            // This aborts the entire profile flow
            if (mFullContact != null && !mFullContact.isNotFound()) {
                mActivity.finish();
            }
        } else {
            onContactLoadComplete(contact);
            if (!contact.isGUIContact()) {
                Toast.makeText(mActivity, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRefreshMenuOptions() {

    }

    @Override
    public void onNeedsAskName(FullContact contact) {

        // If it comes from the call we must launch the
        // ask for name dialog
        if (fromCall) {
            mProfileUserActions.showAskForNameDialog(null, contact);
        }
    }

    @Override
    public void onNeedsConfirmation(FullContact contact) {
        // If it comes from the call we must launch the
        // confirmation dialog
        if (fromCall) {
            mProfileUserActions.showConfirmationDialog(this, contact);
        }
    }

    @Override
    public void onContactLoadComplete(final FullContact fullContact) {

        // Entry point for every load, refresh and synthetic contact. It replaces the current
        // contact and presenter, then fills each section from the new contact. Nothing happens
        // while the fragment is detached.
        if (mActivity != null) {

            mFullContact = fullContact;

            contactFingerprintPresenter = new ContactFingerprintPresenter(mFullContact, fullContact.isSpam());
            setContactName(contactFingerprintPresenter.getContactTitle());
            // Contact details sections:
            //  -Phones
            mPhonesSection.addPhones(fullContact);
            //- Insights (birthdays)
            mInsightsSection.addBirthday(fullContact);
            // - CRM data & Business data
            mCRMWidget.addCRMData(fullContact, getActivity().getSupportFragmentManager());
            mBusinessWidget.addBussinessData(fullContact);
            // -Ratings
            mRatingsSection.addRatings(fullContact);

            // - Address & location
            mAddressSection.addAddresses(fullContact);

            // Works/educations
            mWorksSection.addWorks(fullContact);
            mHeaderPositionTextView.setText(contactFingerprintPresenter.getContactSubtitle());
            aditionalInfo = contactFingerprintPresenter.getContactAditionalInfo();
            // The optional text is set only when it is non-empty, so an earlier value stays in the
            // view when the new one is empty.
            if (!TextUtils.isEmpty(aditionalInfo)) {
                mHeaderOptionalTextView.setText(aditionalInfo);
            }
            mEducationsSection.addEducations(fullContact);

            // Emails
            mEmailsSection.addEmails(fullContact);

            // Websites
            mWebsitesSection.showWebsites(fullContact);

            // Status Updates
            mStatusUpdateWidget.addStatusUpdates(fullContact, getActivity().getSupportFragmentManager());
            mProfilePhotoAdapter.setValues(fullContact);

            // If there are services the user can still connect, show it at the end of the profile
            if (showConnected()) {
                mConnectedService.setVisibility(View.VISIBLE);
            } else {
                // Without a connect bar, a bottom padding of the footer height is added instead,
                // so the last section can scroll clear of the footer.
                mDetailsContainer.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.profile_footer_height));
            }

            mProfileFooter.setFullContact(fullContact);

            mCommHubWidget.setVisibility(View.VISIBLE);
            mCommHubWidget.setEntries(fullContact);
            // The hub listener only records an analytics event naming the clicked service.
            mCommHubWidget.setListener(mCommHubWidgetListener);

            // Update connect services bar margin
            updateConnectServicesBarTopMargin();

            // Track profile view event (first time)
            if (!wasContactLoaded) {
                // On a JSON error the stack trace is printed and the event is not sent.
                JSONObject properties = new JSONObject();
                try {
                    properties.put("Resolved", fullContact.isResolved());
                    properties.put("Spammer", fullContact.isSpam());
                    properties.put("Contact", fullContact.isInAddressBook());
                    properties.put("Institution", fullContact.isInstitutionSourced());
                    MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Profile_View", properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            updateInviteSection(mFullContact);
            onProfileQueryComplete(mFullContact);

            // The stored view counter allows at most two NPS dialogs: the first once resolved
            // contacts reach the first limit, the second once they reach the second limit.
            // Example: with counter 1 and resolved contacts at or above limit 2, the dialog shows
            // and 2 is stored, after which neither condition can match again.
            if (capabilityManager.getVirality().isShowNPS()) {
                int NPSViews = JalbetorCentral.getInt("number_of_nps_views", 0);
                int contactsResolved = JalbetorCentral.getInt("number_of_contacts_resolved", 0);
                int contactsResolvedLimit1 = getResources().getInteger(R.integer.nps_contacts_resolved_limit_1);
                int contactsResolvedLimit2 = getResources().getInteger(R.integer.nps_contacts_resolved_limit_2);
                if (((NPSViews == 0) && (contactsResolved >= contactsResolvedLimit1)) || ((NPSViews == 1) && (contactsResolved >= contactsResolvedLimit2))) {
                    NPSViews++;
                    JalbetorCentral.putIntApply("number_of_nps_views", NPSViews);
                    JalbetorDialogBuilder.createNPSDialog(mActivity, null);
                }
            }
        }
    }

    /**
     * Display invite section on the profile when all the conditions
     * are met
     **/
    private void updateInviteSection(FullContact fullContact) {
        // All four conditions must hold for the invite view to show, and its text uses the short
        // name in upper case. The presenter is read here, so a load must have created it.
        if (capabilityManager.getVirality().isShowInviteOnProfile() && fullContact != null &&
                fullContact.showInviteSection() &&
                JalbetorConfig.getShowInviteProfileModule() &&
                !TextUtils.isEmpty(contactFingerprintPresenter.getContactShortName())) {
            mInviteView.setVisibility(View.VISIBLE);
            mInviteTexView.setText(String.format(getString(R.string.profile_invite_text), contactFingerprintPresenter.getContactShortName().toUpperCase()));
        } else {
            mInviteView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefreshedComplete(FullContact contact) {
        onContactLoadComplete(contact);
    }

    public void reset() {
        // Calls resetCache on phones, addresses, works, educations, emails and the photo adapter;
        // the other sections are not reset here.
        mPhonesSection.resetCache();
        mAddressSection.resetCache();
        mWorksSection.resetCache();
        mEducationsSection.resetCache();
        mEmailsSection.resetCache();
        mProfilePhotoAdapter.resetCache();
    }

    @Override
    public void onShowProfile(String minmatchPhones, String normalizedPhones, boolean isSpam) {
        // Launch the call log loader
        Bundle argsForCall = new Bundle();
        // Starts loaders for calls and for messages under separate tokens. restartLoader replaces
        // any earlier loader with the same id, so repeated calls run fresh queries. The spam
        // loader runs only when the contact is not already known as spam. showSpam then applies
        // the given state before any loader result arrives.
        argsForCall.putString("phones_minmatch", minmatchPhones);
        argsForCall.putString("type_of_call", "call_log_type_call");
        getLoaderManager().restartLoader(ContactQueries.CallLogsQuery.TOKEN_CALLLOGS_CALL, argsForCall, new CallLogsLoaderCallBacks(mActivity, this));

        // Launch the SMS call log loader
        Bundle argsForSMS = new Bundle();
        argsForSMS.putString("phones_minmatch", minmatchPhones);
        argsForSMS.putString("type_of_call", "call_log_type_message");
        getLoaderManager().restartLoader(ContactQueries.CallLogsQuery.TOKEN_CALLLOGS_SMS, argsForSMS, new CallLogsLoaderCallBacks(mActivity, this));

        // Launches the Spammer loader (normalized phones)
        if (!isSpam) {
            Bundle argsForSpam = new Bundle();
            argsForSpam.putString("phones_normalized", normalizedPhones);
            getLoaderManager().restartLoader(ContactQueries.SpamQuery.TOKEN_SPAM, argsForSpam, new SpamLoaderCallBacks(mActivity, this));
        }

        // Forces the ui to show the real spam state
        showSpam(isSpam);
    }

    /**
     * Pushes the connect bar to the bottom of a short profile. The margin is reset to 0, the
     * scroll view is measured within the root size, and any gap between the content and the root
     * height minus the footer becomes the top margin. Example: root 1800 px, footer 150 px,
     * content 1200 px gives a margin of 450 px. Content of 1650 px or more keeps the margin at 0.
     */
    private void updateConnectServicesBarTopMargin() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mConnectedService.getLayoutParams();
        layoutParams.topMargin = 0;
        mConnectedService.setLayoutParams(layoutParams);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mRootView.getWidth(), View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(mRootView.getHeight(), View.MeasureSpec.AT_MOST);
        mScrollView.measure(widthMeasureSpec, heightMeasureSpec);
        final int contentHeight = mScrollViewChild.getMeasuredHeight();
        final int footerHeight = getResources().getDimensionPixelSize(R.dimen.profile_footer_height);
        final int freeSpace = mRootView.getHeight() - footerHeight;
        if (contentHeight < freeSpace) {
            layoutParams.topMargin = freeSpace - contentHeight;
            mConnectedService.setLayoutParams(layoutParams);
        }
    }

    /**
     * False until the runnable posted by onProfileQueryComplete runs for the first load. It gates
     * first-load menu setup, the Profile_View event and the gradient colors.
     */
    private boolean wasContactLoaded = false;
    /**
     * Singleton captured when the fragment is constructed; its virality settings switch the invite
     * section and the NPS dialog.
     */
    private CapabilityManager capabilityManager = CapabilityManager.getInstance();

    /**
     * True as soon as one allowed non-CRM service has no matching service on the current user.
     * False when all such services are connected or the list is empty.
     */
    private boolean showConnected() {
        User currentUser = JalbetorCentral.getInstance().getCurrentUser();
        boolean bShowConnectSection = false;
        for (ServicePresenter sp : CapabilityManager.getInstance().getAllowServices(false, false, false)) {
            // crm services are filtered
            if (sp.getCrm() != null) {
                continue;
            }
            Service service = currentUser.getService(sp.getSanitizeId());
            // The user has not this service connected and is allowed to link
            if (service == null) {
                bShowConnectSection = true;
                break;
            }
        }
        return bShowConnectSection;
    }

    /**
     * True while the loader reports visible progress; onScrollChanged then forces ratio 1, so the
     * action bar is fully opaque.
     */
    private boolean isProgress;

    private CommHubWidget.OnServiceClicked mCommHubWidgetListener = new CommHubWidget.OnServiceClicked() {

        @Override
        public void onServiceClicked(String service) {

            JSONObject properties = new JSONObject();
            try {
                properties.put("Type", service);
                MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Coms_Hub_Click", properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Bound to the looper of the thread that constructs the fragment, so posted work from loader
     * callbacks runs there.
     */
    private Handler mHandler = new Handler();
    /**
     * Menu changes requested before the menu exists. They are replayed in insertion order, so a
     * later request for the same item wins.
     */
    private ArrayList<Runnable> mDeferredUiOperations = new ArrayList<Runnable>();

    /**
     * Each show method queues its change, then tries to run the queue right away.
     */
    private void showAddMenuItem(final boolean visibility) {
        mDeferredUiOperations.add(new Runnable() {
            @Override
            public void run() {
                mAddMenuItem.setVisible(visibility);
            }
        });
        tryExecuteDeferredUiOperations();
    }

    private void showEditMenuItem(final boolean visibility) {
        mDeferredUiOperations.add(new Runnable() {
            @Override
            public void run() {
                mEditMenuItem.setVisible(visibility);
            }
        });
        tryExecuteDeferredUiOperations();
    }

    private void showFavoriteMenuItem(final boolean starred, final boolean visibility) {
        mDeferredUiOperations.add(new Runnable() {
            @Override
            public void run() {
                mFavoriteMenuItem.setVisible(visibility);
                mFavoriteMenuItem.setIcon(starred ? R.drawable.ic_action_profile_favorite_enabled : R.drawable.ic_action_profile_favorite_disabled);
            }
        });
        tryExecuteDeferredUiOperations();
    }

    private void showMarkSpamMenuItem(final boolean visibility) {
        mDeferredUiOperations.add(new Runnable() {
            @Override
            public void run() {
                mMarkSpamMenuItem.setVisible(visibility);
            }
        });
        tryExecuteDeferredUiOperations();
    }

    private void showUnmarkSpamMenuItem(final boolean visibility) {
        mDeferredUiOperations.add(new Runnable() {
            @Override
            public void run() {
                mUnmarkSpamMenuItem.setVisible(visibility);
            }
        });
        tryExecuteDeferredUiOperations();
    }

    private void showLinkUnlinkMenuItem(final boolean visibility) {
        mDeferredUiOperations.add(new Runnable() {
            @Override
            public void run() {
                mLinkUnlinkMenutItem.setVisible(visibility);
            }
        });
        tryExecuteDeferredUiOperations();
    }

    private void showShareMenuItem(final boolean visibility) {
        mDeferredUiOperations.add(new Runnable() {
            @Override
            public void run() {
                mShareMenuItem.setVisible(visibility);
            }
        });
        tryExecuteDeferredUiOperations();
    }

    private void showDeleteMenuItem(final boolean visibility) {
        mDeferredUiOperations.add(new Runnable() {
            @Override
            public void run() {
                mDeleteMenuItem.setVisible(visibility);
            }
        });
        tryExecuteDeferredUiOperations();
    }

    private void showSubMenuItem(final boolean visibility) {
        mDeferredUiOperations.add(new Runnable() {
            @Override
            public void run() {
                // The dummy item is hidden together with every submenu change.
                mDummy.setVisible(false);
                mSubMenuItem.setVisible(visibility);
            }
        });
        tryExecuteDeferredUiOperations();
    }

    private void tryExecuteDeferredUiOperations() {
        // Runs only once menu items exist, using the favorite item as the marker for all of them.
        // The queue is then emptied, so each change runs exactly once.
        if (mFavoriteMenuItem != null) {
            for (Runnable r : mDeferredUiOperations) {
                r.run();
            }
            mDeferredUiOperations.clear();
        }
    }

    /**
     * Get the BaseActivity, return Null if it doesn't not exist
     *
     * @return the hosting activity as BaseActivity
     */
    private BaseActivity getBaseActivity() {
        // Returns null when the fragment is detached or the host is another activity type.
        return (getActivity() instanceof BaseActivity) ? (BaseActivity) getActivity() : null;
    }

    /**
     * Invite a user to download the app based on a fullcontact, either
     * by email or by crafting an SMS message
     *
     * @param fullContact The full contact
     **/
    public void inviteContact(FullContact fullContact, String sourceKey) {
        // This are used for finding the highest priority email
        String contactEmail = null;
        // Keeps the first email with the highest strictly positive priority. When none qualifies,
        // contactEmail stays null and the SMS path is taken.
        int highestPriority = 0;
        for (Email email : fullContact.getEmails()) {
            int priority = EmailUtils.getEmailPriority(email.email);
            if (priority > highestPriority) {
                contactEmail = email.email;
                highestPriority = priority;
            }
        }
        boolean isInviteByEmail = false;
        if (!TextUtils.isEmpty(contactEmail) && highestPriority != 0) {
            isInviteByEmail = true;
        }
        if (isInviteByEmail) {
            // The progress dialog stays up until the success or failure callback hides it.
            getBaseActivity().showLoadProgress("", getString(R.string.dialog_loading));
            JalbetorRestInterface jalbetorRestService = JalbetorApplication.getInterface();
            jalbetorRestService.sendInviteEmailWithCode(contactEmail, sourceKey + "E",
                    new Callback<BackendResponse<InvitationSummery>>() {
                        @Override
                        public void success(BackendResponse<InvitationSummery> data, Response response) {
                            if (getBaseActivity() != null) {
                                getBaseActivity().hideLoadProgress();
                            }
                            try {
                                // The returned data is not used. A BackendException or any other
                                // exception thrown while reading it counts as a failed invite.
                                data.getData();
                                onInviteSuccess();
                            } catch (BackendException e) {
                                LogUtils.LOGE(TAG, "BackendException - Send Session ");
                                onInviteFailure();
                            } catch (Exception e) {
                                LogUtils.LOGE(TAG, "GeneralException - Send Session ");
                                onInviteFailure();
                            }
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            // A transport failure takes the same path: the progress is hidden and
                            // the failure toast is shown.
                            onInviteFailure();
                        }
                    });
        } else {
            // The SMS goes to the original value of the first phone from the iterator. A contact
            // with neither a usable email nor any phone gets no invite.
            if (fullContact.getPhones().size() > 0) {
                String smsInviteText = String.format(getString(R.string.sms_invite), sourceKey + "S");
                try {
                    SMSUtils.sendSMSForResult(getActivity(), fullContact.getPhones().iterator().next().getValue().original, smsInviteText, BaseActivity.INVITE_FRIENDS_REQUEST);
                } catch (ActivityNotFoundException ex) {
                    JalbetorDialogBuilder.createDialog(getActivity(), "", getString(R.string.no_sms), getString(R.string.dialog_alert_capitalized_ok));
                }
            }
        }
    }

    /**
     * Invite contact failed
     **/
    private void onInviteFailure() {
        // Toasts use the application context, so they still show after the fragment has detached.
        if (getBaseActivity() != null) {
            getBaseActivity().hideLoadProgress();
        }
        Context appContext = JalbetorApplication.getAppContext();
        int textResId = R.string.invite_toast_failure_text;
        Toast.makeText(appContext, textResId, Toast.LENGTH_SHORT).show();
    }

    /**
     * On invite contact succeded
     **/
    private void onInviteSuccess() {
        if (getBaseActivity() != null) {
            getBaseActivity().hideLoadProgress();
        }
        Context appContext = JalbetorApplication.getAppContext();
        int textResId = R.string.invite_toast_success_text;
        Toast.makeText(appContext, textResId, Toast.LENGTH_SHORT).show();
    }

    private String getProfileCurrentDisplayName() {
        // Returns the header text as currently shown, or null before onCreateView has found the
        // view.
        return mHeaderNameTexView != null ? mHeaderNameTexView.getText().toString() : null;
    }

    // Pins the selected picture as the contact primary picture
    private void pinPicture(int index) {
        // Makes the picture at the given pager position the contact's primary picture. The small
        // URL falls back to the large URL, and with neither nothing happens. Only contacts with an
        // id other than -1 are updated. All changes go into one batch, which is applied only when
        // a raw contact id is found, so the image-row update below is dropped otherwise.
        final Picture picture = mProfilePhotoAdapter.getPictures().get(index);

        if (TextUtils.isEmpty(picture.smallUrl)) {

            if (TextUtils.isEmpty(picture.largeUrl)) {
                return;
            }

            picture.smallUrl = picture.largeUrl;
        }

        if (mFullContact != null && mFullContact.getContactId() != -1) {
            long contactId = mFullContact.getContactId();
            ArrayList<ContentProviderOperation> dataBatch = Lists.newArrayList();

            String localId = null;

            // A URL pointing into the images provider is replaced with the first stored picture's
            // small URL, or its large URL when the small one is empty, whenever the receiver
            // delivers a non-empty list.
            if (picture.smallUrl.startsWith(JalbetorContract.JalbetorImages.CONTENT_URI.toString())) {
                mFullContact.getPicturesFromContact(new DBResultReceiver() {
                    @Override
                    public void onReceiveResult(Object result) {
                        ArrayList<Picture> listPictures = (ArrayList<Picture>) result;

                        if (listPictures != null && listPictures.size() > 0) {
                            picture.smallUrl = listPictures.get(0).smallUrl;
                            if (TextUtils.isEmpty(picture.smallUrl)) {
                                picture.smallUrl = listPictures.get(0).largeUrl;
                            }
                        }

                    }
                });
            }

            // For local content, the local id and cloud URL are looked up with the URL stripped of
            // "/high". A non-empty cloud URL replaces the small URL, and the matching image row is
            // stamped with the current time as contact primary.
            if (picture.smallUrl.startsWith("content://")) {

                // local content: strip the /high suffix
                String sTempUrl = picture.smallUrl.replace("/high", "");
                // Looks for localId and cloud url
                Cursor cloudImage = mActivity.getContentResolver().query(JalbetorContract.JalbetorImages.CONTENT_URI, new String[]{"DISTINCT jalbetor_images_rawcontact_local_id", "jalbetor_images_cloud_url"}, "jalbetor_images_local_url=? ", new String[]{sTempUrl}, null);

                if (cloudImage != null) {
                    if (cloudImage.moveToNext()) {
                        localId = cloudImage.getString(0);
                        String candidate = cloudImage.getString(1);
                        if (!TextUtils.isEmpty(candidate)) {
                            picture.smallUrl = candidate;
                        }
                    }
                    cloudImage.close();
                }
                ContentProviderOperation.Builder builderData = ContentProviderOperation.newUpdate(JalbetorContract.JalbetorImages.CONTENT_URI);
                builderData.withSelection("jalbetor_images_rawcontact_local_id=? AND jalbetor_images_local_url=?", new String[]{localId, sTempUrl});
                builderData.withValue("jalbetor_images_contact_primary", System.currentTimeMillis());

                dataBatch.add(builderData.build());
            }


            if (!TextUtils.isEmpty(picture.smallUrl)) {
                String rawId = null;
                // The raw contact is found by matching the URL against data2 or data3 of the
                // contact's picture rows, taking the first row returned.
                Cursor searchImage = mActivity.getContentResolver().query(JalbetorContract.JalbetorDatas.CONTENT_URI, new String[]{"jalbetor_data_rawcontact_id"},
                        "jalbetor_data_contact_id=? AND jalbetor_data_type_id=? AND ( data2=? OR data3=? )",
                        new String[]{String.valueOf(contactId), "picture", picture.smallUrl, picture.smallUrl}, "jalbetor_data_contact_id DESC");

                if (searchImage != null) {
                    if (searchImage.moveToNext()) {
                        rawId = searchImage.getString(0);
                    }
                    searchImage.close();
                }

                // We found image by url, but not raw contact, sometime raw contact is changed
                if (TextUtils.isEmpty(rawId) && !TextUtils.isEmpty(localId)) {
                    // Falls back to the raw contact with the local id from the image lookup; that
                    // id exists only for local content URLs.
                    Cursor searchById = mActivity.getContentResolver().query(JalbetorContract.JalbetorRawContacts.CONTENT_URI, new String[]{"_id"}, "jalbetor_contact_id=? AND jalbetor_rawcontact_local_id=? ", new String[]{String.valueOf(contactId), localId}, null);

                    if (searchById != null) {
                        if (searchById.moveToNext()) {
                            rawId = searchById.getString(0);
                        }
                        searchById.close();
                    }
                }

                if (!TextUtils.isEmpty(rawId)) {
                    // The picture rows get the current time as their pin time, the raw contact's
                    // sync status is reset to 0, and both contact photo URIs point to one new URI
                    // ending in the current time.
                    ContentProviderOperation.Builder builderData = ContentProviderOperation.newUpdate(JalbetorContract.JalbetorDatas.CONTENT_URI);
                    builderData.withSelection("jalbetor_data_contact_id=? AND jalbetor_data_type_id=? AND ( data2=? OR data3=? )",
                            new String[]{String.valueOf(contactId), "picture", picture.smallUrl, picture.smallUrl});
                    builderData.withValue("jalbetor_data_pintime", System.currentTimeMillis());
                    dataBatch.add(builderData.build());

                    // Marks the raw contact as dirty too
                    builderData = ContentProviderOperation.newUpdate(JalbetorContract.JalbetorRawContacts.CONTENT_URI);
                    builderData.withSelection("_id=? ", new String[]{String.valueOf(rawId)});
                    // To relaunch the upload process
                    builderData.withValue("sync_status", 0);
                    dataBatch.add(builderData.build());

                    // Point the contact photo uris to a fresh uri so the change is picked up
                    String valueUri = JalbetorContract.JalbetorImages.buildImagesUri("id").buildUpon().appendPath(String.valueOf(System.currentTimeMillis())).build().toString();
                    builderData = ContentProviderOperation.newUpdate(JalbetorContract.JalbetorContacts.CONTENT_URI);
                    builderData.withSelection("_id=?",
                            new String[]{String.valueOf(contactId)});
                    builderData.withValue("jalbetor_contact_photo_uri_high", valueUri);
                    builderData.withValue("jalbetor_contact_photo_uri_low", valueUri);
                    dataBatch.add(builderData.build());

                    try {
                        // The batch is applied as a unit, contact observers are notified with a
                        // network sync request, and sync is started. Provider failures are
                        // rethrown as RuntimeException.
                        mActivity.getContentResolver().applyBatch(JalbetorContract.CONTENT_AUTHORITY, dataBatch);
                        mActivity.getContentResolver().notifyChange(JalbetorContract.JalbetorContacts.CONTENT_URI, null, true);
                        SyncUtils.initSyncProvider(mActivity);
                    } catch (RemoteException e) {
                        throw new RuntimeException("Problem applying batch operation", e);
                    } catch (OperationApplicationException e) {
                        throw new RuntimeException("Problem applying batch operation", e);
                    }

                }
            }
        }
    }

    @Override
    public void onContactMarkedAsSpam(boolean confirmed) {
        // Reapplies the menu and title for the confirmed state; false goes through the non-spam
        // branches of showSpam.
        showSpam(confirmed);
    }

    @Override
    public void onContactNameConfirmed(boolean confirmed) {

    }

    public void onAskNameFromDialog(String sPhoneNumber) {
        // Rebuilds the profile around a number entered in the dialog. The details loader is
        // destroyed so it cannot deliver over the new contact, which is built from the number and
        // the current contact. The call-log and spam loaders then start as in the not-found path
        // of onActivityCreated.
        if (mActivity != null) {
            ((FragmentActivity) mActivity).getSupportLoaderManager().destroyLoader(LOADER_DETAILS);
            FullContact newContact = new FullContact(null, sPhoneNumber, mFullContact);
            onContactLoadComplete(newContact);
            if (fromCall) {
                onNeedsAskName(mFullContact);
            }

            // Load the call logs and spam state for the contact phones
            String sMinmatch = mContactLoaderCallBacks.getMinmatchArgumentsQueryPhones(mFullContact);
            if (!TextUtils.isEmpty(sMinmatch)) {
                onShowProfile(sMinmatch, mContactLoaderCallBacks.getNormalizedArgumentsQueryPhones(mFullContact), false);
            }
        }
    }

    @Override
    public void onContactNameGiven(String name) {

        // Shows the given name and puts it into the invite text. The add item appears when no
        // contact is loaded or the contact is a not-found non-spammer.
        setContactName(name);
        if (mInviteTexView != null) {
            mInviteTexView.setText(String.format(getString(R.string.profile_invite_text), name.toUpperCase()));
        }

        if (mFullContact == null || (mFullContact.isNotFound() && !mFullContact.isSpam())) {
            showAddMenuItem(true);
        }
    }

    @Override
    public void onContactSaved() {

        // After the contact is saved it can no longer be added
        showAddMenuItem(false);
    }

    @Override
    public void onContactMarkedAsFavorite(boolean favorite) {
        showFavoriteMenuItem(favorite, true);
    }

    @Override
    public void onShowProgress(final int visibility) {
        // Stored immediately, so a scroll before the posted work already sees it. The runnable
        // then recomputes metrics, which runs onScrollChanged again and keeps the bar opaque while
        // progress shows, and finally applies the visibility.
        isProgress = visibility == View.VISIBLE;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null) {
                    // Enable the home button
                    ((BaseActivity) mActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    recomputePhotoAndScrollingMetrics();

                    // The reported state is applied to the progress layout here.
                    mProgressLayout.setVisibility(visibility);

                }
            }
        });
    }

    @Override
    public void onShowRelations(ArrayList<RawContact> rawContacts) {
        // Relations are shown only for a non-empty list. The widget receives the activity and
        // fragment manager before the data.
        if (rawContacts != null && rawContacts.size() > 0) {
            mRelationsWidget.setActivity(mActivity);
            mRelationsWidget.setFragmentManager(getActivity().getSupportFragmentManager());
            mRelationsWidget.addRelations(mFullContact, rawContacts);
        }
    }

}

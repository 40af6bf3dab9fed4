/*
 * Hosts a ShareFragment in a FrameLayout built in code and configures it from intent extras
 * carrying the share type, title, body and URL prefix. The window is flagged to turn the screen on
 * and dismiss the keyguard, and a keyguard lock is disabled in onResume and re-enabled in onPause
 * and onDestroy. The action bar title is chosen from the share type before super.onCreate runs,
 * and the fragment is added only on first creation.
 */
package com.jalbetor.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jalbetor.R;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.Utils;

public class ShareActivity extends BaseActivity{
    /**
     * The log tag is built from BaseActivity.class, so this activity's log lines carry that
     * class's tag.
     */
    private static final String TAG = LogUtils.makeLogTag(BaseActivity.class);
    public static final String INTENT_EXTRA_SHARE_TYPE = "shareType";
    public static final String INTENT_EXTRA_SHARE_TITLE = "shareTitle";
    public static final String INTENT_EXTRA_SHARE_BODY = "shareBody";
    public static final String INTENT_EXTRA_SHARE_URL_PREFIX = "shareUrlPrefix";
    /**
     * Id given to the code-built frame so the fragment transaction can target it as its container.
     */
    private static final int CONTENT_VIEW_ID = 10101010;
    private ShareFragment shareFragment;
    KeyguardManager.KeyguardLock keyguardLock;

    private String shareBody;
    private String shareTitle;
    private ShareFragment.ShareType shareType;
    private String shareUrlPrefix;

    @Override
    protected void onServiceAdded() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = km.newKeyguardLock("TAG");
        // These window flags are added before super.onCreate and setContentView.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        if (Utils.hasHoneycomb()) {
        }

        shareType = (ShareFragment.ShareType) getIntent().getSerializableExtra(INTENT_EXTRA_SHARE_TYPE);
        shareTitle = getIntent().getStringExtra(INTENT_EXTRA_SHARE_TITLE);
        shareBody = getIntent().getStringExtra(INTENT_EXTRA_SHARE_BODY);
        shareUrlPrefix = getIntent().getStringExtra(INTENT_EXTRA_SHARE_URL_PREFIX);


        String title = "";
        // spammer uses a fixed title; yelp and love_jalbetor use the title extra, falling back to
        // a fixed string when it is null or empty; any other type leaves the title empty.
        switch (shareType) {
            case spammer:
                title = getString(R.string.share_down_with_spam_title);
                break;
            case yelp:
            case love_jalbetor:
                if(TextUtils.isEmpty(shareTitle)){
                    title = getString(R.string.share_love_jalbetor_title);
                }else{
                    title = shareTitle;
                }
                break;
        }

        // super.onCreate runs only after the extras are read and the title is chosen.
        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle(title);

        FrameLayout frame = new FrameLayout(this);
        frame.setId(CONTENT_VIEW_ID);
        setContentView(frame, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));

        // Only first creation adds the fragment; on recreation the fragment manager restores the
        // existing one, and shareFragment stays null.
        if (savedInstanceState == null) {
            shareFragment = new ShareFragment();

            shareFragment.setShareType(shareType);
            shareFragment.setTitleBody(title, shareBody);
            shareFragment.setShareUrlPrefix(shareUrlPrefix);


            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(CONTENT_VIEW_ID, shareFragment);
            ft.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            // Failures while disabling the keyguard are logged and swallowed so they do not abort
            // onResume.
            keyguardLock.disableKeyguard();
        } catch (Exception ex) {
            LogUtils.LOGE(TAG, "error", ex);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try{
            keyguardLock.reenableKeyguard();
        } catch (Exception ex) {
            LogUtils.LOGE(TAG, "error", ex);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // The keyguard is re-enabled again on destroy as well as on pause, and any failure is
            // logged rather than thrown.
            keyguardLock.reenableKeyguard();
        } catch (Exception ex) {
            LogUtils.LOGE(TAG, "error", ex);
        }
    }
}

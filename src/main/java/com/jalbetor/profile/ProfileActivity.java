package com.jalbetor.profile;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.ui.BaseActivity;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.Utils;

/**
 * Hosts the ProfileFragment. It finishes itself if its window never gains focus within
 * MAX_NON_FOCUS_TIME.
 */
public class ProfileActivity extends BaseActivity {
    private static final String TAG = LogUtils.makeLogTag(ProfileActivity.class);
    public static final int LINK_UNLINK = 103;
    private ProfileFragment profileFragment;
    private boolean shouldCloseActivityIfNotFocused = true;
    /**
     * In milliseconds: 30000 ms = 30 s.
     */
    private final static int MAX_NON_FOCUS_TIME = 30000; //30s
    private final Handler timerHandler = new Handler();
    private Runnable runnable;

    @Override
    @TargetApi(11)
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        if (Utils.hasHoneycomb()) {
        }
        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);

        setContentView(R.layout.content_frame);

        if (savedInstanceState == null) {
            // Create profile fragment.
            profileFragment = createProfileFragment();

            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, profileFragment)
                    .commit();
        } else {
            profileFragment = (ProfileFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        }

        // Close the activity if it never got window focus within the time limit
        // This is a one-shot check. Once focus arrives the flag is never set back to true, so
        // losing focus later does not close the activity.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (shouldCloseActivityIfNotFocused && !isFinishing()) {
                    finish();
                }
            }
        };
        timerHandler.postDelayed(runnable, MAX_NON_FOCUS_TIME);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            shouldCloseActivityIfNotFocused = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() returning the new intent for the fresh fragment.
        setIntent(intent);
        // Bring to front case
        // Create profile fragment.
        profileFragment = createProfileFragment();
        // Replace drops the previous profile fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, profileFragment).commit();

        // A Push_Type extra means the activity was opened from a notification. All notifications
        // and stored missed-call names are then cleared.
        if(intent !=null && intent.getStringExtra("Push_Type") !=null){
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            JalbetorCentral.missedCallNotificationNames.clear();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (profileFragment != null) {
            // Interactive dialogs are dismissed whenever the activity pauses.
            profileFragment.hideAllInteractiveDialogs();
        }
    }

    @Override
    protected void onDestroy() {
        timerHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Creates the fragment that shows the profile. Subclasses
     * can override this method to add additional behavior on the fragment.
     */
    protected ProfileFragment createProfileFragment() {
        return new ProfileFragment();
    }

}

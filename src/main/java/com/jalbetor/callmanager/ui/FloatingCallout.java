/*
 * Shows a callout bubble beside the floating head with a title, a subtitle and either optional
 * text or a rating image, sliding it in when shown. The setters and show work together: show only
 * animates when the view is GONE, the title is non-empty and the callout was marked active, and
 * setTitle retries show so an active callout appears as soon as its first title arrives. Left or
 * right padding is remembered so it can be reapplied after the background changes.
 */
package com.jalbetor.callmanager.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalbetor.R;
import com.jalbetor.ui.widgets.CoreTextView;

public class FloatingCallout extends LinearLayout {
    public static final int POSITION_LEFT = 0;
    public static final int POSITION_RIGHT = 1;
    boolean isActive = false;

    Animation slideFromLeft;
    Animation slideFromRight;
    Animation visibleAnimation;

    CoreTextView mTitle, mSubtitle, mOptional;
    LinearLayout mYelpBlock, mRootView;

    ImageView mYelpRating;

    private boolean isLeftPadded = false, isRightPadded = false;
    private int leftPadding, rightPadding;

    public FloatingCallout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.floating_callout, this, true);
        this.setPadding(2, 0, 2, 4);

        mTitle = (CoreTextView) findViewById(R.id.callout_title);
        mSubtitle = (CoreTextView) findViewById(R.id.callout_subtitle);
        mOptional = (CoreTextView) findViewById(R.id.callout_optional);
        mYelpBlock = (LinearLayout) findViewById(R.id.callout_yelp_block);
        mYelpRating = (ImageView) findViewById(R.id.callout_yelp_rating);
        mRootView = (LinearLayout) findViewById(R.id.callout_root);

        mSubtitle.setMaxWidth(300);

        // Limit the text widths to half of the screen width.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Text widths are capped at half the display width, for example 540 px on a 1080 px
        // screen, which replaces the fixed 300 set just before.
        mSubtitle.setMaxWidth(display.getWidth() / 2);
        mTitle.setMaxWidth(display.getWidth() / 2);
        mOptional.setMaxWidth(display.getWidth() / 2);

        slideFromLeft = AnimationUtils.loadAnimation(context, R.anim.callout_from_left);
        slideFromRight = AnimationUtils.loadAnimation(context, R.anim.callout_from_right);
        // Entry animation used until setPosition picks one.
        visibleAnimation = slideFromLeft;
    }

    public FloatingCallout(Context context) {
        this(context, null);
    }

    public void setYelpMode(boolean yelp) {
        // The optional text and the rating block are exclusive: showing one hides the other.
        if (yelp) {
            mOptional.setVisibility(View.GONE);
            mYelpBlock.setVisibility(View.VISIBLE);
        } else {
            mOptional.setVisibility(View.VISIBLE);
            mYelpBlock.setVisibility(View.GONE);
        }
    }

    public void setYelpRating(int rating) {
        mYelpRating.setImageResource(rating);
    }

    public void setTitle(String text) {
        if (!TextUtils.isEmpty(text)) {
            mTitle.setText(text);

            // render if it was just informed
            if (isActive) {
                show();
            }
        }
    }

    public void setSubtitle(String text) {
        // Empty subtitles are ignored and keep the previous text, unlike setOptionalInfo, which
        // clears and hides its view on empty.
        if (!TextUtils.isEmpty(text)) {
            mSubtitle.setText(text);
        }
    }

    public void setOptionalInfo(String text) {
        if (!TextUtils.isEmpty(text)) {
            mOptional.setText(text);
            mOptional.setVisibility(View.VISIBLE);
        } else {
            mOptional.setText("");
            mOptional.setVisibility(View.GONE);
        }
    }

    public void setSpammerVisualClue() {
        // The stored padding is reapplied because changing the background resource can replace the
        // view's padding with the drawable's own.
        setCalloutBackground(R.drawable.ic_callout_red);
        if (isLeftPadded) {
            setLeftMargin(leftPadding);
        }

        if (isRightPadded) {
            setRightMargin(rightPadding);
        }
    }

    private void setCalloutBackground(int resource) {
        mRootView.setBackgroundResource(resource);
    }

    /**
     * Left and right padding are exclusive; the last call wins and clears the other flag, so
     * setSpammerVisualClue restores only that side.
     */
    public void setLeftMargin(int margin) {
        leftPadding = margin;
        isLeftPadded = true;
        isRightPadded = false;
        mRootView.setPadding(margin, 0, 0, 0);
    }
    
    public void setRightMargin(int margin) {
        rightPadding = margin;
        isRightPadded = true;
        isLeftPadded = false;
        mRootView.setPadding(0, 0, margin, 0);
    }

    public void setPosition(int position) {
        // A head on the left gets a callout sliding in from the right; any other value slides in
        // from the left.
        if (position == POSITION_LEFT) {
            visibleAnimation = slideFromRight;
        } else {
            visibleAnimation = slideFromLeft;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void show() {
        if (this.getVisibility() == GONE && isInitialized() && isActive) {
            // Kept INVISIBLE until the animation starts so the callout is not drawn in its final
            // place first; the listener is replaced on each show.
            this.setVisibility(View.INVISIBLE);
            visibleAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation anim) {
                    FloatingCallout.this.setVisibility(View.VISIBLE);
                }

                public void onAnimationRepeat(Animation anim) {
                }

                public void onAnimationEnd(Animation anim) {
                }
            });

            this.startAnimation(visibleAnimation);
        }
    }

    public void hide() {
        // Stops any running slide-in before hiding, so the next show starts its animation afresh.
        this.clearAnimation();
        this.setVisibility(View.GONE);
    }

    private boolean isInitialized() {
        // The callout counts as ready to show once it has a non-empty title.
        return (!TextUtils.isEmpty(mTitle.getText()));
    }

    public void setActive(boolean value) {
        isActive = value;
    }

    public boolean isActive() {
        return isActive;
    }
}

/*
 * Shows the caller's picture as a draggable floating window over other apps during a call, with a
 * callout hint beside it, a delete band along the bottom and a detailed info panel that opens on
 * tap. Touches on the head window move it by editing headParams and pushing them to the
 * WindowManager. On release the head springs to the nearest screen side, or is removed when
 * dropped below DELETE_ZONE_Y. A single tap toggles isTaped: it springs the head to the offset
 * position and shows the info panel, and a second tap springs it back to currentPoint. The
 * expected order is the constructor, then optionally setContainerDimensions, then
 * attachFloatingHead, showFloatingHead and finally removeFloatingHead; HEAD_DIAMETER,
 * DELETE_ZONE_Y, deleteZoneWarned and isShowing are static, so every instance shares them.
 */
package com.jalbetor.callmanager.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.callmanager.main.CallViewManager;
import com.jalbetor.io.model.contact.contact.Picture;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.ui.utils.VisualHintSpring;
import com.jalbetor.ui.widgets.CircularProfileImageView;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.Utils;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

/**
 * Container for all the chathead view ; manages touch events.
 *
 */
public class FloatingHeadContainer implements GestureDetector.OnGestureListener {

    /**
     * Starts as 90 but the constructor overwrites it with the pixel size of 90dp; being public and
     * static, it holds the value written by the most recent instance.
     */
    public static int HEAD_DIAMETER = 90;
    /**
     * Pixel height of the bottom delete band after conversion; DELETE_ZONE_Y is derived from it.
     */
    public static int DELETE_ZONE_HEIGHT = 70;
    private static final int DEFAULT_HEAD_DIAMETER_DP = 90;
    private static final int DEFAULT_DELETE_ZONE_HEIGHT_DP = 70;

    /**
     * Not focusable, so keys reach the app underneath until allowHeadFocus swaps the flags;
     * gravity, x and y are set in setTargetLayout and then changed live by drags and springs.
     */
    final WindowManager.LayoutParams headParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT);

    /**
     * Gravity and position are rewritten by showHint from the head's current side and top.
     */
    final WindowManager.LayoutParams hintParams= new WindowManager.LayoutParams(
		    WindowManager.LayoutParams.WRAP_CONTENT,
		    WindowManager.LayoutParams.WRAP_CONTENT,
		    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
		    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
		    PixelFormat.TRANSLUCENT);

    /**
     * Full-screen overlay whose gravity is set to BOTTOM in the constructor.
     */
    final WindowManager.LayoutParams deleteZoneParams= new WindowManager.LayoutParams(
            WindowManager.LayoutParams.FILL_PARENT,
            WindowManager.LayoutParams.FILL_PARENT,
            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT);



    /**
     * Holds a dp value until the constructor or setContainerDimensions turns it into the pixel top
     * of a head whose centre sits at the configured offset.
     */
    public int VERTICAL_OFFSET = 120; //Set in container dimensions


    /**
     * Stays 0 unless setContainerDimensions converts a dp offset and subtracts half the head
     * diameter.
     */
    public int HORIZONTAL_OFFSET = 0; //Set in container dimensions

    // Container and components
    private Context mContext;
    FrameLayout mHeadContainer;
    private CircularProfileImageView mPicture;
    private RelativeLayout mPictureContainer;
    private ImageView mChatheadLogo;
    ProgressBar progressImageLoader;



    private GestureDetector mGestureDetector;
    /**
     * Resting position of the head before a tap; springedResetOnTap returns there. It is first
     * created in setTargetLayout, so attachFloatingHead must run before any release or tap.
     */
    private PointF currentPoint;
    /**
     * Position given to setTargetLayout when the head window is first added; its x only decides
     * the side.
     */
    private PointF anchor;
    /**
     * Largest top-left coordinates that keep the whole head on screen: display size minus
     * HEAD_DIAMETER.
     */
    private int maxX, maxY;


    LinearLayout mHintContainer;
    private FloatingCallout mHintRight;
    private FloatingCallout mHintLeft;


    RelativeLayout mDeleteZone;
    private ImageView mDeleteZoneTarget;
    private WindowManager mWindowManager;

    /**
     * Drag distance in pixels past which a drag while expanded collapses and snaps to a side
     * instead of springing back to the tap position.
     */
    private static final int MAX_SNAPBACK_DELTA = 200;
    /**
     * Head y past which a release deletes the head.
     */
    private static int DELETE_ZONE_Y ;
    /**
     * Whether the red tint and haptic buzz were already given for the current entry into the
     * delete band, so they fire once per entry.
     */
    private static boolean deleteZoneWarned = false;
    private FloatingDetailedInfoView mFloatingDetailedInfoView;
    private FloatingHeadInterface mInterface;

    // Flags
    private boolean isTaped = false;
    /**
     * Set by the first ACTION_MOVE of a drag and cleared on ACTION_UP; while set, showHint keeps
     * the hint hidden.
     */
    private boolean isMoving = false;
    /**
     * Guards adding the hint and delete windows and registering the receiver, so a repeated attach
     * does not do them twice.
     */
    private boolean isHintAttached = false;
    /**
     * Set on removal; from then on the touch listener consumes every event and does nothing.
     */
    private boolean isDestroyed = false;
    /**
     * Lets showFloatingHead run once until removeFloatingHead clears it; static, so it is shared
     * by all instances.
     */
    private static boolean isShowing = false;


    // Animations
    private final BaseSpringSystem mSpringSystem = SpringSystem.create();
    /**
     * Initialised in showFloatingHead and switched off on the first touch.
     */
    private VisualHintSpring mVisualHintSpring = new VisualHintSpring();
    private final ScaleSpringListener mScaleSpringListener = new ScaleSpringListener();
    private final SnapSpringListener mSnapSpringListener = new SnapSpringListener();
    private boolean showVisualHint = true;
    private Handler mHandler = new Handler();
    /**
     * True while the snap spring is moving the head; touches are swallowed until the snap listener
     * clears it.
     */
    private boolean isSomeSpringActive = false;
    /**
     * Once an important subtitle is set, later subtitles are ignored until setSpammerVisualClue
     * clears this.
     */
    private boolean isPersistentHintSubtitleSet = false;
    /**
     * Created in initFloatingHeadContainer; gets its listener in attachFloatingHead and is
     * destroyed in removeFloatingHead.
     */
    private Spring mScaleSpring;
    private Spring mSnapSpring;

    /**
     * Negative, so it pulls the hint toward the head: with a 180 px head, hint x is 90 - 15 = 75.
     */
    private static int HINT_PADING = -15;

    // Hands the system's close-dialogs broadcast (HOME pressed...) to onCloseSystemDialogs while
    // the head is attached.
    private final BroadcastReceiver mCloseSystemDialogsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The reason extra may be absent; onCloseSystemDialogs compares from the constant
            // side, so a null reason just does nothing.
            onCloseSystemDialogs(intent.getStringExtra("reason"));
        }
    };

    /**
     * Played on the picture when a visible head is removed; removeFloatingHead swaps its listener
     * to remove the window at the end.
     */
    private Animation shrinkAnimation;

    /**
     * smooth return
     * A spring with a high tension so it doesn't oscillate too much
     * representing the chathead's elasticity
     */
    SpringConfig snapSpringConfig = new SpringConfig(200, 21);

    /**
     * This spring scales the chathead down while it is being dragged
     */
    SpringConfig scaleSpringConfig = new SpringConfig(40, 7);


    /**
     * Inflates the head, hint and delete views without adding them to any window, then converts
     * the dp sizes to pixels. HEAD_DIAMETER must be converted before VERTICAL_OFFSET is reduced by
     * half of it and before maxX and maxY are derived.
     */
    public FloatingHeadContainer(Context context) {

        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        mHeadContainer = (FrameLayout) inflater.inflate(R.layout.floating_head_container_layout, null);
        mPicture = (CircularProfileImageView) mHeadContainer.findViewById(R.id.floating_head_picture);
        mPictureContainer = (RelativeLayout)mHeadContainer.findViewById(R.id.chathead_picture_container);
        mChatheadLogo = (ImageView) mHeadContainer.findViewById(R.id.chathead_logo);
        progressImageLoader =(ProgressBar) mHeadContainer.findViewById(R.id.floating_head_progress_bar);


        mHintContainer = (LinearLayout) inflater.inflate(R.layout.floating_head_hint_layout, null);
        mHintRight = (FloatingCallout) mHintContainer.findViewById(R.id.floating_head_hint);
        mHintLeft = (FloatingCallout) mHintContainer.findViewById(R.id.floating_head_hint_left);

        deleteZoneParams.gravity = Gravity.BOTTOM;
        mDeleteZone = (RelativeLayout) inflater.inflate(R.layout.floating_head_delete_zone, null);
        mDeleteZoneTarget = (ImageView) mDeleteZone.findViewById(R.id.delete_zone_target);


        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Built before VERTICAL_OFFSET is converted, so the default anchor y is the raw 120, not
        // the pixel value.
        anchor = new PointF(0, VERTICAL_OFFSET);


        HEAD_DIAMETER = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_HEAD_DIAMETER_DP, mContext.getResources().getDisplayMetrics());
        VERTICAL_OFFSET = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, VERTICAL_OFFSET, mContext.getResources().getDisplayMetrics());

        // At density 2: 120dp becomes 240 px and the head becomes 180 px, so VERTICAL_OFFSET
        // becomes 240 - 90 = 150.
        VERTICAL_OFFSET -= HEAD_DIAMETER/2;

        DELETE_ZONE_HEIGHT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_DELETE_ZONE_HEIGHT_DP, mContext.getResources().getDisplayMetrics());


        Display display = mWindowManager.getDefaultDisplay();
        // For example, a 1080 px wide display and a 180 px head give maxX = 900.
        maxX = display.getWidth() - HEAD_DIAMETER;
        maxY = display.getHeight() - HEAD_DIAMETER;

        // For example, maxY = 1920 - 180 = 1740 and a 140 px band give DELETE_ZONE_Y = 1600.
        DELETE_ZONE_Y = maxY - DELETE_ZONE_HEIGHT;


        shrinkAnimation = AnimationUtils.loadAnimation(context, R.anim.shrink_to_nothing);


        // Must follow the mWindowManager assignment, since the detailed info view is built with
        // it.
        initFloatingHeadContainer();

        // This listener only hides the head after shrinking; removeFloatingHead replaces it with
        // one that also removes the window.
        shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                mHeadContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // The logo badge appears only once a non-default picture has loaded.
        mPicture.setOnNonDefaultPictureLoaded(new CircularProfileImageView.onNonDefaultPictureLoaded() {
            @Override
            public void onLoadComplete() {
                mChatheadLogo.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Wires the head's touch and gesture handling, creates both springs without listeners and
     * builds the detailed info view that shares this spring system.
     */
    private void initFloatingHeadContainer() {

        setTouchListener(mHeadContainer);
        mGestureDetector = new GestureDetector(mContext, this);

        mScaleSpring = mSpringSystem.createSpring();
        mScaleSpring.setSpringConfig(scaleSpringConfig);
        mSnapSpring = mSpringSystem.createSpring();
        mSnapSpring.setSpringConfig(snapSpringConfig);


        mFloatingDetailedInfoView = new FloatingDetailedInfoView(mContext, mWindowManager, mSpringSystem);
        // A click on the dismiss zone collapses the expanded state through the same toggle as a
        // tap, only when it is expanded; the null event is never read.
        mFloatingDetailedInfoView.setInterface(new FloatingDetailedInfoView.OnDetailedInfoAction() {
            @Override
            public void onDismissZoneClicked() {
                if (isTaped) {
                    onSingleTapUp(null);
                }
            }
        });

        // Keys arrive only while allowHeadFocus has made the head focusable. BACK collapses the
        // expanded state, and returning false lets the key carry on.
        mHeadContainer.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (isTaped) {
                        onSingleTapUp(null);
                    }
                }
                return false;
            }
        });

    }

    /**
     * Only applied when attachFloatingHead adds the head window, and there the x is snapped to a
     * side.
     */
    public void setAnchor(int x, int y) {
        anchor.x = x;
        anchor.y = y;
    }

    public int getVERTICAL_OFFSET() {
        return VERTICAL_OFFSET;
    }

    public int getHORIZONTAL_OFFSET() {
        return HORIZONTAL_OFFSET;
    }

    /**
     * Recomputes every pixel size from dp values, including maxX, maxY and DELETE_ZONE_Y. The
     * offsets are measured to the head's centre and turned into top-left values by subtracting
     * half the diameter.
     */
    public void setContainerDimensions(int headDiameterInDp, int verticalOffsetInDp, int horizontalOffsetInDp, int deleteZoneTopInDp){
        HEAD_DIAMETER = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, headDiameterInDp, mContext.getResources().getDisplayMetrics());
        VERTICAL_OFFSET = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, verticalOffsetInDp, mContext.getResources().getDisplayMetrics());
        VERTICAL_OFFSET -= HEAD_DIAMETER/2;

        HORIZONTAL_OFFSET = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, horizontalOffsetInDp, mContext.getResources().getDisplayMetrics());
        // For example, 40dp at density 2 with a 180 px head gives 80 - 90 = -10.
        HORIZONTAL_OFFSET -= HEAD_DIAMETER/2;

        DELETE_ZONE_HEIGHT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, deleteZoneTopInDp, mContext.getResources().getDisplayMetrics());

        Display display = mWindowManager.getDefaultDisplay();
        maxX = display.getWidth() - HEAD_DIAMETER;
        maxY = display.getHeight() - HEAD_DIAMETER;
        DELETE_ZONE_Y = maxY - DELETE_ZONE_HEIGHT;

        // Fixed pixel margins for the two callouts, independent of the dp values passed in.
        mHintLeft.setRightMargin(140);
        mHintRight.setLeftMargin(100);

        mHintLeft.setPosition(FloatingCallout.POSITION_LEFT);
        mHintRight.setPosition(FloatingCallout.POSITION_RIGHT);
    }

    /**
     * Adds the windows hidden; the head becomes visible only in showFloatingHead. An add that
     * throws, such as a view already in a window, is ignored.
     */
    public void attachFloatingHead() {
        mHeadContainer.setVisibility(View.GONE);
        hideHint();
        mDeleteZone.setVisibility(View.GONE);
        if (!isHintAttached) {
            try {
                mWindowManager.addView(mHintContainer, hintParams);
            } catch (Exception e) {
                //already added ?
            }
            try {
                mWindowManager.addView(mDeleteZone, deleteZoneParams);
            } catch (Exception e) {
                //already added ?
            }
            isHintAttached = true;
            mContext.registerReceiver(mCloseSystemDialogsReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }


        // A null token means the head is not in a window yet. Only then is it positioned, because
        // setTargetLayout updates an already added view.
        if (mHeadContainer.getWindowToken() == null) {
            try {
                mWindowManager.addView(mHeadContainer, headParams);
            } catch (Exception e) {
                //already added ?
            }
            setTargetLayout((int) anchor.x, (int) anchor.y);
        }
        
        

        // Listeners are added here because removeFloatingHead removes all of them.
        mScaleSpring.addListener(mScaleSpringListener);
        mSnapSpring.addListener(mSnapSpringListener);

    }

    /**
     * Non-remote calls start the call-state polling. The hint side is chosen from the head's
     * current x against half of maxX.
     */
    public void showFloatingHead(boolean isRemoteCall) {
        if (!isShowing) {
            mVisualHintSpring.init(mSpringSystem, mPictureContainer);
            if (!isRemoteCall) {
                startCallStateChecker();
            }
            mHeadContainer.setVisibility(View.VISIBLE);
            isTaped = false;
            showHint(headParams.x < maxX / 2 ? 0 : maxX);
            mDeleteZone.setVisibility(View.GONE);
            isShowing = true;
        }
    }

    /**
     * Stops the polling first so no queued check runs again, and marks the instance destroyed so
     * touches stop. A visible head is removed only when the shrink animation ends; the hint and
     * delete windows and the receiver go at once, each in its own try because it may already be
     * gone.
     */
    public void removeFloatingHead() {
        mHandler.removeCallbacks(callStateChecker);

        isDestroyed = true;


        if (mHeadContainer.getVisibility() == View.VISIBLE) {
            // Replaces the constructor's hide-only listener so the window is removed once the
            // shrink finishes.
            shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    internalRemoveFloatingHead();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });

            mPictureContainer.startAnimation(shrinkAnimation);
        } else {
            internalRemoveFloatingHead();
        }

        isHintAttached = false;
        try {
            mContext.unregisterReceiver(mCloseSystemDialogsReceiver);
        } catch (Exception e) {
            //already unregistered
        }
        try {
            mWindowManager.removeView(mHintContainer);
        } catch (Exception e) {
            //already removed ?
        }
        try {
            mWindowManager.removeView(mDeleteZone);
        } catch (Exception e) {
            //already removed ?
        }
        isShowing = false;

        try {
            mScaleSpring.removeAllListeners();
            mSnapSpring.removeAllListeners();
            mScaleSpring.destroy();
            mSnapSpring.destroy();
        } catch (Exception e) {}

        mVisualHintSpring.cleanUp();
        mFloatingDetailedInfoView.cleanUp();
    }

    private void internalRemoveFloatingHead(){
        try {
            mWindowManager.removeView(mHeadContainer);
        } catch (Exception e) {
            //already removed ?
        }
    }


    /**
     * Hands the head's own progress bar, hidden to start, to the picture view along with the
     * reload and attribution views.
     */
    public void setPicture(Picture picture, ProgressBar progress, ImageView reload, ImageView attribution, int defaultPicture) {
        progressImageLoader.setVisibility(View.GONE);
        mPicture.setPicture(picture, progressImageLoader, reload, attribution, defaultPicture);
    }

    public CircularProfileImageView getFloatingHeadPicture() {
        return mPicture;
    }

    /**
     * Drag handling for the head. The position and touch point at ACTION_DOWN are kept in this
     * listener, and every later event's deltas are measured from them.
     */
    private void setTouchListener(final View view) {

        view.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a spring moves the head, or after removal, events are consumed with no
                // drag or gesture handling.
                if (isSomeSpringActive || isDestroyed) {
                    return true;
                }
                // Only the snap spring is stopped; the scale spring keeps running.
                haltAllSprings();
                int yDelta = (int) (event.getRawY() - initialTouchY);
                int xDelta = (int) (event.getRawX() - initialTouchX);
                // This is the larger of the two absolute deltas. For example, 250 px down and 10 px
                // right gives 250, which exceeds MAX_SNAPBACK_DELTA.
                int delta = Math.max(Math.abs(xDelta), Math.abs(yDelta));
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialY = headParams.y;
                        initialX = headParams.x;
                        initialTouchY = event.getRawY();
                        initialTouchX = event.getRawX();
                        //cuz' its touched, leave visal hint alone
                        mVisualHintSpring.setActive(false);

                        break;
                    // The delete check comes first, so a head dropped in the band is removed
                    // rather than snapped.
                    case MotionEvent.ACTION_UP:
                        if (isMoving) {
                            isMoving = false;
                            // With DELETE_ZONE_Y = 1600, a release at y = 1650 deletes while 1590
                            // snaps to a side.
                            if (headParams.y > DELETE_ZONE_Y) {
                                deleteZoneWarned = false;
                                removeFloatingHead();
                                MixPanelUtils.getInstance().trackMixPanelEvent("ChatHead_Removed", null, false);
                                return true;
                            }
                            // Collapsed: snap to the nearest side, report the new anchor and store
                            // it in currentPoint, so a later tap returns there.
                            if (!isTaped) {
                                int finalX = springedSnapToSide();
                                dispatchNewAnchor(finalX, headParams.y);
                                currentPoint.set(finalX, headParams.y);
                            } else {
                                // Expanded: a drag longer than MAX_SNAPBACK_DELTA collapses and
                                // snaps to a side; a shorter one springs back to the tap position.
                                if (isTaped && delta > MAX_SNAPBACK_DELTA) {
                                    isTaped = false;
                                    int finalX = springedSnapToSide();
                                    dispatchNewAnchor(finalX, headParams.y);
                                    currentPoint.set(finalX, headParams.y);
                                } else {
                                    springedMoveOnTap();
                                }
                            }
                        }
                        // Same cleanup as ACTION_CANCEL. The delete band stays visible while
                        // expanded because doBuiltInTapAction showed it.
                        mDeleteZoneTarget.setVisibility(View.INVISIBLE);
                        //stop scaling our target
                        mScaleSpring.setEndValue(0.0d);
                        if (isTaped) {
                            mDeleteZone.setVisibility(View.VISIBLE);
                        } else {
                            mDeleteZone.setVisibility(View.GONE);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isTaped) {
                            // Dragging while expanded hides the info panel, but only once it has
                            // sprung in.
                            if (mFloatingDetailedInfoView.isSpringed()){
                                disallowHeadFocus();
                                mFloatingDetailedInfoView.hide();
                            }
                        }

                        // First move of a drag: hide the hint, show the band and grow its target
                        // once.
                        if (!isMoving) {
                            hideHint();
                            mDeleteZone.setVisibility(View.VISIBLE);
                            mDeleteZoneTarget.setVisibility(View.VISIBLE);
                            //scale up our target
                            mScaleSpring.setCurrentValue(0.0d);
                            mScaleSpring.setEndValue(0.5d);
                        }
                        isMoving = true;                        
                        // Only the bottom and right limits are checked; a move past one leaves
                        // that coordinate at its last value.
                        if(initialY + yDelta <= maxY) {
                        	headParams.y = initialY + yDelta;
                        }
                        if(initialX + xDelta <= maxX) {
                        	headParams.x = initialX + xDelta;
                        }
                        
                        //when in delete zone
                        if (headParams.y > DELETE_ZONE_Y) {
                            if (!deleteZoneWarned) {
                                mDeleteZoneTarget.setBackgroundResource(R.color.translucent_red);
                                mDeleteZoneTarget.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                                deleteZoneWarned = true;
                            }
                        } else {
                            if (deleteZoneWarned) {
                                mDeleteZoneTarget.setBackgroundResource(R.color.bg_transparent);
                                deleteZoneWarned = false;
                            }
                        }
                        // Goes through the guarded helper, which skips the update once the head
                        // window is gone or hidden.
                        updateViewLayout(mHeadContainer, headParams);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mDeleteZoneTarget.setVisibility(View.INVISIBLE);
                        //stop scaling our target
                        mScaleSpring.setEndValue(0.0d);
                        if (isTaped) {
                            mDeleteZone.setVisibility(View.VISIBLE);
                        } else {
                            mDeleteZone.setVisibility(View.GONE);
                        }
                        break;
                }

                if (mGestureDetector.onTouchEvent(event)) {
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Gravity LEFT|TOP makes x and y top-left offsets. x is snapped to the nearer edge: with maxX
     * = 900, an x of 600 is above 450 and becomes 900.
     */
    private void setTargetLayout(int iteratorX, int iteratorY) {
        headParams.gravity = Gravity.LEFT | Gravity.TOP;
        if (iteratorX > maxX / 2)
            headParams.x = maxX;
        else
            headParams.x = 0;
        headParams.y = iteratorY;

        mWindowManager.updateViewLayout(mHeadContainer, headParams);

        // Becomes the rest point that springedResetOnTap returns to.
        currentPoint = new PointF(headParams.x, headParams.y);

        mHeadContainer.requestLayout();
    }

    public void setInterface(FloatingHeadInterface anInterface) {
        mInterface = anInterface;
    }

    public void setContact(FullContact contact) {
        mFloatingDetailedInfoView.setContact(contact, mContext);
    }


    /**
     * Without an interface the new anchor is dropped.
     */
    private void dispatchNewAnchor(int x, int y) {
        if (mInterface != null) {
            mInterface.onNewAnchor(x, y);
        }
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    /**
     * Also called with null from the dismiss zone and the BACK key, so the event is never read
     * here.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        isTaped = !isTaped;
        hideHint();
        doBuiltInTapAction(isTaped);
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
        return false;
    }

    private void hideHint(){
        mHintContainer.setVisibility(View.GONE);
        mHintLeft.hide();
        mHintRight.hide();
    }

    /**
     * Places the hint beside the head on the side facing the screen centre and aligns it with the
     * head's top. The window is moved even when the hint stays hidden; it becomes visible only
     * when no drag is in progress and the head is collapsed.
     */
    private void showHint(int xPosition){

        if (xPosition < (maxX / 2)){
	        //head on the left, hint shown on its right
	        hintParams.gravity = Gravity.LEFT | Gravity.TOP;
	        // With LEFT gravity x is measured from the left edge and with RIGHT gravity from the
	        // right edge, so the same value mirrors the hint.
	        hintParams.x = (HEAD_DIAMETER/2) + HINT_PADING;
	        hintParams.y = headParams.y ;
	
	
	        mHintLeft.setActive(false);
	        mHintRight.setActive(true);
	
	
	        mHintLeft.hide();
	        try {
				// A failed update, for example when the hint window is not attached, is ignored.
				mWindowManager.updateViewLayout(mHintContainer, hintParams);
			} catch (Exception e) {
			}
	        if (!isMoving && !isTaped){
	            mHintContainer.setVisibility(View.VISIBLE);
	            mHintRight.show();
	        }
        } else {
	        //head on the right, hint shown on its left
            hintParams.gravity = Gravity.RIGHT | Gravity.TOP;
            hintParams.x = (HEAD_DIAMETER/2) + HINT_PADING;
            hintParams.y = headParams.y ;

            mHintLeft.setActive(true);
            mHintRight.setActive(false);

            mHintRight.hide();
            try {
				mWindowManager.updateViewLayout(mHintContainer, hintParams);
			} catch (Exception e) {
			}
            if (!isMoving && !isTaped){
                mHintContainer.setVisibility(View.VISIBLE);
                mHintLeft.show();
            }
        }

    }

    /**
     * True if selected, false if not.
     *
     * @param state the selected action
     */
    void doBuiltInTapAction(boolean state) {
        // Expanding springs the head to its offset position, shows the band, makes the head
        // focusable so BACK reaches its key listener and shows the panel; collapsing reverses each
        // step.
        if (state) {
            springedMoveOnTap();
            mDeleteZone.setVisibility(View.VISIBLE);
            allowHeadFocus();
            mFloatingDetailedInfoView.show();
        } else {
            springedResetOnTap();
            mDeleteZone.setVisibility(View.GONE);
            disallowHeadFocus();
            mFloatingDetailedInfoView.hide();

        }
    }

    public void setIncominCallMode() {
        if (mFloatingDetailedInfoView != null) {
            mFloatingDetailedInfoView.setIncomingCallMode(true);
        }
    }


    public void setHintTitle(String hintTitle) {
        mHintRight.setTitle(hintTitle);
        mHintLeft.setTitle(hintTitle);
    }

    /**
     * For example, an important subtitle "A" followed by an ordinary "B" leaves "A" shown, because
     * the lock is already set when "B" arrives.
     */
    public void setHintSubtitle(String hintSubtitle, boolean important) {
        if (!isPersistentHintSubtitleSet) {
            mHintRight.setSubtitle(hintSubtitle);
            mHintLeft.setSubtitle(hintSubtitle);
        }
        // The OR keeps the lock set once set; only setSpammerVisualClue clears it.
        isPersistentHintSubtitleSet |= important;
    }

    public void setHintOptionalInfo(String optionalInfo) {
        mHintRight.setOptionalInfo(optionalInfo);
        mHintLeft.setOptionalInfo(optionalInfo);
    }

    public void setYelpMode() {
        mHintRight.setYelpMode(true);
        mHintLeft.setYelpMode(true);
    }

    public void setHintYelpRating(int ratingResId) {
        mHintLeft.setYelpMode(true);
        mHintLeft.setYelpRating(ratingResId);
        mHintRight.setYelpMode(true);
        mHintRight.setYelpRating(ratingResId);
    }

    public void setSpammerVisualClue() {
        mHintLeft.setSpammerVisualClue();
        mHintRight.setSpammerVisualClue();
        // Clears the subtitle lock so the next subtitle is shown.
        isPersistentHintSubtitleSet = false;
        mFloatingDetailedInfoView.setSpammerMode(true);
    }

    /**
     * Puts the snap spring at rest so a new touch starts from the head's current position.
     */
    private void haltAllSprings(){
        mSnapSpring.setAtRest();
    }


    /**
     * Called by the close-dialogs receiver with its reason extra; a null reason does nothing.
     */
    public void onCloseSystemDialogs(String reason) {
        // Close the CallView in the event of the user
        // pressing the "HOME" button.
        if ("homekey".equals(reason)) {
            CallViewManager callViewManager = CallViewManager.getInstance(mContext, JalbetorCentral.getTargetCallWindowClass());
            callViewManager.stopCallWindow();
        }
    }


    /**
     * Skips the update when the view has no window or its window is hidden, and ignores failures
     * while it is being removed.
     */
    private void updateViewLayout(View view, WindowManager.LayoutParams vParams) {
        if (mWindowManager != null && view != null
                && view.getWindowVisibility() != View.GONE
                && view.getWindowToken() != null) {
            try {
                mWindowManager.updateViewLayout(view, vParams);
            } catch (Exception e) {
                //View is already removed or removing
            }
        }
    }

    /**
     * The target top-left is (HEAD_DIAMETER/2 + HORIZONTAL_OFFSET, VERTICAL_OFFSET), and the
     * deltas are the target minus the current position. With the head at (900, 500), a 180 px
     * head, offset 0 and VERTICAL_OFFSET 150, the deltas are (-810, -350), ending at (90, 150).
     */
    private void springedMoveOnTap() {
        mSnapSpringListener.setSnapDeltas(-headParams.x + HEAD_DIAMETER / 2 + HORIZONTAL_OFFSET,
                -headParams.y + VERTICAL_OFFSET);
        mSnapSpringListener.setSnapStartingPoint(headParams.x, headParams.y);
        mSnapSpring.setSpringConfig(snapSpringConfig);
        mSnapSpring.setCurrentValue(1.0);
        // Set before the end value so touches are ignored from the first spring step.
        isSomeSpringActive = true;
        mSnapSpring.setEndValue(0.0);
    }

    private void springedResetOnTap() {
        // Deltas lead from the current position back to the rest point stored before the tap.
        mSnapSpringListener.setSnapDeltas((int) currentPoint.x - headParams.x, (int) currentPoint.y - headParams.y);
        mSnapSpringListener.setSnapStartingPoint(headParams.x, headParams.y);
        mSnapSpring.setSpringConfig(snapSpringConfig);
        mSnapSpring.setCurrentValue(1.0);
        isSomeSpringActive = true;
        mSnapSpring.setEndValue(0.0);
    }

    /**
     * Springs the head to the nearest screen side and returns its final x position.
     */
    private int springedSnapToSide() {
        int deltaX;
        int finalX;
        // Compares the head's centre with the screen centre: with width 1080, x 500 and a 180 px
        // head, 590 > 540 picks the right side, and deltaX = 900 - 500 = 400.
        if (headParams.x + HEAD_DIAMETER / 2 > mWindowManager.getDefaultDisplay().getWidth() / 2) {
            deltaX = maxX - headParams.x;
            finalX = maxX;
        } else {
            deltaX = -headParams.x;
            finalX = 0;
        }
        // Horizontal move only; y stays where the finger left it.
        mSnapSpringListener.setSnapDeltas(deltaX, 0);
        mSnapSpringListener.setSnapStartingPoint(headParams.x, headParams.y);
        mSnapSpring.setSpringConfig(snapSpringConfig);
        mSnapSpring.setCurrentValue(1.0);
        isSomeSpringActive = true;
        mSnapSpring.setEndValue(0.0);
        return finalX;
    }



    /**
     * Moves the head from a starting point along stored deltas as the spring runs from 1 to 0,
     * using snapPct = 1 - value. Values outside 0..1 come from spring overshoot and are handled
     * separately.
     */
    private class SnapSpringListener extends SimpleSpringListener {
        private int snapDeltaX;
        private int snapDeltaY;
        private int initialX;
        private int initialY;


        public void setSnapDeltas(int deltaX, int deltaY){
            snapDeltaX = deltaX;
            snapDeltaY = deltaY;
        }

        public void setSnapStartingPoint(int startingX, int startingY){
            initialX = startingX;
            initialY = startingY;
        }

        @Override
        public void onSpringUpdate(Spring spring) {
            // For example, a spring value of 0.25 gives snapPct 0.75.
            float snapPct = (float) SpringUtil.mapValueFromRangeToRange(
                    spring.getCurrentValue(), 0d, 1d, 1d, 0d);

            if (snapPct >= 0f && snapPct <= 1f) {
                //controlled spring

                int currentDeltaX = (int) (snapDeltaX * snapPct);
                headParams.x = initialX + currentDeltaX;
                int currentDeltaY = (int) (snapDeltaY * snapPct);
                headParams.y = initialY + currentDeltaY;
            }
            // springing back on release
            else if (snapPct < 0f) {
                isSomeSpringActive = false;
                int currentDeltaX = (int) (-snapPct * snapDeltaX);
                headParams.x = initialX + currentDeltaX;
                headParams.y = initialY;
            } else if (snapPct > 1f){
                isSomeSpringActive = false;
                //springing back from controlled action (tap)
                if (isTaped) {
                    mFloatingDetailedInfoView.spring();
                }

                int currentDeltaX = (int) ((2 - snapPct)* snapDeltaX);
                headParams.x = initialX + currentDeltaX;
                headParams.y = initialY + snapDeltaY;
            }

            // The layout is pushed only when an interface has been set.
            if (mInterface != null) {
                updateViewLayout(mHeadContainer, headParams);
            }
        }

        @Override
        public void onSpringAtRest(Spring spring) {
            isSomeSpringActive = false;
            showHint(headParams.x);
        }
    }

    /**
     * Maps the scale spring's 0..1 onto scales 1..0.5, so the drag's end value 0.5 shrinks the
     * picture to 0.75. setScaleX needs API 11, hence the Honeycomb check.
     */
    private class ScaleSpringListener extends SimpleSpringListener {

        @Override
        @TargetApi(11)
        public void onSpringUpdate(Spring spring) {
            float mappedValue;
            if (spring == mScaleSpring) {
                mappedValue = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, 1, 0.5);
                if (mPictureContainer != null){
                    if (Utils.hasHoneycomb()){
                        mPictureContainer.setScaleX(mappedValue);
                        mPictureContainer.setScaleY(mappedValue);
                    }
                }
            }
        }

    }

    private void allowHeadFocus(){
        // Replaces all flags. The new flags reach the window on the next updateViewLayout with
        // headParams, such as the snap spring updates started by the same tap.
        headParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        //Allow our view's key input (BACK to dismiss detailed info)
        mHeadContainer.setFocusable(true);
        mHeadContainer.setFocusableInTouchMode(true);
        mHeadContainer.requestFocus();

        mHeadContainer.requestLayout();
    }

    private void disallowHeadFocus(){
        // Restores the non-focusable flag, which also reaches the window only on the next layout
        // update.
        headParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        //No need to allow for our view's key input (BACK to dismiss detailed info)
        mHeadContainer.setFocusable(false);
        mHeadContainer.setFocusableInTouchMode(false);
        mHeadContainer.clearFocus();

        mHeadContainer.requestLayout();
    }


    /**
     * Removes the head once no call is active; otherwise it checks again every second.
     */
    Runnable callStateChecker = new Runnable() {
        @Override
        public void run() {
            // This local shadows the field and uses the application context.
            Context mContext = JalbetorApplication.getAppContext();
            if (!PhoneUtils.isCallActive(mContext)) {
                removeFloatingHead();
            }else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    private void startCallStateChecker(){
        // The first check runs 5 seconds after the head is shown.
        mHandler.postDelayed(callStateChecker, 5000);
    }
}

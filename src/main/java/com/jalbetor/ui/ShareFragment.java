/*
 * Lets the user edit a share message, pick Facebook and/or Twitter, post it through the backend
 * and watch per-channel progress before the host activity closes. The EditText always holds one
 * "$" placeholder, drawn as an icon by an ImageSpan, that marks where the Twitter limit maxTweet
 * falls; a TextWatcher rebuilds the text after each user edit to keep it there. Setters must run
 * before onCreate, which fixes maxTweet from the share URL. Each backend callback removes its
 * channel from channelsToShare and animates its row, and once that map is empty the overlay hides
 * and the activity finishes.
 */
package com.jalbetor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.ServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShareFragment extends Fragment {

    private static final String TAG = LogUtils.makeLogTag(ShareFragment.class);

    /**
     * These codes are the map values that showLoader switches on to pick a loading row; the map
     * keys are the FACEBOOK and TWITTER names.
     */
    private static final int SHARE_FACEBOOK = 1;
    private static final int SHARE_TWITTER = 2;

    /**
     * Total tweet budget; onCreate subtracts the share URL and the three-character " - " separator
     * added in shareFeedbackOnService to get maxTweet.
     */
    private static final int MAX_TWITTER_MSG_LENGTH = 140;

    private static final String SHARE_URL = "http://jalbetor.com/D/";

    private static final String FACEBOOK = "facebook";
    private static final String TWITTER = "twitter";

    /**
     * Chooses the image, subtitle, default message, the letter appended to the share URL and the
     * analytics Type value.
     */
    public enum ShareType {
        spammer,
        love_jalbetor,
        yelp
    }

    // UI
    private ViewGroup mRootView;
    private EditText myText;
    private Button shareButton;
    private ImageButton toggleFb;
    private ImageButton toggleTwitter;
    private TextView subtitle;

    private TextView oShareInfo;
    private RelativeLayout oLoadingOverlay;

    private LinearLayout shareDescriptionLayout;
    private RelativeLayout shareLayout;

    private ImageView image;

    /**
     * Stays spammer when setShareType is never called.
     */
    private ShareType shareType = ShareType.spammer;

    private String message = "";
    /**
     * Index of the "$" placeholder in myText: maxTweet when the text overflows, otherwise the last
     * index.
     */
    private int iconPosition = 0;
    /**
     * Cursor index to restore after the watcher replaces the text; kept in a field because the
     * nested, self-triggered onTextChanged call applies it again.
     */
    private int edittextPosition = 0;
    /**
     * Set just before the watcher calls setText, so the nested onTextChanged only restores the
     * cursor and clears the flag instead of rebuilding a second time.
     */
    private boolean edittextModified = false;
    private String shareTitle;
    private String shareBody;
    /**
     * Number of message characters that fit before the Twitter icon; computed once in onCreate.
     */
    private int maxTweet;
    private boolean isTwitterEnabled = false;
    private boolean isFacebookEnabled = false;
    private Activity myActivity;
    /**
     * Placed between SHARE_URL and the type letter by getShareUrl; changing it after onCreate
     * alters the posted URL but not maxTweet.
     */
    private String shareUrlPrefix = "IP";

    /**
     * Channels whose request is still pending, keyed by name; filled by share(), drained by
     * setLoadingIconToSuccess, and nulled in onDetach so late callbacks return early.
     */
    private Map<String,Integer> channelsToShare;

    /**
     * Kept so onResume can unregister the previous instance before adding a new one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Must be called before onCreate and onCreateView, because maxTweet, the image, the subtitle
     * and the default message are derived from it there.
     */
    public void setShareType(ShareType share_type) {
        shareType = share_type;
    }

    public void setShareUrlPrefix(String urlPrefix) {
        shareUrlPrefix = urlPrefix;
    }

    /**
     * The body replaces the default text only for love_jalbetor and yelp, and only when
     * non-empty.
     */
    public void setTitleBody(String title, String tbody) {
        this.shareTitle = title;
        this.shareBody = tbody;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        myActivity = activity;
        // Created here rather than at declaration so onDetach can null it and
        // setLoadingIconToSuccess can treat null as detached.
        channelsToShare = new HashMap<String,Integer>();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulling these tells setLoadingIconToSuccess and the delayed finish runnable that the
        // fragment is gone.
        myActivity = null;
        channelsToShare = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Example: with the default prefix IP, type spammer and Twitter, the URL is 26 characters
        // (22 for SHARE_URL plus "IPST"), so maxTweet = 140 - 26 - 3 = 111 and a posted tweet is
        // at most 111 + 3 + 26 = 140 characters.
        maxTweet = MAX_TWITTER_MSG_LENGTH - getShareUrl(TWITTER).length() - 3;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_share, null);

        subtitle = (TextView) mRootView.findViewById(R.id.share_subtitle);

        shareLayout = (RelativeLayout) mRootView.findViewById(R.id.shareLayout);

        myText = (EditText) mRootView.findViewById(R.id.share_edittext);
        shareButton = (Button) mRootView.findViewById(R.id.share_button);

        toggleFb = (ImageButton) mRootView.findViewById(R.id.toggle_fb_switch);
        toggleTwitter = (ImageButton) mRootView.findViewById(R.id.toggle_twitter_switch);

        oShareInfo = (TextView) mRootView.findViewById(R.id.share_info);
        oLoadingOverlay = (RelativeLayout) mRootView.findViewById(R.id.share_loading_overlay);

        shareDescriptionLayout = (LinearLayout) mRootView.findViewById(R.id.share_description_layout);

        image = (ImageView) mRootView.findViewById(R.id.share_image);

        // Builds the placeholder text before the watcher is attached, so this first setText does
        // not run the rebuild logic; it depends on maxTweet from onCreate.
        prepareTwitterLimitText();

        prepareImage();

        prepareSubtitle();

        // Records a view event with the current type and connected services.
        trackMixpanelEvent("Share_View");

        return mRootView;
    }

    /**
     * Runs on every onResume, so returning from AddServiceActivity re-reads the connection state;
     * a connected service is switched on, while a disconnected one keeps its previous flag and
     * image.
     */
    private void prepareToggleButtons() {
        if (ServiceUtils.isServiceConnected(getString(R.string.service_twitter_name))) {
            isTwitterEnabled = true;
            toggleTwitter.setImageResource(R.drawable.btn_share_twitter_on);
        }

        if (ServiceUtils.isServiceConnected(getString(R.string.service_facebook_name))) {
            isFacebookEnabled = true;
            toggleFb.setImageResource(R.drawable.btn_share_fb_on);
        }

        toggleTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the inverse of the current flag; setChecked decides whether it takes
                // effect.
                setChecked(TWITTER, !isTwitterEnabled);
            }
        });

        toggleFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(FACEBOOK, !isFacebookEnabled);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    private void prepareImage() {

        switch (shareType) {
            // yelp shares the love_jalbetor image, and below also its subtitle.
            case love_jalbetor:
            case yelp:
                image.setImageResource(R.drawable.share_love);
                break;
            case spammer:
                image.setImageResource(R.drawable.share_fight_spam);
                break;
            default:
                break;
        }

    }

    private void prepareSubtitle() {

        switch (shareType) {
            case love_jalbetor:
            case yelp:
                subtitle.setText(R.string.share_love_jalbetor);
                break;
            case spammer:
                // spammer shows no subtitle; GONE removes the view from layout instead of leaving
                // a blank line.
                subtitle.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    public void onResume() {

        super.onResume();

        // Each resume creates a new listener, so the previous one is removed first and only one
        // fires per layout pass.
        if (layoutListener != null) {
            shareLayout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // When the root view is more than 150 pixels taller than the share layout, the
                // description block is hidden; otherwise it is shown again.
                int heightDiff = shareLayout.getRootView().getHeight() - shareLayout.getHeight();

                if (heightDiff > 150) {
                    shareDescriptionLayout.setVisibility(View.GONE);
                } else {
                    shareDescriptionLayout.setVisibility(View.VISIBLE);
                }
            }
        };
        shareLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // Runs after the layout listener so the toggles reflect services connected while the
        // fragment was paused.
        prepareToggleButtons();

    }

    /**
     * Sets up share_info's inline icon, picks the starting message for shareType, inserts the "$"
     * placeholder at the Twitter limit or at the end, and attaches the watcher that keeps that
     * placement during edits.
     */
    private void prepareTwitterLimitText() {

        // Load bitmap icon
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.share_tweet_limit);

        // Get the aspect ratio
        double scale = b.getWidth() / b.getHeight();

        // Convert 14sp to pixels according to screen density.
        int heightTextView = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        // width/height is int division, so a 45x20 bitmap gives 2; with 14sp at 42 px the icon
        // becomes 84x42.
        int widthTwitterIcon = (int) (heightTextView * Math.round(scale)); // Ensure we get a perfect multiple of original icon size

        // Create copy scaled bitmap.
        Bitmap eofTwitter = Bitmap.createScaledBitmap(b, widthTwitterIcon, heightTextView, false);

        // One span instance is used for both share_info and the initial EditText text.
        ImageSpan imageSpan = new ImageSpan(myActivity, eofTwitter, ImageSpan.ALIGN_BASELINE);

        SpannableStringBuilder textViewSSB = new SpannableStringBuilder(oShareInfo.getText().toString());

        // The '{' and '}' indices come from the share_info string resource, so the TextView's
        // current text must match it; the icon replaces the braces and everything between them.
        textViewSSB.setSpan(imageSpan, myActivity.getString(R.string.share_info).indexOf('{'), myActivity.getString(R.string.share_info).indexOf('}') + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        oShareInfo.setText(textViewSSB, TextView.BufferType.SPANNABLE);

        switch (shareType) {
            case love_jalbetor:
            case yelp:
                message = TextUtils.isEmpty(shareBody) ? myActivity.getString(R.string.share_love_jalbetor_copy) : shareBody;
                break;
            case spammer:
                message = myActivity.getString(R.string.share_down_with_spam);
                break;
            default:
                break;
        }

        // Overflow case: with maxTweet 111 and a 120-character message, "$" goes to index 111, the
        // text becomes 121 characters, and indices 112 to 120 are italic and blue to show the part
        // Twitter will cut.
        if (message.length() > maxTweet) {
            message = message.substring(0, maxTweet) + "$" + message.substring(maxTweet, message.length());
            iconPosition = maxTweet;
            SpannableStringBuilder editTextSSB = new SpannableStringBuilder(message);
            editTextSSB.setSpan(imageSpan, maxTweet, maxTweet + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            StyleSpan boldSpan = new StyleSpan(Typeface.ITALIC);
            ForegroundColorSpan FCS = new ForegroundColorSpan(Color.rgb(68, 131, 196));
            editTextSSB.setSpan(boldSpan, maxTweet + 1, message.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            editTextSSB.setSpan(FCS, maxTweet + 1, message.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            myText.setText(editTextSSB, TextView.BufferType.SPANNABLE);
            // Cursor at the very end here; in the short case it stops before the trailing
            // placeholder.
            myText.setSelection(myText.getText().length());
        } else {
            // Add "$" as placeholder for the twitter icon
            message = message + "$";
            // E.g. a 20-character message gets the "$" at index 20.
            iconPosition = message.length() - 1;
            SpannableStringBuilder editTextSSB = new SpannableStringBuilder(message);
            editTextSSB.setSpan(imageSpan, message.length() - 1, message.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            myText.setText(editTextSSB, TextView.BufferType.SPANNABLE);
            myText.setSelection(myText.getText().length() - 1);
        }

        // Called for every change, including those caused by its own setText; edittextModified
        // tells the two apart.
        myText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //To avoid the loop caused when we calling setText() inside addTextChangedListener
                if (!edittextModified) {

                    // This local shadows the field, which keeps the initial message.
                    String message = s.toString();

                    // With the placeholder at index 0 and a change that inserts nothing, the
                    // substring cases below use 1 as the placeholder index.
                    if ((iconPosition == 0) && count == 0) {

                        iconPosition = 1;

                    }
                    // Rebuild the message without the icon placeholder

                    if (start <= iconPosition && count >= before && iconPosition != maxTweet) {
                        // Edit at or before a trailing placeholder: it has shifted by count -
                        // before, so keeping only the text before its new index drops it; e.g.
                        // "Hi$" with iconPosition 2 and "!" typed at 2 gives "Hi!$", cut to "Hi!".
                        message = (s.toString().substring(0, iconPosition + count - before));
                    } else if (start <= iconPosition && count < before && iconPosition != maxTweet) {
                        // Deletion before a trailing placeholder: e.g. "Hi!$" losing "!" at 2
                        // gives "Hi$", cut at 3 - 1 = 2 to "Hi".
                        message = (s.toString().substring(0, iconPosition - before));
                    } else if (start <= iconPosition && count >= before && iconPosition == maxTweet) {
                        // Placeholder at maxTweet in mid-text: the parts before and after its
                        // shifted index are joined, removing only the "$".
                        message = (s.toString().substring(0, iconPosition + count - before) + s.toString().substring(iconPosition + count - before + 1));
                    } else if (start <= iconPosition && count < before && iconPosition == maxTweet) {
                        // Deletion before the mid-text placeholder: the prefix up to its shifted
                        // index is joined with the tail taken from the old iconPosition.
                        message = (s.toString().substring(0, iconPosition - before) + s.toString().substring(iconPosition));
                    } else if (start > iconPosition) {
                        // An edit after the placeholder leaves its index unchanged, so only the
                        // character at iconPosition is removed.
                        message = (s.toString().substring(0, iconPosition) + s.toString().substring(iconPosition + 1));
                    }

                    // Load bitmap icon
                    Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.share_tweet_limit);

                    // Get the aspect ratio
                    double scale = b.getWidth() / b.getHeight();

                    // Convert 14sp to pixels according to screen density.
                    int heightTextView = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
                    // Same sizing as in prepareTwitterLimitText, repeated for every edit that is
                    // not self-triggered.
                    int widthTwitterIcon = (int) (heightTextView * Math.round(scale)); // Ensure we get a perfect multiple of original icon size

                    // Create copy scaled bitmap.
                    Bitmap eofTwitter = Bitmap.createScaledBitmap(b, widthTwitterIcon, heightTextView, false);

                    ImageSpan imageSpan = new ImageSpan(myActivity, eofTwitter, ImageSpan.ALIGN_BASELINE);

                    SpannableStringBuilder editTextSSB;

                    // If the message is longer than maxTweet, insert the twitter icon at position maxTweet
                    if (message.length() > maxTweet) {

                        // Re-applies the overflow layout: the cleaned text gets "$" at maxTweet
                        // and the tail after it is styled, so the placeholder stays at the limit
                        // wherever the user typed.
                        message = message.substring(0, maxTweet) + "$" + message.substring(maxTweet, message.length());
                        iconPosition = maxTweet;
                        editTextSSB = new SpannableStringBuilder(message);
                        editTextSSB.setSpan(imageSpan, maxTweet, maxTweet + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        StyleSpan boldSpan = new StyleSpan(Typeface.ITALIC);
                        ForegroundColorSpan FCS = new ForegroundColorSpan(Color.rgb(68, 131, 196));
                        editTextSSB.setSpan(boldSpan, maxTweet + 1, message.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        editTextSSB.setSpan(FCS, maxTweet + 1, message.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE); // +1 to skip the "$" character
                    }

                    //else insert eofTwitter icon at the end of message
                    else {
                        //adding "$" to the end to be replaced by the icon
                        message = message + "$";
                        // The icon goes at the new last index, matching the trailing-placeholder
                        // cases above.
                        iconPosition = message.length() - 1;
                        editTextSSB = new SpannableStringBuilder(message);
                        editTextSSB.setSpan(imageSpan, message.length() - 1, message.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    // Must be set before the setText below, because TextView.setText calls this
                    // watcher again synchronously.
                    edittextModified = true;

                    // specify the absolute or modified position of the EditText cursor
                    if (start == iconPosition && start != 0 && start + count == message.length()) {
                        // The edit started where the placeholder now sits and reaches the end of
                        // the text, so the cursor stays just before the icon.
                        edittextPosition = start; //stick the cursor before the icon
                    } else if (count > before && start != maxTweet) {
                        // Insertion away from the limit: the cursor goes after the inserted
                        // characters, e.g. start 2 and count 1 give 3 in the "Hi!$" example.
                        edittextPosition = start + count; //place the cursor after the inserted characters
                    } else if (count > before && start == maxTweet) {
                        // Insertion starting at maxTweet: one extra step moves past the "$" placed
                        // back at maxTweet.
                        edittextPosition = start + count + 1; //skip the icon inserted at maxTweet
                    } else if (start == message.length() && start != maxTweet) {
                        // Edit starting at the rebuilt text's length keeps the cursor at start.
                        edittextPosition = start;
                    } else if (start == message.length() && start == maxTweet) {
                        // Same, but when that length equals maxTweet the cursor steps back one.
                        edittextPosition = start - 1;
                    } else {
                        // Other cases, such as deletions, keep the cursor at the edit's start.
                        edittextPosition = start;
                    }

                    // Triggers this watcher again, now with edittextModified true.
                    myText.setText(editTextSSB, TextView.BufferType.SPANNABLE);

                    // Keeps setSelection within the new text length, which can be shorter than the
                    // computed position.
                    if (edittextPosition <= myText.length()) {
                        myText.setSelection(edittextPosition);
                    }
                } else {
                    // Nested call from the setText above: it only restores the cursor, then
                    // re-arms the watcher for the next user edit.
                    if (edittextPosition <= myText.length()) {
                        myText.setSelection(edittextPosition);
                    }
                    edittextModified = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Applies a toggle request. For Facebook the flag always becomes isChecked, and the image
     * follows it only when the service is connected; otherwise the on image is shown. For Twitter
     * without a connection no flag changes and AddServiceActivity is opened instead, and the next
     * onResume re-checks the connection.
     */
    private void setChecked(String toggle, boolean isChecked) {

        if (toggle.equals(FACEBOOK)) {

            if (!ServiceUtils.isServiceConnected(getString(R.string.service_facebook_name))) {
                isFacebookEnabled = isChecked;
                toggleFb.setImageResource(R.drawable.btn_share_fb_on);
            } else {
                isFacebookEnabled = isChecked;
                if (isFacebookEnabled) {
                    toggleFb.setImageResource(R.drawable.btn_share_fb_on);
                } else {
                    toggleFb.setImageResource(R.drawable.btn_share_fb_off);
                }
            }
        } else if (toggle.equals(TWITTER)) {

            if (!ServiceUtils.isServiceConnected(getString(R.string.service_twitter_name))) {
                // start add service Activity
                Intent service = new Intent(myActivity, AddServiceActivity.class);
                // pass the name of service to the Activity
                service.putExtra("com.jalbetor.ui.AddServiceActivity.service_name", getString(R.string.service_twitter_name));
                // The extras carry the service to add and the caller tag share_fragment.
                service.putExtra("com.jalbetor.ui.AddServiceActivity.OPENED_FROM", "share_fragment");
                // start the activity
                myActivity.startActivity(service);
            } else {
                isTwitterEnabled = isChecked;
                if (isTwitterEnabled) {
                    toggleTwitter.setImageResource(R.drawable.btn_share_twitter_on);
                } else {
                    toggleTwitter.setImageResource(R.drawable.btn_share_twitter_off);
                }
            }
        }
    }

    /**
     * Fills channelsToShare before showLoader, which reads it, then sends one request per enabled
     * channel, and each callback retires its own channel. With neither enabled, showLoader shows a
     * toast, nothing is sent, and Share_Click is still tracked.
     */
    private void share() {

        ArrayList<String> channels = new ArrayList<String>();

        hideKeyboard();

        // Cleared so channels from an earlier tap do not linger in the pending set.
        channelsToShare.clear();

        if (isTwitterEnabled) {
            channelsToShare.put(TWITTER, SHARE_TWITTER);
        }

        if (isFacebookEnabled) {
            channelsToShare.put(FACEBOOK, SHARE_FACEBOOK);
        }

        showLoader();

        if (isTwitterEnabled) {
            channels.add(TWITTER);
            shareFeedbackOnService(TWITTER);
        }

        if (isFacebookEnabled) {
            channels.add(FACEBOOK);
            shareFeedbackOnService(FACEBOOK);
        }

        trackMixpanelEvent("Share_Click");
    }

    private void hideKeyboard() {

        InputMethodManager inputMethodManager = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
    }

    // Shares the feedback text on Facebook or Twitter
    private void shareFeedbackOnService(final String serviceName) {

        // For Twitter above maxTweet the text is the first maxTweet characters, which end just
        // before the "$" at index maxTweet, so the icon and styled tail are dropped; otherwise the
        // last character is dropped, which is the trailing "$" when the text fits. Empty text
        // stays empty, and " - " plus the URL is appended afterwards.
        String text = "";

        if (myText.getText().toString().length() > maxTweet && serviceName.equals(TWITTER)) {
            text = myText.getText().toString().substring(0, maxTweet);
        } else if (myText.getText().toString().length() > 0) {
            text = myText.getText().toString().substring(0, myText.getText().toString().length() - 1);
        }

        text += " - " + getShareUrl(serviceName);

        // The same text is passed twice and the URL separately; the user id comes from
        // JalbetorCentral's current user.
        JalbetorApplication.getInterface().shareFeedback(
                JalbetorCentral.getInstance().getCurrentUser().userId,
                ServiceUtils.getServiceId(serviceName),
                text, text, getShareUrl(serviceName),
                new Callback<BackendResponse<String>>() {
                    @Override
                    public void success(BackendResponse<String> stringBackendResponse, Response response) {

                        // Success and failure both animate the channel's row; only the isWithError
                        // argument differs.
                        if (serviceName.equals(TWITTER)) {
                            setLoadingIconToSuccess(TWITTER, R.id.share_loading_twitter, R.id.share_loading_twitter_spinner, R.id.share_loading_twitter_icon, false);
                        } else if (serviceName.equals(FACEBOOK)) {
                            setLoadingIconToSuccess(FACEBOOK, R.id.share_loading_facebook, R.id.share_loading_facebook_spinner, R.id.share_loading_facebook_icon, false);
                        }

                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {

                        if (serviceName.equals(TWITTER)) {
                            setLoadingIconToSuccess(TWITTER, R.id.share_loading_twitter, R.id.share_loading_twitter_spinner, R.id.share_loading_twitter_icon, true);
                        } else if (serviceName.equals(FACEBOOK)) {
                            setLoadingIconToSuccess(FACEBOOK, R.id.share_loading_facebook, R.id.share_loading_facebook_spinner, R.id.share_loading_facebook_icon, true);
                        }

                    }
                }
        );
    }

    /**
     * Builds SHARE_URL, then the prefix, a type letter (L, Y or S) and a service letter (T or F);
     * e.g. prefix IP, yelp and Facebook end in IPYF. A null service gives "", and any other name
     * gets no service letter.
     */
    private String getShareUrl(String serviceName) {

        if (serviceName == null) {
            return "";
        } else {
            StringBuilder sourceKey = new StringBuilder(SHARE_URL + shareUrlPrefix);

            switch (shareType) {
                case love_jalbetor:
                    sourceKey.append('L');
                    break;
                case yelp:
                    sourceKey.append('Y');
                    break;
                case spammer:
                    sourceKey.append('S');
                    break;
                default:
                    break;
            }

            if (serviceName.equals(TWITTER)) {
                sourceKey.append('T');
            }else if (serviceName.equals(FACEBOOK)) {
                sourceKey.append('F');
            }

            return sourceKey.toString();
        }
    }

    private void showLoader() {

        RelativeLayout oLoadingTwitter = (RelativeLayout) mRootView.findViewById(R.id.share_loading_twitter);
        RelativeLayout oLoadingFacebook = (RelativeLayout) mRootView.findViewById(R.id.share_loading_facebook);

        // Hide all, then show for those services selected
        oLoadingTwitter.setVisibility(View.GONE);
        // Both rows are hidden first so a row from an earlier share is not left showing.
        oLoadingFacebook.setVisibility(View.GONE);

        // With no channel enabled only a toast appears; the overlay is not shown.
        if (channelsToShare.isEmpty()) {
            // No channel selected
            Toast.makeText(JalbetorApplication.getAppContext(), R.string.share_love_jalbetor_error, Toast.LENGTH_SHORT).show();
        } else {
            // Values are the SHARE_* codes, so each pending channel reveals its own row.
            for (Integer chanel : channelsToShare.values()) {
                switch (chanel) {
                    case SHARE_TWITTER:
                        oLoadingTwitter.setVisibility(View.VISIBLE);
                        break;
                    case SHARE_FACEBOOK:
                        oLoadingFacebook.setVisibility(View.VISIBLE);
                        break;
                }
            }
            oLoadingOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Animates one channel's row from spinner to result icon and retires that channel. Explode
     * plus fade-out runs first; when it ends, the error or ok icon replaces the spinner and
     * implode plus fade-in runs. When that ends with no channel pending, the overlay hides and the
     * activity finishes 200 ms later.
     */
    private void setLoadingIconToSuccess(String channel, int icon_layout_id, int spinner_id, int result_icon_id, boolean isWithError) {

        // Callbacks can arrive after onDetach has nulled these; nothing is touched then.
        if (channelsToShare == null || myActivity == null) {
            return;
        }

        if (channelsToShare.size() > 0) {
            // Removal happens before the animations, so the map is already empty when the last
            // pending row's fade-in ends.
            channelsToShare.remove(channel);
        }

        final ProgressBar p = (ProgressBar) mRootView.findViewById(spinner_id);
        final ImageView centeredImage = (ImageView) mRootView.findViewById(result_icon_id);

        final RelativeLayout loadingLayout = (RelativeLayout) mRootView.findViewById(icon_layout_id);

        final int finalResultIconId = isWithError ? R.drawable.share_loading_error : R.drawable.share_loading_ok;

        // Scales from 1.0 to 1.5 about the view's centre over 200 ms; animImplode reverses it.
        final ScaleAnimation animExplode = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animExplode.setDuration(200);

        final ScaleAnimation animImplode = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animImplode.setDuration(200);

        // Loads the platform fade_in animation, with its duration set to 200 ms.
        final Animation zoomIn = AnimationUtils.loadAnimation(myActivity.getApplicationContext(), android.R.anim.fade_in);
        zoomIn.setDuration(200);

        zoomIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The null check covers a detach during the animation.
                if (channelsToShare != null && channelsToShare.size() == 0) {

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            oLoadingOverlay.setVisibility(View.GONE);
                            // Both rows can reach this point with an empty map; the isFinishing
                            // check keeps the second runnable from finishing the activity again,
                            // and the null check covers a detach.
                            if (myActivity != null && !myActivity.isFinishing()) {
                                myActivity.finish();
                            }
                        }
                    }, 200);
                }

            }
        });

        Animation zoomOut = AnimationUtils.loadAnimation(myActivity.getApplicationContext(), android.R.anim.fade_out);
        zoomOut.setDuration(200);
        zoomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                centeredImage.setImageResource(finalResultIconId);
                p.setVisibility(View.GONE);

                // With false, each child keeps its own interpolator, and both run together on the
                // row.
                AnimationSet fadeInAnimation = new AnimationSet(false);
                fadeInAnimation.addAnimation(animImplode);
                fadeInAnimation.addAnimation(zoomIn);

                loadingLayout.startAnimation(fadeInAnimation);
            }
        });

        AnimationSet fadeOutAnimation = new AnimationSet(false);
        fadeOutAnimation.addAnimation(animExplode);
        fadeOutAnimation.addAnimation(zoomOut);

        loadingLayout.startAnimation(fadeOutAnimation);
    }

    /**
     * Sends an analytics event with Type, set only for love_jalbetor and spammer so yelp sends
     * none, and Sources, the currently connected services. A JSONException is logged and the event
     * is still sent with whatever properties were set.
     */
    private void trackMixpanelEvent(final String event) {

        JSONObject properties = new JSONObject();
        try {

            switch (shareType) {
                case love_jalbetor:
                    properties.put("Type", "LoveJalbetor");
                    break;
                case spammer:
                    properties.put("Type", "Spammer");
                    break;
                default:
                    break;
            }

            ArrayList<String> servicesConnected = new ArrayList<>();

            if (ServiceUtils.isServiceConnected(getString(R.string.service_twitter_name))) {
                servicesConnected.add(TWITTER);
            }

            if (ServiceUtils.isServiceConnected(getString(R.string.service_facebook_name))) {
                servicesConnected.add(FACEBOOK);
            }

            properties.put("Sources", servicesConnected);

        } catch (JSONException ex) {
            LogUtils.LOGE(TAG, "Error", ex);
        }

        MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent(event, properties);
    }

}

package com.jalbetor.callmanager.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.jalbetor.R;
import com.jalbetor.callmanager.main.Call;
import com.jalbetor.callmanager.main.CallManager;
import com.jalbetor.io.model.contact.Address;
import com.jalbetor.io.model.contact.Name;
import com.jalbetor.io.model.contact.Phone;
import com.jalbetor.io.model.contact.types.PhoneType;
import com.jalbetor.io.model.profile.ProfileContact;
import com.jalbetor.io.model.profile.WeightedField;
import com.jalbetor.ui.widgets.AutoResizeTextView;
import com.jalbetor.ui.widgets.JalbetorProfileImageView;
import com.jalbetor.ui.widgets.JalbetorTextView;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.TimeAgo;
import com.jalbetor.util.Utils;

/**
 * Front face of the ringing window. View changes are posted to the handler given to init, so init
 * must be called before any setter.
 */
public class RingingCallView extends FrameLayout implements CallView {
    
    private static final String TAG = LogUtils.makeLogTag(RingingCallView.class);

    private Handler uiHandler;

    PhoneType phoneType;

    String phoneNumber = null;
    private Context mContext;

    LinearLayout animationLayout;

    /***
     * profile image view
     */
    JalbetorProfileImageView profilePictureImageView;
    
    /**
     * first name text view
     */
    JalbetorTextView firstNameTextView;
    
    /***
     * last name text view
     */
    JalbetorTextView lastNameTextView;
    
    /***
     *  Phone number text view
     */
    AutoResizeTextView phoneTextView;
    
    /***
     * Address text view
     */
    JalbetorTextView addressTextView;
    
    /***
     * Latest call text view
     */
    JalbetorTextView latestCallTextView;
    
    /**
     * animation view
     */
    VideoView videoView;
    
    /***
     * Constructor
     * @param context Context
     */
    public RingingCallView(Context context) {
        super(context);
        mContext = context;

    }
    
    /***
     * Initialize call view
     * @return root view
     */
    public View init(Handler handler) {
        // Must be set first, since every view update, including the animation start just below, is
        // posted through this handler.
        uiHandler = handler;
        
        // load xml main layout
        View rootView = LayoutInflater.from(getContext()).inflate(
                R.layout.ringing_window_new, this, false);

        profilePictureImageView = (JalbetorProfileImageView) rootView.findViewById(R.id.profile_picture);
        firstNameTextView = (JalbetorTextView) rootView.findViewById(R.id.first_name);
        lastNameTextView = (JalbetorTextView) rootView.findViewById(R.id.last_name);
        phoneTextView = (AutoResizeTextView) rootView.findViewById(R.id.phone_number);
        addressTextView = (JalbetorTextView) rootView.findViewById(R.id.address);
        latestCallTextView = (JalbetorTextView) rootView.findViewById(R.id.latest_call_text);
        animationLayout = (LinearLayout) rootView.findViewById(R.id.animation_layout);
        videoView = (VideoView) rootView.findViewById(R.id.video_view);
        
        // Default icon type. setContact replaces it only when one of the contact's phones matches
        // the number. The posted phone-text runnable reads this field when it runs, not when it is
        // posted.
        phoneType = PhoneType.mobile;
        startBackgroundAnimation();
        
        // set its view
        this.addView(rootView);
        
        return rootView;
    }

    /***
     * Set contact info, presented from back, and images/name
     * @param contact Profile with contact
     */
    @Override
    public void setContact(final ProfileContact contact) {
        // show identified
        setProfileLoadingState(CallState.identified);
        
        // All contact rendering runs on the handler thread, queued after the work posted by the
        // identified state just above.
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                //============================================ name of the contact
                if(contact.getDefaultName() != null) {
                    //if we have just one name, show only on last_name, otherwise fill both TextViews with first name and last name
                    Name name = contact.getDefaultName();

                    // Replaces a null last name with "" on the contact's own Name object, so the
                    // equals checks below cannot throw.
                    if(name.lastName == null) {
                        name.lastName = "";
                    }

                    // If both parts are present, both views are filled. If only one is present, it
                    // goes to the last name view. If both are empty, nothing is set, so whatever
                    // text was there before stays visible.
                    if(!name.getNameComplete().equals("") && !name.lastName.equals("")) {
                        //show on correct TextViews
                        firstNameTextView.setText(contact.getDefaultName().getNameComplete());
                        lastNameTextView.setText(contact.getDefaultName().lastName);
                    } else if(!name.getNameComplete().equals("") || !name.lastName.equals("")) {
                        //just show on lastNameTextView
                        lastNameTextView.setText(name.getDisplayName());
                    }
                } else {
                    // With no default name at all, the unknown-contact label is shown.
                    lastNameTextView.setText(mContext.getString(R.string.unknown_contact_name));
                }

                //check for pictures
                if(contact.getPictures().size() > 0){
                    profilePictureImageView.setPicture(contact.getDefaultPicture());
                }else{
                    // try to show a google maps satelite picture
                    if(!contact.getAddresses().isEmpty()){
                        //get first address
                        for(WeightedField<Address> address : contact.getAddresses()) {
                            // Only the first address is used; the loop breaks after one pass.
                            profilePictureImageView.setGoogleMapPicture(mContext, address.getValue(), mContext.getResources().getDimension(R.dimen.ringing_window_photo_size));
                            break;
                        }

                    } else {
                        // With no pictures and no addresses, the placeholder is shown, though the
                        // number-based lookup below may still replace it with a map.
                        profilePictureImageView.setImageDrawable(getResources().getDrawable(R.drawable.item_contact_picture));
                    }

                }
                //----------------------------------------------
                // check for phone number
                if(phoneNumber != null){
                    // check for phone type
                    for(WeightedField<Phone> phone : contact.getPhones()) {
                        // The normalized value is compared as a string with the stored number, so
                        // both must be in the same form to match. When several phones match, the
                        // last one wins; with no match, phoneType keeps its previous value.
                        if(String.valueOf(phone.getValue().normalized).equals(phoneNumber)) {
                            phoneType = phone.getValue().type;
                        }
                    }

                    // start: set phone number with phone type mark
                    setPhoneNumberInTextView(
                            PhoneUtils.formatNumber(mContext, phoneNumber));
                }
                //---------------------------------------------- Address
                //if theres address then set it on addressTextView
                //otherwise try to get an address from the phone number
                if(contact.getAddresses().size() > 0) {
                    addressTextView.setText(contact.getDefaultAddress().getFormattedAddress());
                } else {
                    // Passing whether the contact has pictures keeps a looked-up map image from
                    // replacing a real photo.
                    setAddressFromPhoneNumber(!contact.getPictures().isEmpty()/* have photo ? */);
                }

                //---------------------------------------------- latest call + last call time
                if(contact.getLatestCallEntry() != null) {
                    // The latest call time, as relative text, is inserted into the format string
                    // and rendered as HTML.
                    latestCallTextView.setText(Html.fromHtml(String.format(mContext.getString(R.string.ringing_window_last_call), TimeAgo.time(contact.getLatestCallEntry().date.getTime(), mContext, true))));
                }
                //---------------------------------------------- work or rating info
                if(contact.getDefaultWork() != null) {
                    ((LinearLayout)getRootView().findViewById(R.id.work_layout)).setVisibility(View.VISIBLE);
                    // Looked up from getRootView(), the top of the attached hierarchy, rather than
                    // from the layout inflated in init.
                    JalbetorTextView company= (JalbetorTextView) getRootView().findViewById(R.id.work_company);
                    JalbetorTextView position = (JalbetorTextView) getRootView().findViewById(R.id.work_position);

                    company.setText(contact.getDefaultWork().company);
                    position.setText(contact.getDefaultWork().position);

                    // A one-line company leaves room for a two-line position.
                    if(company.getLineCount() == 1) {
                        company.setMaxLines(1);
                        position.setMaxLines(2);
                    }

                } else if(contact.getRating() != null) {
                    ((LinearLayout)getRootView().findViewById(R.id.rating_layout)).setVisibility(View.VISIBLE);
                    // Rating is shown only when the contact has no default work.
                    JalbetorTextView reviews = (JalbetorTextView) getRootView().findViewById(R.id.rating_reviews);
                    ImageView ratingStars = (ImageView) getRootView().findViewById(R.id.ratings_image);

                    //fill views
                    reviews.setText(String.format(mContext.getResources().getString(R.string.ringing_window_reviews_count), contact.getRating().reviewCount));
                    ratingStars.setImageDrawable(mContext.getResources().getDrawable(Utils.getRatingIconId(contact.getRating().rating)));
                }

                //---------------------------------------------- spammer alert
                if(contact.getMarkedSpam())
                    //already marked as spam
                    showSpammerAlert();
                else {
                    //see Call spam_rating
                    Call call = CallManager.getInstance(mContext).getCurrentCall();
                    if(call != null) {
                        // The alerts are posted from inside this runnable, so they run after it
                        // and replace the latest-call text set above.
                        if(call.getSpamRating() > 2)
                            showSpammerAlert();
                        else
                            //no previous call and low confidence
                            if(contact.getLatestCallEntry() == null && call.getMaxConfidence() <= 1)
                                showUnverifiedAlert();
                    }
                }
                //---------------------------------------------- end


            }
        });

    }

    /***
     * Sets the phone number
     */
    @Override
    public void setPhoneNumber(String phoneNumber) {
        LogUtils.LOGI(TAG, "PHONE NUMER: " + phoneNumber);
        // PHONE NUMBER
        if(phoneNumber == null){
            // A null number is never stored. The field keeps its earlier value, null at first, so
            // setContact and setAddressFromPhoneNumber skip their number-based work.
            setProfileLoadingState(CallState.private_number);
        }else{
            // Only stored here; it is shown later by setContact or by a state change.
            this.phoneNumber = phoneNumber;
            
        }
    }

    /***
     * update state visualization 
     */
    @Override
    public void setProfileLoadingState(CallState state) {
        LogUtils.LOGI(TAG, "NEW STATE: "+state.toString());
        // identifying starts the animation; every other handled state stops it.
        switch(state){
        case identifying:
            //start animation
            startBackgroundAnimation();
            //------------------------------
            setContactInfo("", getResources().getString(R.string.callmanager_identifying), PhoneUtils.formatNumber(mContext, phoneNumber));
            break;
        case identified:
            //stop animation
            stopBackgroundAnimation();
            //------------------------------
            break;
        case not_identified:
            //icon
            setProfilePictureDrawable(getResources().getDrawable(R.drawable.item_contact_picture));
            //first name & last name
            setContactInfo("", getResources().getString(R.string.unknown_contact_name), PhoneUtils.formatNumber(mContext, phoneNumber));
            //get address
            setAddressFromPhoneNumber(false/* have profile pictures */);
            //stop animation
            stopBackgroundAnimation();
            break;
        case no_data_while_on_call:
            //icon
            setProfilePictureDrawable(getResources().getDrawable(R.drawable.no_connection));
            //first name
            setContactInfo(getResources().getString(R.string.callmanager_no_data_connection),
                    getResources().getString(R.string.callmanager_bottom_no_data),
                    PhoneUtils.formatNumber(mContext, phoneNumber));

            // Posted after setContactInfo's runnable, so these sizes apply to the no-data text.
            // None of the other states resets them.
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    //first name TextView configured for best visualization
                    firstNameTextView.setTextSize(14);
                    firstNameTextView.setMaxLines(2);
                    //last name TextView configured for best visualization
                    lastNameTextView.setTextSize(12);
                    lastNameTextView.setMaxLines(2);
                }
            });


            //get address
            setAddressFromPhoneNumber(false/* have profile pictures */);
            //stop animation
            stopBackgroundAnimation();

            break;
        case private_number:
            //icon
            setProfilePictureDrawable(getResources().getDrawable(R.drawable.item_contact_picture));
            //first name
            setContactInfo("", getResources().getString(R.string.private_number),"");
            //stop animation
            stopBackgroundAnimation();
        // The private_number case reaches default, which only breaks.
        default:
            break;
        
        }
    }
    
    /**
     * starts background animation
     */
    public void startBackgroundAnimation() {
        uiHandler.post(new Runnable() {
            
            @Override
            public void run() {
                // Skips everything once stopBackgroundAnimation has cleared the layout, for
                // example when an identifying state arrives after identified.
                if(animationLayout != null) {
                    animationLayout.setVisibility(View.VISIBLE);

                    // The URI names the package explicitly, so it must match the application's
                    // package for the raw resource to resolve.
                    String uriPath = "android.resource://com.jalbetor/raw/call_animation";

                    Uri uri=Uri.parse(uriPath);

                    videoView.setVideoURI(uri);
                    videoView.start();

                    // loop the animation video
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayer.setLooping(true);
                        }
                    });
                    
                }
            }
        });
        
    }
    
    
    /***
     * stop background animation
     */
    public void stopBackgroundAnimation() {
        // Playback stops at once on the calling thread; only hiding the views is posted.
        videoView.stopPlayback();

        uiHandler.post(new Runnable() {
            
            @Override
            public void run() {
                videoView.setVisibility(View.GONE);

                if(animationLayout != null) {
                    animationLayout.setVisibility(View.GONE);
                    // Clearing the layout reference turns every later startBackgroundAnimation
                    // into a no-op, so the animation cannot be shown again on this view once
                    // stopped.
                    animationLayout = null;
                }
            }
        });
        
    }

    /***
     * Sets contact info in text views
     * @param name receive a fist name to display
     * @param lastName  receive a last name to display
     * @param phoneNumber  receive a phone number to display
     */
    private void setContactInfo(final String name, final String lastName, final String phoneNumber){
        // This posts one runnable, and the phone text is posted again from inside it, so it lands
        // one step after the names.
        uiHandler.post(new Runnable() {
            
            @Override
            public void run() {
                firstNameTextView.setText(name);
                lastNameTextView.setText(lastName);

                // phone number
                setPhoneNumberInTextView(phoneNumber);
            }
        });
    }
    
    /***
     * Sets a formatted phone number in the phone text view tagging phone type
     */
    private void setPhoneNumberInTextView(final String phoneNumber){
        uiHandler.post(new Runnable() {
            
            @Override
            public void run() {
                // start: set phone number with phone type mark
                String phone = phoneNumber.replace("(", "<font color='#AAECFE'>(</font>").replace(")","<font color='#AAECFE'>)</font>");
                Drawable phoneIconDrawable = getResources().getDrawable(R.drawable.ic_cellphone);
                
                
                // Only home, mobile and work change the icon; any other type keeps the cellphone
                // icon set above.
                switch (phoneType) {
                case home:
                    phoneIconDrawable = getResources().getDrawable(R.drawable.ic_homephone);
                    break;

                case mobile:
                    phoneIconDrawable = getResources().getDrawable(R.drawable.ic_cellphone);
                    break;
                case work:
                    phoneIconDrawable = getResources().getDrawable(R.drawable.ic_office);
                    break;
                default:
                    break;
                }

                // The icon goes on the right, after a trailing space appended to the number.
                phoneTextView.setText(Html.fromHtml(String.format(mContext.getString(
                        R.string.ringing_window_phone_formatted), phone + " ")));
                phoneTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, phoneIconDrawable, null);
                // end: set phone number with phone type mark
            }
        });
        
    }
    
    /***
     * Set address from phone number setting address in relative text view and updating 
     * profile pic with a map picture of that address
     * @param doesHaveProfilePictures  boolean set to true if phone already have profile pictures
     */
    private void setAddressFromPhoneNumber(final boolean doesHaveProfilePictures){
        // TRY ADDRESS BY PHONE
        if(phoneNumber != null){
            // Does nothing without a number. A null lookup result clears the address view. The map
            // picture needs a non-blank address and no profile pictures.
            uiHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    // get address from phone
                    String address = PhoneUtils.getAddressFromPhoneNumber(mContext, phoneNumber);
                    
                    // set address in text view
                    addressTextView.setText(address);
                    
                    // get map Based on address to update profile image
                    if(address != null && address.trim().length() > 0 && !doesHaveProfilePictures){
                        // The lookup yields only a text address, so it goes into address1 alone
                        // for the map picture.
                        Address adr = new Address();
                        adr.address1 = address;
                        profilePictureImageView.setGoogleMapPicture(mContext, adr, mContext.getResources().getDimension(R.dimen.ringing_window_photo_size));
                    }
                }
            });
        }
    }
    
    /***
     * Sets the profile picture drawable
     * @param drawable Drawable to set
     */
    private void setProfilePictureDrawable(final Drawable drawable){
        uiHandler.post(new Runnable() {
            
            @Override
            public void run() {
                profilePictureImageView.setImageDrawable(drawable);
                // Placeholder drawables are center-cropped to fill the picture view.
                profilePictureImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        });
    }

    /***
     * show an alert message in the UI, in place of the latest call text,
     * for an unverified caller
     */
    private void showUnverifiedAlert() {

        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                latestCallTextView.setText(getResources().getString(R.string.ugc_unverified_caller));
                // The alert color stays on this view after the alert.
                latestCallTextView.setTextColor(getResources().getColor(R.color.ugc_alert));

                latestCallTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_alert), null, null, null);
                // Padding, in pixels, between the alert icon and the text.
                latestCallTextView.setCompoundDrawablePadding(8);
            }
        });
    }

    /***
     * show an alert message in the UI, in place of the latest call text,
     * for an spammer marked caller
     */
    private void showSpammerAlert() {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                latestCallTextView.setText(getResources().getString(R.string.ugc_known_spammer));
                latestCallTextView.setTextColor(getResources().getColor(R.color.ugc_alert));

                latestCallTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_alert), null, null, null);
                latestCallTextView.setCompoundDrawablePadding(8);
            }
        });
    }
    
}

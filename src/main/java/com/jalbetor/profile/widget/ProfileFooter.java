/*
 * A bar of three equally weighted image buttons (call, email and message), built once in init and
 * driven by the contact passed to setFullContact. That method stores the contact and enables or
 * greys out each button. The click handlers read the stored contact at click time and do nothing
 * while it is null or lacks the needed data. Calling uses the default phone directly when it is
 * pinned or the only one, and otherwise opens a chooser of all numbers. Email goes to the first
 * address and SMS to the first phone in set order.
 */
package com.jalbetor.profile.widget;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.data.DBManager;
import com.jalbetor.io.model.contact.contact.Phone;
import com.jalbetor.io.model.profile.WeightedField;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.profile.widget.listeners.WidgetActionDelegate;
import com.jalbetor.util.EmailUtils;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.SMSUtils;
import com.jalbetor.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public class ProfileFooter extends LinearLayout
{
    private ImageButton mCallButton;
    private ImageButton mEmailButton;
    private ImageButton mMessageButton;

    private FullContact mFullContact;

    /**
     * The contact must be non-null, since it is dereferenced at once. A private number disables
     * all three buttons; otherwise call and message need at least one phone, and email needs at
     * least one address.
     */
    public void setFullContact( FullContact fullContact )
    {
        mFullContact = fullContact;
        setButtonEnabled( mCallButton, !mFullContact.isPrivateNumber() && !mFullContact
                .getPhones().isEmpty() );
        setButtonEnabled( mMessageButton, !mFullContact.isPrivateNumber() && !mFullContact
                .getPhones().isEmpty() );
        setButtonEnabled( mEmailButton, !mFullContact.isPrivateNumber() && !mFullContact
                .getEmails().isEmpty() );
    }


    public ProfileFooter( Context context )
    {
        this( context, null );
    }

    public ProfileFooter( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        // Both constructors reach this call, so every instance has its buttons before
        // setFullContact runs.
        init( context );
    }

    protected void init( Context context )
    {
        // Each listener calls a handler that reads mFullContact when clicked, so a later
        // setFullContact retargets the buttons without rebuilding them.
        mCallButton = createImageButton( context, R.drawable.ic_action_call,
                                         new OnClickListener()
                                         {
                                             @Override
                                             public void onClick( View view )
                                             {
                                                 onCallPressed();
                                             }
                                         } );

        mEmailButton = createImageButton( context, R.drawable.ic_action_email,
                                          new OnClickListener()
                                          {
                                              @Override
                                              public void onClick( View view )
                                              {
                                                  onEmailPressed();
                                              }
                                          } );

        mMessageButton = createImageButton( context, R.drawable.ic_action_message,
                                            new OnClickListener()
                                            {
                                                @Override
                                                public void onClick( View view )
                                                {
                                                    onMessagePressed();
                                                }
                                            } );

        addView( mCallButton );
        addView( mEmailButton );
        addView( mMessageButton );
    }

    @TargetApi( Build.VERSION_CODES.JELLY_BEAN )
    private ImageButton createImageButton( Context ctx, int resId,
            OnClickListener onClickListener )
    {

        LayoutParams layoutParams = new LayoutParams( LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT );

        // In a horizontal row, MATCH_PARENT widths with equal weights leave each button a third of
        // the row. In a 900 px row each button measures 900, the 1800 px overflow is taken back by
        // weight 0.3 of 0.9, and 900 minus 600 leaves 300 px each.
        layoutParams.weight = 0.3f;

        final int padding = getResources().getDimensionPixelSize( R.dimen.profile_footer_padding );

        ImageButton button = new ImageButton( ctx );
        button.setImageResource( resId );
        button.setLayoutParams( layoutParams );
        button.setScaleType( ImageView.ScaleType.FIT_CENTER );
        button.setPadding( padding, padding, padding, padding );
        button.setBackgroundResource( R.drawable.list_item_selector );
        button.setOnClickListener( onClickListener );
        // setCropToPadding exists from API 16, so the call is gated at run time, and the
        // @TargetApi annotation covers it for lint.
        if ( Utils.hasJellyBean() )
        {
            button.setCropToPadding( false );
        }
        return button;
    }


    private void onCallPressed()
    {
        if ( mFullContact != null && mFullContact.getPhones().size() > 0 )
        {

            // A null default phone ends the action with no call and no dialog.
            Phone phone = mFullContact.getDefaultPhone();
            if ( phone != null )
            {
                // For example, two phones with pinTime 0 open the chooser, while a single unpinned
                // phone is dialed at once.
                if ( phone.pinTime > 0 || mFullContact.getPhones().size() == 1 )
                { // the user made a decision, or there is only one phone
                    PhoneUtils.makePhoneCallWithContactId( getContext(), phone.original,
                            mFullContact.getContactId(), PhoneUtils.FROM_PROFILE_PHONE_ICON );
                }
                else
                {
                    ArrayList<String> phonesToShow = new ArrayList<String>();
                    // Numbers are listed in the set's iteration order.
                    Iterator<WeightedField<Phone>> fieldIterator = mFullContact.getPhones()
                            .iterator();
                    while ( fieldIterator.hasNext() )
                    {
                        phonesToShow.add( fieldIterator.next().getValue().original );
                    }
                    // The first delegate stores the chosen number as primary and dials it; the
                    // second dials without storing anything.
                    JalbetorDialogBuilder.createPhoneDialog( getContext(), phonesToShow,
                            new WidgetActionDelegate()
                    {
                        @Override
                        public void doAction( Object objPhone )
                        {
                            String passedPhone = (String) objPhone;
                            // A null choice ends without storing or dialing.
                            if ( passedPhone != null )
                            {
                                DBManager.getInstance().markPhoneAsPrimary( mFullContact.getContactId(),
                                        passedPhone );
                                PhoneUtils.makePhoneCallWithContactId( getContext(), passedPhone,
                                        mFullContact.getContactId(), PhoneUtils.FROM_PROFILE_PHONE_ICON );
                            }
                        }
                    }, new WidgetActionDelegate() {
                        @Override
                        public void doAction( Object phone )
                        {
                            PhoneUtils.makePhoneCallWithContactId( getContext(), (String) phone,
                                    mFullContact.getContactId(), PhoneUtils.FROM_PROFILE_PHONE_ICON );
                        }
                    } );
                }
            }
        }
    }

    private void onEmailPressed()
    {
        if ( mFullContact != null && mFullContact.getEmails().size() > 0 )
        {
            // Only the first address is used, read by index from getEmails.
            EmailUtils.sendEmail( getContext(), "", EmailUtils.getEmailSignature( getContext() ),
                    new String[] { mFullContact.getEmails().get( 0 ).email },
                    1 );
        }
    }

    private void onMessagePressed()
    {
        if ( mFullContact != null && mFullContact.getPhones().size() > 0 )
        {
            // This takes the first phone in set iteration order, not getDefaultPhone, so it may
            // differ from the number the call button dials.
            String phoneNumber = mFullContact.getPhones().iterator()
                    .next().getValue().original;
            try
            {
                SMSUtils.sendSMS( getContext(), phoneNumber,
                        getContext().getString( R.string.sms_sign ) );
            }
            catch ( ActivityNotFoundException exception )
            {
                // Thrown when no app can handle the SMS request; the user gets a notice built from
                // the no_sms string instead of a crash.
                JalbetorDialogBuilder.createDialog( getContext(), "",
                        getContext().getString( R.string.no_sms ),
                        getContext().getString( R.string.dialog_alert_capitalized_ok ) );
            }
        }
    }

    private void setButtonEnabled( ImageButton button, boolean enabled )
    {
        // A colour filter of 0 is fully transparent, so enabled icons look unchanged. Disabled
        // icons are tinted dark grey, and setEnabled(false) also stops their clicks.
        button.setColorFilter( enabled ? 0 : getResources().getColor( R.color.bg_dark_grey ) );
        button.setEnabled( enabled );
    }
}

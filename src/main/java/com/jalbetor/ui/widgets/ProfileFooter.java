/*
 * Builds a footer bar of call, message and email buttons for one contact, inflating its layout
 * into itself on construction. Nothing is wired until initComponent is called with the contact and
 * a shared selection menu; it looks up the three buttons and then attaches click listeners. The
 * phone and email counts decide each button: with none, the button is tinted grey and gets no
 * listener; with one, it acts at once; with more, the values go to the selection menu. Every click
 * logs a MixPanel event built on one JSON object that the three listeners share.
 */
package com.jalbetor.ui.widgets;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.text.SpannedString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.model.contact.Email;
import com.jalbetor.io.model.contact.Phone;
import com.jalbetor.io.model.interfaces.FullContact;
import com.jalbetor.io.model.profile.WeightedField;
import com.jalbetor.util.EmailUtils;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.SMSUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFooter extends LinearLayout {

    private FullContact mContact;
    private ImageButton callButton;
    private ImageButton messageButton;
    private ImageButton emailButton;
    private MultipleEntrySelectMenu multipleEntrySelectMenu;
    private View rootView;
    private Context mContext;

    public ProfileFooter(Context context) {
        super(context);
        // View.inflate with this as root attaches the layout to this view and returns this view,
        // so rootView and this are the same object.
        rootView = View.inflate(context, R.layout.profile_footer, this);
        mContext = context;
    }

    public ProfileFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = View.inflate(context, R.layout.profile_footer, this);
        mContext = context;
    }

    public ProfileFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rootView = View.inflate(context, R.layout.profile_footer, this);
        mContext = context;
    }

    /**
     * Must be called once after construction, since the button fields stay null until here and
     * setButtonActions dereferences them.
     */
    public void initComponent(final FullContact contact, final MultipleEntrySelectMenu multipleEntrySelectMenu) {
        this.mContact = contact;
        this.multipleEntrySelectMenu = multipleEntrySelectMenu;
        callButton = (ImageButton) rootView.findViewById(R.id.footer_call_button);
        emailButton = (ImageButton) rootView.findViewById(R.id.footer_email_button);
        messageButton = (ImageButton) rootView.findViewById(R.id.footer_message_button);
        setButtonActions();
    }

    /**
     * Does nothing for a null contact, so all three buttons keep their plain look and do not
     * respond. Phone and email counts are checked once here to choose grey or clickable, then
     * again on each click, because the lists are read live through mContact.
     */
    private void setButtonActions() {
        if (mContact != null) {

            // Shared by all three listeners, so the "Type" key written by one click stays until
            // the next click overwrites it.
            final JSONObject properties = new JSONObject();

            // Counts as a contact only when it is neither deleted nor hidden, e.g. a hidden entry
            // logs isContact false.
            boolean isContact = !mContact.isDeleted() && !mContact.isHidden();

            try {
                properties.put("isContact", isContact);
            } catch (JSONException e) {}

            if (mContact.getPhones().size() <= 0) {
                // Greying is only a tint; since no listener is attached in this branch, the tinted
                // buttons do nothing when tapped.
                callButton.setColorFilter(getResources().getColor(R.color.bg_dark_grey));
                messageButton.setColorFilter(getResources().getColor(R.color.bg_dark_grey));
            } else {
                callButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mContact.getPhones().size() == 1) {

                            try {
                                properties.put("Type", "Action");
                            } catch (JSONException e) {}

                            // The single-number path calls the contact's default phone, not the
                            // first entry of the list.
                            PhoneUtils.makePhoneCall(mContext, mContact.getDefaultPhone().original, PhoneUtils.FROM_PROFILE_PHONE_ICON);
                        } else if (mContact.getPhones().size() > 1) {

                            try {
                                properties.put("Type", "Multiple Selector");
                            } catch (JSONException e) {}

                            // Unwraps each WeightedField into its Phone, since the menu is given
                            // the plain values.
                            List<Phone> phones = new ArrayList<>();
                            for (com.jalbetor.io.model.profile.WeightedField<Phone> phone : mContact.getPhones()) {
                                phones.add(phone.getValue());
                            }
                            showMultipleSelectMenu(phones, MultipleEntrySelectMenu.OptionsActionType.call);
                        }

                        MixPanelUtils.getInstance(mContext).trackMixPanelEvent("Profile_Call_Bar_Click", properties);
                    }
                });
                messageButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mContact.getPhones().size() == 1) {

                            try {
                                properties.put("Type", "Action");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Unlike the call path, SMS takes the first phone from the
                            // collection's iterator rather than the default phone.
                            String phoneNumber = (mContact.getPhones().iterator().next()).getValue().original;
                            try {
                                // Opens an SMS with a single-space body; a missing handler app
                                // raises ActivityNotFoundException, which is turned into an alert
                                // dialog.
                                SMSUtils.sendSMS(mContext, phoneNumber, " ");
                            } catch (ActivityNotFoundException exception) {
                                JalbetorCentral.getInstance().onCreateDialog(mContext, "", mContext.getString(R.string.no_sms),
                                        mContext.getString(R.string.dialog_alert_capitalized_ok));
                            }
                        } else if (mContact.getPhones().size() > 1) {

                            try {
                                properties.put("Type", "Multiple Selector");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            List<Phone> phones = new ArrayList<>();
                            for (com.jalbetor.io.model.profile.WeightedField<Phone> phone : mContact.getPhones()) {
                                phones.add(phone.getValue());
                            }
                            showMultipleSelectMenu(phones, MultipleEntrySelectMenu.OptionsActionType.sms);
                        }
                        MixPanelUtils.getInstance(mContext).trackMixPanelEvent("Profile_Sms_Bar_Click", properties);
                    }
                });
            }

            if (mContact.getEmails().size() == 0) {
                emailButton.setColorFilter(getResources().getColor(R.color.bg_dark_grey));
            } else {
                emailButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mContact.getEmails().size() == 1) {

                            try {
                                properties.put("Type", "Action");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Fills only the recipient, from the default email, leaving the
                            // subject and body empty.
                            EmailUtils.sendEmail(mContext, "", new SpannedString(""), new String[] { mContact.getDefaultEmail().email },
                                    1);
                        } else if (mContact.getEmails().size() > 1) {

                            try {
                                properties.put("Type", "Multiple Selector");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            List<Email> emails = new ArrayList<>();
                            for (WeightedField<Email> email : mContact.getEmails()) {
                                emails.add(email.getValue());
                            }
                            showMultipleSelectMenu(emails, MultipleEntrySelectMenu.OptionsActionType.email);
                        }
                        MixPanelUtils.getInstance(mContext).trackMixPanelEvent("Profile_Email_Bar_Click", properties);
                    }
                });
            }
        }
    }

    /**
     * Needs initComponent to have stored a non-null menu. It re-initialises the menu with this
     * view's context, then sets options and action type before show, so the action type matches
     * the listed values.
     */
    private void showMultipleSelectMenu(List<?> options, MultipleEntrySelectMenu.OptionsActionType type) {
        multipleEntrySelectMenu.init(mContext);
        multipleEntrySelectMenu.setOptions(options);
        multipleEntrySelectMenu.setOptionsActionType(type);
        multipleEntrySelectMenu.show(300);
    }
}

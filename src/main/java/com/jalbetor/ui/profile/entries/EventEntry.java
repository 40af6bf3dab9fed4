/*
 * Shows one dated event as a one-line basic-information row, titled with its month, day and
 * optional year. Birthdays get special handling: when the month and day match today, the icon
 * turns blue and a tap opens a happy-birthday flow built from the contact's phones and emails.
 * With more than one phone or email, the tap opens a chooser fragment carrying both lists. With
 * exactly one, it goes straight to the message fragment for that recipient. Both flows replace the
 * profile activity's container and push onto the back stack.
 */
package com.jalbetor.ui.profile.entries;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.io.model.contact.Email;
import com.jalbetor.io.model.contact.Event;
import com.jalbetor.io.model.contact.Phone;
import com.jalbetor.io.model.contact.types.EventType;
import com.jalbetor.ui.HappyBirthdayFragment;
import com.jalbetor.ui.HappyBirthdayMessageFragment;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.templates.AbstractTemplate;
import com.jalbetor.ui.profile.headers.BasicInformationHeader;
import com.jalbetor.util.MixPanelUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventEntry extends BaseEntry {

    private Event event;
    /**
     * Lists from the same contact; both are read by size in onClick and must be non-null for a
     * birthday tap on the day.
     */
    private ArrayList<Phone> phones;
    private ArrayList<Email> emails;
    private boolean disableAction = false;

    public EventEntry(Event aEvent, ArrayList<Phone> aPhones, ArrayList<Email> aEmails) {
        event = aEvent;
        phones = aPhones;
        emails = aEmails;
    }

    public EventEntry(Event aEvent, ArrayList<Phone> aPhones, ArrayList<Email> aEmails, boolean aDisableAction) {
        event = aEvent;
        phones = aPhones;
        emails = aEmails;
        disableAction = aDisableAction;
    }

    @Override
    public int getTemplateId() {
        return AbstractTemplate.ONE_LINE_PROFILE_ENTRY;
    }

    @Override
    public int getEntryIcon() {

        int icon;

        // Only month and day are compared against today, never the year, so the match repeats
        // every year.
        if (event.type != null && event.type == EventType.birthday) {

            Calendar todayCal = Calendar.getInstance();
            // Calendar.MONTH is zero-based, hence the +1 to compare with the model's 1-based
            // month; for a 14 March birthday this holds only when today is month index 2, day 14.
            if (todayCal.get(Calendar.MONTH) + 1 == event.month && todayCal.get(Calendar.DAY_OF_MONTH) == event.day) {
                icon = R.drawable.ic_entries_birthday_blue;
            } else {
                icon = R.drawable.ic_entries_birthday;
            }

        } else {
            // Since hasAction always returns true, non-birthday events always get the blue
            // calendar icon.
            icon = hasAction() ? R.drawable.ic_entries_calendar_blue : R.drawable.ic_entries_calendar;
        }

        return icon;

    }


    @Override
    public Integer getPriority() {
        return ProfileEntry.PRIORITY_EVENT_ENTRY;
    }

    @Override
    public boolean isHeader() {
        return false;
    }

    @Override
    public boolean isUnique() {
        return false;
    }

    @Override
    public boolean hasAction() {
        return true;
    }

    @Override
    public void onClick(Context context, View aView) {

        if (!expandEntryViewIfNeeded(aView)) {
            // Non-birthday events, and birthdays on any other day, have no tap action beyond
            // expansion.
            if (event.type != null && event.type == EventType.birthday) {

                Calendar todayCal = Calendar.getInstance();
                if (todayCal.get(Calendar.MONTH) + 1 == event.month && todayCal.get(Calendar.DAY_OF_MONTH) == event.day) {

                    final int NUMBER_OF_PHONES_TO_OPEN_HAPPY_BIRTHDAY = 1;
                    // Phones and emails count together: one phone plus one email makes 2 and opens
                    // the chooser, a single phone alone makes 1 and goes straight to the message
                    // screen, and 0 does nothing.
                    int totalSize = phones.size() + emails.size();
                    if (totalSize > NUMBER_OF_PHONES_TO_OPEN_HAPPY_BIRTHDAY) {
                        // SHOW MENU TO SEND MESSAGE
                        Bundle bundle = new Bundle();

                        bundle.putSerializable("phones_key", phones);
                        bundle.putSerializable("emails_key", emails);

                        // The context must be a FragmentActivity whose layout holds the
                        // activity_user_profile container, otherwise the cast or the replace
                        // fails.
                        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();

                        FragmentTransaction ft = fm.beginTransaction();
                        // Slides the fragment in from the bottom and back out on pop, while the
                        // neutral animations leave the profile still.
                        ft.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.nothing, R.anim.nothing, R.anim.slide_out_to_bottom);
                        ft.replace(R.id.activity_user_profile, Fragment.instantiate(context, HappyBirthdayFragment.class.getName(), bundle));
                        // Putting the transaction on the back stack lets Back dismiss the birthday
                        // screen and return to the profile.
                        ft.addToBackStack(null);
                        ft.commit();

                    } else if (totalSize == NUMBER_OF_PHONES_TO_OPEN_HAPPY_BIRTHDAY) {
                        // PROCEED DIRECTLY TO MESSAGE SCREEN
                        String recoinient;
                        String type;

                        // Phones take precedence: with one item in total, the recipient is the
                        // phone's original string if a phone exists, else the single email
                        // address.
                        if (!phones.isEmpty()) {
                            recoinient = phones.get(0).original;
                            // The recipient type travels as a class name, so the message fragment
                            // can tell a phone recipient from an email one.
                            type = Phone.class.getName();
                        } else {
                            recoinient = emails.get(0).email;
                            type = Email.class.getName();
                        }

                        String tracking = !phones.isEmpty() ? "Happy_Birthday_Sms_Click" : "Happy_Birthday_Email_Click";
                        // Uses the no-argument getInstance, unlike trackClick, which passes the
                        // context.
                        MixPanelUtils.getInstance().trackMixPanelEvent(tracking, null);

                        Bundle bundle = new Bundle();
                        bundle.putString("recipoient_key", recoinient);
                        bundle.putString("recipoient_type_key", type);

                        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();

                        FragmentTransaction ft = fm.beginTransaction();
                        ft.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.nothing, R.anim.nothing, R.anim.slide_out_to_bottom);
                        ft.replace(R.id.activity_user_profile, Fragment.instantiate(context, HappyBirthdayMessageFragment.class.getName(), bundle));
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                }
            }
        }
    }

    @Override
    public boolean hasLongClickAction() {
        return false;
    }

    @Override
    public void onLongClick(Context context, int viewId) {
    }

    @Override
    public Map<String, String> getTemplateData() {
        Map<String, String> values = new HashMap<String, String>();

        Calendar date = Calendar.getInstance();

        if (event != null) {
            // The year is set even when it is 0; the year-less pattern chosen below keeps it out
            // of the title.
            date.set(Calendar.MONTH, event.month - 1); // Calendar.JANUARY == 0
            date.set(Calendar.DAY_OF_MONTH, event.day);
            date.set(Calendar.YEAR, event.year);
        }

        DateFormat df = null;

        if (event.year != 0) {
            // Example: month 3, day 5, year 1990 gives "March 05, 1990"; with year 0 the result is
            // "March 05".
            df = new SimpleDateFormat("MMMM dd, yyyy");
        } else {
            df = new SimpleDateFormat("MMMM dd");
        }

        values.put("title", event == null ? "" : df.format(date.getTime()));
        values.put("icon", String.valueOf(getEntryIcon()));

        return values;

    }

    @Override
    public Class<?> getHeaderClass() {
        return BasicInformationHeader.class;
    }

    @Override
    public ProfileEntry getNewHeader() {
        return new BasicInformationHeader();
    }

    @Override
    public void trackClick(Context context) {

        JSONObject properties = new JSONObject();
        try {
            properties.put("Info_Type", "Event");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        MixPanelUtils.getInstance(context).trackMixPanelEvent(
                "Profile_BasicInfo_Click", properties);
    }
}

/*
 * Shows contacts related to a CRM record as rows and looks up each candidate raw contact in the
 * local database through DBManager. A candidate with no local match is first stored as a new
 * contact, so every row has a local id to open. Rows are appended inside each lookup's callback,
 * so their order follows the order in which the callbacks fire. Call setActivity before
 * setEntries, because the lookup, the storing and the click handling all use that Activity.
 */
package com.jalbetor.profile.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.data.DBManager;
import com.jalbetor.data.model.ContactHeaderResult;
import com.jalbetor.data.model.DBResultReceiver;
import com.jalbetor.io.model.contact.contact.Phone;
import com.jalbetor.io.model.contact.contact.Picture;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.profile.widget.entries.ContactEntryView;
import com.jalbetor.profile.widget.presenters.CRMContactPresenter;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.ui.BaseActivity;
import com.jalbetor.util.ContactUtils;
import com.jalbetor.util.IdGeneratorByRandom;
import com.jalbetor.util.Utils;

import java.util.ArrayList;

public class CRMRelationsWidget extends SectionWidget {

    private Activity mActivity;
    /**
     * Kept so getExpandedCopy can run the same lookups again for the copy.
     */
    private ArrayList<RawContact> cand;

    public CRMRelationsWidget(Context context) {
        super(context, null);
    }

    public CRMRelationsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Rows are only appended and nothing is removed first, so a second call adds rows for the
     * candidates again.
     */
    public void setEntries(ArrayList<RawContact> entries) {
        this.cand = entries;
        for (final RawContact candidate : entries) {
            DBManager.getInstance().getContactBySource(
                candidate.originName,
                candidate.originItemId,
                mActivity,
                new DBResultReceiver() {
                    @Override
                    public void onReceiveResult(Object result) {
                        ContactHeaderResult chr;
                        // store the candidate locally when no contact exists for it yet
                        if (result == null) {
                            // A fresh id hashed from the current time in milliseconds and the
                            // value of Utils.getUID.
                            long id = new IdGeneratorByRandom().generateHashedLongId(String.valueOf(System.currentTimeMillis()),
                                    Utils.getUID(JalbetorApplication.getAppContext()));
                            ContactHeaderResult headerResult = new ContactHeaderResult();
                            final ArrayList<Phone> phones = candidate.phone;
                            // Only the first phone is kept; with no phones, headerResult.phone
                            // keeps its default and is still passed to storeRawContact.
                            if (phones != null && phones.size() > 0) {
                                headerResult.phone = phones.get(0).original;
                            }
                            // storeRawContact returns the new row's id as a string, which is
                            // parsed to long for the row and its click.
                            headerResult.id = Long.parseLong(ContactUtils.storeRawContact(mActivity, headerResult.phone,
                                    id, candidate, true));
                            headerResult.name = candidate.name.getDisplayName();
                            final ArrayList<Picture> pictures = candidate.picture;
                            if (pictures != null && pictures.size() > 0) {
                                // The first picture's small URL is used as the row image.
                                headerResult.picture = pictures.get(0).smallUrl;
                            }
                            result = headerResult;
                        }

                        // Both paths meet here with a ContactHeaderResult, either the one from the
                        // database or the one built above.
                        chr = (ContactHeaderResult) result;
                        final CRMContactPresenter entryPresenter = new CRMContactPresenter(chr);
                        ContactEntryView entryView = new ContactEntryView(
                                getContext(), entryPresenter);
                        // Each callback appends exactly one row.
                        addContent(entryView);
                    }
                });
        }
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        setIcon(R.drawable.ic_account);
    }

    @Override
    protected void onViewClicked(Object view) {
        if (mActivity != null) {
            // Assumes the Activity is a BaseActivity, in order to reach its support fragment
            // manager.
            FragmentManager fm = ((BaseActivity) mActivity).getSupportFragmentManager();
            if (fm != null) {
                // Any fragment tagged "dialog" is removed before the contact page is opened.
                Fragment old = fm.findFragmentByTag("dialog");
                if (old != null) {
                    fm.beginTransaction().remove(old).commit();
                }
            }
            // The clicked object is cast to the contact's Long id.
            Uri uri = JalbetorContract.JalbetorContacts.buildContactUri(String.valueOf((Long) view));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mActivity.startActivity(intent);
        }
    }

    @Override
    public SectionWidget getExpandedCopy() {
        // The copy runs setEntries on the same candidates, so every lookup happens again and its
        // rows come through new callbacks.
        CRMRelationsWidget copy = new CRMRelationsWidget(getContext(), null);
        // Set before setEntries, because the copy's lookups and storage use this Activity.
        copy.setActivity(mActivity);
        copy.setIcon(iconId);
        // The row limit is set to 0 before any entries are added.
        copy.maxRows = 0;
        copy.setEntries(cand);
        return copy;
    }
}

/*
 * Fills a horizontally scrolling row with one icon per service a contact is known on: a raw
 * contact's source gets an entry if it is a known cloud source and either has a CRM-backed service
 * or has getVisible() of 0 or 3 and is not Google. Tapping an entry opens the contact's profile in
 * that service and tells the listener; a Facebook source also gets a Messenger entry.
 * mSourcesAdded records handled sources, so repeated setEntries calls only add new ones, and
 * mEntries keeps addEntry from adding an equal entry twice.
 */
package com.jalbetor.profile.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.jalbetor.R;
import com.jalbetor.io.capability.CapabilityManager;
import com.jalbetor.io.capability.presenter.ServicePresenter;
import com.jalbetor.io.internal.Source;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.profile.util.ServicesUtils;
import com.jalbetor.profile.widget.entries.CommHubEntry;
import com.jalbetor.util.ContactPresenter;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.SourcesCloudHelper;

import java.util.ArrayList;

public class CommHubWidget extends HorizontalScrollView {
    private static final String TAG = LogUtils.makeLogTag(CommHubWidget.class);
    /**
     * %1$s takes the lower-cased service name, so "Foo" becomes "ic_commhub_foo".
     */
    public static final String ICON_STYLE_NORMAL = "ic_commhub_%1$s";

    private ArrayList<CommHubEntry> mEntries;
    private Context mContext;
    private LinearLayout mContentContainer;
    private OnServiceClicked mListener;

    /**
     * Sources already given an entry, matched case-sensitively, while the Google check below
     * ignores case.
     */
    private ArrayList<String> mSourcesAdded = new ArrayList<String>();

    public CommHubWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init runs before mEntries is set, which is fine because init never uses it.
        init(context);
        mEntries = new ArrayList<CommHubEntry>();
    }

    private void init(Context context) {
        mContentContainer = new LinearLayout(context);
        setHorizontalScrollBarEnabled(false);
        // A HorizontalScrollView holds one child, so all entries go into this container, which
        // fills the width and wraps its height.
        FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        this.addView(mContentContainer, mLayoutParams);
        mContext = context;
    }

    public interface OnServiceClicked {
        public void onServiceClicked(String serviceName);
    }

    public void setListener(OnServiceClicked listener) {
        mListener = listener;
    }

    /**
     * Entries are skipped if equal to one already listed.
     */
    private void addEntry(CommHubEntry entry) {
        if (!mEntries.contains(entry)) {
            mEntries.add(entry);
            mContentContainer.addView(entry);
        }
    }

    public int getEntriesCount() {
        // The bare leading entry is added straight to the container, not through addEntry, so it
        // is not counted.
        return mEntries != null ? mEntries.size() : 0;
    }

    public void setEntries(final FullContact contact) {
        final String sDisplayName = ContactPresenter.getDisplayName(contact);
        SparseArray<Source> validSources = SourcesCloudHelper.getInstance().getSourcesCloud();
        if(contact.getRawContacts() != null) {
            for (final RawContact raw : contact.getRawContacts()) {
                final String sSource = raw.originName;
                if (!TextUtils.isEmpty(sSource) && !mSourcesAdded.contains(sSource)) {
                    // Cloud sources are keyed by the hash code of the source name.
                    final Source source = validSources.get(sSource.hashCode());

                    if (source != null) {

                        final ServicePresenter sp = CapabilityManager.getInstance().getServiceAvailablesBySanitizeName(sSource);
                        if((sp != null && sp.getCrm() != null)
                                || ((source.getVisible() == 0 || source.getVisible() == 3)
                                && !sSource.equalsIgnoreCase(mContext.getString(R.string.service_google)))) {

                            // Only before the first source is added, a bare entry without picture
                            // or tap listener goes first in the row.
                            if (mSourcesAdded.size() == 0) {
                                CommHubEntry firstEntry = new CommHubEntry(mContext);
                                mContentContainer.addView(firstEntry);
                            }
                            CommHubEntry newEntry = new CommHubEntry(mContext);

                            newEntry.setPicture(getIconForSource(sSource));

                            newEntry.setOnTapListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // With no service presenter the token passed is an empty
                                    // string.
                                    ServicesUtils.openContactProfile(mContext, sSource, sp != null ? sp.getService().token : ""
                                            , raw.originItemId, sDisplayName, raw.originItemUrl);
                                    if (mListener != null) {
                                        mListener.onServiceClicked(sSource);
                                    }
                                }
                            });
                            mSourcesAdded.add(sSource);
                            addEntry(newEntry);
                        }

                        // Runs whether or not the entry above was added, so a Facebook source that
                        // passed both checks gets two entries and is recorded twice in
                        // mSourcesAdded, which contains still handles.
                        if(sSource.equalsIgnoreCase(mContext.getString(R.string.service_facebook))){

                            CommHubEntry newEntry = new CommHubEntry(mContext);

                            newEntry.setPicture(getIconForSource(mContext.getString(R.string.service_facebookmessenger)));

                            newEntry.setOnTapListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Messenger is opened with an empty token and the Facebook raw
                                    // contact's ids.
                                    ServicesUtils.openContactProfile(mContext,mContext.getString(R.string.service_facebookmessenger), "", raw.originItemId, sDisplayName, raw.originItemUrl);
                                }
                            });
                            mSourcesAdded.add(sSource);
                            addEntry(newEntry);
                        }

                    }
                }
            }
        }
    }

    /**
     * getIdentifier yields 0 when no drawable has that name; -1 is returned only if an exception
     * is thrown.
     */
    private int getIconForSource(String serviceName) {
        try {
            String appIconName = String.format(ICON_STYLE_NORMAL,
                    serviceName.toLowerCase());

            Resources r = mContext.getResources();
            return r.getIdentifier(appIconName, "drawable",
                    mContext.getPackageName());

        } catch (Exception e) {
            return -1;
        }
    }
}

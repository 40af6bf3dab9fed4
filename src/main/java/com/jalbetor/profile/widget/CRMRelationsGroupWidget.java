/*
 * Wraps a CRMRelationsWidget in an expandable group and shows a "show more" action when there are
 * more relations than the inner widget's row limit. addRelations works out how many are hidden,
 * hands the entries to the inner widget and shows or hides the action. The same Activity is passed
 * down, so both layers open a contact page on click.
 */
package com.jalbetor.profile.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;

import com.jalbetor.R;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.provider.JalbetorContract;

import java.util.ArrayList;

public class CRMRelationsGroupWidget extends ExpandableGroupSection {

    private CRMRelationsWidget relationsWidget;
    private Activity mActivity;
    private int mHidden = 0;

    @Override
    protected String getExpandedSectionTitle() {
        return getContext().getString(R.string.profile_text_expanded_contacts);
    }


    public CRMRelationsGroupWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 3);
    }

    @Override
    protected SectionWidget getContentWidget() {
        // Created lazily once and reused; the ic_account icon is set on creation.
        if (relationsWidget == null) {
            relationsWidget = new CRMRelationsWidget(getContext(), null);
            relationsWidget.setIcon(R.drawable.ic_account);
        }
        return relationsWidget;
    }

    @Override
    protected String getActionTitle(FullContact contact) {
        String txt = getContext().getString(R.string.profile_show_more);
        // mHidden fills the count and also picks the plural form of R.plurals.contact; the whole
        // label is upper-cased.
        return String.format(txt, mHidden, getContext().getResources().getQuantityString(R.plurals.contact, mHidden)).toUpperCase();
    }

    public void addRelations(FullContact fullContact, ArrayList<RawContact> entries) {
        // Requires getContentWidget to have created relationsWidget. With 5 entries and maxRows 3
        // this gives 2 hidden; 2 entries give -1, and the action is then hidden.
        mHidden = (entries.size() - relationsWidget.maxRows);
        relationsWidget.setEntries(entries);
        boolean visible = entries.size() > relationsWidget.maxRows;
        getActionSection(fullContact).setVisibility(visible ? VISIBLE : GONE);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
        // Also requires relationsWidget to exist already.
        relationsWidget.setActivity(activity);
    }

    @Override
    protected void onViewClicked(Object view) {
        if (mActivity != null) {
            // The clicked object is cast to the contact's Long id and turned into a contact URI.
            Uri uri = JalbetorContract.JalbetorContacts.buildContactUri(String.valueOf((Long) view));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mActivity.startActivity(intent);
        }
    }
}

/*
 * Lists a CRM service's visible opportunities, one row each under the opportunities icon, and
 * opens the matching record in the service on click. isEmpty tells callers whether any entry
 * passed the visibility filter, which can differ from whether the input list was empty.
 */
package com.jalbetor.profile.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.jalbetor.R;
import com.jalbetor.io.capability.presenter.ServicePresenter;
import com.jalbetor.io.model.contact.contact.Opportunity;
import com.jalbetor.profile.util.ServicesUtils;
import com.jalbetor.profile.widget.entries.BaseEntryView;
import com.jalbetor.profile.widget.presenters.CRMOpportunityPresenter;

import java.util.ArrayList;

public class CRMOpportunitiesWidget extends SectionWidget {

    private ServicePresenter mServicePresenter;
    private android.content.Context mContext;
    /**
     * Starts true and becomes false at the first visible entry; hidden entries leave it unchanged.
     */
    private boolean isEmpty = true;

    public CRMOpportunitiesWidget(Context context, ServicePresenter servicePresenter,
                                  ArrayList<Opportunity> entries) {
        super(context, null);

        mContext = context;
        mServicePresenter = servicePresenter;

        for (Opportunity entry : entries) {
            // Entries whose isVisible is false get no row.
            if (entry.isVisible()) {
                final CRMOpportunityPresenter entryPresenter = new CRMOpportunityPresenter(entry);
                BaseEntryView entryView = new BaseEntryView(getContext(), entryPresenter);
                addContent(entryView);

                isEmpty = false;
            }
        }
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        setIcon(R.drawable.ic_entries_opportunities_v2);
        // Sets the inherited row limit to 0, the same value the relations section gives its
        // expanded copy.
        maxRows = 0;
    }

    @Override
    protected void onViewClicked(Object view) {
        ServicesUtils.openCRMProfileUrl(mContext, mServicePresenter.getSanitizeId(), ((Opportunity) view).originFieldId);
    }

    /**
     * Set only by the constructor; nothing else in this class changes it.
     */
    public boolean isEmpty() {
        return isEmpty;
    }
}

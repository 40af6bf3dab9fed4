/*
 * Lists a CRM service's Work entries, one row each under the account icon, and opens the matching
 * record in the service when a row is clicked. The service presenter and the context are kept only
 * to build that link.
 */
package com.jalbetor.profile.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.jalbetor.R;
import com.jalbetor.io.capability.presenter.ServicePresenter;
import com.jalbetor.io.model.contact.contact.Work;
import com.jalbetor.profile.util.ServicesUtils;
import com.jalbetor.profile.widget.entries.BaseEntryView;
import com.jalbetor.profile.widget.presenters.CRMAccountPresenter;

import java.util.ArrayList;

public class CRMAccountWidget extends SectionWidget {

    private ServicePresenter mServicePresenter;
    private android.content.Context mContext;

    public CRMAccountWidget(Context context, ServicePresenter servicePresenter,
                            ArrayList<Work> entries) {
        super(context, null);

        mContext = context;
        mServicePresenter = servicePresenter;

        // Every entry gets a row, in list order; an empty list leaves the section without rows.
        for (Work entry : entries) {
            final CRMAccountPresenter entryPresenter = new CRMAccountPresenter(entry);
            BaseEntryView entryView = new BaseEntryView(getContext(), entryPresenter);
            addContent(entryView);
        }
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        setIcon(R.drawable.ic_entries_account_v2);
    }

    @Override
    protected void onViewClicked(Object view) {
        // The clicked object is cast to the Work entry, and its originFieldId together with the
        // service's sanitized id picks the record to open.
        ServicesUtils.openCRMProfileUrl(mContext, mServicePresenter.getSanitizeId(), ((Work) view).originFieldId);
    }
}

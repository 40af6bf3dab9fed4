/*
 * Shows a list of industry names as one entry under the account icon, built once at construction;
 * clicks are ignored.
 */
package com.jalbetor.profile.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.jalbetor.R;
import com.jalbetor.profile.widget.entries.BaseEntryView;
import com.jalbetor.profile.widget.presenters.BusinessIndustriesEntryPresenter;

public class BusinessIndustriesWidget extends SectionWidget {

    /**
     * The whole array goes to a single presenter, so every industry shares one row rather than
     * getting a row of its own.
     */
    public BusinessIndustriesWidget(Context context, String[] industries) {
        super(context, null);
        final BusinessIndustriesEntryPresenter entryPresenter = new BusinessIndustriesEntryPresenter(industries);
        BaseEntryView entryView = new BaseEntryView(getContext(), entryPresenter);
        addContent(entryView);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        setIcon(R.drawable.ic_entries_account_v2);
    }

    @Override
    protected void onViewClicked(Object view) {

    }
}

/*
 * Shows an employee-count string as one entry under an employee icon; it is built once at
 * construction and ignores clicks.
 */
package com.jalbetor.profile.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.jalbetor.R;
import com.jalbetor.profile.widget.entries.BaseEntryView;
import com.jalbetor.profile.widget.presenters.BusinessEmployeeEntryPresenter;

public class BusinessEmployeeWidget extends SectionWidget {

    /**
     * The count arrives as a ready-made string and is passed as-is to the presenter.
     */
    public BusinessEmployeeWidget(Context context, String employees) {
        super(context, null);
        final BusinessEmployeeEntryPresenter entryPresenter = new BusinessEmployeeEntryPresenter(employees);
        BaseEntryView entryView = new BaseEntryView(getContext(), entryPresenter);
        addContent(entryView);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        setIcon(R.drawable.ic_entries_employee_v2);
    }

    /**
     * Left empty, so taps on the entry have no effect.
     */
    @Override
    protected void onViewClicked(Object view) {

    }
}

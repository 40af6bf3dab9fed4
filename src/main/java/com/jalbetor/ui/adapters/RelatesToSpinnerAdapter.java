/*
 * Builds the choices a contact can be related to and shows each as a plain text row in a spinner.
 * The constructor fills the list once: the contact itself when a name is given, one row per work
 * entry's company, and one row per opportunity, but only when the CRM supports creating
 * opportunities. getView then only sets each row's title, styling newly created rows from app
 * resources.
 */
package com.jalbetor.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.io.capability.CrmEntitiesType;
import com.jalbetor.io.capability.OperationType;
import com.jalbetor.io.capability.presenter.ServicePresenter;
import com.jalbetor.io.model.contact.contact.Opportunity;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.io.model.contact.contact.Work;
import com.jalbetor.ui.adapters.model.RelatesToOption;
import com.jalbetor.ui.adapters.model.RelatesToType;

import java.util.ArrayList;

public class RelatesToSpinnerAdapter extends BaseAdapter {

    /**
     * Rows in spinner order: contact first, then accounts, then opportunities; nothing changes it
     * after the constructor, so the count stays fixed.
     */
    private ArrayList<RelatesToOption> options = new ArrayList<RelatesToOption>();

    /**
     * A null contact leaves zero rows; otherwise servicePresenter is read, so it must be non-null
     * whenever contact is.
     */
    public RelatesToSpinnerAdapter(RawContact contact, String contactName, ServicePresenter servicePresenter) {
        if (contact == null) {
            return;
        }

        if (!TextUtils.isEmpty(contactName)) {
            options.add(new RelatesToOption(contactName, contact.originItemId, RelatesToType.contacts));
        }

        if (contact == null) {
            return;
        }

        if (contact.work != null) {
            for (Work crmAccount : contact.work) {
                // Account rows carry the contact's originItemId rather than an id of their own, so
                // only the type and title tell them apart from the contact row.
                options.add(new RelatesToOption(crmAccount.company, contact.originItemId, RelatesToType.accounts));
            }
        }


        if (servicePresenter.getCrm().isCRMOperationSupported(CrmEntitiesType.opportunity, OperationType.create)
                && contact.opportunity != null) {
            for (Opportunity oppo : contact.opportunity) {
                // Opportunity rows, unlike account rows, carry the opportunity's own
                // originFieldId.
                options.add(new RelatesToOption(oppo.name, oppo.originFieldId, RelatesToType.opportunities));
            }

        }
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, since options have no numeric id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows already have colour, size and padding, so only new TextViews are styled;
        // the text size is in pixels because it comes from getDimensionPixelSize.
        TextView view = (TextView) convertView;
        if(view==null) {
            Context context = JalbetorApplication.getAppContext();
            int textSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_large);
            int textColor = context.getResources().getColor(R.color.button_light_blue_text);
            int margin = context.getResources().getDimensionPixelSize(R.dimen.profile_entry_margin_small);
            view = new TextView(context);
            view.setTextColor(textColor);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            view.setPadding(margin, margin, margin, margin);
        }

        final RelatesToOption opt = (RelatesToOption) getItem(position);
        view.setText(opt.title);
        return view;
    }
}

/*
 * Lists a contact's phone numbers followed by its email addresses in a single list. Each row shows
 * the value, its type name, and a text-message or email icon.
 */
package com.jalbetor.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalbetor.R;
import com.jalbetor.io.model.contact.contact.Email;
import com.jalbetor.io.model.contact.contact.Phone;
import com.jalbetor.ui.BaseActivity;
import com.jalbetor.ui.widgets.CoreTextView;

import java.util.ArrayList;

public class HappyBirthdayAdapter extends BaseAdapter {

    /**
     * Holds the row's three views and is stored on the row with setTag, so a recycled row skips
     * the lookups.
     */
    public static class ViewHolder {
        ImageView icon;
        CoreTextView title;
        CoreTextView subtitle;
    }

    private LayoutInflater mInflater;
    private BaseActivity activity;
    private ArrayList<Phone> phones;
    private ArrayList<Email> emails;

    public HappyBirthdayAdapter(BaseActivity activity, ArrayList<Phone> phones,
            ArrayList<Email> emails) {
        mInflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.phones = phones;
        this.emails = emails;
    }

    @Override
    public int getCount() {
        // Phones come first and emails follow, so the count is the sum of both list sizes.
        return phones.size() + emails.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.template_double_line_entry, null);

            holder = new ViewHolder();
            holder.title = (CoreTextView) convertView.findViewById(R.id.entry_first_line_text);
            holder.subtitle = (CoreTextView) convertView.findViewById(R.id.entry_second_line_text);
            holder.icon = (ImageView) convertView.findViewById(R.id.entry_icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Positions below the phone count index the phones. Higher positions are shifted down by
        // that count to index the emails; for example, with 2 phones and 3 emails, position 3
        // shows emails.get(1).
        if (position < phones.size()) {
            holder.title.setText(phones.get(position).original);
            holder.subtitle.setText(phones.get(position).type.name());
            holder.icon.setImageResource(R.drawable.ic_entries_textmessage_blue);
        } else {
            holder.title.setText(emails.get(position - phones.size()).email);
            holder.subtitle.setText(emails.get(position - phones.size()).type.name());
            holder.icon.setImageResource(R.drawable.ic_entries_email_blue);
        }

        return convertView;
    }
}

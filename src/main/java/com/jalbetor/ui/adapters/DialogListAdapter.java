/*
 * Shows a list of strings as rows inflated from one layout, with each row marked by an asterisk
 * prefix and shaded in alternating colours.
 */
package com.jalbetor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalbetor.R;
import com.jalbetor.ui.widgets.CoreTextView;

import java.util.ArrayList;

public class DialogListAdapter extends BaseAdapter {

    private ArrayList<String> mEntires;
    private LayoutInflater mInflater;
    private Context mContext;

    public DialogListAdapter(Context ctx, ArrayList<String> entries) {
        mInflater = LayoutInflater.from(ctx);
        mContext = ctx;
        mEntires = entries;
    }

    @Override
    public int getCount() {
        return mEntires.size();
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
        if (convertView == null) {
            // Views are inflated only when no recycled view is offered. Because recycled views are
            // reused, every field below is set again on each call.
            convertView = mInflater.inflate(R.layout.item_left_icon, null);
        }
        // Even positions get gray and odd positions get light gray; for example, positions 0, 1
        // and 2 give gray, light gray, gray. The colour is set every time because a recycled view
        // keeps its old one.
        convertView.setBackgroundResource(position % 2 == 0 ? R.color.bg_item_gray
                : R.color.bg_item_light_gray);

        CoreTextView textView = (CoreTextView) convertView.findViewById(R.id.item_text);
        CoreTextView itemPrefix = (CoreTextView) convertView.findViewById(R.id.item_prefix);
        itemPrefix.setText("*");
        textView.setText(mEntires.get(position));

        return convertView;
    }
}

/*
 * A LinearLayout that inflates its own header layout and holds three text lines: a title, a
 * subtitle and an optional line. Each setter writes its text and then shows that line only when
 * the text is non-empty. The setters can therefore be called in any order, and an unset or cleared
 * line takes no space.
 */
package com.jalbetor.profile.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbetor.R;

public class HeaderAsWidget extends LinearLayout {

    private TextView title;
    private TextView subtitle;
    private TextView optional;

    public HeaderAsWidget(final Context context) {
        this(context, null);
    }

    public HeaderAsWidget(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true places the inflated views under this layout, so the findViewById calls
        // below find them among its children.
        infalter.inflate(R.layout.header_as_widget, this, true);

        title = (TextView) findViewById(R.id.header_widget_name_text);
        subtitle = (TextView) findViewById(R.id.header_widget_position_text);
        optional = (TextView) findViewById(R.id.header_widget_optional_text);
    }

    public void setTitle(String title) {

        this.title.setText(title);
        // TextUtils.isEmpty counts null as empty, so null and empty text both get GONE, which also
        // frees the line's layout space.
        if (!TextUtils.isEmpty(title)) {
            this.title.setVisibility(View.VISIBLE);
        }
        else {
            this.title.setVisibility(View.GONE);
        }
    }

    public void setSubtitle(String subtitle) {

        this.subtitle.setText(subtitle);
        if (!TextUtils.isEmpty(subtitle)) {
            this.subtitle.setVisibility(View.VISIBLE);
        }
        else {
            this.subtitle.setVisibility(View.GONE);
        }
    }

    public void setOptional(String optional) {
        this.optional.setText(optional);
        if (!TextUtils.isEmpty(optional)) {
            this.optional.setVisibility(View.VISIBLE);
        }
        else {
            this.optional.setVisibility(View.GONE);
        }

    }

}

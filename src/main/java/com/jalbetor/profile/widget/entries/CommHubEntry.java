/*
 * A single picture entry inflated from a fixed layout; callers set its image by resource id and
 * attach a tap listener to the picture only, not the whole row.
 */
package com.jalbetor.profile.widget.entries;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jalbetor.R;
import com.jalbetor.profile.widget.CircularImageView;

public class CommHubEntry extends LinearLayout {

    private CircularImageView mPicture;

    public CommHubEntry(Context context) {
        this(context, null);
    }

    public CommHubEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come before findViewById, or mPicture is null and both setters throw.
        inflateLayout(context);
        mPicture = (CircularImageView) findViewById(R.id.entry_picture);
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own field
     * initialisers.
     */
    protected void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.entry_comm_hub, this, true);
    }

    public void setOnTapListener(OnClickListener onClickListener) {
        mPicture.setOnClickListener(onClickListener);
    }

    public void setPicture(int resId) {
        mPicture.setImageResource(resId);
    }
}

package com.jalbetor.profile.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.jalbetor.ui.widgets.CircularProfileImageView;

/**
 * The round icon of the communication hub, drawn as {@link CircularProfileImageView} draws.
 */
public class CircularImageView extends CircularProfileImageView {

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

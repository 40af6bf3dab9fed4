package com.jalbetor.ui.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Edit text with subpixel rendering and the app font of the ttf attribute, as
 * {@link CoreTextView}.
 */
public class CoreEditText extends EditText {

    public CoreEditText(Context context) {
        this(context, null);
    }

    public CoreEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        Typeface font = CoreTextView.getFont(context, attrs);
        if (font != null) {
            setTypeface(font);
        }
    }
}

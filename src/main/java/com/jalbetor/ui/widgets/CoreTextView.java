package com.jalbetor.ui.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalbetor.base.JalbetorFontManager;

/**
 * Text view with subpixel rendering and the app font that the ttf attribute names, for example
 * app:ttf="bold_condensed".
 */
public class CoreTextView extends TextView {

    public CoreTextView(Context context) {
        this(context, null);
    }

    public CoreTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CoreTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        Typeface font = getFont(context, attrs);
        if (font != null) {
            setTypeface(font);
        }
    }

    /**
     * The font that the ttf attribute of the app namespace names; null when it is absent or
     * unknown.
     */
    static Typeface getFont(Context context, AttributeSet attrs) {
        String ttf = attrs == null ? null
                : attrs.getAttributeValue("http://schemas.android.com/apk/res/com.jalbetor", "ttf");
        return ttf == null ? null : JalbetorFontManager.getInstance().getFont(context.getAssets(), ttf);
    }

    /**
     * Lifts the line limit; true when the limit had cut the text, so that more now shows.
     */
    public boolean setMaxLinesToMax() {
        boolean cut = isEllipsized();
        setMaxLines(Integer.MAX_VALUE);
        return cut;
    }

    /**
     * True when the line limit cuts the text, with or without an ellipsis.
     */
    public boolean isEllipsized() {
        Layout layout = getLayout();
        if (layout == null) {
            return false;
        }
        int lines = layout.getLineCount();
        int maxLines = getMaxLines();
        return (maxLines >= 0 && lines > maxLines) || (lines > 0 && layout.getEllipsisCount(lines - 1) > 0);
    }
}

package com.jalbetor.ui.widgets;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Text view that shrinks its text, from the size set on it down to a floor, until the text fits
 * its width: no word is wider than the view and the lines stay within the line limit.
 */
public class AutoResizeTextView extends CoreTextView {

    private static final float MIN_TEXT_SIZE_SP = 8;

    private float mMaxTextSize;
    private final float mMinTextSize;
    private boolean mNeedsResize = true;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        mMaxTextSize = getTextSize();
        mNeedsResize = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        mNeedsResize = true;
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mNeedsResize |= w != oldw;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mNeedsResize) {
            mNeedsResize = false;
            int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
            float size = fittingTextSize(width);
            if (size != getTextSize()) {
                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
    }

    /**
     * The text width grows with the text size, so the size found at the largest size is scaled
     * down by the overflow, then lowered step by step while it still overflows.
     */
    private float fittingTextSize(int width) {
        CharSequence text = getText();
        if (width <= 0 || text == null || text.length() == 0) {
            return mMaxTextSize;
        }
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        float overflow = widestWord(paint, text, size) / width;
        if (overflow > 1) {
            size = size / overflow;
        }
        while (size > mMinTextSize && !fits(paint, text, size, width)) {
            size -= 1;
        }
        return Math.max(size, mMinTextSize);
    }

    private static float widestWord(TextPaint paint, CharSequence text, float size) {
        paint.setTextSize(size);
        float widest = 0;
        for (String word : text.toString().split("\\s+")) {
            widest = Math.max(widest, paint.measureText(word));
        }
        return widest;
    }

    private boolean fits(TextPaint paint, CharSequence text, float size, int width) {
        if (widestWord(paint, text, size) > width) {
            return false;
        }
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        int maxLines = getMaxLines();
        return maxLines < 0 || layout.getLineCount() <= maxLines;
    }
}

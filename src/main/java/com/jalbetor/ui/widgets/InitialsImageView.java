/*
 * Image view that draws the initials in white, centred on its background, whenever it holds no
 * drawable.
 */
package com.jalbetor.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * Contact picture that, while it holds no picture, shows the contact's initials centred on its
 * background colour.
 */
public class InitialsImageView extends ImageView {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mInitials;

    public InitialsImageView(Context context) {
        this(context, null);
    }

    public InitialsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // The default size is 18sp, converted to pixels for the screen's density.
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics()));
    }

    public void setInitials(String initials) {
        mInitials = initials;
        invalidate();
    }

    public String getInitials() {
        return mInitials;
    }

    /**
     * @param size in pixels
     */
    public void setTextSize(int size) {
        // Unlike the constructor's sp value, this size is used as raw pixels.
        mTextPaint.setTextSize(size);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null && !TextUtils.isEmpty(mInitials)) {
            // Ascent is negative, so subtracting half of ascent plus descent centres the glyphs:
            // height 100, ascent -14, descent 4 gives 55.
            float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
            canvas.drawText(mInitials, getWidth() / 2f, y, mTextPaint);
        }
    }
}

package com.jalbetor.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The older screens' name for {@link CoreTextView}.
 */
public class JalbetorTextView extends CoreTextView {

    public JalbetorTextView(Context context) {
        super(context);
    }

    public JalbetorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

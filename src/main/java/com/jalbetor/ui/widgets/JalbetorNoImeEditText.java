package com.jalbetor.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The keypad's number field: it keeps its cursor and selection but never opens the soft
 * keyboard, since the keypad types into it.
 */
public class JalbetorNoImeEditText extends CoreEditText {

    public JalbetorNoImeEditText(Context context) {
        this(context, null);
    }

    public JalbetorNoImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShowSoftInputOnFocus(false);
    }
}

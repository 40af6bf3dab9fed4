package com.jalbetor.profile.widget.entries;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.jalbetor.profile.widget.presenters.BaseEntryPresenter;
import com.jalbetor.ui.widgets.CoreTextView;

/**
 * One row of a profile section: the presenter's title, body and annotation, one under the other,
 * with whatever a subclass inflates in {@link #inflateLayout(Context)} below them. A text the
 * presenter leaves empty is not shown. Taps hand the presenter's payload to the section.
 */
public class BaseEntryView extends LinearLayout {

    private final BaseEntryPresenter mPresenter;
    private final CoreTextView mTitle;
    private final CoreTextView mBody;

    public BaseEntryView(Context context, BaseEntryPresenter presenter) {
        this(context, presenter, null);
    }

    public BaseEntryView(Context context, BaseEntryPresenter presenter, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mPresenter = presenter;
        mTitle = addText(presenter.getTitle(context), 14);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        CharSequence body = presenter.getBody(context);
        if (presenter.isBodyInQuotes() && !TextUtils.isEmpty(body)) {
            body = "\u201C" + body + "\u201D";
        }
        mBody = addText(body, 16);
        addText(presenter.getAnnotation(context), 12).setTextColor(Color.GRAY);
        inflateLayout(context);
    }

    private CoreTextView addText(CharSequence text, int sizeSp) {
        CoreTextView view = new CoreTextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Subclasses inflate their own views into this row here; the plain row has none.
     */
    protected void inflateLayout(Context context) {
    }

    public CoreTextView getTitle() {
        return mTitle;
    }

    public CoreTextView getBody() {
        return mBody;
    }

    public Object getPayload() {
        return mPresenter.getPayload();
    }
}

/*
 * Reports each scroll as the change from the previous position rather than as absolute offsets, to
 * every registered callback in the order they were added.
 */
package com.jalbetor.profile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * Scroll view that tells its callbacks by how much it scrolled.
 */
public class ObservableScrollView extends ScrollView {

    public interface Callbacks {
        void onScrollChanged(int deltaX, int deltaY);
    }

    private final ArrayList<Callbacks> mCallbacks = new ArrayList<Callbacks>();

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (Callbacks callbacks : mCallbacks) {
            // Deltas are new minus old: scrolling from y 120 to 150 reports deltaY 30, and
            // scrolling back gives -30.
            callbacks.onScrollChanged(l - oldl, t - oldt);
        }
    }

    public void addCallbacks(Callbacks callbacks) {
        // A callback added twice is kept once, so it is not told twice per scroll.
        if (!mCallbacks.contains(callbacks)) {
            mCallbacks.add(callbacks);
        }
    }
}

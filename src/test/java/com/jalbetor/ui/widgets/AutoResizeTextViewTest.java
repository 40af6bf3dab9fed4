/*
 * Checks that AutoResizeTextView shrinks a word too wide for its fixed width, never below 8sp, and
 * returns to the size set for text that fits. The width comes from the view's own paint at 40px,
 * so the test does not depend on a particular font.
 */
package com.jalbetor.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoResizeTextViewTest {

    @Test
    public void aWordWiderThanTheViewShrinksAndOneThatFitsKeepsItsSize() {
        String longWord = "Synchronization";
        AutoResizeTextView view = new AutoResizeTextView(RuntimeEnvironment.getApplication(), null);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        // Half the width that the long word takes at the size set.
        int width = (int) (view.getPaint().measureText(longWord) / 2);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        view.setText(longWord);
        layout(view, width);
        float shrunk = view.getTextSize();
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
                RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
        // The floor is 8sp converted to pixels with the device's display metrics. The test expects
        // the view not to go below it.
        assertTrue(shrunk < 40 && shrunk >= minSize);
        // It fits, unless the floor size is reached first.
        assertTrue(view.getPaint().measureText(longWord) <= width || shrunk == minSize);

        view.setText("OK");
        layout(view, width);
        // "OK" fits at 40px in that width, so the size must come back to exactly 40. This shows
        // the view keeps the size that was set, not the last shrunk one.
        assertEquals(40, view.getTextSize(), 0);
    }

    /**
     * The width is EXACTLY and the height UNSPECIFIED, so only the width constrains the text.
     */
    private static void layout(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, width, view.getMeasuredHeight());
    }
}

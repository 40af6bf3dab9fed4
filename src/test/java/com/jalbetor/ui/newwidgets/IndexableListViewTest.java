/*
 * Checks that IndexableListView's index bar turns a touch into a section and scrolls there, while
 * a touch elsewhere is left to the list. NamesAdapter is both the adapter and the SectionIndexer:
 * the list gets it as its adapter and as its sections, is laid out by hand at 400x400, and then
 * receives synthetic down and up events. The test lays the list out again after each touch, so
 * getFirstVisiblePosition reflects the scroll.
 */
package com.jalbetor.ui.newwidgets;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IndexableListViewTest {

    /**
     * Names sorted by letter; each new first letter starts a section.
     */
    private static class NamesAdapter extends ArrayAdapter<String> implements SectionIndexer {
        private final List<String> sections = new ArrayList<String>();
        private final List<Integer> starts = new ArrayList<Integer>();

        /**
         * One pass builds the sections. A letter is added the first time it appears, so starts
         * holds the index of its first row. Twenty names each for A to D give the sections A, B,
         * C, D and the starts 0, 20, 40, 60.
         */
        NamesAdapter(List<String> names) {
            super(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, names);
            for (int i = 0; i < names.size(); i++) {
                String letter = names.get(i).substring(0, 1);
                if (!sections.contains(letter)) {
                    sections.add(letter);
                    starts.add(i);
                }
            }
        }

        @Override
        public Object[] getSections() {
            return sections.toArray();
        }

        @Override
        public int getPositionForSection(int section) {
            // Section 2 gives 40. A section index beyond the list makes starts.get throw
            // IndexOutOfBoundsException.
            return starts.get(section);
        }

        @Override
        public int getSectionForPosition(int position) {
            // indexOf gives -1 for a first letter that never started a section. That cannot happen
            // here, because the sections come from the same names.
            return sections.indexOf(getItem(position).substring(0, 1));
        }
    }

    @Test
    public void touchingALetterOfTheBarScrollsToItsSection() {
        List<String> names = new ArrayList<String>();
        // The letters are added in order, so each section's rows are contiguous, from "A name 0"
        // up to "D name 19", 80 rows in all.
        for (String letter : new String[]{"A", "B", "C", "D"}) {
            for (int i = 0; i < 20; i++) {
                names.add(letter + " name " + i);
            }
        }
        NamesAdapter adapter = new NamesAdapter(names);
        IndexableListView list = new IndexableListView(RuntimeEnvironment.getApplication(), null);
        list.setAdapter(adapter);
        list.setFastScrollEnabled(true);
        list.setSections(adapter);
        layout(list);

        // The bar is split in four: the third quarter is "C", whose first row is 40.
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 395, 250));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 395, 250));
        layout(list);
        assertEquals(40, list.getFirstVisiblePosition());

        // A touch away from the bar is the list's own.
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 50));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 50));
        layout(list);
        assertEquals(40, list.getFirstVisiblePosition());
    }

    /**
     * The list is not in a window, so it is measured and laid out by hand at exactly 400x400; only
     * then does it create its rows and report a first visible position.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
    }

    /**
     * The down time and the event time are both the current uptime, and the meta state is 0.
     */
    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }
}

/*
 * A HashSet of WeightedField entries whose iterator walks elements in compareTo order rather than
 * hash order. Membership still follows WeightedField.equals, so two entries with equal values are
 * never both stored, whatever their weights.
 */
package com.jalbetor.io.model.profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

public class WeightedFieldSet<T extends WeightedField> extends HashSet<T> {
    public WeightedFieldSet() {
        super();
    }

    public WeightedFieldSet(Collection<? extends T> collection) {
        super(collection);
    }

    @Override
    public Iterator<T> iterator() {
        // Each call copies and sorts the whole set, O(n log n). Iterator.remove changes both the
        // copy and the set.
        ArrayList<T> all = new ArrayList<>();
        Iterator<T> subItems = super.iterator();
        while (subItems.hasNext()) {
            all.add(subItems.next());
        }
        // The order comes from WeightedField.compareTo: pinned values first, then ascending
        // weight, position and hash.
        Collections.sort(all);
        final Iterator<T> sorted = all.iterator();
        return new Iterator<T>() {
            private T last;

            @Override
            public boolean hasNext() {
                return sorted.hasNext();
            }

            @Override
            public T next() {
                last = sorted.next();
                return last;
            }

            @Override
            public void remove() {
                // sorted.remove runs first, so a call before next throws IllegalStateException
                // from the list iterator and leaves the set untouched.
                sorted.remove();
                WeightedFieldSet.this.remove(last);
            }
        };
    }
}

/*
 * Keeps unique WeightedField items in a HashSet but iterates them in their natural order, sorting
 * a fresh copy on each iterator() call.
 */
package com.jalbetor.util;

import com.jalbetor.io.model.profile.WeightedField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Class that contains a list of WeightedField objects, ordered by its weight value
 */
public class WeightedFieldSet<T extends WeightedField> extends HashSet<T>{

    @Override
    public Iterator<T> iterator() {
        ArrayList<T> allValues = new ArrayList<T>();
        Iterator<T> t = super.iterator();
        while(t.hasNext()){
            allValues.add(t.next());
        }

        // Sorting relies on WeightedField's compareTo; changes made to the set after this call are
        // not seen by this iterator.
        Collections.sort(allValues);
        final Iterator<T> sorted = allValues.iterator();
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
                // Removal drops the item both from the sorted copy and from the backing set, so
                // remove must follow next.
                sorted.remove();
                WeightedFieldSet.super.remove(last);
            }
        };
    }
}

/*
 * Wraps a value with a source label, an integer weight and an optional position, and defines how
 * such wrappers sort. Equality and hashing look at the value alone. compareTo ranks pinned
 * PinnableField values first, then lower weight, then lower position when both sides have one, and
 * last by hash code.
 */
package com.jalbetor.io.model.profile;

import com.jalbetor.io.model.contact.contact.PinnableField;

public class WeightedField<T> implements Comparable {
    private int weight;
    private T value;
    private String source;
    /**
     * -1 means no position was given; compareTo only compares positions when both sides differ
     * from -1.
     */
    private int position = -1;

    public WeightedField(String source, int weight, T value) {
        this.weight = weight;
        this.value = value;
        this.source = source;
    }

    public WeightedField(String source, int weight, T value,int position) {
        this.weight = weight;
        this.value = value;
        this.source = source;
        this.position = position;
    }


    /**
     * Weight, source and position are ignored, so a HashSet holds at most one wrapper per value
     * and keeps the one added first.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WeightedField<?> that = (WeightedField<?>) o;

        if (value != null ? !value.equals(that.value) : that.value != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * Takes a boxed Integer, so a null argument fails on unboxing.
     */
    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public T getValue() {
        return value;
    }

    public void setField(T value) {
        this.value = value;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public int compareTo(Object obj) {
        // Non-WeightedField arguments and wrappers with equal values compare as 0, which keeps
        // compareTo consistent with equals.
        if ((!(obj instanceof WeightedField)) || (((WeightedField<T>) obj).equals(this))) {
            return 0;
        }

        // Pinned fields come first, the most recently pinned before the others
        if (this.getValue() instanceof PinnableField && ((WeightedField<T>) obj).getValue() instanceof PinnableField && (((PinnableField) this.getValue()).pinTime >= 0 || ((PinnableField) ((WeightedField) obj).getValue()).pinTime >= 0)) {
            // A pinned field (pinTime >= 0) sorts before an unpinned one. Between two pinned
            // fields, the larger pinTime comes first; equal pinTimes fall through to the steps below.
            if (((PinnableField) this.getValue()).pinTime != ((PinnableField) ((WeightedField) obj).getValue()).pinTime) {
                return ((PinnableField) this.getValue()).pinTime > ((PinnableField) ((WeightedField) obj).getValue()).pinTime ? -1 : 1;
            }
        }

       // Lower weight sorts earlier: weight 2 comes before weight 5.
       if (((WeightedField) obj).getWeight() != this.getWeight()) {
            return Integer.valueOf(this.getWeight()).compareTo(((WeightedField) obj).getWeight());
       }
        // Both positions must be set; otherwise the position step is skipped and hash codes
        // decide.
        if ((((WeightedField) obj).position != -1) && (this.position != -1)) {
            return Integer.valueOf(this.position).compareTo(((WeightedField) obj).position);
        }
        // Last resort order, stable for a given value; two different values with the same hash
        // code compare as 0.
        return Integer.valueOf(this.hashCode()).compareTo(obj.hashCode());
    }
}

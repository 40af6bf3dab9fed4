/*
 * Immutable DBResult carrying a single int, set once in the constructor.
 */
package com.jalbetor.data.model;

public final class NumberResult implements DBResult {

    private final int number;

    public NumberResult(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
    
}

package com.jalbetor.data.model;

/**
 * Immutable wrapper for a single String result.
 */
public final class StringResult implements DBResult {

    private final String string;

    public StringResult(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }
}

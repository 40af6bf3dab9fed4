/*
 * Interface for header rows, which supply the title text of their section.
 */
package com.jalbetor.ui.profile;

public interface HeaderEntry {
    public String getSectionTitle();
}

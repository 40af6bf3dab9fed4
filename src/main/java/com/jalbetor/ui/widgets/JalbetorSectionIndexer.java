/*
 * Maps a list position to the single character that titles its section.
 */
package com.jalbetor.ui.widgets;

public interface JalbetorSectionIndexer {
    char getSectionTitleForPosition(int position);
}

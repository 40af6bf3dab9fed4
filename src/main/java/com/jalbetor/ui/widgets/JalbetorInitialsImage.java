/*
 * Decorates an InitialsImageView, setting its text size from resources. When a color block is
 * displayed, it shows initials from the display name on a background color chosen from the item
 * id.
 */
package com.jalbetor.ui.widgets;

import android.content.res.Resources;

import com.jalbetor.R;
import com.jalbetor.util.Utils;

public class JalbetorInitialsImage extends InitialsImageViewDecorator {

    public JalbetorInitialsImage(InitialsImageView imageView) {
        super(imageView);

        int textSize = getContext().getResources().getDimensionPixelSize(R.dimen.text_size_initials);
        setTextSize(textSize);
    }

    /**
     * Runs the base display first, then sets its own initials and background.
     */
    protected void displayColorBlock(String displayName, Long itemId) {
        super.displayColorBlock(displayName, itemId);

        int bcgColor = Utils.getInitialsBackgroundColorResourceId(itemId);
        Resources r = getContext().getResources();
        int bcgResColor = r.getColor(bcgColor);
        setInitials(Utils.getInitials(displayName));
        setBackgroundColor(bcgResColor);
    }
}

/*
 * An entry row that shows a star rating taken from its presenter, on a transparent row background.
 */
package com.jalbetor.profile.widget.entries;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.profile.widget.CoreRatingBar;
import com.jalbetor.profile.widget.presenters.RatingEntryPresenter;

public class RatingEntryView extends BaseEntryView {


    public RatingEntryView(Context context, RatingEntryPresenter presenter) {
        this(context, presenter, null);

    }

    public RatingEntryView(Context context, RatingEntryPresenter presenter, AttributeSet attrs) {
        super(context, presenter, attrs);
        CoreRatingBar coreRatingBar = (CoreRatingBar) findViewById(R.id.profile_row_rating);
        // The rating is set once at construction and is not refreshed if the presenter changes
        // later.
        coreRatingBar.setRating(presenter.getRating());
    }

    @Override
    protected void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.rating_profile_entry, this, true);
        // The layout must contain section_root, or findViewById returns null and
        // setBackgroundResource throws; the background is cleared after inflating so it overrides
        // the layout's own.
        final View sectionRoot = findViewById(R.id.section_root);
        sectionRoot.setBackgroundResource(R.color.bg_transparent);
    }
}

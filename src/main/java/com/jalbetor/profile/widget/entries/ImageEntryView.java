/*
 * An entry row with a picture and a loading spinner, both handed to an image presenter that
 * decides what to show and how to load it.
 */
package com.jalbetor.profile.widget.entries;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalbetor.R;
import com.jalbetor.profile.widget.presenters.ImageEntryPresenter;

public class ImageEntryView extends BaseEntryView {


    public ImageEntryView(Context context, ImageEntryPresenter presenter) {
        this(context, presenter, null);

    }

    public ImageEntryView(Context context, ImageEntryPresenter presenter, AttributeSet attrs) {
        super(context, presenter, attrs);
        ImageView image = (ImageView) findViewById(R.id.profile_entry_picture);
        // The progress bar is passed on so the presenter can manage the loading indicator while
        // the image arrives.
        ProgressBar progress = (ProgressBar) findViewById(R.id.profile_entry_image_loading_progress);
        presenter.displayImage(context, image,progress);

    }

    @Override
    protected void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.image_profile_entry, this, true);
    }
}

package com.jalbetor.profile.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;

import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.profile.WebViewActivity;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.profile.widget.entries.RatingEntryView;
import com.jalbetor.profile.widget.presenters.RatingEntryPresenter;
import com.jalbetor.util.Utils;

/**
 * The widget responsible for holding ratings of a contact. A container widget for
 * {@link com.jalbetor.profile.widget.entries.RatingEntryView}.
 */
public class RatingsWidget extends SectionWidget {

    public RatingsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds {@link com.jalbetor.profile.widget.entries.RatingEntryView}s for each raw contact
     * of the given contact that has a rating.
     *
     * @param fullContact the {@link com.jalbetor.profile.loader.model.FullContact} to use
     */
    public void addRatings(FullContact fullContact) {
        // Clear any existing ratings
        removeContent();

        // For each raw contact
        if (fullContact.getRawContacts() != null) {
            // Only raw contacts with a rating get an entry. A null raw-contact list leaves the
            // widget empty after the clear above.
            for (RawContact rawContact : fullContact.getRawContacts()) {
                if (rawContact.rating != null) {
                    // Create a new entry and add it to the widget
                    addContent(new RatingEntryView(getContext(),
                            new RatingEntryPresenter(rawContact)));
                }
            }
        }
    }

    @Override
    protected void onViewClicked(Object value) {
        // Clicked values are expected to be RawContacts. Any other type throws ClassCastException.
        RawContact rawContact = (RawContact) value;
        try {
            String yelpUrl = String.format("yelp:///biz/%1$s", rawContact.originItemId);
            Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(yelpUrl));
            // NEW_TASK lets the view's context start the activity even when that context is not an
            // activity.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getContext().startActivity(launchIntent);
        } catch (Exception e) {
            // Fall back to the web page if the Yelp app can't handle the link
            String yelpUrl = String.format("http://www.yelp.com/biz/%1$s", rawContact.originItemId);
            Intent launchIntent = new Intent(getContext(), WebViewActivity.class);
            // The web page's title is the capitalized origin name.
            launchIntent.putExtra("title_key", Utils.capitalize(rawContact.originName));
            launchIntent.putExtra("url_key", yelpUrl);
            getContext().startActivity(launchIntent);
        }
    }
}

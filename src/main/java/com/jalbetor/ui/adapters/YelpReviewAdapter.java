/*
 * Binds Review items to rows of the item_yelp_review layout, caching each row's child views in a
 * ViewHolder stored as the row's tag so recycled rows skip lookups. For each position, getView
 * splits the review text at blank lines into a title and a body. It also formats the date as
 * MM/dd/yy, picks the rating icon through Utils.getRatingIconId, and alternates the row background
 * by position parity.
 */
package com.jalbetor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.jalbetor.R;
import com.jalbetor.io.model.Review;
import com.jalbetor.ui.widgets.JalbetorTextView;
import com.jalbetor.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class YelpReviewAdapter extends ArrayAdapter<Review> {

    /**
     * Created once from the constructor's context and reused for every row that has to be
     * inflated.
     */
    private LayoutInflater inflater;

    public YelpReviewAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            // Passing a null parent means the root's layout parameters from the XML are not
            // resolved against the list.
            convertView = inflater.inflate(R.layout.item_yelp_review, null);
            holder = new ViewHolder();
            holder.reviewTitle = (JalbetorTextView) convertView.findViewById(R.id.review_title);
            holder.reviewRating = (ImageView) convertView.findViewById(R.id.review_rating);
            holder.reviewDate = (JalbetorTextView) convertView.findViewById(R.id.review_date);
            holder.reviewDescription = (JalbetorTextView) convertView.findViewById(R.id.review_description);
            // The tag is what the else branch casts back, so any recycled view reaching this
            // method must have been inflated here.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, not only at inflation, because a recycled row keeps its old
        // background; position 0 gets the gray selector and position 1 the light gray one.
        convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.list_item_gray_selector : R.drawable.list_item_light_gray_selector);

        Review review = getItem(position);

        // When getItem returns null, none of the holder's views are touched, so the row keeps
        // whatever it showed before.
        if (review != null) {
            if (review.text != null) {
                // Example: "Great\n\nFood good\n\nSlow" gives ["Great", "Food good", "Slow"], so
                // the title is "Great" and the description is "Food good\n\nSlow".
                String[] content = review.text.split("\n\n");
                // Both views are made visible again because a recycled row may have had them
                // hidden by the null-text branch below.
                holder.reviewTitle.setVisibility(View.VISIBLE);
                holder.reviewDescription.setVisibility(View.VISIBLE);
                if (content.length > 1) {
                    holder.reviewTitle.setText(content[0]);
                    StringBuilder builder = new StringBuilder();
                    for (int i = 1; i < content.length; i++) {
                        // The separator goes only between pieces, so the body is the original text
                        // after the first blank line.
                        if (i != 1)
                        builder.append("\n\n");
                        builder.append(content[i]);
                    }
                    holder.reviewDescription.setText(builder.toString());
                } else {
                    // With no blank line, the title and the description both show the whole text.
                    holder.reviewTitle.setText(review.text);
                    holder.reviewDescription.setText(review.text);
                }
            } else {
                holder.reviewTitle.setVisibility(View.GONE);
                holder.reviewDescription.setVisibility(View.GONE);
            }

            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy", Locale.US);
            holder.reviewDate.setText(sdf.format(new Date(review.date)));

            holder.reviewRating.setImageResource(Utils.getRatingIconId(review.rating));
        }

        return convertView;
    }

    /**
     * Holds the four child views of one row so findViewById runs only when the row is first
     * inflated.
     */
    class ViewHolder {
        JalbetorTextView reviewDate;
        JalbetorTextView reviewTitle;
        JalbetorTextView reviewDescription;
        ImageView reviewRating;
    }
}

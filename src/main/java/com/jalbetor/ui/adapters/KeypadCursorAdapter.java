/*
 * Adapts a cursor of keypad search matches into rows that show a name, a photo and a number with
 * the typed digits highlighted. setSearchString stores the query and decides whether the "create
 * new contact" row may appear. When that flag is set and the cursor is empty, getCount and getView
 * both switch to a single synthetic row built from the query. Otherwise rows come from the
 * cursor's name (column 1), photo (column 2) and number (column 3).
 */
package com.jalbetor.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbetor.R;
import com.jalbetor.ui.widgets.RecyclingImageView;
import com.jalbetor.util.PhoneUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import org.apache.commons.lang3.StringUtils;

/**
 * Simple Cursor Adapter to populate the keypad list views from cursor.
 *
 */
public class KeypadCursorAdapter extends CursorAdapter {

    /**
     * The query's trimmed length must exceed this value, so 3 or more characters, before the
     * create-contact row can appear.
     */
    private static final int MIN_SEARCH_QUERY_LENGHT_WITHOUT_ADD_CONTACT_CELL = 2;
    private String searchString;
    private DisplayImageOptions options;
    private LayoutInflater inflater;

    private boolean needToCreateNewContact;
    
    /**
     * True only while the synthetic create-contact row is the sole item, using the same test as
     * getCount.
     */
    public boolean isNeedToCreateNewContact() {
    	return needToCreateNewContact && super.getCount() == 0;
    }

    public KeypadCursorAdapter(Context context) {
        // Starts with no cursor and without auto-requery, so rows appear only after a cursor is
        // supplied.
        super(context, null, false);
        inflater = LayoutInflater.from(context);

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.item_contact_picture)
                .showImageOnFail(R.drawable.item_contact_picture)
                .showStubImage(R.drawable.item_contact_picture)
                .resetViewBeforeLoading()
                .cacheInMemory()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }
    
    @Override
    public int getCount() {
    	// Example: a query of "555" with an empty cursor gives 1 row, and the same query with 4
    	// matches gives 4.
    	return needToCreateNewContact && super.getCount() == 0 ? 1: super.getCount();
    }

    /**
     * Returns the text with a bold, colored span over the first run that matches the query,
     * skipping separator characters. It returns null when the text, stripped of spaces,
     * parentheses and dashes, does not contain the stripped query. Example: text "(555) 123-4567"
     * with query "1234" spans indices 6 to 11, which is "123-4". The caller must have set
     * searchString to a non-null value.
     */
    private SpannableStringBuilder highlightText(String phoneWithoutCode) {
        // Trims the stored query itself, so later calls see the trimmed value.
        searchString = searchString.trim();
        String searchingPhone = searchString.replaceAll("[ \\)\\(\\-]", "");

        SpannableStringBuilder sb = new SpannableStringBuilder(phoneWithoutCode);
        ForegroundColorSpan fcs = new ForegroundColorSpan(mContext.getResources().getColor(R.color.body_listview_hint));
        StyleSpan bss = new StyleSpan(Typeface.BOLD);
        // This containment test decides between highlighting and returning null. The loop below
        // only locates where the match sits.
        if(phoneWithoutCode.toLowerCase().replaceAll(" ", "").replaceAll("[ \\)\\(\\-]", "").indexOf(searchingPhone.toLowerCase()) != -1) {
            int matched = 0;
            int start = 0;
            int end = phoneWithoutCode.length();
            for (int i = 0; i < phoneWithoutCode.length(); i++){
                // separator characters are skipped while matching
                if(!StringUtils.containsAny(phoneWithoutCode.charAt(i) + "","[])(-/. ") && matched < searchingPhone.length()) {
                    // On a mismatch the run restarts from zero, and the start and end of the span
                    // move when the next first character matches.
                    if (phoneWithoutCode.charAt(i) == searchingPhone.charAt(matched)) {
                        if(matched == 0) {
                            start = i;
                            end = i + 1;
                        }
                        else {
                            end = i + 1;
                        }
                        matched++;
                    } else {
                        matched = 0;
                    }
                    if (matched >= searchingPhone.length()) {
                        break;
                    }
                }
            }
            // If the loop finds no run, start stays 0 and end stays the text length, so the whole
            // text is highlighted.
            sb.setSpan(fcs, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            sb.setSpan(bss, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            return null;
        }

        return sb;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.item_keypad, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView nameView = (TextView) view.findViewById(R.id.keypad_contact_name);
        TextView numberView = (TextView) view.findViewById(R.id.keypad_contact_number);
        RecyclingImageView profilePicture = (RecyclingImageView)view.findViewById(R.id.keypad_profile_picture);

        int position = cursor.getPosition();
        // Alternates selectors by the cursor row's parity.
        view.setBackgroundResource((position % 2 == 0) ?
        		R.drawable.list_item_gray_selector: R.drawable.list_item_light_gray_selector);

        // Column 3 holds the number. Spaces are removed before formatting, and null becomes an
        // empty string so formatting and highlighting get text.
        String number = cursor.getString(3);
        if (number == null) {
            number = "";
        }
        else {
            number = number.replace(" ", "");
        }
        String displayNumber = PhoneUtils.formatNumber(mContext, number);
        nameView.setText(cursor.getString(1));
        // Tries the formatted number first, then the raw number without spaces, because formatting
        // can insert characters that break the match. If neither matches, it shows the plain
        // formatted number.
        if(searchString != null) {
            SpannableStringBuilder spanString = highlightText(displayNumber);
            if(spanString != null) {
                numberView.setText(spanString);
            }
            else {
                SpannableStringBuilder spanStringWithoutCode = highlightText(number);
                if(spanStringWithoutCode != null) {
                    numberView.setText(spanStringWithoutCode);
                }
                else {
                    numberView.setText(displayNumber);
                }
            }
        }
        else {
            numberView.setText(displayNumber);
        }

        String profilePictureUri = cursor.getString(2);
        // The row's tag carries the formatted number for whoever handles the row.
        view.setTag(displayNumber);
        // Cancels any image load still bound to this recycled view so a late result cannot
        // overwrite the new photo.
        ImageLoader.getInstance().cancelDisplayTask(profilePicture);
        if(profilePictureUri != null) {
            if(profilePictureUri.startsWith("content://")) {
                profilePicture.setImageURI(Uri.parse(profilePictureUri));
            } else {
            	ImageLoader mImageLoader = ImageLoader.getInstance();
                mImageLoader.displayImage(profilePictureUri, profilePicture, options);
            }
            profilePicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        else {
            profilePicture.setImageResource(R.drawable.item_contact_picture);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Builds the synthetic create-contact row from the query. searchString is non-null here
        // because the flag requires it.
        if (needToCreateNewContact && super.getCount() == 0) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_keypad, parent, false);
            }

            TextView nameView = (TextView) convertView.findViewById(R.id.keypad_contact_name);
            TextView numberView = (TextView) convertView.findViewById(R.id.keypad_contact_number);
            RecyclingImageView profilePicture = (RecyclingImageView) convertView.findViewById(R.id.keypad_profile_picture);

            convertView.setBackgroundResource(R.drawable.list_item_gray_selector);

            searchString = searchString.trim();
            String lowerSearchString = searchString.toLowerCase();
            String number = PhoneUtils.formatNumber(mContext, lowerSearchString);

            numberView.setText(number);
            // The tag carries the lowercased query, which is the number to use for the new
            // contact.
            convertView.setTag(lowerSearchString);
            nameView.setText(R.string.create_new_contact);
            profilePicture.setImageResource(R.drawable.ic_new_contact);

            view = convertView;
        } else {
            view = super.getView(position, convertView, parent);
        }

        return view;
    }

    /**
     * Example: "  12 " trims to length 2 and leaves the flag false, while "123" sets it.
     */
    public void setSearchString(String searchString) {
        this.searchString = searchString;
        needToCreateNewContact = searchString != null && searchString.trim().length() > MIN_SEARCH_QUERY_LENGHT_WITHOUT_ADD_CONTACT_CELL;
    }

}

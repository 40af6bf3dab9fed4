/*
 * Lists contacts matched by a keypad search, highlighting the parts of each name and phone number
 * that match, or shows one "create new contact" row when the list is empty. setContacts supplies
 * the list, the name pattern and the raw search, but does not call notifyDataSetChanged, so the
 * caller must refresh the view afterwards. For each row, getView builds a digit pattern from the
 * search and hands both patterns to Replacer, which wraps long enough matches in bold colored
 * spans. getCount also records whether the placeholder row is in use, and isNeedToCreateNewContact
 * reads that flag.
 */
package com.jalbetor.ui.adapters;

import android.content.Context;
import android.os.Parcel;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalbetor.R;
import com.jalbetor.io.model.contact.types.PhoneType;
import com.jalbetor.io.model.interfaces.HeaderContact;
import com.jalbetor.ui.widgets.RecyclingImageView;
import com.jalbetor.util.DataType;
import com.jalbetor.util.ImageUtils;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeypadAdapter extends BaseAdapter {

    /**
     * Caches the {@link android.view.View}s of each contact item to avoid repeated
     * findViewById() calls.
     */
    private class ViewHolder {
        RecyclingImageView profilePicture;
        TextView nameView;
        TextView numberView;
        TextView typeNumberView;

        /**
         * Looks each child view up once per inflated row; getView stores the holder as the row's
         * tag and reuses it for recycled views.
         */
        public ViewHolder(View base) {
            this.profilePicture = (RecyclingImageView) base.findViewById(R.id.keypad_profile_picture);
            this.nameView = (TextView) base.findViewById(R.id.keypad_contact_name);
            this.numberView = (TextView) base.findViewById(R.id.keypad_contact_number);
            this.typeNumberView = (TextView) base.findViewById(R.id.keypad_contact_number_label);
        }
    }

    private Context mContext;
    private ArrayList<HeaderContact> mContacts;

    private String mSearch;
    private String mOriginalSearch;
    private String sRegularExpression;    //the whole regular expression to match the contacts
    /**
     * Written as a side effect of every getCount call, so it is only current after getCount has
     * run.
     */
    private boolean bNeedToCreateNewContact;    //place holder for create new COntact button

    private final DisplayImageOptions mOptions;

    private ImageLoader mImageLoader;
    /**
     * Read once in the constructor, so a change to the formatting setting is not seen by an
     * existing adapter.
     */
    private boolean bShouldFormat;

    public KeypadAdapter(Context context) {
        mOptions = ImageUtils.generateDisplayImageOptions(false, ImageScaleType.IN_SAMPLE_POWER_OF_2);
        mContext = context;
        mImageLoader = ImageLoader.getInstance();
        mContacts = new ArrayList<HeaderContact>();
        bShouldFormat = PhoneUtils.shouldFormat(mContext);
    }

    /**
     * Turns each search character into a one-character class of its numeric value. Between
     * consecutive characters it allows any run of parentheses, hyphens, dots, hashes or spaces, so
     * formatted numbers still match; for example "123" becomes [1][\)\(\-.# ]*[2][\)\(\-.# ]*[3].
     */
    private static String getRegExInternalNumber(String match_num) {
        StringBuilder regExpression = new StringBuilder();

        char[] array = match_num.toCharArray();
        int counter = 0;
        for (char c : array) {
            int number = Character.getNumericValue(c);
            regExpression.append("[");
            regExpression.append(number);
            regExpression.append("]");

            // counter is the index of the current character, so the separator run goes after every
            // character except the last and the pattern never ends with one.
            if (counter++ != match_num.length() - 1)
                regExpression.append("[\\)\\(\\-.# ]*");
        }

        return regExpression.toString();
    }

    /**
     * True only when the single row reported by getCount is the placeholder rather than one real
     * contact.
     */
    public boolean isNeedToCreateNewContact() {
        return getCount() == 1 && bNeedToCreateNewContact;
    }

    /**
     * Removes '+', '*' and '#' from the search to get mSearch, which drives number matching and
     * the minimum highlight length. The unmodified search is kept so the placeholder row can show
     * it. The caller's list is stored as is, not copied.
     */
    public void setContacts(ArrayList<HeaderContact> contacts, String regular_expression, String match) {
        this.sRegularExpression = regular_expression;
        this.mContacts = contacts;
        this.mOriginalSearch = match;
        this.mSearch = match.replaceAll("[\\+\\*#]", "");
    }

    /**
     * Empties the list passed to setContacts in place, so the caller's list is emptied too.
     */
    public void clear() {
        mContacts.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // An empty list still reports one row, the placeholder, so getItem must not be reached for
        // it; getView checks isNeedToCreateNewContact first.
        if (mContacts.size() > 0) {
            bNeedToCreateNewContact = false;
            return mContacts.size();
        } else {
            bNeedToCreateNewContact = true;
            return 1;
        }
    }

    @Override
    public HeaderContact getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // use cache if possible to speed up the whole list
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_keypad, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Even positions get the gray background and odd positions the light gray one, giving
        // alternating row stripes.
        int iColor = position % 2 == 0 ? R.color.bg_item_gray : R.color.bg_item_light_gray;
        convertView.setBackgroundResource(iColor);

        if (isNeedToCreateNewContact()) {
            holder.numberView.setText(mOriginalSearch);
            holder.typeNumberView.setVisibility(View.GONE);
            holder.nameView.setText(R.string.create_new_contact);
            holder.profilePicture.setImageResource(R.drawable.ic_new_contact);
        } else {
            HeaderContact contact = getItem(position);

            String name = (contact.getDisplayName() != null) ? contact.getDisplayName() : mContext.getString(R.string.call_logs_unknown);
            // The minimum highlight length is the length of the cleaned search; for a search "555"
            // a name match shorter than three characters stays plain.
            CharSequence text = Replacer.replace(name, sRegularExpression, mSearch.length(), "#005252");
            holder.nameView.setText(text);

            String tmpNumber = contact.getPhone();
            if (bShouldFormat)
                tmpNumber = PhoneUtils.formatNumberAlways(mContext, tmpNumber);
            // The number pattern comes from mSearch alone, so it matches the digits whether or not
            // the number was formatted.
            String tmpExpression = KeypadAdapter.getRegExInternalNumber(mSearch);
            CharSequence number = Replacer.replace(tmpNumber, tmpExpression, mSearch.length(), "#005252");

            holder.numberView.setText(number);
            PhoneType type = DataType.convertPhoneTypeFromString(contact.getTypePhone());
            if (type != null && type != PhoneType.other) {
                holder.typeNumberView.setVisibility(View.VISIBLE);
                holder.typeNumberView.setText(Utils.capitalize(DataType.phoneTypeToString(mContext, type)));
            } else {
                holder.typeNumberView.setVisibility(View.GONE);
            }

            // A recycled view may still have a load pending for an earlier row, so it gets the
            // default picture and the load is cancelled before a new one starts. With no URL the
            // default picture stays.
            holder.profilePicture.setImageResource(R.drawable.item_contact_picture);
            mImageLoader.cancelDisplayTask(holder.profilePicture);
            String url = contact.getPhotoURILowRes();
            if (url != null)
                mImageLoader.displayImage(url, holder.profilePicture, mOptions);
        }

        return convertView;
    }

    /**
     * Highlights the parts of a text that match a regular expression.
     */
    private static class Replacer {
        /**
         * Static and overwritten by each replace call just before a new Replacer is built;
         * appendReplacement reads it.
         */
        private static int iMinLenght;
        private final Matcher mMatcher;
        private final CharSequence mSource;
        private int mAppendPosition;
        private CharSequence mReplacement;
        private final String mColor;

        private Replacer(CharSequence source, Matcher matcher, String hexcolor) {
            this.mSource = source;
            this.mMatcher = matcher;
            this.mAppendPosition = 0;
            this.mColor = hexcolor;
        }

        /**
         * Replace parts of a {@code CharSequence} with flattened styled HTML
         *
         * @param source       Source {@code CharSequence} to be replaced
         * @param regex        The regular expression to match contact name or number
         * @param minmatch_len The minimum length of the matched string to show the result
         * @param hexcolor     The color code for HTML for matched string
         * @return A {@code Charsequence} made up of flattened styled HTML.
         */
        public static CharSequence replace(CharSequence source, String regex, int minmatch_len, String hexcolor) {
            Pattern pattern = Pattern.compile(regex);
            // Matching runs on an accent-stripped, upper-cased copy, while the highlighted text is
            // cut from the original source using the matcher's offsets. Those offsets line up only
            // if both texts have the same length.
            Matcher matcher = pattern.matcher(toUpperCaseSameLength(Utils.stripAccents(source.toString())));

            iMinLenght = minmatch_len;

            return new Replacer(source, matcher, hexcolor).doReplace();
        }

        /**
         * Converts one char at a time so the length never changes, unlike String.toUpperCase,
         * which can turn one character into several.
         */
        private static String toUpperCaseSameLength(String s) {
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++)
                chars[i] = Character.toUpperCase(chars[i]);
            return new String(chars);
        }

        private CharSequence doReplace() {
            SpannableStringBuilder buffer = new SpannableStringBuilder();
            while (mMatcher.find()) {
                appendReplacement(buffer);    //append matched part in an special format
            }
            return appendTail(buffer);    //append not matched part in normal format
        }

        private void appendReplacement(SpannableStringBuilder buffer) {
            // A match shorter than the minimum is skipped and mAppendPosition stays where it was,
            // so its text is later copied without a highlight.
            if (iMinLenght <= (mMatcher.end() - mMatcher.start())) {

                buffer.append(mSource.subSequence(mAppendPosition, mMatcher.start()));
                // htmlEncode escapes characters such as '<' or '&' in the matched text, so
                // Html.fromHtml shows them as text instead of reading them as markup.
                String formatted = String.format("<font color=\"%1$s\"><b>%2$s</b></font>", mColor,
                        TextUtils.htmlEncode(mSource.subSequence(mMatcher.start(), mMatcher.end()).toString()));
                mReplacement = Html.fromHtml(formatted);

                CharSequence text = copyCharSequenceWithSpans(mReplacement);
                buffer.append(text);

                mAppendPosition = mMatcher.end();
            }
        }

        public SpannableStringBuilder appendTail(SpannableStringBuilder buffer) {
            // Copies everything after the last highlighted match; when nothing was highlighted the
            // whole source is appended unchanged.
            buffer.append(mSource.subSequence(mAppendPosition, mSource.length()));
            return buffer;
        }

        /**
         * Copies a CharSequence together with its spans by writing it to a Parcel
         * and reading it back.
         *
         * @param charseq The CharSequence to copy
         * @return The copy
         */
        private CharSequence copyCharSequenceWithSpans(CharSequence charseq) {
            Parcel buffer = Parcel.obtain();
            try {
                TextUtils.writeToParcel(charseq, buffer, 0);
                buffer.setDataPosition(0);
                charseq = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(buffer);
            } finally {
                buffer.recycle();
            }
            return charseq;
        }
    }
}

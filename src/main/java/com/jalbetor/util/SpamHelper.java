package com.jalbetor.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalbetor.io.model.contact.contact.Phone;
import com.jalbetor.io.model.profile.WeightedField;
import com.jalbetor.provider.JalbetorContract.JalbetorSpamNumbers;

import java.util.Set;

/**
 * The numbers the user marked as spam, kept in the app's spam table in E.164 form.
 */
public class SpamHelper {

    public interface SpamQuery {
        String[] PROJECTION = {JalbetorSpamNumbers.JALBETOR_SPAM_NORMALIZED_NUMBER};
        String SELECTION = JalbetorSpamNumbers.JALBETOR_SPAM_NORMALIZED_NUMBER + "=?";
    }

    private final Context mContext;

    public SpamHelper(Context context) {
        mContext = context;
    }

    /**
     * The number in E.164 form, or null when it can't be read as a phone number.
     */
    private String toE164(String number) {
        String normalized = PhoneUtils.normalized(mContext, number);
        return TextUtils.isEmpty(normalized) ? null : PhoneUtils.getFormattedPhoneE164(mContext, normalized);
    }

    /**
     * Stores the number once; a number already stored or not readable is left alone.
     */
    public void addSpamNumber(String number) {
        String e164 = toE164(number);
        if (e164 == null) {
            return;
        }
        Cursor cursor = mContext.getContentResolver().query(JalbetorSpamNumbers.CONTENT_URI, SpamQuery.PROJECTION,
                SpamQuery.SELECTION, new String[]{e164}, null);
        boolean stored = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        if (!stored) {
            ContentValues values = new ContentValues();
            values.put(JalbetorSpamNumbers.JALBETOR_SPAM_NORMALIZED_NUMBER, e164);
            mContext.getContentResolver().insert(JalbetorSpamNumbers.CONTENT_URI, values);
        }
    }

    public void addSpamNumber(Set<WeightedField<Phone>> phones) {
        for (WeightedField<Phone> phone : phones) {
            addSpamNumber(phone.getValue().original);
        }
    }

    public void deleteSpamNumber(Set<WeightedField<Phone>> phones) {
        for (WeightedField<Phone> phone : phones) {
            String e164 = toE164(phone.getValue().original);
            if (e164 != null) {
                mContext.getContentResolver().delete(JalbetorSpamNumbers.CONTENT_URI, SpamQuery.SELECTION,
                        new String[]{e164});
            }
        }
    }

    /**
     * The numbers in E.164 form, each in single quotes, separated by commas: "'+1650…', '+3460…'".
     */
    public String generateSpamArguments(Set<WeightedField<Phone>> phones) {
        StringBuilder arguments = new StringBuilder();
        for (WeightedField<Phone> phone : phones) {
            String e164 = toE164(phone.getValue().original);
            if (e164 != null) {
                arguments.append(arguments.length() > 0 ? ", '" : "'").append(e164).append('\'');
            }
        }
        return arguments.toString();
    }
}

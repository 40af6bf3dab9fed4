/*
 * Maps cursor rows to HeaderContact objects that, unlike the other cursors here, copy columns 0 to
 * 5 into final fields when created, so their values stay fixed after the cursor moves on. The only
 * mutable state is the header type, which callers set and which defaults to 0. equals and hashCode
 * both use the id, hidden flag, display name, rewritten photo URI and phone, so equal objects
 * always hash alike.
 */
package com.jalbetor.data.cursors;

import android.database.Cursor;
import android.text.TextUtils;

import com.jalbetor.data.ObjectCursor;
import com.jalbetor.io.model.interfaces.HeaderContact;
import com.jalbetor.provider.JalbetorContract;

public final class HeaderContactCursor extends ObjectCursor<HeaderContact> {

    public HeaderContactCursor(Cursor cursor) {
        super(cursor);
    }

    @Override
    protected HeaderContact cursorToObject(final Cursor cursor) {
        return new HeaderContact() {
            // Field initializers run at construction and read the row the cursor is on when
            // cursorToObject is called.
            private final long id = cursor.getLong(0);
            private final String displayName = cursor.getString(1);
            private final String phone = cursor.getString(2);
            private final String formatted = cursor.getString(3);
            private final String lowRes = cursor.getString(4);
            // Column 5 is read both as a flag here and as text for typePhone. As a flag, 2 means
            // hidden and 1 means deleted.
            private final boolean isHidden = (cursor.getInt(5) == 2) ? true : false;
            private final boolean isDeleted = (cursor.getInt(5) == 1) ? true : false;
            private final String typePhone = cursor.getString(5);
            // The header type is not part of equals or hashCode, so changing it does not change
            // equality or the hash.
            private int type_header = 0;

            @Override
            public long getID() {
                return id;
            }

            @Override
            public String getDisplayName() {
                return displayName;
            }

            @Override
            public String getPhone() {
                return phone;
            }

            @Override
            public String getFormattedPhone() {
                return formatted;
            }

            @Override
            public String getPhotoURILowRes() {
                String photoURILowRes = lowRes;
                // Only URIs under the images content URI are rewritten: every occurrence of id is
                // replaced by the numeric id, so a URI ending /id with id 42 ends /42. Other
                // values, including null and empty, pass through unchanged.
                if (!TextUtils.isEmpty(lowRes) && lowRes.startsWith(JalbetorContract.JalbetorImages.CONTENT_URI.toString())) {
                    photoURILowRes = photoURILowRes.replace("id", String.valueOf(getID()));
                }
                return photoURILowRes;
            }

            @Override
            public boolean isHidden() {
                return isHidden;
            }

            @Override
            public boolean isDeleted() {
                return isDeleted;
            }

            @Override
            public void setHeaderType(int new_type_header) {
                type_header = new_type_header;
            }

            @Override
            public int getHeaderType() {
                return type_header;
            }

            @Override
            public String getTypePhone() {
                return typePhone;
            }

            @Override
            public int hashCode() {
                // Folds the 64-bit id into an int by XORing its high and low halves (id 5 gives
                // 5), then mixes in the fields that equals compares. The deleted flag, formatted
                // phone and header type are left out of both methods.
                int result = (int) (getID() ^ (getID() >>> 32));
                result = 31 * result + (isHidden() ? 1 : 0);
                result = 31 * result + (getDisplayName() != null ? getDisplayName().hashCode() : 0);
                String photo = getPhotoURILowRes();
                result = 31 * result + (photo != null ? photo.hashCode() : 0);
                result = 31 * result + (getPhone() != null ? getPhone().hashCode() : 0);
                return result;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (!(o instanceof HeaderContact)) return false;
                HeaderContact that = (HeaderContact) o;
                if (getID() != that.getID()) return false;
                if (isHidden() != that.isHidden()) return false;
                if (getDisplayName() != null ? !getDisplayName().equals(that.getDisplayName()) : that.getDisplayName() != null) return false;
                if (getPhotoURILowRes() != null ? !getPhotoURILowRes().equals(that.getPhotoURILowRes()) : that.getPhotoURILowRes() != null) return false;
                if (getPhone() != null ? !getPhone().equals(that.getPhone()) : that.getPhone() != null) return false;

                return true;
            }
        };
    }
}

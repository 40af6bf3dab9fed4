/*
 * Turns each row of a picture query into a PictureHolder inside a PictureResultList, which
 * AsyncDBQuerier then hands to the listener. For every row it tries to open a photo stream from
 * the string in column 1. If a stream opens, the picture's small URL is column 1 with "/high"
 * appended; otherwise it falls back to column 0. Column 0 is also kept as the holder's cloud
 * value, and column 3 as its timestamp.
 */
package com.jalbetor.data.worker.implementation;

import android.database.Cursor;

import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.data.model.DBResult;
import com.jalbetor.data.model.ParameterStorage;
import com.jalbetor.data.model.PictureHolder;
import com.jalbetor.data.model.PictureResultList;
import com.jalbetor.data.worker.AsyncDBQuerier;
import com.jalbetor.io.model.contact.contact.Picture;
import com.jalbetor.util.ContactUtils;

import java.io.IOException;
import java.io.InputStream;

public class ContactPicturesDBQuerier extends AsyncDBQuerier {

    /**
     * Creates a new ContactPicturesDBQuerier
     *
     * @param parameterStorage Query parameters
     */
    public ContactPicturesDBQuerier(ParameterStorage parameterStorage) {
        super(parameterStorage);
    }

    @Override
    protected DBResult handleResultData(Cursor result) {
        // An empty list, not null, is returned when the cursor is null or has no rows.
        PictureResultList resultList = new PictureResultList();

        if (result != null) {
            while (result.moveToNext()) {
                final PictureHolder holder = new PictureHolder();
                final Picture picture = new Picture();

                // The stream is opened only to test whether a photo exists, and it is closed right
                // after that test.
                InputStream in = ContactUtils.openPhotoInputStream(JalbetorApplication.getAppContext().getContentResolver(), result.getString(1));
                String sCloud = result.getString(0);
                long timeStamp = result.getLong(3);
                if (in != null) {
                    // For a column 1 value of "abc", smallUrl becomes "abc/high".
                    picture.smallUrl = result.getString(1) + "/high";
                    try {
                        // A close failure is ignored because nothing was read from the stream.
                        in.close();
                    } catch (IOException e) {
                        // nothing to do
                    }
                } else {
                    // No photo stream could be opened, so column 0 serves as the URL.
                    picture.smallUrl = sCloud;
                }

                holder.picture = picture;
                holder.cloud = sCloud;
                holder.timeStamp = timeStamp;

                resultList.add(holder);
            }
        }

        return resultList;
    }
}

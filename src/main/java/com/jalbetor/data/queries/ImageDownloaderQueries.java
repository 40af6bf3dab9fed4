/*
 * Holds column lists and cursor positions for image lookups: ImagesQuery reads image URLs,
 * fingerprint and primary flag; DataQuery reads photo values, pin time and the raw contact's
 * origin name.
 */
package com.jalbetor.data.queries;

import com.jalbetor.util.DataType;

public class ImageDownloaderQueries {


    public interface ImagesQuery {

        /**
         * The DISTINCT prefix applies to the whole selected row, so rows equal in all four columns
         * come back once.
         */
        String[] PROJECTION = new String[] {
            "DISTINCT "+"jalbetor_images_cloud_url",
            "jalbetor_images_local_url",
            "jalbetor_images_fingerprint",
            "jalbetor_images_contact_primary"
            };

        int IMAGES_CLOUD_URL        = 0;
        int IMAGES_LOCAL_URL        = 1;
        int IMAGES_FINGERPRINT      = 2;
        int IMAGES_PRIMARY          = 3;
    }


    public interface DataQuery {
        String[] PROJECTION = {
            DataType.Photo.PHOTO_SMALL,
            DataType.Photo.PHOTO_LARGE,
            "jalbetor_data_pintime",
            "jalbetor_rawcontact_origin_name",
        };

        int PHOTO_SMALL     = 0;
        int PHOTO_LARGE     = 1;
        int PHOTO_PINTIME   = 2;
        int RAWCONTACT_SOURCE   = 3;
    }

}

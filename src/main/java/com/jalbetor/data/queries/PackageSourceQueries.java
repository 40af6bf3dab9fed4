/*
 * Defines one query over the sources-with-packages URI that reads each source's id, package,
 * twelve per-field weights and five flags, with constants giving each column's cursor position.
 */
package com.jalbetor.data.queries;

import android.net.Uri;

import com.jalbetor.provider.JalbetorContract;

public class PackageSourceQueries {

    public interface PackagesSourceQuery {
        Uri URI = JalbetorContract.JalbetorSources.CONTENT_URI_WITH_PACKAGES;

        /**
         * Only the id is table-qualified, as sources.jalbetor_source_id; no selection or sort is
         * defined here, so callers supply their own.
         */
        String[] PROJECTION = new String[] {
                        "sources." + "jalbetor_source_id",
                        "jalbetor_source_package",
                        "jalbetor_source_about_weight",
                        "jalbetor_source_address_weight",
                        "jalbetor_source_event_weight",
                        "jalbetor_source_education_weight",
                        "jalbetor_source_email_weight",
                        "jalbetor_source_mutualcontacts_weight",
                        "jalbetor_source_name_weight",
                        "jalbetor_source_phone_weight",
                        "jalbetor_source_picture_weight",
                        "jalbetor_source_status_weight",
                        "jalbetor_source_url_weight",
                        "jalbetor_source_work_weight",
                        "jalbetor_source_global",
                        "jalbetor_source_syncable",
                        "jalbetor_source_universal",
                        "jalbetor_source_visible",
                        "jalbetor_source_primary"
        };


        /**
         * Constants run 0 to 18 in PROJECTION order, one per column; adding or moving a column
         * means renumbering every constant after it, or reads land on the wrong weight or flag.
         */
        int SOURCE_ID = 0;
        int SOURCE_PACKAGE = 1;
        int SOURCE_ABOUT_WEIGHT = 2;
        int SOURCE_ADDRESS_WEIGHT = 3;
        int SOURCE_EVENT_WEIGHT = 4;
        int SOURCE_EDUCATION_WEIGHT = 5;
        int SOURCE_EMAIL_WEIGHT = 6;
        int SOURCE_MUTUALCONTACTS_WEIGHT = 7;
        int SOURCE_NAME_WEIGHT = 8;
        int SOURCE_PHONE_WEIGHT = 9;
        int SOURCE_PICTURE_WEIGHT = 10;
        int SOURCE_STATUS_WEIGHT = 11;
        int SOURCE_URL_WEIGHT = 12;
        int SOURCE_WORK_WEIGHT = 13;
        /**
         * The five flag positions 14-18 follow the twelve weights at 2-13.
         */
        int SOURCE_GLOBAL = 14;
        int SOURCE_SYNCABLE = 15;
        int SOURCE_UNIVERSAL = 16;
        int SOURCE_VISIBLE = 17;
        int SOURCE_PRIMARY = 18;
    }

}

/*
 * Gives an ArrayList of ContentProviderResult the DBResult type so batch results can be handed to
 * a ResultDeliverer.
 */
package com.jalbetor.data.model;

import android.content.ContentProviderResult;

import java.util.ArrayList;

public class BatchResultList extends ArrayList<ContentProviderResult> implements DBResult {

    private static final long serialVersionUID = -2318142171924661838L;

}

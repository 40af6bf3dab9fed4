/*
 * Bundles a content authority, a list of ContentProviderOperation objects and a result listener so
 * a batch can be passed as one value. The list is stored by reference, so later changes made by
 * the caller are visible here.
 */
package com.jalbetor.data.model;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

public class BatchParameterStorage {

	private final static String TAG = BatchParameterStorage.class.getSimpleName();

	private String authority;
	private ArrayList<ContentProviderOperation> operations;

    private ParameterStorage.ResultDeliverer listener;

    public ParameterStorage.ResultDeliverer getListener() {
        return listener;
    }

	public BatchParameterStorage(String authority, ArrayList<ContentProviderOperation> operations, ParameterStorage.ResultDeliverer listener) {
		this.authority = authority;
		this.operations = operations;
		this.listener = listener;
	}

	public String getAuthority() {
		return authority;
	}

	public ArrayList<ContentProviderOperation> getOperations() {
		return operations;
	}

}

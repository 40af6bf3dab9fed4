/*
 * Creates a SpamLoader from the phone string stored under LOADER_ARG_PHONES and forwards its
 * Boolean result to the listener's onShowSpam. Results are dropped when the listener is null.
 * Reset does nothing, since only the context and listener are held.
 */
package com.jalbetor.profile.loader.callbacks;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.jalbetor.profile.loader.ContactLoaderListener;
import com.jalbetor.profile.loader.SpamLoader;

public class SpamLoaderCallBacks implements LoaderManager.LoaderCallbacks<Boolean>{
	
	public static final String LOADER_ARG_PHONES = "phones_normalized";
	
	private Context mContext;
	private ContactLoaderListener mListener;
	
	public SpamLoaderCallBacks(Context context, ContactLoaderListener listener) {
		this.mContext = context;
		this.mListener = listener;
	}
	
	@Override
	public Loader<Boolean> onCreateLoader(int id, Bundle args) {
		// args must be non-null. A missing key passes null on to the loader.
		String arguments = args.getString(LOADER_ARG_PHONES);
        return new SpamLoader(mContext, arguments);
	}

	@Override
	public void onLoadFinished(Loader<Boolean> loader, Boolean isSpam) {
		if (mListener != null)
			mListener.onShowSpam(isSpam);
	}

	@Override
	public void onLoaderReset(Loader<Boolean> loader) {
		
	}

}

/*
 * Builds a CallLogsLoader from a Bundle holding a phone string and a call type, and passes the
 * loaded CallLog to the listener. The Bundle keys are the two public constants. A null listener
 * means results are dropped, and reset keeps no state to clear.
 */
package com.jalbetor.profile.loader.callbacks;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.jalbetor.profile.loader.CallLogsLoader;
import com.jalbetor.profile.loader.ContactLoaderListener;
import com.jalbetor.profile.loader.model.CallLog;

public class CallLogsLoaderCallBacks implements LoaderManager.LoaderCallbacks<CallLog> {

	public static final String LOADER_ARG_PHONES = "phones_minmatch";
	public static final String LOADER_ARG_TYPE_OF_CALL = "type_of_call";
	
	private Context mContext;
	private ContactLoaderListener mListener;
	
	public CallLogsLoaderCallBacks(Context context, ContactLoaderListener listener) {
		this.mContext = context;
		this.mListener = listener;
	}

	@Override
	public Loader<CallLog> onCreateLoader(int id, Bundle args) {
		// args must be non-null. A missing key gives null, which goes to the loader unchanged.
		String arguments = args.getString(LOADER_ARG_PHONES);
		String typeOfCall = args.getString(LOADER_ARG_TYPE_OF_CALL);
        return new CallLogsLoader(mContext, arguments, typeOfCall);
	}

	@Override
	public void onLoadFinished(Loader<CallLog> loader, CallLog callLog) {
		if (mListener != null)
			mListener.onShowCallLog(callLog);
	}

	@Override
	public void onLoaderReset(Loader<CallLog> loader) {
		
	}
}

/*
 * Loads a FullContact and, on the first usable result, starts follow-up work: showing the profile
 * with phone query strings, refreshing menu options, and then either prompting for a name, asking
 * for confirmation, or posting the contact and its relations in the background. bRefreshContact
 * limits that follow-up to once per instance, so later deliveries only report completion or
 * errors. Creating a new loader or resetting cancels posting tasks still held in the fields, so
 * work for an earlier load is stopped. The two public helpers build comma-separated phone lists
 * used as query arguments.
 */
package com.jalbetor.profile.loader.callbacks;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.io.model.contact.contact.Phone;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.profile.loader.ContactLoader;
import com.jalbetor.profile.loader.ContactLoaderListener;
import com.jalbetor.profile.loader.ContactPostAsyncTask;
import com.jalbetor.profile.loader.RelationPostAsyncTask;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.Utils;

import java.util.Set;
import java.util.TreeSet;

public class ContactLoaderCallBacks implements LoaderManager.LoaderCallbacks<FullContact>{

	public static final String LOADER_ARG_CONTACT_URI = "contactUri";
	public static final String LOADER_ARG_BASED_PHONE = "basedPhone";
	
	private Context mContext;
	private ContactLoaderListener mListener;
	private ContactPostAsyncTask mContactPost;
	private RelationPostAsyncTask mRelationPost;
	/**
	 * Starts true and is cleared on the first non-error result. While it is true, a not-found
	 * contact is treated as loaded rather than as an error.
	 */
	private boolean bRefreshContact = true;
	
	public ContactLoaderCallBacks(Context context, ContactLoaderListener listener) {
		this.mContext = context;
		this.mListener = listener;
	}
	
	@Override
	public Loader<FullContact> onCreateLoader(int id, Bundle args) {
		// Cancels any posting from an earlier contact before building the loader for the new one.
		if (mContactPost != null){
			mContactPost.cancel(true);
		}
		if (mRelationPost != null){
			mRelationPost.cancel(true);
		}
		
		Uri lookupUri = args.getParcelable(LOADER_ARG_CONTACT_URI);
		String phoneNumber = args.getString(LOADER_ARG_BASED_PHONE);
        return new ContactLoader(mContext, lookupUri, phoneNumber, "Recent_Calls", mListener);
	}

	// The following annotation is used to avoid warnings caused due to use
    // of AsyncTask with a THREAD_POOL_EXECUTOR on SDK Version 11.
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onLoadFinished(Loader<FullContact> loader, FullContact contact) {
		// An error always goes to onErrorLoading. Not-found counts as an error only after the
		// first result has been handled.
		if ( contact.isError() || ( !bRefreshContact && contact.isNotFound() ) ) {
			mListener.onErrorLoading(contact);
		}else{
			if ( !bRefreshContact ) {
				mListener.onContactLoadComplete(contact);
			}else{
				// Cleared before the callbacks run, so any later delivery from this loader skips
				// all the follow-up steps below.
				bRefreshContact = false;
				mListener.onContactLoadComplete(contact);
				// Private numbers skip the profile, the menu refresh and all posting.
				if (!contact.isPrivateNumber()) {
					String sMinmatch = getMinmatchArgumentsQueryPhones(contact);
					// An empty minmatch list, meaning no usable phone and no requested number,
					// suppresses onShowProfile, but the menu is still refreshed.
					if (!TextUtils.isEmpty(sMinmatch))
						mListener.onShowProfile(sMinmatch, getNormalizedArgumentsQueryPhones(contact), contact.isSpam());
					mListener.onRefreshMenuOptions();

					// The name and confirmation prompts need the requested number to normalize and
					// format as E.164. When that gives null, control falls through to the posting
					// branch.
					String normalice = PhoneUtils.getFormattedPhoneE164(mContext, PhoneUtils.normalized(JalbetorApplication.getAppContext(), contact.getRequestedPhoneNumber()));
					if (normalice != null && contact.needsAskName()) {
						mListener.onNeedsAskName(contact);
					} else if (normalice != null && contact.needsConfirmation()) {
						mListener.onNeedsConfirmation(contact);
					} else {
						// Company profiles are reported complete a second time instead of being
						// posted.
						if (contact.isCompanyProfile())
							mListener.onContactLoadComplete(contact);
						else{
							mContactPost = new ContactPostAsyncTask(mContext, mListener);
							// On Honeycomb and later, the thread pool lets the contact and
							// relation posts run in parallel rather than one after the other.
							if (Utils.hasHoneycomb()) {
								mContactPost.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contact);
							} else {
								mContactPost.execute(contact);
							}
							if ( contact.hasRelations() ){
								mRelationPost = new RelationPostAsyncTask(mContext, mListener);
								if (Utils.hasHoneycomb()) {
									mRelationPost.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contact);
								} else {
									mRelationPost.execute(contact);
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<FullContact> loader) {
		// A reset stops any posting still in flight.
		if (mContactPost != null)
			mContactPost.cancel(true);
		if (mRelationPost != null)
			mRelationPost.cancel(true);
	}
	
	/**
	 * For every phone of every raw contact, normalizes the original number and keeps its hashCode
	 * as a decimal string. The TreeSet drops duplicates and sorts the strings lexically, so hashes
	 * -12345 and 67890 join as "-12345, 67890". A null contact gives an empty string.
	 */
	public String getMinmatchArgumentsQueryPhones(FullContact contact) {
		Set<String> mToJoin = new TreeSet<String>();
		if (contact != null) {
			for (RawContact r : contact.getRawContacts()) {
				if (r.phone != null) {
					for (Phone p : r.phone) {
						String normalice = PhoneUtils.normalized(mContext, p.original);
						if (!TextUtils.isEmpty(normalice)) {
							mToJoin.add(String.valueOf(normalice.hashCode()));
						}
					}
				}
			}
			// The requested number is used only when no raw-contact phone gave a non-empty
			// normalized value.
			if (mToJoin.size() == 0 && !TextUtils.isEmpty(contact.getRequestedPhoneNumber())) {
				mToJoin.add(String.valueOf(PhoneUtils.normalized(mContext, contact.getRequestedPhoneNumber()).hashCode()));
			}
		}
		return TextUtils.join(", ", mToJoin);
	}
	
	/**
	 * Uses the same traversal and fallback as the minmatch helper, but each number is normalized,
	 * formatted as E.164 and wrapped in double quotes. Formatted numbers A and B give "\"A\",
	 * \"B\"", and numbers that fail formatting are left out.
	 */
	public String getNormalizedArgumentsQueryPhones(FullContact contact) {
		Set<String> mToJoin = new TreeSet<String>();
		if (contact != null) {
			for (RawContact r : contact.getRawContacts()) {
				if (r.phone != null) {
					for (Phone p : r.phone) {
						String normalice = PhoneUtils.getFormattedPhoneE164(mContext, PhoneUtils.normalized(mContext, p.original));
						if (!TextUtils.isEmpty(normalice)) {
							mToJoin.add("\"" + normalice + "\"");
						}
					}
				}
			}
			if (mToJoin.size() == 0 && !TextUtils.isEmpty(contact.getRequestedPhoneNumber())) {
				String normalice = PhoneUtils.getFormattedPhoneE164(mContext, PhoneUtils.normalized(mContext, contact.getRequestedPhoneNumber()));
				if (!TextUtils.isEmpty(normalice)) {
					mToJoin.add("\"" + normalice + "\"");
				}
			}
		}
		return TextUtils.join(", ", mToJoin);
	}

}

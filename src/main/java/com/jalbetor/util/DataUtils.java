/*
 * Fetches directory data for a set of phone numbers from the backend and checks whether the
 * returned raw contacts carry pictures. loadRawContactInfoSync formats the numbers and makes one
 * blocking request. It returns the first match's raw contacts sorted by confidence, or null, and
 * rawContactHasPicture can then scan that list. A shared instance is created eagerly and handed
 * out by getInstance.
 */
package com.jalbetor.util;

import android.content.Context;
import android.text.TextUtils;

import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.io.BackendException;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.io.JalbetorRestInterface;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.io.model.profile.PDContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.RetrofitError;

public class DataUtils {
	private static DataUtils instance = new DataUtils();
	private static String TAG = LogUtils.makeLogTag(DataUtils.class);

	public static DataUtils getInstance() {
		return instance;
	}

	/**
	 * Blocks the calling thread for the network request, and numbers must be non-null. Returns
	 * null when no number formats, when the response has no contacts, or when a BackendException,
	 * RetrofitError or UnknownError is caught and logged; other exceptions propagate.
	 */
	public List<RawContact> loadRawContactInfoSync(Context ctx, String[] numbers, String countryCode) {
		List<RawContact> rawContactList = null;

		StringBuilder buildConcatNumbers = new StringBuilder();
		for (String num : numbers) {
            // Numbers that format to empty are skipped. Kept numbers are joined with commas, so
            // two valid numbers give "a,b" with no trailing comma.
            String formattedNumber = PhoneUtils.getFormattedPhoneE164(ctx, num);
			if (!TextUtils.isEmpty(formattedNumber)) {
                if (buildConcatNumbers.length() > 0) {
                    buildConcatNumbers.append(',');
                }
				buildConcatNumbers.append(formattedNumber);
			}
		}

		//Make call to global directory if we have at least one number
		if (buildConcatNumbers.length() > 0) {
			JalbetorRestInterface jalbetorRestService = JalbetorApplication.getInterface();
			try {
				boolean isBoatingAbtest = ABTestManager.getInstance(ctx).isTestEnabled("Boating", false);
				BackendResponse<ArrayList<PDContact>> response = jalbetorRestService.
						getGlobalDirectoryByKey(buildConcatNumbers.toString(), countryCode, "1", isBoatingAbtest);
				List<PDContact> contactInfoList = response.getData();
				if (contactInfoList != null && contactInfoList.size() > 0) {
					// Only the first returned contact is used. Its origins list is sorted in place
					// and returned, so the caller gets the response object's own list.
					PDContact contactInfo = contactInfoList.get(0);
					rawContactList = contactInfo.origins;
					//Sort raw contact list by confidence value
					Collections.sort(rawContactList, new Comparator<RawContact>() {
						@Override
						public int compare(RawContact raw1, RawContact raw2) {
							// Subtracting in reverse order sorts descending: confidences 30 and 80
							// end up as 80 then 30.
							return raw2.confidence - raw1.confidence;
						}
					});


				} else {
					rawContactList = null;
				}
			} catch(BackendException exception) {
				LogUtils.LOGE(TAG, "Error response Backend STATUS : " + exception.getBackendStatus() + " REASON : " + exception.getBackendMessage() +" ");
			}catch (RetrofitError error) {
				LogUtils.LOGE(TAG, "Network error HTTP ", error);
			} catch (UnknownError error) {
				LogUtils.LOGE(TAG, "Unknown error ", error);
			}
		}
		return rawContactList;
	}

	public interface SimpleSearchContactByPhoneLookupQuery {
		/**
		 * CONTACT_ID and CONTACT_PHONELOOKUP_NORMALIZED are positions in this array and must be
		 * changed along with it.
		 */
		final static String[] PROJECTION = {"DISTINCT contacts._id",
				"jalbetor_phone_lookup_normalized_number"};

		final static int CONTACT_ID = 0;
		final static int CONTACT_PHONELOOKUP_NORMALIZED = 1;

		final static int _TOKEN = 1;
	}

	/**
	 * Returns true at the first raw contact whose picture list is non-null and non-empty. An empty
	 * list gives false, and the list itself must be non-null or the loop throws.
	 */
	public static boolean rawContactHasPicture(List<RawContact> rawContactList) {
		for (RawContact rawContact : rawContactList) {
			if (rawContact.picture != null && rawContact.picture.size() > 0) {
				return true;
			}
		}
		return false;
	}
}

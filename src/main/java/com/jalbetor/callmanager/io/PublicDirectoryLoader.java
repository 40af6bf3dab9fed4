/*
 * Looks up a phone number in the backend's public directory and reports the outcome to a listener
 * and to a GlobalDirectoryTracker. The caller sets the listener, then calls
 * getContactInfoFromPublicDirectory. On success the loader sorts the returned origins by
 * confidence and stores the spam score, the top confidence and an origins list, which the getters
 * expose afterwards. Every failure path logs to the tracker and calls onPublicDirectoryCallFail.
 */
package com.jalbetor.callmanager.io;

import android.content.Context;

import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.callmanager.main.CallManager;
import com.jalbetor.callmanager.tracker.GlobalDirectoryTracker;
import com.jalbetor.io.BackendException;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.io.JalbetorRestInterface;
import com.jalbetor.io.model.GlobalContact;
import com.jalbetor.io.model.GlobalContactOrigin;
import com.jalbetor.io.model.PublicDirectoryContact;
import com.jalbetor.util.PhoneUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PublicDirectoryLoader {
    Context mContext;
    PublicDirectoryFinishListener mCaller;
    String phoneNumber;
    GlobalDirectoryTracker mTracker;
    /**
     * Taken from the first directory entry; stays at its previous value (0 at first) when no
     * origins come back.
     */
    int spamRating;
    /**
     * Confidence of the best origin after sorting, i.e. the highest one returned.
     */
    int maxConfidence;
    ArrayList<GlobalContactOrigin> originsList;

    public PublicDirectoryLoader(Context context, String number) {
        mContext = context;
        phoneNumber = number;
        mTracker = new GlobalDirectoryTracker();
        spamRating = 0;
        maxConfidence = 0;
        originsList = new ArrayList<>();
    }

    /**
     * Does nothing unless a listener was set beforehand; the result arrives later through the
     * Retrofit callback, not as a return value.
     */
    public void getContactInfoFromPublicDirectory(final String callType) {
        if (mCaller != null) {

            final long startTime = new Date().getTime();

            // Start tracking only happens while a call is active, because the event needs the call
            // state.
            if (CallManager.getInstance(mContext).getCurrentCall() != null) {
                mTracker.onStart(CallManager.getInstance(mContext).getCurrentCall().getCallState(), callType);
            }

            // A number that cannot be formatted skips the request and goes straight to the failure
            // branch below.
            String mPhoneNumber = PhoneUtils.getFormattedPhone(mContext, phoneNumber);

            if (mPhoneNumber != null) {

                JalbetorRestInterface jalbetorRestService = JalbetorApplication.getInterface();
                jalbetorRestService.getGlobalDirectoryByPhoneNumber(mPhoneNumber, callType, "1", new Callback<BackendResponse<List<PublicDirectoryContact>>>() {
                    @Override
                    public void success(BackendResponse<List<PublicDirectoryContact>> backendResponse, Response response) {

                        // The listener or context may have been cleared while the request was
                        // running; in that case the response is dropped without notifying anyone.
                        if (mCaller != null && mContext != null) {
                            try {
                                List<GlobalContact> globalContactsInfo = new ArrayList<>();
                                // Reset on each response, so origins from an earlier lookup are
                                // not mixed in.
                                originsList = new ArrayList<>();

                                long apiCallDuration = new Date().getTime() - startTime;

                                List<PublicDirectoryContact> publicDirResponse = backendResponse.getData();

                                // Only the first directory entry is used; an empty or null data
                                // list leaves an empty contact list.
                                if (publicDirResponse != null && publicDirResponse.size() > 0) {
                                    globalContactsInfo = publicDirResponse.get(0).origins;
                                }

                                // Sorts in place in descending order of confidence, e.g. 40, 90,
                                // 70 becomes 90, 70, 40. A null origins list throws here and ends
                                // in the failure path below.
                                Collections.sort(globalContactsInfo, new Comparator<GlobalContact>() {
                                    @Override
                                    public int compare(GlobalContact lhs, GlobalContact rhs) {
                                        return rhs.confidence - lhs.confidence;
                                    }
                                });

                                // moving origins to list
                                if (globalContactsInfo.size() > 0) {
                                    for (GlobalContact contact : globalContactsInfo) {
                                        GlobalContactOrigin origin = new GlobalContactOrigin();
                                        origin.originName = contact.originName;
                                        origin.originItemId = contact.originItemId;

                                        originsList.add(origin);
                                    }

                                    // The spam score and top confidence are only updated when at
                                    // least one origin was returned.
                                    if (publicDirResponse != null && publicDirResponse.size() > 0) {
                                        spamRating = publicDirResponse.get(0).spamScore;
                                        maxConfidence = globalContactsInfo.get(0).confidence;
                                    }
                                }

                                if (CallManager.getInstance(mContext).getCurrentCall() != null) {
                                    mTracker.onComplete(apiCallDuration, globalContactsInfo, callType, CallManager.getInstance(mContext).getCurrentCall().getCallState());
                                }
                                // Receives the same sorted list used for the origins, so index 0
                                // is the most confident match.
                                mCaller.onPublicDirectoryCallComplete(globalContactsInfo);
                            } catch (BackendException e) {
                                if (mCaller != null && mContext != null) {
                                    long endTime = new Date().getTime() - startTime;
                                    mTracker.onFail(e, endTime, callType);
                                    mCaller.onPublicDirectoryCallFail();
                                }
                            } catch (Exception e) {
                                if (mCaller != null && mContext != null) {
                                    long endTime = new Date().getTime() - startTime;
                                    mTracker.onFail(e, endTime, callType);
                                    mCaller.onPublicDirectoryCallFail();
                                }
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (mCaller != null && mContext != null) {
                            long endTime = new Date().getTime() - startTime;
                            mTracker.onFail(error, endTime, callType);
                            mCaller.onPublicDirectoryCallFail();
                        }
                    }
                });
            } else {
                if (mCaller != null && mContext != null) {
                    long endTime = new Date().getTime() - startTime;
                    mTracker.onFail(new Exception("phone number is not possible"), endTime, callType);
                    mCaller.onPublicDirectoryCallFail();
                }
            }
        }

    }

    /**
     * Only records the skip reason for analytics; no request is made and the listener is not
     * called.
     */
    public void skipPublicDirectoryCall(GlobalDirectoryTracker.SkipReason reason, String callType) {
        mTracker.onSkip(reason, callType);
    }

    /**
     * Must be set before getContactInfoFromPublicDirectory; without it the lookup is a no-op.
     */
    public void setOnFinishListener(PublicDirectoryFinishListener caller) {
        mCaller = caller;
    }

    public int getSpamRating() {
        return spamRating;
    }

    public int getMaxConfidence() {
        return maxConfidence;
    }

    /**
     * Returns the live list, which is replaced on each successful response.
     */
    public ArrayList<GlobalContactOrigin> getOriginsList() {
        return originsList;
    }
}

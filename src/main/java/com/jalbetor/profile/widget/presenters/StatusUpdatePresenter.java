/*
 * Shows one status update with an optional preview image, using ImageEntryPresenter to load
 * previewPictureUrl. getBody chooses the text and records whether it is quoted. isBodyInQuotes
 * reports that flag, so it reflects only the latest getBody call and is false before the first
 * one. The annotation names the action by service and adds a relative time, and the payload is the
 * StatusUpdate itself.
 */
package com.jalbetor.profile.widget.presenters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.jalbetor.R;
import com.jalbetor.io.model.contact.contact.StatusUpdate;
import com.jalbetor.util.TimeUtils;

public class StatusUpdatePresenter extends ImageEntryPresenter {

    private static final String TYPE_HTML = "text/html";

    private StatusUpdate mStatusUpdate;
    private String sServiceName;
    private boolean bHasQuotes = false;

    public StatusUpdatePresenter(final String serviceName, final StatusUpdate statusUpdate) {
        super();
        sServiceName = serviceName;
        mStatusUpdate = statusUpdate;
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }

    @Override
    public CharSequence getBody(Context context) {
        final CharSequence body;

        // HTML media shows its URL unquoted. Anything else shows the message parsed as HTML, or
        // the media description when the message is empty, and is marked as quoted.
        if (TYPE_HTML.equals(mStatusUpdate.mediaContentType)) {
            bHasQuotes = false;
            body = mStatusUpdate.mediaUrl;
        } else {
            bHasQuotes = true;
            body = !TextUtils.isEmpty(mStatusUpdate.message) ?
                            Html.fromHtml(mStatusUpdate.message)
                            : mStatusUpdate.mediaDescription;
        }

        return body;
    }

    @Override
    public boolean isBodyInQuotes(){
        return bHasQuotes;
    }

    @Override
    public String getAnnotation(Context context) {
        //TODO improve string patterns using "%s twitted ...."
        String sTime = (context.getString(R.string.service_twitter)
                .equalsIgnoreCase(sServiceName))?
                context.getString(R.string.profile_update_status_twetted) :
                context.getString(R.string.profile_update_status_updated);

        // The tweeted verb is used only when the service name equals the Twitter service label,
        // ignoring case; otherwise the updated verb is used.
        return sTime + " " + TimeUtils.formatTimeAgo(mStatusUpdate.time, context, true);
    }

    @Override
    public Object getPayload() {
        return mStatusUpdate;
    }

    @Override
    protected String getImageUri(Context context) {
        return mStatusUpdate.previewPictureUrl;
    }
}

/*
 * Shows call log entries as one row per run of consecutive calls to the same formatted number,
 * drawn from an ObjectCursor of CallLog rows. recalculateIndexes scans the cursor once and stores
 * the length of each run in callIndexes. getCursorPosition sums those lengths to turn a row
 * position into the cursor position of the run's first call. getCount recalculates lazily after
 * setCallLogList. getItem, getView and getNumberForPosition all move the one shared cursor, so
 * getView needs the cursor to stay at the run's start until it reads the next one or two calls for
 * the extra call-type icons.
 */
package com.jalbetor.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbetor.R;
import com.jalbetor.data.ObjectCursor;
import com.jalbetor.io.model.contact.contact.Phone;
import com.jalbetor.io.model.interfaces.CallLog;
import com.jalbetor.ui.widgets.ContactListImageView;
import com.jalbetor.ui.widgets.CustomFrameLayout;
import com.jalbetor.util.ImageUtils;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.TimeAgo;
import com.jalbetor.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class RecentCallsCursorAdapter extends BaseAdapterWithAddContact {

    private final DisplayImageOptions mOptions = ImageUtils.generateDisplayImageOptions(false,
            ImageScaleType.IN_SAMPLE_POWER_OF_2);

    private ImageLoader mImageLoader;
    /**
     * Length of each run of consecutive rows with the same formatted number; the list index is the
     * adapter position.
     */
    private ArrayList<Integer> callIndexes = new ArrayList<Integer>();
    private Context mContext;
    private ObjectCursor<CallLog> callLogList;
    /**
     * Set whenever a new cursor arrives, so the next getCount rebuilds callIndexes.
     */
    private boolean shouldRecalculateIndexes;

    public RecentCallsCursorAdapter(Context context, ObjectCursor<CallLog> callLogList) {

        this.mImageLoader = ImageLoader.getInstance();
        this.mContext = context;
        this.callLogList = callLogList;
        this.shouldRecalculateIndexes = true;
    }

    public int getCursorPosition(int recentCallsCursorPosition){
        // The cursor index of a run's first call is the sum of the preceding run lengths: with
        // callIndexes [2,1,1], position 2 maps to 2+1 = 3. The cost grows with the position.
        int cursorPosition = 0;
        for(int i=0 ; i<recentCallsCursorPosition; i++){
            cursorPosition += callIndexes.get(i);
        }
        return cursorPosition;
    }

    public int getCallsCountForPosition(int recentCallsCursorPosition){
        return callIndexes.get(recentCallsCursorPosition);
    }

    /**
     * Drops the old indexes at once, so nothing reads the previous cursor's run lengths before
     * getCount rebuilds them.
     */
    public void setCallLogList(ObjectCursor<CallLog> callLogList) {
        this.callLogList = callLogList;
        shouldRecalculateIndexes = true;
        callIndexes = new ArrayList<Integer>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Recalculate if needed
        if (callLogList != null && callLogList.getCount() > 0 && shouldRecalculateIndexes) {
            recalculateIndexes();
            shouldRecalculateIndexes = false;
        }

        return callIndexes.size();
    }

    @Override
    public CallLog getItem(int position) {
        // Leaves the shared cursor on the run's first row, which getView relies on.
        callLogList.moveToPosition(getCursorPosition(position));
        return callLogList.fetch();
    }

    public CallLog getNextItem(){
        // Advances from wherever the cursor was last left, so call it after getItem to read the
        // next call in the run.
        callLogList.moveToNext();
        return callLogList.fetch();
    }

    @Override
    public long getItemId(int position) {
        // The contact's ID doubles as the row id, and getView treats a value of 0 as a caller with
        // no saved contact. Calling getItem here moves the cursor back to the run's first row.
        return getItem(position).getContact().getID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CallLog contact = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_call_log, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Number of calls in this run, which decides how many call-type icons are shown.
        int callsNumber = callIndexes.get(position);

        final long itemId = getItemId(position);
        String name = contact.getContact().getDisplayName();
        // Falls back to the original number when the number used for calling is empty; private
        // numbers are replaced by a label below.
        String number = !TextUtils.isEmpty(contact.getPhoneUsedForCalling()) ? contact.getPhoneUsedForCalling() : contact.getOriginalPhoneUsedForCalling();

        if(TextUtils.isEmpty(name)){
            name = mContext.getString(R.string.call_logs_unknown);
        }
        boolean isPrivate = Phone.isPrivate(number);
        if(isPrivate){
            number = mContext.getString(R.string.private_number);
        }

        // Click handlers get this unformatted number, or the private label; only the displayed
        // text is formatted.
        final String phoneNumber = number;
        number = PhoneUtils.formatNumber(mContext, number);

        final CustomFrameLayout phoneIcon = (CustomFrameLayout) convertView.findViewById(R.id.call_icon);
        if(isPrivate){
            // INVISIBLE rather than GONE keeps the icon's space in the row layout for private
            // numbers.
            phoneIcon.setVisibility(View.INVISIBLE);
        } else {
            phoneIcon.setVisibility(View.VISIBLE);
        }

        final CustomFrameLayout addContactIcon = (CustomFrameLayout) convertView.findViewById(R.id.add_contact_icon);
        final View addContactSeparaView = convertView.findViewById(R.id.add_contact_vertical_separator);

        int contactState = contact.getContactState();
        // Add-contact is offered only for non-private, non-spam callers that have no contact id
        // (0) or whose contact state is 2.
        if(!isPrivate && (itemId == 0 || contactState == 2) && !contact.isSpammer()){
            addContactIcon.setVisibility(View.VISIBLE);
            addContactSeparaView.setVisibility(View.VISIBLE);
        } else {
            addContactIcon.setVisibility(View.GONE);
            addContactSeparaView.setVisibility(View.GONE);
        }
        // The raw display name is passed, not the unknown-caller fallback shown on screen.
        final String contactName = contact.getContact().getDisplayName();
        addContactIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onAddContactClickListener != null){
                    onAddContactClickListener
                            .onAddContactClick(itemId, contactName, phoneNumber);
                }
            }
        });

        final Long contactId = contact.getContact().getID();
        phoneIcon.setTag(contactId);
        phoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unknown callers (id 0) and known callers pass different origin constants, so the
                // two call sources can be told apart.
                if(itemId == 0){
                    PhoneUtils.makePhoneCallWithContactId(mContext, phoneNumber, contactId, PhoneUtils.FROM_RECENT_UNKNOWN_CONTACT_PHONE);
                } else {
                    PhoneUtils.makePhoneCallWithContactId(mContext, phoneNumber, contactId, PhoneUtils.FROM_RECENT_KNOWN_CONTACT_PHONE);
                }
            }
        });

        holder.contactNameView.setText(name);
        holder.contactNumberView.setText(number);

        String agoLabel = TimeAgo.time(contact.getCallDate(), mContext, true);

        holder.dateView.setText(agoLabel);

        // The icons are reset to visible first because convertView may come from a row that hid
        // them.
        holder.callTypeIconView1.setVisibility(View.VISIBLE);
        holder.callTypeIconView2.setVisibility(View.VISIBLE);
        holder.callTypeIconView3.setVisibility(View.VISIBLE);
        int callType = contact.getCallType();
        holder.callTypeIconView1.setImageResource(getIconForCallType(callType));

        // Relies on the cursor still being on the run's first row after getItemId; each moveToNext
        // steps to the next call in the same run. A run of 3 shows the types of its first, second
        // and third calls, and any cursor move added before this point would show the wrong calls.
        if(callsNumber > 1){
            callLogList.moveToNext();
            callType = callLogList.fetch().getCallType();
            holder.callTypeIconView2.setImageResource(getIconForCallType(callType));
        } else {
            holder.callTypeIconView2.setVisibility(View.GONE);
            holder.callTypeIconView3.setVisibility(View.GONE);
        }

        if(callsNumber > 2){
            callLogList.moveToNext();
            callType = callLogList.fetch().getCallType();
            holder.callTypeIconView3.setImageResource(getIconForCallType(callType));
        } else {
            holder.callTypeIconView3.setVisibility(View.GONE);
        }

        // The tag set here is what displayDefaultPicture checks to choose between restarting the
        // initials view and calling the loader.
        if(contact.getContact() != null){
            holder.profilePicture.setText(Utils.getInitials(contact.getContact().getDisplayName()));
            holder.profilePicture.setItemId(contact.getContact().getID());
            holder.profilePicture.setTag(contact.getContact().getID());
        } else {
            holder.profilePicture.setTag(null);
        }

        // URL photo
        boolean isPrivateOrSpammer = isPrivate || contact.isSpammer();

        if (isPrivateOrSpammer) {
            holder.profilePicture.setImageResource(R.drawable.item_contact_picture_spy);
        } else {
            String photoUri = contact.getContact().getPhotoURILowRes();
            if (!TextUtils.isEmpty(photoUri)) {
                mImageLoader.displayImage(photoUri, holder.profilePicture, mOptions, new ImageLoadingListener() {


                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        // Only a failed load is handled; a successful load leaves the loaded
                        // bitmap in place.
                        displayDefaultPicture(view);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                } );
            } else {
                // Place default picture
                displayDefaultPicture(holder.profilePicture);
            }
        }
        return convertView;
    }

    private void displayDefaultPicture(View profilePicture) {
        // When the view has a tag and non-empty initials, the initials view is restarted;
        // otherwise the loader is called with an empty URI and the shared options.
        if(profilePicture.getTag() != null && !TextUtils.isEmpty(((ContactListImageView) profilePicture).getTextInitial())){
            ((ContactListImageView) profilePicture).restart();
        } else {
            mImageLoader.displayImage("", (ImageView) profilePicture, mOptions);
        }
    }

    /**
     * Get phone number from specified position
     */
    public String getNumberForPosition (int position) {
        // Uses the same number fallback as getView, but returns an empty string for private
        // numbers instead of a label; it also moves the shared cursor.
        String phoneNumber = "";

        // Move to the first call of the group
        callLogList.moveToPosition(getCursorPosition(position));
        CallLog row = callLogList.fetch();
        phoneNumber = !TextUtils.isEmpty(row.getPhoneUsedForCalling()) ? row.getPhoneUsedForCalling() : row.getOriginalPhoneUsedForCalling();

        // Return empty string if the number is private
        if (Phone.isPrivate(phoneNumber)) {
            phoneNumber = "";
        }

        return phoneNumber;
    }

    private void recalculateIndexes(){
        callIndexes.clear();
        // Trace for numbers A, A, B, A: the first row only raises i to 1 because i is 0, and the
        // second makes it 2. B closes the run with 2, and the last A closes B's run with 1; the
        // final run is added after the loop, giving [2,1,1]. Numbers are compared after formatting
        // and ignoring case, so forms that format alike join one run.
        String lastNumber = "";
        int i = 0;
        if(callLogList.moveToFirst()){
            do{
                CallLog row = callLogList.fetch();
                String number = !TextUtils.isEmpty(row.getPhoneUsedForCalling()) ? row.getPhoneUsedForCalling() : row.getOriginalPhoneUsedForCalling();
                number = PhoneUtils.formatNumber(mContext, number);
                if(!number.equalsIgnoreCase(lastNumber) && i != 0 ){
                    callIndexes.add(i);
                    i=1;
                } else {
                    i++;
                }
                lastNumber = number;
            }while (callLogList.moveToNext());
            // Adds the last run, which the loop never closes.
            if(i > 0){
                callIndexes.add(i);
            }
        }
    }

    private class ViewHolder {
        ContactListImageView profilePicture;
        ImageView callTypeIconView1;
        ImageView callTypeIconView2;
        ImageView callTypeIconView3;
        TextView  contactNameView;
        TextView  contactNumberView;
        TextView  dateView;

        public ViewHolder(View view) {
            profilePicture = (ContactListImageView) view.findViewById(R.id.contact_profile_picture);
            callTypeIconView1 = (ImageView) view.findViewById(R.id.call_type_icon_1);
            callTypeIconView2 = (ImageView) view.findViewById(R.id.call_type_icon_2);
            callTypeIconView3 = (ImageView) view.findViewById(R.id.call_type_icon_3);
            contactNameView = (TextView)  view.findViewById(R.id.contact_name);
            contactNumberView = (TextView)  view.findViewById(R.id.contact_number);
            dateView = (TextView)  view.findViewById(R.id.call_log_date);
        }
    }

    private int getIconForCallType(int callType){
        int icon = R.drawable.recent_missed_icon;
        // Incoming and outgoing calls get their own icons; every other type, missed or not, shows
        // the missed icon.
        switch (callType) {
            case android.provider.CallLog.Calls.INCOMING_TYPE:
                icon = R.drawable.recent_received_icon;
                break;
            case android.provider.CallLog.Calls.OUTGOING_TYPE:
                icon = R.drawable.recent_sent_icon;
                break;
            default:
                break;
        }
        return icon;
    }
}

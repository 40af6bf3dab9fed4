/*
 * Contract for rows of a profile list. Each entry names a template together with a string map of
 * data for it, an icon, a priority, and the header class it belongs under. It also provides a
 * factory for that header and hooks for click, long click and click tracking. The priority
 * constants run from 0 to 23, and each header's number sits just below the numbers of its entries.
 */
package com.jalbetor.ui.profile;

import android.content.Context;
import android.view.View;

import java.util.Map;

public interface ProfileEntry {

	public final static int PRIORITY_EMPTY_TEMPLATE = 0;
	
	public final static int PRIORITY_EMPTY_HEADER = 1;
	
	public final static int PRIORITY_COMM_HUB = 2;
	
	public final static int PRIORITY_CONTACT_INFORMATION_HEADER = 3;
	public final static int PRIORITY_PHONE_ENTRY = 4;
	public final static int PRIORITY_EMAIL_ENTRY = 5;
	
	public final static int PRIORITY_BASIC_INFORMATION_HEADER = 6;
	public final static int PRIORITY_ABOUT_ENTRY = 7;
	public final static int PRIORITY_ADDRESS_ENTRY = 8;
	
    public final static int PRIORITY_REVIEW_ENTRY = 9;
	
	public final static int PRIORITY_LAST_CALL_ENTRY = 10;
	
	public final static int PRIORITY_SMS_ENTRY = 11;
	
	public final static int PRIORITY_STATUS_UPDATE_ENTRY = 12;
	
	public final static int PRIORITY_EVENT_ENTRY = 13;
	
	public final static int PRIORITY_WORK_ENTRY = 14;
	public final static int PRIORITY_EDUCATION_ENTRY = 15;
	
	public final static int PRIORITY_SHARE_CONTACT_HEADER = 16;
	
	public final static int PRIORITY_INVITE_CONTACT_ENTRY = 17;
	public final static int PRIORITY_SHARE_CONTACT_ENTRY = 18;
	
	public final static int PRIORITY_SERVICES_CONNECTED_HEADER = 19;
	public final static int PRIORITY_SERVICES_CONNECTED_ENTRY = 20;
	
	public final static	int PRIORITY_CONNECT_SERVICES_HEADER = 21;
	public final static  int PRIORITY_CONNECT_SERVICES_INFORMATION_ENTRY = 22;
	public final static int PRIORITY_CONNECT_SERVICES_ENTRY = 23;
	
	/**
	 * Larger than every other priority constant here.
	 */
	public final static int PRIORITY_DEFAULT = Integer.MAX_VALUE;
	
	public int getTemplateId();
	
	public int getEntryIcon();
	
	/**
	 * Boxed Integer; every implementation shown returns one of the constants above.
	 */
	public Integer getPriority();
	
	public boolean isHeader();
	
	public boolean isUnique();
	
	public boolean hasAction();
	
	public void onClick(Context context, View view);
	
	public Map<String, String> getTemplateData();	
	
	/**
	 * Identifies the section the entry belongs to; every entry shown returns a class whose new
	 * instance is what getNewHeader builds.
	 */
	public Class<?> getHeaderClass();
	
	public ProfileEntry getNewHeader();

	public void trackClick(Context context);
	
	public boolean hasLongClickAction();
	
	public void onLongClick(Context context, int position);
}

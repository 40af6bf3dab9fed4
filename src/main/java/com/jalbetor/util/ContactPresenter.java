/*
 * Turns a FullContact into display data by walking its raw contacts: a website list, a display
 * name, a birthday in the current week, and recent status updates per social source. Each helper
 * walks contact.getRawContacts() on its own. StatusSource maps an origin name to a source by
 * comparing it with localized resource strings, so lookups depend on the current locale's strings.
 */
package com.jalbetor.util;

import android.util.Patterns;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.io.capability.CapabilityManager;
import com.jalbetor.io.model.contact.contact.Event;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.io.model.contact.contact.StatusUpdate;
import com.jalbetor.io.model.contact.types.EventType;
import com.jalbetor.profile.loader.model.FullContact;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.regex.Matcher;

public class ContactPresenter {

    public static ArrayList<String> getWebsites(FullContact contact) {
        HashMap<String, String> urlMap = new HashMap<>();
        for (RawContact rawContact : contact.getRawContacts()) {
            if (rawContact.url != null) {
                for (String strUrl : rawContact.url) {
                    Matcher m;
                    m = Patterns.WEB_URL.matcher(strUrl);
                    if (m.matches()) {
                        strUrl = makeUrl(strUrl, new String[] {
                             "http://", "https://", });
                    }
                    try {
                        URL url = new URL(strUrl);
                        if (!url.getHost().contains(rawContact.originName)) {
                            String storedURL = urlMap.get(url.getHost());
                            if (storedURL == null || (storedURL != null && storedURL.length() < strUrl.length())) {
                                urlMap.put(url.getHost(), strUrl);
                            }
                        }
                    } catch (MalformedURLException e) {
                        // Entries that still fail to parse are skipped without affecting the rest.
                        continue;
                    }
                }
            }
        }
        return new ArrayList<String>(urlMap.values());
    }

    private static String makeUrl(String url, String[] prependSchemes) {
        boolean hasSupportedScheme = false;

        // check if urlString already has one of our supported schemes
        for (String scheme : prependSchemes) {
            if (url.regionMatches(true, 0, scheme, 0, scheme.length())) {
                hasSupportedScheme = true;
                break;
            }
        }

        // if URI does not have a supported scheme, prepend the default
        if (!hasSupportedScheme) {
            return prependSchemes[0] + url;
        } else {
            return url;
        }
    }

    public static String getDisplayName(FullContact contact) {
        String displayName;

        // A private number wins over any stored name; unknown callers who still need a name get a
        // placeholder.
        if (contact.isPrivateNumber()) {
            displayName = JalbetorApplication.getAppContext().getString(R.string.private_number);
        } else if (contact.isInAddressBook() || !contact.needsAskName()) {
            displayName = contact.getDisplayName();
        } else {
            displayName = JalbetorApplication.getAppContext().getString(
                    R.string.unknown_contact_name);
        }

        return displayName;
    }

    /**
     * Returns the first birthday or anniversary whose date this year falls in the same
     * WEEK_OF_YEAR as today, or null.
     */
    public static Date getBirthdayThisWeek(FullContact contact) {
        Date date = null;
        if (contact != null) {
            Calendar currentDate = Calendar.getInstance();
            Calendar tempDate = Calendar.getInstance();
            int thisYear = currentDate.get(Calendar.YEAR);
            int thisWeek = currentDate.get(Calendar.WEEK_OF_YEAR);

            for (RawContact rawContact : contact.getRawContacts()) {
                if (rawContact.event != null) {
                    for (Event event : rawContact.event) {
                        if (event.type == EventType.birthday || event.type == EventType.anniversary) {
                            // Event months are 1-based while Calendar months are 0-based, so month
                            // 3, day 14 becomes March 14 of this year, keeping the current time of
                            // day.
                            tempDate.set(thisYear, event.month - 1, event.day);
                            int eventWeek = tempDate.get(Calendar.WEEK_OF_YEAR);
                            if (eventWeek == thisWeek) {
                                return tempDate.getTime();
                            }
                        }
                    }
                }
            }
        }

        return date;
    }

    /**
     * A later raw contact from the same source replaces an earlier list, and empty lists are
     * stored too; keys sort in enum order FACEBOOK, LINKEDIN, TWITTER.
     */
    public static TreeMap<StatusSource, ArrayList<StatusUpdate>> getStatusUpdates(FullContact contact) {
        TreeMap<StatusSource, ArrayList<StatusUpdate>> statusMap = new TreeMap<>();

        for (RawContact rawContact : contact.getRawContacts()) {
            ArrayList<StatusUpdate> statusUpdates = getStatusUpdates(rawContact);

            // get status source enum by status origin name
            StatusSource source = StatusSource.getSource(rawContact.originName);
            // TreeMap rejects null keys, so skip origins without a known source
            if (source != null) {
                statusMap.put(source, statusUpdates);
            }
        }

        return statusMap;
    }

    /**
     * Returns at most one update: the raw contact's own, when it is non-empty, newer than 2592000
     * seconds (30 days of 86400 seconds) and from a known source.
     */
    public static ArrayList<StatusUpdate> getStatusUpdates(RawContact contact) {
        ArrayList<StatusUpdate> statusList = new ArrayList<>();
        if (contact != null) {
            StatusUpdate statusUpdate = contact.statusUpdate;
            // add if status is not empty and not too old (one month)
            if (statusUpdate != null && !statusUpdate.isEmpty() &&
                    TimeUtils.getTimeAgoInSeconds(contact.statusUpdate.time) < 2592000L) {
                StatusSource source = StatusSource.getSource(contact.originName);
                if (source != null && statusList.size() < source.maxEntries) {
                    // The origin item id and URL are written into the raw contact's own
                    // StatusUpdate object, not a copy.
                    if (source == StatusSource.LINKEDIN) {
                        statusUpdate.statusId = contact.originItemId;
                        statusUpdate.statusUrl = contact.originItemUrl;
                    }
                    statusList.add(statusUpdate);
                }
            }
        }
        return statusList;
    }

    public enum StatusSource {
        FACEBOOK(1, R.string.service_facebook),
        LINKEDIN(2, R.string.service_linkedin),
        TWITTER(3, R.string.service_twitter);

        final int maxEntries;
        final int nameResId;

        StatusSource(int maxEntries, int nameResId) {
            this.maxEntries = maxEntries;
            this.nameResId = nameResId;
        }

        public String getName() {
            return JalbetorApplication.getAppContext().getString(nameResId);
        }

        /**
         * Compares case-insensitively with each localized name; the last match wins, and null
         * comes back when none match, including for a null name.
         */
        public static StatusSource getSource(String name) {
            StatusSource sourceRes = null;
            for (StatusSource source : StatusSource.values()) {
                if (JalbetorApplication.getAppContext().getString(source.nameResId).
                        equalsIgnoreCase(name)) {
                    sourceRes = source;
                }
            }
            return sourceRes;
        }

        /**
         * Looks up the service capability by the source's localized name and returns its enabled
         * icon resource.
         */
        public int getIconResourceId() {
            return CapabilityManager.getInstance().getServiceAvailablesBySanitizeName(
                    JalbetorApplication.getAppContext().getString(nameResId)).getEnabledResourceId();
        }
    }
}

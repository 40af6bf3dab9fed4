package com.jalbetor.util;

import android.util.SparseArray;

import com.jalbetor.io.internal.Descriptor;
import com.jalbetor.io.internal.Source;
import com.jalbetor.io.internal.Weight;

/**
 * The sources of contact data that the app knows: the phone's own book, the accounts that other
 * apps keep on the device, and the cloud services. Each is keyed by the hash code of its name, and
 * an account type on the device (a package) maps to the source name. "default" holds the weights
 * of any source not listed.
 *
 * Weights rank the values of the same field that several sources give; the higher wins. visible
 * is 0 for sources shown as icons with a contact, 3 for the CRM services, 2 for the hidden ones.
 * A syncable source's contacts are uploaded; a universal one needs no account name; a global one
 * uses ids that are the same for every user; primary names the raw contact column that holds the
 * source's id of the contact.
 */
public class SourcesCloudHelper {

    private static final int SHOWN = 0;
    private static final int HIDDEN = 2;
    private static final int CRM = 3;

    private static SourcesCloudHelper sInstance;

    private final SparseArray<Source> mSources = new SparseArray<Source>();
    private final SparseArray<String> mSourcesByPackage = new SparseArray<String>();

    public static synchronized SourcesCloudHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SourcesCloudHelper();
        }
        return sInstance;
    }

    private SourcesCloudHelper() {
        add("default", HIDDEN, false, false, false, null, weight(1));
        add("crowdsource", HIDDEN, false, true, true, null, weight(1));

        // The address books: what the user typed wins.
        Weight book = weight(8);
        book.picture = 5;
        book.statusUpdate = book.about = book.education = book.work = 3;
        add("phone", HIDDEN, true, false, false, null, book,
                "com.android.localphone", "vnd.sec.contact.phone", "com.sonyericsson.localcontacts");
        add("sim", HIDDEN, true, false, false, null, book,
                "com.android.contacts.sim", "vnd.sec.contact.sim", "com.anddroid.contacts.sim");
        add("google", SHOWN, true, false, false, null, book, "com.google");
        add("exchange", HIDDEN, true, false, false, null, book,
                "com.android.exchange", "com.google.android.exchange", "com.google.android.gm.exchange");

        Weight facebook = weight(4);
        facebook.picture = facebook.statusUpdate = 9;
        facebook.about = facebook.event = facebook.education = 7;
        add("facebook", SHOWN, true, true, false, null, facebook, "com.facebook.auth.login");

        Weight linkedin = weight(4);
        linkedin.work = linkedin.education = 9;
        linkedin.picture = linkedin.about = 7;
        add("linkedin", SHOWN, true, true, false, null, linkedin, "com.linkedin.android");

        Weight social = weight(3);
        social.picture = social.statusUpdate = social.url = 6;
        add("twitter", SHOWN, true, true, false, null, social, "com.twitter.android.auth.login");
        add("googlePlus", SHOWN, true, true, false, null, social, "com.google/plus");

        // Messengers: their ids are phone numbers or user names, the same on every device.
        Weight messenger = weight(2);
        messenger.picture = 4;
        add("whatsapp", SHOWN, true, true, true, "sync1", messenger, "com.whatsapp");
        add("skype", SHOWN, true, true, true, null, messenger, "com.skype.contacts.sync");
        add("tango", SHOWN, true, true, true, null, messenger, "com.sgiggle.production");
        add("viber", SHOWN, true, true, true, null, messenger, "com.viber.voip");
        add("line", SHOWN, true, true, true, null, messenger, "jp.naver.line.android");

        // Public places (FullContact.isInstitutionSourced): the same business for every user.
        add("yelp", SHOWN, false, true, true, null, weight(2));
        add("google-places", SHOWN, false, true, true, null, weight(2));

        Weight crm = weight(5);
        crm.work = 8;
        add("salesforce", CRM, false, false, false, null, crm);
        add("pipedrive", CRM, false, false, false, null, crm);
    }

    private static Weight weight(int all) {
        Weight weight = new Weight();
        weight.work = weight.name = weight.phone = weight.email = weight.event = weight.statusUpdate = all;
        weight.about = weight.education = weight.address = weight.picture = weight.url = weight.mutualContacts = all;
        return weight;
    }

    private void add(String name, int visible, boolean syncable, boolean global, boolean universal,
                     String primary, Weight weight, String... packages) {
        Source source = new Source();
        source.sourceId = name;
        source.visible = visible;
        source.syncable = syncable;
        source.global = global;
        source.universal = universal;
        source.primary = primary;
        source.weight = weight;
        source.descriptors = new Descriptor[packages.length];
        for (int i = 0; i < packages.length; i++) {
            source.descriptors[i] = new Descriptor();
            source.descriptors[i].device = "android";
            source.descriptors[i].name = packages[i];
            mSourcesByPackage.put(packages[i].hashCode(), name);
        }
        source.PackageName = packages.length > 0 ? packages[0] : null;
        mSources.put(name.hashCode(), source);
    }

    /**
     * The sources by the hash code of their names.
     */
    public SparseArray<Source> getSourcesCloud() {
        return mSources;
    }

    /**
     * The source names by the hash code of the account types on the device.
     */
    public SparseArray<String> getSourcesByPackageCloud() {
        return mSourcesByPackage;
    }
}

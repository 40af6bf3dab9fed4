/*
 * Checks that a person's work entry links to the company profile. A company record and a person
 * record are stored as if from the cloud sync, and the person's work entry points at the company
 * by origin name and origin field id. The test opens the person's profile and clicks the matching
 * work entry. The started intent, typed by the provider, must resolve to CompanyActivity, which
 * then shows the company's about text.
 */
package com.jalbetor.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.jalbetor.R;
import com.jalbetor.TestHost;
import com.jalbetor.io.model.contact.contact.CompanyInfo;
import com.jalbetor.io.model.contact.contact.Name;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.io.model.contact.contact.Work;
import com.jalbetor.io.model.contact.contact.business.BusinessInfo;
import com.jalbetor.profile.ProfileActivity;
import com.jalbetor.profile.ProfileTestData;
import com.jalbetor.profile.widget.entries.BaseEntryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompanyTest {

    @Test
    public void companyRowOpensTheCompanyProfile() throws Throwable {
        TestHost.setUp();
        TestHost.signIn("company@example.com");
        // The linkedin connection is made before any record from that origin is stored.
        ProfileTestData.connect("linkedin");
        // The company has origin linkedinCompany and item id c-42. The person's work companyInfo
        // carries the same pair, which ties the entry to this record.
        RawContact company = raw(8001, "linkedinCompany", "c-42", "Stone Inc");
        company.contactType = "institution";
        company.about = "Quarries since 1901";
        company.businessInfo = new BusinessInfo();
        company.businessInfo.peopleCount = "200";
        ProfileTestData.storeFromCloud(company);
        RawContact bob = raw(8002, "linkedin", "p-7", "Bob Stone");
        Work work = new Work();
        work.company = "Stone Inc";
        work.companyInfo = new CompanyInfo();
        work.companyInfo.originFieldId = "c-42";
        work.companyInfo.originFieldName = "linkedinCompany";
        bob.work = new ArrayList<>();
        bob.work.add(work);
        Uri bobUri = ProfileTestData.storeFromCloud(bob);

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(Intent.ACTION_VIEW, bobUri)).setup().get();
        View works = profile.findViewById(R.id.profile_section_works);
        // The profile fills its sections asynchronously, so the test waits until a work entry
        // showing the company name exists.
        assertTrue(ProfileTestData.await(() -> entry(works, "Stone Inc") != null));
        entry(works, "Stone Inc").performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // As Android does on start, the provider types the URI and the type picks the screen.
        opened.setDataAndType(opened.getData(), profile.getContentResolver().getType(opened.getData()));
        // resolveActivity matches against the manifest's intent filters. This checks that the MIME
        // type the provider gives the company URI maps to CompanyActivity.
        assertEquals(CompanyActivity.class.getName(),
                profile.getPackageManager().resolveActivity(opened, 0).activityInfo.name);

        CompanyActivity companyScreen = Robolectric.buildActivity(CompanyActivity.class, opened).setup().get();
        View details = companyScreen.findViewById(R.id.details_container);
        assertTrue(ProfileTestData.await(() -> ProfileTestData.texts(details).contains("Quarries since 1901")));
    }

    /**
     * Builds a minimal cloud record: the item id doubles as the group id, the revision is 1, and
     * the name is parsed from a single display string.
     */
    private static RawContact raw(long itemId, String origin, String originItemId, String name) {
        RawContact raw = new RawContact();
        raw.itemId = itemId;
        raw.groupId = itemId;
        raw.revision = 1;
        raw.originName = origin;
        raw.originItemId = originItemId;
        raw.name = Name.parse(name);
        return raw;
    }

    /**
     * Depth-first search for the first BaseEntryView whose texts include the given text. An entry
     * that does not match is still descended if it is a ViewGroup. Returns null when nothing
     * matches, which the await above polls on.
     */
    private static View entry(View v, String text) {
        if (v instanceof BaseEntryView && ProfileTestData.texts(v).contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = entry(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}

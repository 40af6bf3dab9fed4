/*
 * Plain data holder with public fields for a spam score and flag, a list of originating RawContact
 * entries, and two strings.
 */
package com.jalbetor.io.model.profile;

import com.jalbetor.io.model.contact.contact.RawContact;

import java.util.ArrayList;

public class PDContact {
    public int spamScore;
    public boolean isSpam;
    public ArrayList<RawContact> origins;
    public String key;
    public String geocode;
}

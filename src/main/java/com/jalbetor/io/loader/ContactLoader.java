package com.jalbetor.io.loader;

import android.app.Activity;
import android.support.v4.content.Loader;

import com.jalbetor.R;
import com.jalbetor.callmanager.io.PublicDirectoryFinishListener;
import com.jalbetor.callmanager.io.PublicDirectoryLoader;
import com.jalbetor.data.DataApi;
import com.jalbetor.data.ObjectCursor;
import com.jalbetor.data.ObjectCursorLoader;
import com.jalbetor.io.model.FullContactImpl;
import com.jalbetor.io.model.FullContactMerger;
import com.jalbetor.io.model.GlobalContact;
import com.jalbetor.io.model.GlobalContactOrigin;
import com.jalbetor.io.model.PublicDirectoryFullContactImpl;
import com.jalbetor.io.model.contact.Name;
import com.jalbetor.io.model.contact.Phone;
import com.jalbetor.io.model.interfaces.BasicContact;
import com.jalbetor.io.model.interfaces.FullContact;
import com.jalbetor.util.ContactUtils;
import com.jalbetor.util.IdGeneratorByRandom;
import com.jalbetor.util.Utils;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up a contact for an activity and reports it through one listener callback. Each load runs
 * on a loader that is started by hand with forceLoad.
 */
public class ContactLoader {
    private static final String FROM = "profile";

    private final Activity myActivity;
    private FullContact contact;
    private final ContactLoaderListener mListener;
    private final DataApi dataApi;

    public ContactLoader(Activity _myActivity, ContactLoaderListener _mListener) {
        myActivity = _myActivity;
        mListener = _mListener;
        dataApi = new DataApi(myActivity);
    }

    /**
     * Loads the full contact with the given id and passes it to the listener.
     *
     * @param contactId
     */
    public void loadContactFromContactId(String contactId) {
        ObjectCursorLoader<FullContact> cl = dataApi.loadFullContactById(contactId).createLoaderForUI(myActivity);
        cl.registerListener(1, new Loader.OnLoadCompleteListener<ObjectCursor<FullContact>>() {
            @Override
            public void onLoadComplete(Loader<ObjectCursor<FullContact>> loader, ObjectCursor<FullContact> c) {
                // The field keeps the last contact loaded by id before the listener sees it.
                contact = c.fetch();
                c.close();
                loader.unregisterListener(this);
                loader.reset();
                mListener.onContactLoadComplete(contact);

            }
        });
        cl.forceLoad();
    }

    /**
     * Loads a contact by phone number.
     *
     * If a stored contact has this number, it is loaded by its contact id.
     * Otherwise the contact is looked up in the public directory.
     * @param phoneNumber - string phone number
     */
    public void loadContactFromPhoneNumber(String phoneNumber) {
        ObjectCursorLoader<BasicContact> cl = dataApi.loadContactByPhoneNumber(phoneNumber).createLoaderForUI(myActivity);
        cl.registerListener(1, new Loader.OnLoadCompleteListener<ObjectCursor<BasicContact>>() {
            @Override
            public void onLoadComplete(Loader<ObjectCursor<BasicContact>> loader, ObjectCursor<BasicContact> c) {
                if(c.getCount() > 0){
                    // Rewinding to -1 and stepping once puts the cursor on the first row wherever
                    // it was left. Only that first match is used.
                    c.moveToPosition(-1);
                    c.moveToNext();
                    BasicContact contact = c.fetch();
                    // The listener is not called here. It fires from the second load, by contact
                    // id.
                    loadContactFromContactId(String.valueOf(contact.getID()));
                }
                else{
                    // An empty number with no stored match ends here without calling the listener.
                    if(!phoneNumber.equals("")){
                        loadContactFromPublicDirectory(phoneNumber);
                    }
                }
                c.close();
                loader.unregisterListener(this);
                loader.reset();
            }
        });
        cl.forceLoad();
    }

    /**
     * This method tries to load a contact from the public directory by the passed phone number,
     * stores the results as raw contacts and passes the merged full contact to the listener.
     * For special or empty numbers, or if the call fails, an empty contact with the phone number is passed.
     * Parameter - phoneNumber
     * */
    private void loadContactFromPublicDirectory(final String phoneNumber) {
        // "-1", "-2" and empty skip the directory call and get an empty contact carrying only the
        // number.
        if (!phoneNumber.equals(Phone.PRIVATE_NUMBER) && !phoneNumber.equals("-1") && !phoneNumber.equals("")) {
            String source = FROM;
                PublicDirectoryLoader publicDirectoryLoader = new PublicDirectoryLoader(myActivity, phoneNumber);
                PublicDirectoryFinishListener pdListener = new PublicDirectoryFinishListener() {
                    @Override
                    public void onPublicDirectoryCallComplete(List<GlobalContact> globalContacts) {
                        //create device raw contacts by records from public directory
                        PublicDirectoryFullContactImpl fullContactTmpObject = new PublicDirectoryFullContactImpl();
                        ArrayList<GlobalContactOrigin> originsList = new ArrayList<GlobalContactOrigin>();
                        fullContactTmpObject.setContactID(FullContact.NON_CONTACT_ID);
                        // Starts at 0, so an empty list or non-positive confidences end as
                        // unknown_contact.
                        int maxConfidence = 0;
                        // -1 means no group id has been made yet. The id is made on the first
                        // record, so every raw contact stored by this lookup shares it.
                        Long globalContactUnigueId = Long.parseLong("-1");
                        boolean isContactNameConfirmedByUser = false;

                    //get max confidence
                    for(GlobalContact gc:globalContacts)
                    {
                        maxConfidence = Math.max(maxConfidence,gc.confidence);
                    }

                    // Computed before the storing loop, so every record of this lookup is stored
                    // with the same confirmed flag.
                    if (maxConfidence >=2 )
                    {
                        isContactNameConfirmedByUser = true;
                    }


                    //Fill and create raw contacts by public directory globalContacts list
                    for(GlobalContact gc:globalContacts)
                    {
                        // A record whose display name is null lets a later record fill the name
                        // in.
                        if (fullContactTmpObject.getDisplayName() == null) {
                            //only the first name is used
                            fullContactTmpObject.setDisplayName(gc.name.getDisplayName());
                        }

                        FullContactImpl currentFullContact = FullContactImpl.create(gc);
                        FullContactMerger.mergeContacts(fullContactTmpObject, currentFullContact);

                        {
                            GlobalContactOrigin origin = new GlobalContactOrigin();
                            origin.originName = gc.originName;
                            origin.originItemId = gc.originItemId;
                            originsList.add(origin);
                            // The same list is set again on each pass. At the end it holds one
                            // origin per record, in list order.
                            fullContactTmpObject.setOrigins(originsList);
                        }


                        //one group id is shared by all raw contacts of this lookup
                        if (globalContactUnigueId == Long.parseLong("-1"))
                        {
                            IdGeneratorByRandom generator = new IdGeneratorByRandom();
                            String strRand1 = String.valueOf(System.currentTimeMillis());
                            String strRand2 = Utils.getUID(myActivity);
                            globalContactUnigueId = generator.generateHashedLongId(strRand1, strRand2);
                        }
                        ContactUtils.storeRawContactFromPublicDirectory(myActivity, phoneNumber, globalContactUnigueId, gc, isContactNameConfirmedByUser);
                    }

                    //If public directory returns an empty list of contacts, create "unknown"
                    if(globalContacts.size() == 0) {
                        //enter contact as unknown tagged "default" contact.
                        storeUnknownContact(phoneNumber);
                    }


                        {
                            //Add the entered number as the primary phone
                            addPrimaryPhoneToContact(fullContactTmpObject, phoneNumber);
                            // Confidence 0 gives unknown, 1 gives not confirmed, and 2 or more
                            // gives confirmed, matching the flag set above.
                            fullContactTmpObject.setMaxConfidence(maxConfidence);
                            fullContactTmpObject.setIsNameConfirmedByUser(isContactNameConfirmedByUser);
                            switch (maxConfidence)
                            {
                                case 0:
                                    fullContactTmpObject.setConfirmedState(FullContact.ConfirmedState.unknown_contact);
                                    break;
                                case 1:
                                    fullContactTmpObject.setConfirmedState(FullContact.ConfirmedState.not_confirmed);
                                    break;
                                default:
                                    fullContactTmpObject.setConfirmedState(FullContact.ConfirmedState.confirmed);
                            }
                        // Called even for an empty list. The contact then has no merged name and
                        // carries only the entered number.
                        mListener.onContactLoadComplete(fullContactTmpObject);
                    }


                    }

                    //if the public directory call fails, pass an empty contact with the phone number only
                    @Override
                    public void onPublicDirectoryCallFail()
                    {
                        // On failure nothing is stored on the device.
                        FullContact contactFromNumber = FullContactImpl.createEmptyContactWithPhone(phoneNumber);
                        mListener.onContactLoadComplete(contactFromNumber);
                    }
                };

                // The listener is set before the call starts, so no result can arrive unseen.
                publicDirectoryLoader.setOnFinishListener(pdListener);
                publicDirectoryLoader.getContactInfoFromPublicDirectory(source);
        } else {
            FullContact contactFromNumber = FullContactImpl.createEmptyContactWithPhone(phoneNumber);
            mListener.onContactLoadComplete(contactFromNumber);
        }
    }



    /**
     * Stores a placeholder raw contact with the unknown-name string and origin "default". It gets
     * its own random origin item id and its own group id.
     */
    private void storeUnknownContact(String phoneNumber)
    {
        GlobalContact defaultGlobalContact = new GlobalContact();
        Name n = new Name();
        n.displayName =  myActivity.getString(R.string.unknown_contact_name);
        defaultGlobalContact.name = n;
        defaultGlobalContact.originName = "default";

        defaultGlobalContact.originItemId = String.valueOf(new IdGeneratorByRandom()
                .generateHashedLongId(String.valueOf(System.currentTimeMillis()), Utils.getUID(myActivity)));

        long globalContactUnigueId = new IdGeneratorByRandom()
                .generateHashedLongId(String.valueOf(System.currentTimeMillis()), Utils.getUID(myActivity));

        //The value is FALSE because user didn't confirm the name
        ContactUtils.storeRawContactFromPublicDirectory(myActivity, phoneNumber, globalContactUnigueId, defaultGlobalContact, false);
    }

    private void addPrimaryPhoneToContact(FullContactImpl contact, String phoneNumber) {
        Phone phone = new Phone();
        phone.original = phoneNumber;
        // Throws NumberFormatException when the number has no digits or its digits exceed the long
        // range. For example, "+1 (555) 010-2345" becomes 15550102345.
        phone.normalized = Long.parseLong(PhoneNumberUtil.normalizeDigitsOnly(phoneNumber));
        // Country code is 1 for every number, whatever its prefix.
        phone.countryCode = 1L;
        contact.addPhone("default", 1, phone);
        contact.setPrimaryPhoneNumber(phoneNumber);
    }

}

/*
 * Reads the device contacts into a flat list for an alphabetical index: one entry per phone
 * number, sorted, with a header entry inserted before each new first letter. loadContacts queries
 * names and then each contact's numbers, and hands the sorted result to groupByFirstLetter. The
 * single instance is created on the first getInstance call and holds no state.
 */
package app.com.kk_patient.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import app.com.kk_patient.bean.ContactInfo;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactManager {
    private static ContactManager instance;

    public static ContactManager getInstance() {
        if(instance == null){
            instance = new ContactManager();
        }
        return instance;
    }

    public List<ContactInfo> loadContacts(Context ctx) {
        List<ContactInfo> contactModels = new ArrayList<>();
        Uri Contacts_CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
        String Contacts_ID = ContactsContract.Contacts._ID;//ID
        String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;//姓名
        String[] projection = new String[]{Contacts_ID, DISPLAY_NAME};
        // Only _ID and DISPLAY_NAME are projected, so getLong(0) and getString(1) read them in
        // that order.
        Cursor contacts = ctx.getContentResolver().query(Contacts_CONTENT_URI, projection, null, null, null);
        if (contacts != null && contacts.moveToFirst()) {
            do {
                Long contactID = contacts.getLong(0);
                String name = contacts.getString(1);

                Uri uri = Phone.CONTENT_URI;
                String[] projection2 = new String[]{Phone.NUMBER};
                // The selection filters the phone table by this contact's numeric id, so a contact
                // with no numbers adds no entry at all.
                String selection = Phone.CONTACT_ID + "=" + contactID;

                Cursor phones = ctx.getContentResolver().query(uri, projection2, selection, null, null);
                if (phones != null && phones.moveToFirst()){
                    do {
                        // One row per number, each with its own object.
                        ContactInfo contactModel = new ContactInfo();
                        contactModel.setId(contactID);
                        contactModel.setName(name);
                        contactModel.setType(0);
                        String number = phones.getString(0);
                        // Only spaces are stripped, e.g. "555 0100" becomes "5550100"; dashes and
                        // brackets stay.
                        contactModel.setNumber(number.replaceAll(" ", ""));
                        contactModels.add(contactModel);
                    }while (phones.moveToNext());
                }
               if (phones != null) phones.close();
            } while (contacts.moveToNext());
        }
        if (contacts != null) contacts.close();
        // Sorting uses ContactInfo's natural order, which must keep entries with the same first
        // letter together, since grouping compares each entry only with the one before it.
        Collections.sort(contactModels);
        DebugLog.log("contact", new Gson().toJson(groupByFirstLetter(contactModels)));
        return groupByFirstLetter(contactModels);
    }

    /**
     * Emits a type 1 header named after the letter whenever the letter changes, followed by the
     * entry. For example, letters A, A, B give A header, A1, A2, B header, B1. An empty list
     * yields an empty list.
     */
    public List<ContactInfo> groupByFirstLetter(List<ContactInfo> list) {
        List<ContactInfo> contactInfos = new ArrayList<>();
        String firstLetter = "";
        for (int i = 0; i < list.size(); i++){
            if(!firstLetter.equals(list.get(i).getFirstLetter())) {
                firstLetter = list.get(i).getFirstLetter();
                ContactInfo contactInfo = new ContactInfo();
                contactInfo.setName(list.get(i).getFirstLetter());
                contactInfo.setType(1);
                contactInfos.add(contactInfo);
                contactInfos.add(list.get(i));
            } else {
                contactInfos.add(list.get(i));
            }
        }
        return contactInfos;
    }
}

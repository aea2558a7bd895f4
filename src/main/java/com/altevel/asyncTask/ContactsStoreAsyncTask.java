/*
 * Records a call to a phone number in the shared last-calls map in LoginAction.globalVariables,
 * then saves the whole map through ContactsLastCall.saveLastCallsList. The contact's name, avatar
 * and type are looked up by number first. A number seen before gets another call entry appended,
 * and a new number gets an entry holding a single call. All the work runs in doInBackground, and
 * the task reports nothing back.
 */
package com.altevel.asyncTask;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.altevel.LoginAction;
import com.altevel.source.Contact;
import com.altevel.source.ContactsLastCall;
import com.altevel.source.PhoneLastCalls;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class ContactsStoreAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private String phone;
    private Context context;
    private String name;
    private Bitmap avatar;
    private String type;

    public ContactsStoreAsyncTask(Context context, String number) {
        phone = number;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // The contact lookup runs on the background thread, and its result supplies the fields for
        // a new entry.
        Contact contact = Contact.findContactByNumber(phone);
        name = contact.getName();
        avatar = contact.getAvatar();
        type = contact.getType();
        try {
            ContactsLastCall contactsLastCall = LoginAction.globalVariables.getLastCallsListHashMap().get(phone);
            if (contactsLastCall == null) {
                // For the first call to this number, an entry is created with a fresh list holding
                // one call stamped with the current time.
                ContactsLastCall newContactsLastCall = new ContactsLastCall(phone, name, avatar, type);
                newContactsLastCall.setLastCallsList(new ArrayList<PhoneLastCalls>());
                PhoneLastCalls phoneLastCalls = new PhoneLastCalls(new Date(), "1000");
                newContactsLastCall.getLastCallsList().add(phoneLastCalls);
                LoginAction.globalVariables.getLastCallsListHashMap().put(phone, newContactsLastCall);
            } else {
                PhoneLastCalls phoneLastCalls = new PhoneLastCalls(new Date(), "1000");
                contactsLastCall.getLastCallsList().add(phoneLastCalls);
                // Only the avatar is refreshed on an existing entry; its name and type keep their
                // stored values.
                contactsLastCall.setAvatar(avatar);
                LoginAction.globalVariables.getLastCallsListHashMap().put(phone, contactsLastCall);
            }
            System.out.println(contactsLastCall);

        } catch (Exception ex) {
            // If any step above throws, a new one-call entry is stored for the number, replacing
            // any entry already in the map.
            ContactsLastCall contactsLastCall = new ContactsLastCall(phone, name, avatar, type);
            contactsLastCall.setLastCallsList(new ArrayList<PhoneLastCalls>());
            PhoneLastCalls phoneLastCalls = new PhoneLastCalls(new Date(), "1000");
            contactsLastCall.getLastCallsList().add(phoneLastCalls);
            LoginAction.globalVariables.getLastCallsListHashMap().put(phone, contactsLastCall);
        }

        ArrayList<ContactsLastCall> lastCalls = new ArrayList<>();
        for (Map.Entry<String, ContactsLastCall> entry : LoginAction.globalVariables.getLastCallsListHashMap().entrySet()) {
            ContactsLastCall storedLastCall = entry.getValue();
            // The saved copies carry no avatar. The "" + concatenation turns a null name or type
            // into the text "null". Each copy shares the stored entry's call list rather than
            // copying it.
            ContactsLastCall contactsLastCall = new ContactsLastCall(storedLastCall.getPhone(), "" + storedLastCall.getName(), null, "" + storedLastCall.getType());
            contactsLastCall.setLastCallsList(storedLastCall.getLastCallsList());
            lastCalls.add(contactsLastCall);
        }
        ContactsLastCall.saveLastCallsList(context, lastCalls);
        // The result is null, and no onPostExecute consumes it.
        return null;
    }
}

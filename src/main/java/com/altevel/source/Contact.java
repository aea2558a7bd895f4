/*
 * Builds Contact records from the device address book and matches phone numbers against an
 * app-wide contact list. loadContactsDevice acquires a provider client for the contacts table.
 * fetchContactsCProviderClient walks every row, adding the photo from retrieveContactPhoto and the
 * first phone number, and falls back to a round letter avatar. findContactByNumber searches the
 * contact list in LoginAction.globalVariables and returns an "Unknown" placeholder when nothing
 * usable matches. Contacts sort by name, ignoring case.
 */
package com.altevel.source;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;

import com.amulyakhare.textdrawable.TextDrawable;
import com.altevel.LoginAction;
import com.altevel.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Contact implements Comparable<Contact>{

    private String name;
    private String number;
    private Bitmap avatar;
    private String favorite;
    private String type;

    public Contact() {
    }

    public Contact(String name, String number, String favorite, Bitmap avatar, String type) {
        this.name = name;
        this.number = number;
        this.favorite = favorite;
        this.avatar = avatar;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Bitmap getAvatar() {
        return avatar;
    }

    public void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
    }

    public String getFavorite() {
        return favorite;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int compareTo(@NonNull Contact contact) {
        // Both names must be non-null; toLowerCase here uses the default locale.
        return this.name.toLowerCase().compareTo(contact.name.toLowerCase());
    }

    public static List<Contact> loadContactsDevice(ContentResolver cr){
        // The client is released after fetching. If it is null, the query in the fetch throws, the
        // catch there logs it, and an empty list comes back.
        ContentProviderClient cpc = cr.acquireContentProviderClient(ContactsContract.Contacts.CONTENT_URI);
        List<Contact> listContact = fetchContactsCProviderClient(cpc,cr);
        if (cpc != null) {
            cpc.release();
        }
        return listContact;
    }

    public static List<Contact> fetchContactsCProviderClient(ContentProviderClient cpc, ContentResolver cr) {
        List<Contact> listContact = new ArrayList<>();
        Cursor cur = null;
        try {
            cur = cpc.query(ContactsContract.Contacts.CONTENT_URI,null,null,null,null);
            // A null or empty cursor yields an empty list without reading any rows.
            if ((cur != null ? cur.getCount() : 0) > 0) {
                cur.moveToFirst();
                do {
                    Contact contact = new Contact();
                    String id = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                    contact.setName(name);
                    String favorite = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts.STARRED));
                    contact.setFavorite(favorite);
                    Bitmap avatar = retrieveContactPhoto(cr,id);
                    contact.setAvatar(avatar);
                    // Every contact from this path is typed "Device", which findContactByNumber
                    // matches by digits rather than by exact text.
                    contact.setType("Device");
                    String hasPhone = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    // HAS_PHONE_NUMBER is read as text and parsed. Only the first phone row for
                    // the contact id is kept, so a contact with several numbers keeps one of them.
                    if (Integer.parseInt(hasPhone) > 0) {
                        // You know it has a number so now query it like this
                        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                            if (phones.moveToNext()) {
                                String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                contact.setNumber(number);
                            }
                        phones.close();
                    }
                    // Without a photo, the avatar is a round drawable of the first letter of the
                    // name, coloured by Util.getRandomColor from the name.
                    if (contact.getAvatar() == null){
                        TextDrawable drawable = TextDrawable.builder()
                                .buildRound(contact.getName().substring(0,1), Util.getRandomColor(contact.getName()));
                        avatar=Util.drawableToBitmap(drawable);
                        contact.setAvatar(avatar);
                    }
                    listContact.add(contact);
                } while (cur.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return listContact;
    }

    /**
     * Returns null when the contact has no photo. A contact id that is not a number throws
     * NumberFormatException, which is not caught here.
     */
    public static Bitmap retrieveContactPhoto(ContentResolver contentResolver, String contactId) {
        Bitmap photo = null;
        try {
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver,
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactId)));
            if (inputStream != null) {
                photo = BitmapFactory.decodeStream(inputStream);
                photo = Util.getRoundedBitmap(photo, 100);
                inputStream.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return photo;
    }

    /**
     * Looks the number up in the global contact list, and the first match wins. Server contacts
     * must equal num exactly; other contacts match when their digits contain num, if num is not
     * empty.
     */
    public static Contact findContactByNumber(String number){
        // A fresh Contact is returned on every call; its number field stays null.
        Contact contact = new Contact();
        // Match on the last 8 digits, or the whole number when shorter
        String num = number.substring(Math.max(0, number.length()-8),number.length());
        // For non-Server numbers, digits are collected by joining every run of \d+. For example, a
        // lookup number "0012345678" gives num "12345678", and a stored "(12) 345-678" becomes
        // "12345678", which contains it.
        Pattern pat = Pattern.compile("\\d+");
        // LoginAction.globalVariables and its contact list must be non-null; entries with a null
        // or empty number are skipped.
        for (int i=0; i < LoginAction.globalVariables.getContactList().size(); i++){
            if (LoginAction.globalVariables.getContactList().get(i).getNumber() != null && !LoginAction.globalVariables.getContactList().get(i).getNumber().equals("")) {
                // Server entries compare the stored string with num exactly, so they match only
                // when stored as those same trailing characters.
                if (LoginAction.globalVariables.getContactList().get(i).getType().equals("Server")) {
                    if (num.equals(LoginAction.globalVariables.getContactList().get(i).getNumber())) {
                        contact.setName(LoginAction.globalVariables.getContactList().get(i).getName());
                        contact.setAvatar(LoginAction.globalVariables.getContactList().get(i).getAvatar());
                        contact.setType(LoginAction.globalVariables.getContactList().get(i).getType());
                        break;
                    }
                } else {
                    Matcher m = pat.matcher(LoginAction.globalVariables.getContactList().get(i).getNumber());
                    String result = "";
                    while (m.find()) {
                        result += m.group();
                    }
                    if (result.contains(num) && !result.equals("") && !num.equals("")) {
                        contact.setName(LoginAction.globalVariables.getContactList().get(i).getName());
                        contact.setAvatar(LoginAction.globalVariables.getContactList().get(i).getAvatar());
                        contact.setType(LoginAction.globalVariables.getContactList().get(i).getType());
                        break;
                    }
                }
            }
        }
        // The fallback depends on the avatar, not on whether a match was found, so a match whose
        // avatar is null is also renamed "Unknown". Device contacts loaded by
        // fetchContactsCProviderClient get a letter avatar when they lack a photo.
        if (contact.getAvatar()==null){
            contact.setName("Unknown");
            contact.setType("Unknown");
            TextDrawable drawable = TextDrawable.builder()
                    .buildRound(contact.getName().substring(0,1), Util.getRandomColor(contact.getName()));
            contact.setAvatar(Util.drawableToBitmap(drawable));
        }
        return contact;
    }
}

/*
 * Holds one phone number's recent calls, with the contact's name, avatar and type. The whole list
 * is saved and loaded with Java serialization. The file name joins a fixed prefix and the
 * signed-in user's name, so each user has a separate file. For that reason, both save and load
 * need the user to be set in the shared state first. Entries come back from a load without an
 * avatar.
 */
package com.altevel.source;

import android.content.Context;
import android.graphics.Bitmap;

import com.altevel.LoginAction;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * A number called recently, with its calls. The list is saved in an app-private file of the
 * signed-in user; avatars are not saved.
 */
public class ContactsLastCall implements Serializable {
    /**
     * Prefix of the file name; e.g. the user "bob" gets the file last_calls_bob.
     */
    private static final String FILE_NAME = "last_calls";

    private String phone;
    private String name;
    /**
     * Transient because a Bitmap is not Serializable; it must be set again after a load.
     */
    private transient Bitmap avatar;
    private String type;
    /**
     * Null until set. getLastCallDateTime needs it to be set.
     */
    private ArrayList<PhoneLastCalls> lastCallsList;

    public ContactsLastCall(String phone, String name, Bitmap avatar, String type) {
        this.phone = phone;
        this.name = name;
        this.avatar = avatar;
        this.type = type;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Bitmap getAvatar() {
        return avatar;
    }

    public void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
    }

    public ArrayList<PhoneLastCalls> getLastCallsList() {
        return lastCallsList;
    }

    public void setLastCallsList(ArrayList<PhoneLastCalls> lastCallsList) {
        this.lastCallsList = lastCallsList;
    }

    /**
     * Date of the newest call in the list.
     */
    public Date getLastCallDateTime() {
        // Starts at time 0, so an empty list gives the epoch, which sorts last when the newest
        // come first.
        Date last = new Date(0);
        for (PhoneLastCalls call : lastCallsList) {
            // Keeps the later of the two dates; e.g. calls at 10:00 and 12:00 give 12:00.
            if (call.getCallDateTime().after(last)) {
                last = call.getCallDateTime();
            }
        }
        return last;
    }

    public static void saveLastCallsList(Context context, ArrayList<ContactsLastCall> lastCalls) {
        // Try-with-resources closes the stream. Any error, such as no user being set, is only
        // printed, so the caller gets no sign that the save failed.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(
                FILE_NAME + "_" + LoginAction.globalVariables.getUser().getUsername(), Context.MODE_PRIVATE))) {
            out.writeObject(lastCalls);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the saved list, or null when nothing is saved.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<ContactsLastCall> loadLastCallsList(Context context) {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(
                FILE_NAME + "_" + LoginAction.globalVariables.getUser().getUsername()))) {
            // The cast is unchecked, so an element of another type would fail only when it is
            // used, not here.
            return (ArrayList<ContactsLastCall>) in.readObject();
        } catch (Exception e) {
            // Any failure, including a missing file, gives null, which callers must check.
            return null;
        }
    }
}

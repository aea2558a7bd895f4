/*
 * Shows only the favorite contacts. Each time its view is made, it picks them from the shared
 * contact list into a new list. It then shows that list with ContactsUserAllFragment's helper and
 * keeps the returned adapter in its own static field.
 */
package com.altevel.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altevel.LoginAction;
import com.altevel.R;
import com.altevel.adapters.ContactsRecyclerAdapter;
import com.altevel.source.Contact;

import java.util.ArrayList;

/**
 * "Favorites" tab of the contacts: the starred ones, whose favorite is "1".
 */
public class ContactsUserFavoriteFragment extends Fragment {
    /**
     * Separate from the All tab's adapter; replaced at each view creation.
     */
    public static ContactsRecyclerAdapter cra;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_view_adapter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ArrayList<Contact> favorites = new ArrayList<>();
        for (Contact contact : LoginAction.globalVariables.getContactList()) {
            // Putting the literal first means a null favorite counts as not favorite. Any other
            // value, such as "0", is left out.
            if ("1".equals(contact.getFavorite())) {
                favorites.add(contact);
            }
        }
        cra = ContactsUserAllFragment.showContacts(view, this, favorites);
    }
}

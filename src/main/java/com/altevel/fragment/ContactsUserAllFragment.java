/*
 * Shows every contact in the shared global list. The fragment passes a copy of that list to
 * showContacts. The helper sets up the list layout, attaches a new adapter and returns it, and the
 * adapter is kept in a static field. The favorites tab reuses the same helper with its own list.
 */
package com.altevel.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altevel.LoginAction;
import com.altevel.R;
import com.altevel.adapters.ContactsRecyclerAdapter;
import com.altevel.source.Contact;

import java.util.ArrayList;

/**
 * "All" tab of the contacts: every device and server contact.
 */
public class ContactsUserAllFragment extends Fragment {
    /**
     * Set again each time the view is created; null before the first creation.
     */
    public static ContactsRecyclerAdapter cra;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_view_adapter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The adapter gets a copy, so later changes to the global list show up here only when the
        // view is built again.
        cra = showContacts(view, this, new ArrayList<>(LoginAction.globalVariables.getContactList()));
    }

    /**
     * Shows the contacts in the view's list, with pull to refresh turned off.
     */
    static ContactsRecyclerAdapter showContacts(View view, Fragment fragment, ArrayList<Contact> contacts) {
        // Needs a layout with the swiperefresh and recycler_view_list views; a missing view would
        // fail here.
        view.findViewById(R.id.swiperefresh).setEnabled(false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_list);
        ContactsRecyclerAdapter adapter = new ContactsRecyclerAdapter(fragment.getActivity(), contacts);
        // The vertical layout manager uses the fragment's context and is set before the adapter is
        // attached.
        recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
        recyclerView.setAdapter(adapter);
        return adapter;
    }
}

/*
 * Shows the recent calls as a list. When the view is made, it copies the recent calls out of the
 * shared global map and sorts them by each entry's newest call. It then hands the sorted list to a
 * new adapter. That adapter is stored in a static field, where code outside the fragment can reach
 * it.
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
import com.altevel.adapters.ContactsLastCallRecyclerAdapter;
import com.altevel.source.ContactsLastCall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * "Recent" tab of the contacts: the numbers called, newest call first.
 */
public class ContactsRecentlyFragment extends Fragment {
    /**
     * Replaced each time the view is created; null until the first creation.
     */
    public static ContactsLastCallRecyclerAdapter cra;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_view_adapter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Sorts a copy of the map's values, so the shared map itself is never reordered or changed
        // here.
        ArrayList<ContactsLastCall> lastCalls = new ArrayList<>(LoginAction.globalVariables.getLastCallsListHashMap().values());
        Collections.sort(lastCalls, new Comparator<ContactsLastCall>() {
            public int compare(ContactsLastCall obj1, ContactsLastCall obj2) {
                // The arguments are compared in reverse to put the newest first; e.g. entries last
                // called on the 3rd and on the 5th sort with the 5th first. Each entry needs a
                // non-null call list, because getLastCallDateTime walks it.
                return obj2.getLastCallDateTime().compareTo(obj1.getLastCallDateTime());
            }
        });

        // Pull to refresh is turned off, since this list is built only from data already held in
        // memory.
        view.findViewById(R.id.swiperefresh).setEnabled(false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_list);
        cra = new ContactsLastCallRecyclerAdapter(getActivity(), lastCalls);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(cra);
    }
}

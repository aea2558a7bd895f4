/*
 * Filters the recent-calls list for a search box. performFiltering builds a new list from the full
 * list given at construction. publishResults then swaps that list into the adapter's contactList
 * and refreshes the view. The full list is never changed, so each new search starts again from
 * every entry.
 */
package com.altevel.filter;

import android.widget.Filter;

import com.altevel.adapters.ContactsLastCallRecyclerAdapter;
import com.altevel.source.ContactsLastCall;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the recent calls whose name or number contains the text, case ignored, and shows them in
 * the adapter.
 */
public class ContactsRecentlySearchFilter extends Filter {
    private List<ContactsLastCall> filterList;
    private ContactsLastCallRecyclerAdapter adapter;

    public ContactsRecentlySearchFilter(List<ContactsLastCall> filterList, ContactsLastCallRecyclerAdapter adapter) {
        this.filterList = filterList;
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // A null constraint becomes the empty text. Every non-null name or number contains the
        // empty text, so clearing the search shows each entry that has a name or a number.
        String text = constraint == null ? "" : constraint.toString().toLowerCase();
        List<ContactsLastCall> filtered = new ArrayList<>();
        for (ContactsLastCall contact : filterList) {
            // Reuses the match helper of ContactsSearchFilter, where a null value never matches;
            // e.g. the text "55" keeps an entry whose number is "+1 555 0100".
            if (ContactsSearchFilter.contains(contact.getName(), text) || ContactsSearchFilter.contains(contact.getPhone(), text)) {
                filtered.add(contact);
            }
        }
        FilterResults results = new FilterResults();
        results.count = filtered.size();
        results.values = filtered;
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Filter runs this on the UI thread after the background filtering. The adapter shows this
        // list until the next search replaces it.
        adapter.contactList = (List<ContactsLastCall>) results.values;
        adapter.notifyDataSetChanged();
    }
}

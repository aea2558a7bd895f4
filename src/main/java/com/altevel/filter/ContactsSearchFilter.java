/*
 * Filters the contacts list for a search box. performFiltering walks the full list given at
 * construction and keeps each contact whose name or number contains the lower-cased text.
 * publishResults puts the result into the adapter's contactList and refreshes the view. The
 * contains helper is also used by the recent-calls filter.
 */
package com.altevel.filter;

import android.widget.Filter;

import com.altevel.adapters.ContactsRecyclerAdapter;
import com.altevel.source.Contact;

import java.util.ArrayList;

/**
 * Keeps the contacts whose name or number contains the text, case ignored, and shows them in the
 * adapter.
 */
public class ContactsSearchFilter extends Filter {
    private ArrayList<Contact> filterList;
    private ContactsRecyclerAdapter adapter;

    public ContactsSearchFilter(ArrayList<Contact> filterList, ContactsRecyclerAdapter adapter) {
        this.filterList = filterList;
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // Lower-casing here and inside contains makes the match ignore case. A null constraint
        // gives the empty text, which keeps every contact with a non-null name or number.
        String text = constraint == null ? "" : constraint.toString().toLowerCase();
        ArrayList<Contact> filtered = new ArrayList<>();
        for (Contact contact : filterList) {
            if (contains(contact.getName(), text) || contains(contact.getNumber(), text)) {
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
        adapter.contactList = (ArrayList<Contact>) results.values;
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns false for a null value, so a contact without a name can still match by number; e.g.
     * the value "Anna" with the text "nn" gives true.
     */
    static boolean contains(String value, String text) {
        return value != null && value.toLowerCase().contains(text);
    }
}

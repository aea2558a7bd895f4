/*
 * Shows a contact list in the same row layout as the recent-call list but without a time, and lets
 * the call icon start PhoneActivity or KeyboardActivity. Rows come from contactList by position,
 * and getFilter lazily creates one ContactsSearchFilter over filterList and this adapter.
 */
package com.altevel.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.altevel.R;
import com.altevel.action.KeyboardActivity;
import com.altevel.action.PhoneActivity;
import com.altevel.filter.ContactsSearchFilter;
import com.altevel.source.Contact;

import java.util.ArrayList;

public class ContactsRecyclerAdapter extends RecyclerView.Adapter<ContactsRecyclerAdapter.ViewHolder> implements Filterable {

    /**
     * Source of every bound row and of getItemCount, so the list it holds decides what is
     * displayed.
     */
    public ArrayList<Contact> contactList;
    /**
     * Holds the same list object as contactList after construction; this is the list the filter
     * receives.
     */
    public ArrayList<Contact> filterList;
    private ContactsSearchFilter filter;
    private Context context;


    public ContactsRecyclerAdapter(Context context, ArrayList<Contact> contactList) {
        this.contactList = contactList;
        this.context = context;

        this.filterList = contactList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_contactes_list, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final Contact contact = contactList.get(position);

        holder.name.setText(contact.getName());
        holder.phone.setText(contact.getNumber());

        // The bitmap is set as the contact carries it; unlike the recent-call adapter, no letter
        // placeholder is generated here.
        holder.myImg.setImageBitmap(contact.getAvatar());

        // Final copies let the click listener capture this contact's values, and the listener is
        // replaced on each bind.
        final String  finalPhoneNumber = contact.getNumber();
        final String finalType = contact.getType();
        holder.allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A case-sensitive match on "Server" sends the number to PhoneActivity as an
                // internal call with empty pin and terminal extras; any other non-null type opens
                // KeyboardActivity with the number under "contactNumber".
                if(finalType.equals("Server")) {
                    Intent intent = new Intent(context, PhoneActivity.class);
                    intent.putExtra("pin", "");
                    intent.putExtra("terminal", "");
                    intent.putExtra("number", finalPhoneNumber);
                    intent.putExtra("type", "internal");
                    context.startActivity(intent);

                } else {
                    Intent intent = new Intent(context, KeyboardActivity.class);
                    intent.putExtra("contactNumber", finalPhoneNumber);
                    context.startActivity(intent);
                }

            }
        });

        // The tag maps the row view back to the contact shown in it.
        holder.itemView.setTag(contact);
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    @Override
    public Filter getFilter() {
        // Built once on first request and reused afterwards, keeping the filterList reference it
        // was given.
        if (filter == null) {
            filter = new ContactsSearchFilter(filterList, this);
        }
        return filter;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView allButton;
        public TextView name;
        public TextView phone;
        public ImageView myImg;

        /**
         * Child views are found once per inflated row, so binding only assigns text and images.
         */
        public ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.contact_adapter_name);
            phone = (TextView) v.findViewById(R.id.contact_adapter_number);
            myImg = (ImageView) v.findViewById(R.id.contacts_avatar);
            allButton = (ImageView) v.findViewById(R.id.contact_adapter_iconCall);
        }
    }
}

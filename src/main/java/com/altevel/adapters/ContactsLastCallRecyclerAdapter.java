/*
 * Binds recent-call contacts into RecyclerView rows that show a name, a number, an avatar and a
 * relative time of the last call, with a call icon whose target depends on the contact's type. The
 * RecyclerView requests a holder for each visible row, and onBindViewHolder then fills it from
 * contactList by position. getFilter lazily builds a single ContactsRecentlySearchFilter, which is
 * given filterList and this adapter.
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

import com.amulyakhare.textdrawable.TextDrawable;
import com.altevel.R;
import com.altevel.action.KeyboardActivity;
import com.altevel.action.PhoneActivity;
import com.altevel.filter.ContactsRecentlySearchFilter;
import com.altevel.source.ContactsLastCall;
import com.altevel.util.Util;

import java.util.List;

public class ContactsLastCallRecyclerAdapter extends RecyclerView.Adapter<ContactsLastCallRecyclerAdapter.ViewHolder>  implements Filterable{

    /**
     * Rows and the item count are both read from this list, so whatever list it holds is what the
     * RecyclerView shows.
     */
    public List<ContactsLastCall> contactList;
    /**
     * Starts as the same list object as contactList and is the list handed to the filter when it
     * is built.
     */
    public List<ContactsLastCall> filterList;
    private ContactsRecentlySearchFilter filter;
    private Context context;

    public ContactsLastCallRecyclerAdapter(Context context, List<ContactsLastCall> contactList) {
        this.contactList = contactList;
        this.context = context;
        this.filterList = contactList;
    }


    @Override
    public ContactsLastCallRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_contactes_list, parent, false);

        return new ContactsLastCallRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactsLastCallRecyclerAdapter.ViewHolder holder, int position) {

        // Position comes from the RecyclerView and stays within the count that getItemCount
        // reports from contactList.
        final ContactsLastCall contact = contactList.get(position);

        holder.name.setText(contact.getName());
        holder.phone.setText(contact.getPhone());

        // A missing avatar is generated once from the first letter of the name, coloured by
        // Util.getRandomColor for that name, and stored back on the contact so later binds of the
        // same contact reuse the bitmap; the name must have at least one character.
        if((contact.getAvatar() == null)) {
            TextDrawable drawable = TextDrawable.builder().buildRound(contact.getName().substring(0,1), Util.getRandomColor(contact.getName()));
            contact.setAvatar(Util.drawableToBitmap(drawable));
        }

        holder.myImg.setImageBitmap(contact.getAvatar());

        holder.time.setText(Util.timeBeforeFormat(contact.getLastCallDateTime()));

        // Copied into final locals so the click listener can capture them; the listener is
        // replaced on every bind, so a recycled row always calls the contact it currently shows.
        final String  finalPhoneNumber = contact.getPhone();
        final String finalType = contact.getType();
        holder.allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact, case-sensitive type "Server" goes to PhoneActivity, with empty
                // pin and terminal extras and type "internal"; every other type opens
                // KeyboardActivity with the number under "contactNumber". The type must not be
                // null.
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

        // The tag lets code that holds the row view get back the contact bound to it.
        holder.itemView.setTag(contact);
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    @Override
    public Filter getFilter() {
        // Created on the first call only; later calls return the same filter, built over
        // filterList as it stood at that moment.
        if (filter == null) {
            filter = new ContactsRecentlySearchFilter(filterList, this);
        }
        return filter;
    }

    /**
     * Looks up the row's child views once per inflated layout, so each bind only sets values on
     * them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView allButton;
        public TextView name;
        public TextView phone;
        public ImageView myImg;
        public TextView time;

        public ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.contact_adapter_name);
            phone = (TextView) v.findViewById(R.id.contact_adapter_number);
            myImg = (ImageView) v.findViewById(R.id.contacts_avatar);
            time = (TextView) v.findViewById(R.id.contact_adapter_time);
            allButton = (ImageView) v.findViewById(R.id.contact_adapter_iconCall);
        }
    }
}

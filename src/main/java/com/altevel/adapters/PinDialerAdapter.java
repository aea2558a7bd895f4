/*
 * Supplies PIN rows to an AdapterView through BaseAdapter: getView builds each row from pinList
 * with a masked PIN and its remaining credit, and getPosition maps a PIN string back to its index.
 * The count comes straight from pinList.
 */
package com.altevel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altevel.R;
import com.altevel.source.PIN;

import java.util.ArrayList;

public  class PinDialerAdapter extends BaseAdapter{

    Context context;
    ArrayList<PIN> pinList;

    LayoutInflater inflater;

    public PinDialerAdapter(Context context, ArrayList<PIN> pinList) {
        this.context = context;
        this.pinList = pinList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return pinList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

       // A fresh row is inflated on every call; the view passed in is not reused.
       View rowView = inflater.inflate(R.layout.adapter_pin_spinner, null);
        TextView pin = (TextView) rowView.findViewById(R.id.pin_spinner_pin);
        // Shows eight bullets followed by the last four characters, so each PIN needs at least
        // four characters.
        pin.setText("\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022" + pinList.get(position).getPin().substring(
                        pinList.get(position).getPin().length()-4,
                        pinList.get(position).getPin().length()));


        TextView remaining = (TextView) rowView.findViewById(R.id.pin_spinner_remaining);
        // Unlimited PINs show the word with a leading space; others show only the remaining value,
        // without the initial credit used in the other PIN lists.
        if( pinList.get(position).getType().equals("Unlimited") ) {
            remaining.setText(" Unlimited");
        } else {
            remaining.setText(""+pinList.get(position).getRemaining());
        }

        return rowView;
    }

    /**
     * Linear search that returns the index of the first PIN equal to pinValue. If nothing matches,
     * or the list is empty, the result is 0, which is the same value as a match at the first
     * entry.
     */
    public int getPosition(String pinValue) {
        int position = 0;

        for(int i = 0; i < this.pinList.size() ; i++) {
            if(this.pinList.get(i).getPin().equals(pinValue)) {
                position = i;
                break;
            }
        }

        return position;
    }


}

/*
 * Binds a detailed PIN card for each row: a masked PIN coloured by its active state, type icons,
 * reload and validity labels, remaining credit, the PIN type and a formatted expiry date. Each row
 * has an info button that opens PinInfoAction with the full PIN, and a header that toggles an
 * expandable button panel. holderOld is shared across binds and clicks so that at most one panel
 * is expanded at a time, and rebinding that holder collapses it and clears the field.
 */
package com.altevel.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altevel.R;
import com.altevel.action.PinInfoAction;
import com.altevel.source.PIN;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.cachapa.expandablelayout.ExpandableLayout;

public class PinRecyclerAdapter extends RecyclerView.Adapter<PinRecyclerAdapter.ViewHolder> {

    public ArrayList<PIN> pinList;
    private Context context;
    /**
     * The holder whose panel is currently expanded, or null when none is; only the header click
     * and a rebind of that holder change it.
     */
    private PinRecyclerAdapter.ViewHolder holderOld = null;


    public PinRecyclerAdapter(Context context, ArrayList<PIN> pinList) {
        this.pinList = pinList;
        this.context = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_pin_list, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final PIN pin = pinList.get(position);

        // Uses the same masking as the other PIN lists: eight bullets plus the last four
        // characters.
        holder.pin.setText("\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022" + pin.getPin().substring(pin.getPin().length()-4, pin.getPin().length()));

         // Only the exact value "Disabled" turns the PIN red; every other value shows it in blue.
         // getActive must not return null.
         if(pin.getActive().equals("Disabled"))
             holder.pin.setTextColor(Color.parseColor("#FF5252"));
         else
             holder.pin.setTextColor(Color.parseColor("#2098D1"));


        // The data icon is shown for "Unlimited" and then forced visible whenever the type
        // contains "Data". For example, "Voice+Data" shows both icons, "Unlimited" shows only the
        // data icon, and "Voice" shows only the voice icon.
        if(pin.getType().equals("Unlimited")) {
            holder.dataIcon.setVisibility(View.VISIBLE);
        } else {
            holder.dataIcon.setVisibility(View.GONE);
        }

        if(pin.getType().contains("Data")) {
            holder.dataIcon.setVisibility(View.VISIBLE);
        }

        if(pin.getType().contains("Voice")) {
            holder.voiceIcon.setVisibility(View.VISIBLE);
        } else {
            holder.voiceIcon.setVisibility(View.GONE);
        }

        // When present, reload must be a numeric string; 1, 2 and 3 map to daily, weekly and
        // monthly, and null, zero or a negative value hides the label.
        if(pin.getReload() != null && Integer.parseInt(pin.getReload()) > 0) {
            holder.reload.setVisibility(View.VISIBLE);
            if(Integer.parseInt(pin.getReload()) == 1) {
                holder.reload.setText("Reload: Daily");
            } else if(Integer.parseInt(pin.getReload()) == 2) {
                holder.reload.setText("Reload: Weekly");
            } else if(Integer.parseInt(pin.getReload()) == 3) {
                holder.reload.setText("Reload: Monthly");
            }

        } else {
            holder.reload.setVisibility(View.GONE);
        }

        // Null or "0" hides the validity view.
        if(pin.getValidity() != null && !pin.getValidity().equals("0")) {
            holder.validity.setVisibility(View.VISIBLE);
            // Named periods are capitalised, so "week" becomes "Validity: Week".
            if(pin.getValidity().equals("day") || pin.getValidity().equals("week") || pin.getValidity().equals("month") ) {
                holder.validity.setText("Validity: " + pin.getValidity().substring(0,1).toUpperCase() + pin.getValidity().substring(1));
            } else {
                // Numeric validity is a number of days from today
                Date date = new Date();
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                // A value of "30" moves the calendar thirty days past the current device date; a
                // value that is neither numeric nor one of the three names throws
                // NumberFormatException.
                c.add(Calendar.DATE, Integer.parseInt(pin.getValidity()));
                Date dateValidity = c.getTime();
                // The month is shown as an abbreviated name in the device's default locale.
                SimpleDateFormat formatoDelTexto = new SimpleDateFormat("MMM-dd-yyyy");
                holder.validity.setText("Validity: " + formatoDelTexto.format(dateValidity));
            }
        } else {
            holder.validity.setVisibility(View.GONE);
        }

        // Unlimited PINs read "Unlimited PIN"; others show remaining credit over initial credit,
        // for example 10/50.
        if(pin.getType().equals("Unlimited"))
            holder.remaining.setText("Unlimited PIN");
        else
            holder.remaining.setText(pin.getRemaining() + "/" + pin.getInitialCredit());


        holder.dataType.setText("PIN Type: " + pin.getType());


        // The expiry is expected as "yyyy-MM-dd HH:mm:ss" and shown as a date only in
        // "MMM-dd-yyyy"; an unparseable string hides the view instead of failing the bind.
        if(pin.getExpiryDate() != null) {
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(pin.getExpiryDate());
                SimpleDateFormat formatoDelTexto = new SimpleDateFormat("MMM-dd-yyyy");
                holder.expireDate.setText("Expire: " + formatoDelTexto.format(date));
                holder.expireDate.setVisibility(View.VISIBLE);
            } catch (ParseException pe) {
                holder.expireDate.setVisibility(View.GONE);
            }
        } else {
            holder.expireDate.setVisibility(View.GONE);
        }

        // The full PIN is captured for the info intent, while the row itself shows only the masked
        // form.
        final String fullPin = pin.getPin();

        // A holder bound again shows another row, so the expanded one starts collapsed.
        if (holder == holderOld) {
            holder.layoutViewButtons.collapse();
            holderOld = null;
        }

        // The listener is set anew on each bind, so the info button always opens the PIN the row
        // currently shows.
        holder.info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, PinInfoAction.class);
                intent.putExtra("Pin_Info", fullPin);
                context.startActivity(intent);

            }
        });

        // Works as a toggle: any expanded panel collapses first; tapping a different row then
        // expands it and records it, while tapping the expanded row again only clears holderOld,
        // leaving every panel collapsed.
        holder.layoutButtons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (holderOld != null)
                    holderOld.layoutViewButtons.collapse();
                if (holder != holderOld) {
                    holder.layoutViewButtons.expand();
                    holderOld = holder;
                } else {
                    holderOld = null;
                }

            }
        });

        // The tag maps the row view back to its PIN object.
        holder.itemView.setTag(pin);
    }

    @Override
    public int getItemCount() {
        return pinList.size();
    }


    /**
     * Holds every view a PIN card updates, looked up once per inflated layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView pin;
        public TextView remaining;
        public Button info;
        public RelativeLayout layoutButtons;
        public ExpandableLayout layoutViewButtons;
        public TextView dataType;
        public TextView expireDate;
        public ImageView voiceIcon;
        public ImageView dataIcon;
        public TextView reload;
        public TextView validity;


        public ViewHolder(View v) {
            super(v);
            pin = (TextView) v.findViewById(R.id.pinId_pin_list_view);
            remaining = (TextView) v.findViewById(R.id.remaining_pin_list_view);
            info = (Button) v.findViewById(R.id.infoId_pin_list_view);
            layoutButtons = (RelativeLayout) v.findViewById(R.id.button_expand_view);
            layoutViewButtons = v.findViewById(R.id.expandable_layout_buttons);
            dataType = v.findViewById(R.id.pin_adapter_data_type);
            expireDate = v.findViewById(R.id.pin_adapter_expire_date);
            voiceIcon = v.findViewById(R.id.voice_icon);
            dataIcon = v.findViewById(R.id.data_icon);
            reload = v.findViewById(R.id.pin_adapter_reload);
            validity = v.findViewById(R.id.pin_adapter_validity);
        }
    }
}

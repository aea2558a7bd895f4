/*
 * Displays the usage sessions of a PIN as rows showing the start time, the charge in units and a
 * billing label. Each session is a JSONObject with charge, dateStart and billingType. The binder
 * passes the start time through parseDateToddMMyyyy for each row.
 */
package com.altevel.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altevel.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PinSessionRecyclerAdapter extends RecyclerView.Adapter<PinSessionRecyclerAdapter.ViewHolder> {

    public ArrayList<JSONObject> pinSessionList;
    private Context context;
    private View rootView;


    public PinSessionRecyclerAdapter(Context context, View rootView, ArrayList<JSONObject> pinSessionList) {
        this.pinSessionList = pinSessionList;
        this.context = context;
        this.rootView = rootView;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_pin_session, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final JSONObject session = pinSessionList.get(position);
        // getString throws JSONException when any of the three keys is missing; the exception is
        // only printed, so binding stops at that point and views not yet set keep their previous
        // text.
        try {
            String charge = session.getString("charge");
            String dateStart = session.getString("dateStart");
            String billingType = session.getString("billingType");

            holder.dateStarttv.setText(parseDateToddMMyyyy(dateStart));
            // The charge string is shown as received, with " Units" appended, for example "12
            // Units".
            holder.chargetv.setText(charge + " Units");

            // The match is case-sensitive: "voice" maps to Voice, "VoIP" stays VoIP, and any other
            // value, including "Voice" or "voip", is labelled Data.
            if(billingType.equals("voice")) {
                holder.billingtv.setText("Voice");
            } else if(billingType.equals("VoIP")) {
                holder.billingtv.setText("VoIP");
            } else {
                holder.billingtv.setText("Data");
            }

         } catch (JSONException e) {
            e.printStackTrace();
        }


        // The tag maps the row view back to the session object it shows.
        holder.itemView.setTag(session);
    }

    @Override
    public int getItemCount() {
        return pinSessionList.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView dateStarttv;
        public TextView chargetv;
        public TextView billingtv;

        public ViewHolder(View v) {
            super(v);
            dateStarttv = (TextView) v.findViewById(R.id.pin_session_date_start);
            chargetv = (TextView) v.findViewById(R.id.pin_session_charge);
            billingtv = (TextView) v.findViewById(R.id.pin_session_billin_type);
        }
    }

    /**
     * Rewrites a "yyyy-MM-dd HH:mm:ss" timestamp as "dd-MM-yyyy HH:mm", putting the day first and
     * dropping the seconds. On a parse failure the exception is printed and null is returned,
     * which the bind passes straight to setText.
     */
    public  String parseDateToddMMyyyy(String time) {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "dd-MM-yyyy HH:mm";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {

            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }
}

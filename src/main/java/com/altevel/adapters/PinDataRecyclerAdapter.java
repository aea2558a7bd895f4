/*
 * Lists PINs with a masked number and remaining credit, and each row has a connect button that
 * starts ConnectToInternetAsynkTask for that PIN. The constructor keeps the context and the root
 * view so the click handler can call Util.showProgress on the screen before the task runs.
 */
package com.altevel.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.altevel.R;
import com.altevel.asyncTask.ConnectToInternetAsynkTask;
import com.altevel.source.PIN;
import com.altevel.util.Util;

import java.util.ArrayList;

public class PinDataRecyclerAdapter extends RecyclerView.Adapter<PinDataRecyclerAdapter.ViewHolder> {

    public ArrayList<PIN> pinList;
    private Context context;
    private View rootView;
    private String type;


    public PinDataRecyclerAdapter(Context context, View rootView, ArrayList<PIN> pinList,String type) {
        this.pinList = pinList;
        this.context = context;
        this.rootView = rootView;
        this.type = type;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_pin_data_list, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final PIN pin = pinList.get(position);

        // Masks all but the last four characters behind eight bullets, whatever the real length;
        // for example, a twelve-character PIN ending in 1234 shows eight dots followed by 1234.
        // The PIN must have at least four characters.
        holder.pin.setText("\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022" + pin.getPin().substring(pin.getPin().length()-4, pin.getPin().length()));

        // Unlimited PINs show the word itself; others show remaining credit over initial credit,
        // for example 25/100.
        if(pin.getType().equals("Unlimited"))
            holder.remaining.setText("Unlimited");
        else
            holder.remaining.setText(pin.getRemaining() + "/" + pin.getInitialCredit());

        holder.connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Util.showProgress is called with true before the task starts, and the task
                // receives the full PIN, not the masked text.
                Util.showProgress(true, context, rootView);
                new ConnectToInternetAsynkTask(pin.getPin(), context).execute();

            }
        });


        // The tag maps the row view back to its PIN object.
        holder.itemView.setTag(pin);
    }

    @Override
    public int getItemCount() {
        return pinList.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView pin;
        public TextView remaining;
        public Button connect;


        public ViewHolder(View v) {
            super(v);
            pin = (TextView) v.findViewById(R.id.pinId_pin_list_view);
            remaining = (TextView) v.findViewById(R.id.remaining_pin_list_view);
            connect = (Button) v.findViewById(R.id.connectId_pin_list_view);
        }
    }
}

/*
 * Shows nearby places in a RecyclerView, one item_place row per Place, with its name, address,
 * types and a tinted rating bar. Tapping a row's header toggles that row's expandable button area.
 * Tapping its info button builds a map search URL for that place and starts a myStatus task. That
 * task asks the status service whether the session has an active Internet connection, and opens
 * the URL in a viewing activity only when the reply's info field is not "N/A". setFilter swaps in
 * a new list and redraws every row.
 */
package com.altevel.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.altevel.LoginAction;
import com.altevel.R;
import com.altevel.source.Place;
import com.altevel.source.ServiceResponse;
import com.altevel.util.WebServiceClient;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class ProximityRecyclerAdapter extends RecyclerView.Adapter<ProximityRecyclerAdapter.MyViewHolder> implements View.OnClickListener, Adapter {

    /**
     * myStatus uses this context to show its toasts and to start the viewing activity.
     */
    Context context;
    ArrayList<Place> placeList;

    public ProximityRecyclerAdapter(ArrayList<Place> places, Context context) {
        this.context = context;
        this.placeList = places;
    }

    /**
     * The info button sets this just before myStatus runs, and myStatus reads it in onPostExecute.
     * There is one field for the whole adapter, so it holds the URL of the most recently tapped
     * place.
     */
    private String url;

    @Override
    public ProximityRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_place, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.nametextview.setText(placeList.get(position).getName());
        holder.layoutButtons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.layoutViewButtons.toggle();
            }
        });
        holder.addressview.setText("Address: " + placeList.get(position).getAddress());
        holder.typesview.setText("Types: " + placeList.get(position).getTypes());
        // Scale and step are set on every bind, before any rating value is applied.
        holder.ratingBar.setMax(5);
        holder.ratingBar.setStepSize(0.5f);
        LayerDrawable progressDrawable = (LayerDrawable) holder.ratingBar
                .getProgressDrawable();
        // tint the background, secondary progress and progress layers of the rating bar
        progressDrawable.getDrawable(0).setColorFilter(Color.parseColor("#3ACCE1"),
                PorterDuff.Mode.SRC_ATOP);
        progressDrawable.getDrawable(1).setColorFilter(Color.parseColor("#b8d9dd"),
                PorterDuff.Mode.SRC_ATOP);
        progressDrawable.getDrawable(2).setColorFilter(Color.parseColor("#3ACCE1"),
                PorterDuff.Mode.SRC_ATOP);

        // An empty rating string skips setRating, so nothing is parsed. Otherwise the text is
        // parsed as a float, so "4.5" becomes 4.5f.
        if (!placeList.get(position).getRating().equals("")) {
            holder.ratingBar.setRating(Float.parseFloat(placeList.get(position).getRating()));
        }
        holder.infobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With lat "40.1", lng "22.3" and id "abc", this gives
                // "...search/?api=1&&query=40.1,22.3&query_place_id=abc".
                url = "https://www.google.com/maps/search/?api=1&&query=" + placeList.get(position).getLat()
                        + "," + placeList.get(position).getLng() + "&query_place_id="
                        + placeList.get(position).getPlacesAPIId();
                // A new task is created on each tap, because an AsyncTask instance can be executed
                // only once.
                new myStatus().execute();

            }
        });
        // Marks this holder as not recyclable, so RecyclerView does not reuse it for another
        // position while the flag is set.
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount() {
        return placeList.size();
    }

    /**
     * Runs the session status check behind the info button. The url field must be set before
     * execute, because onPostExecute reads it.
     */
    public class myStatus extends AsyncTask<Void, Void, Boolean> {
        private WebServiceClient wsc;

        @Override
        protected Boolean doInBackground(Void... voids) {

            // The requestId is the UUID of the logged-in session held in
            // LoginAction.globalVariables.
            String reqString = "requestId=" + LoginAction.globalVariables.getUuid();
            wsc = new WebServiceClient("/sigmabasews/InternetCafeService/status",
                    reqString, "POST");
            wsc.execute();

            // Statuses of 400 and above count as failure. The code arrives as text and is parsed,
            // so a non-numeric value throws NumberFormatException here.
            if (Integer.parseInt(wsc.getResponseCode()) >= 400) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            System.out.println(url);
            if (aBoolean) {
                try {
                    JSONObject obj = new JSONObject(wsc.getResp());
                    // A successful reply whose info is "N/A" means there is no active connection,
                    // so only a toast is shown. Any other info value opens the URL.
                    if (obj.getString("info").equals("N/A")) {
                        Toast.makeText(context, "You need to connect to the Internet to perform this action", Toast.LENGTH_LONG).show();
                    } else {
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(in);
                    }
                } catch (JSONException e) {
                    // This path is reached when the body is not valid JSON or has no "info" key.
                    e.printStackTrace();
                    Toast.makeText(context, "Unexpected error.", Toast.LENGTH_LONG).show();
                }

            } else {
                ServiceResponse serviceResponse;

                try {
                    // On an error status, the body is read as a ServiceResponse and its message is
                    // shown. Any parse or null failure falls back to the generic toast.
                    serviceResponse = (new Gson()).fromJson(wsc.getResp(),
                            ServiceResponse.class);
                    Toast.makeText(context, serviceResponse.getMessage(), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(context, "Unexpected error.", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Looks up the row's views by id once per inflated item_place layout, so binding needs no
     * further lookups.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView nametextview;
        RatingBar ratingBar;
        TextView addressview;
        TextView ratingview;
        TextView typesview;
        Button infobtn;
        public RelativeLayout layoutButtons;
        public ExpandableLayout layoutViewButtons;


        public MyViewHolder(View v) {
            super(v);
            nametextview = v.findViewById(R.id.tvName);
            addressview = v.findViewById(R.id.tvAddress);
            ratingBar = v.findViewById(R.id.ratingBar);
            typesview = v.findViewById(R.id.types);

            infobtn = v.findViewById(R.id.place_info_btn);
            layoutButtons = v.findViewById(R.id.button_expand_view_proximity);
            layoutViewButtons = v.findViewById(R.id.expandable_layout_buttons_proximity);
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Copies the given places into a new list, so later changes to the caller's list do not reach
     * the adapter, then redraws every row.
     */
    public void setFilter(ArrayList<Place> places) {
        placeList = new ArrayList<>();
        placeList.addAll(places);
        notifyDataSetChanged();
    }
}

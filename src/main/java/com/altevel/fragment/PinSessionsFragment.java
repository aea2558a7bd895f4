/*
 * Shows a PIN's sessions in a RecyclerView, one PinSessionRecyclerAdapter item per object of a
 * JSON array. The array text is parsed in onCreate and turned into a list in onViewCreated, where
 * pull-to-refresh is switched off.
 */
package com.altevel.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altevel.R;
import com.altevel.adapters.PinSessionRecyclerAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the session objects of the JSON array passed to the constructor. The array is kept in the
 * arguments, so that the system can recreate the fragment with the no-argument constructor.
 */
public class PinSessionsFragment extends Fragment {

    /**
     * Parsed from the "json" argument in onCreate.
     */
    private JSONArray json;

    public PinSessionsFragment() {
    }

    @SuppressLint("ValidFragment")
    public PinSessionsFragment(JSONArray jsonArray) {
        Bundle arguments = new Bundle();
        arguments.putString("json", jsonArray.toString());
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.json = new JSONArray(getArguments().getString("json"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pin_sessions_include_recycler, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ArrayList<JSONObject> sessions = new ArrayList<JSONObject>();
        // An element that is not an object is skipped with a printed trace, so the list can be
        // shorter than the array.
        for (int i=0;i< json.length();i++){
            try {
                sessions.add(json.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        // The data comes only from the arguments, so the swipe gesture is disabled and no refresh
        // spinner shows.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_list);

        //check if list is empty
        if(sessions.size() > 0) {
            // For an empty list no adapter is set, so the RecyclerView draws no items.
            recyclerView.setAdapter(new PinSessionRecyclerAdapter(getContext(), view,sessions));
        }

        // setHasFixedSize lets RecyclerView skip resizing itself when its items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }
}

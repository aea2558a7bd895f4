/*
 * Shows places near the user, loaded by ProximityPlacesAsyncTask, in a RecyclerView that three
 * category checkboxes can filter. onCreate inflates proximityfilter, disables swipe refresh and
 * starts the task, passing this activity, while the progress view shows. onTaskComplete(ArrayList)
 * keeps the full result in listPlaces, sets a new adapter and wires the expand toggle and checkbox
 * listeners. Each checkbox change builds a filtered list from listPlaces and passes it to the
 * current adapter's setFilter. With no box checked, it calls onTaskComplete again with listPlaces,
 * which rebuilds the adapter and rewires the listeners.
 */
package com.altevel.action;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.altevel.R;
import com.altevel.adapters.ProximityRecyclerAdapter;
import com.altevel.asyncTask.ProximityPlacesAsyncTask;
import com.altevel.asyncTaskComplete.ProximityTaskCompleted;
import com.altevel.source.Place;
import com.altevel.util.Util;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

public class ProximityAction extends BaseActivity implements ProximityTaskCompleted, AdapterView.OnItemSelectedListener {



    ProximityRecyclerAdapter placesAdapter;



    private LinearLayoutManager mLinearLayoutManager;
    public ExpandableLayout layoutViewButtons;
    public RelativeLayout layoutButtons;
    /**
     * The unfiltered result; each filter pass starts from it, so unchecking a box can bring places
     * back.
     */
    public ArrayList<Place>listPlaces;


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        pageView = "Discover Places Nearby";
        try {
            FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
            getLayoutInflater().inflate(R.layout.proximityfilter, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SwipeRefreshLayout swipeRefreshLayout =(SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        // Disabled, so a swipe cannot start a refresh; the list only changes through the task or
        // the filters.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(false);

        new ProximityPlacesAsyncTask(this).execute();
        Util.showProgress(true, getApplicationContext(), getWindow().getDecorView());


    }

    @Override
    public void onTaskComplete(ArrayList<Place> places){
        // This method is also the path for clearing the filter, so everything below must still
        // work when run again on the same views.
        this.listPlaces=places;
        RecyclerView recList = (RecyclerView) findViewById(R.id.recycler_view_list2);
        recList.setHasFixedSize(true);
        mLinearLayoutManager = new LinearLayoutManager(this);
        Util.showProgress(false, getApplicationContext(), getWindow().getDecorView());

        // An empty result still gets an adapter; the toast is the only sign nothing was found, and
        // it shows again each time the filter is cleared.
        if(places.size()==0){
            Toast.makeText(this,"No places found",Toast.LENGTH_LONG).show();
        }
        // A fresh adapter each call; setFilter in Chk_class acts on the latest one.
        placesAdapter = new ProximityRecyclerAdapter(places, this);

        recList.setLayoutManager(mLinearLayoutManager);
        recList.setItemAnimator(new DefaultItemAnimator());
        recList.setAdapter(placesAdapter);


        layoutViewButtons = (ExpandableLayout) findViewById(R.id.expandable_layout_buttons_proximity_filter);
        layoutButtons =(RelativeLayout) findViewById(R.id.button_expand_view_proximity_filter);
        // setOnClickListener replaces the listener from any earlier call, so toggles do not stack.
        layoutButtons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutViewButtons.toggle();
            }
        });

        final CheckBox chkbar = (CheckBox) findViewById (R.id.bar);
        final CheckBox chkrestaurant = (CheckBox) findViewById (R.id.restaurant);
        final CheckBox chkstore = (CheckBox) findViewById (R.id.store);
        // Each box gets its own listener, but every listener reads all three boxes, so the result
        // depends on the combined state, not on which box changed.
        chkbar.setOnCheckedChangeListener(new Chk_class());
        chkrestaurant.setOnCheckedChangeListener(new Chk_class());
        chkstore.setOnCheckedChangeListener(new Chk_class());

    }
    public void onItemSelected(AdapterView<ProximityRecyclerAdapter> adapterView, int i, long l) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Shows the unfiltered list again through the same rebuild as a fresh load.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        onTaskComplete(listPlaces);
    }


    // Filters the places list by the checked category boxes; with none checked the full list is shown again
    class Chk_class implements CompoundButton.OnCheckedChangeListener{

        @Override
        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
        {

            CheckBox chkbar = (CheckBox) findViewById(R.id.bar);
            CheckBox chkrestaurant =(CheckBox) findViewById(R.id.restaurant);
            CheckBox chkstore =(CheckBox) findViewById(R.id.store);
            ArrayList<Place>filtered=new ArrayList<Place>();
            // Pairs are checked before single boxes, and the first match wins. With all three
            // boxes checked, this bar plus restaurant branch applies and takes the store's type too.
            // Boxes map to types as bar to "night club", restaurant to "food" and store to "cafe".
            if (chkrestaurant.isChecked() && chkbar.isChecked())
            {
                for(int a = 0; a < listPlaces.size(); a++){
                    Place place = listPlaces.get(a);
                    // Example with bar and restaurant checked and store not: a place typed only
                    // "cafe" is left out, while checking store too lets it in.
                    if(place.getTypes().contains("night club") || place.getTypes().contains("food")
                            || (chkstore.isChecked() && place.getTypes().contains("cafe"))){
                        filtered.add(place);
                    }
                }
                placesAdapter.setFilter(filtered);

            }else if (chkrestaurant.isChecked() && chkstore.isChecked())
            {
                // Reached only when bar is unchecked, since bar plus restaurant is tested first.
                for(int a = 0; a < listPlaces.size(); a++){
                    Place place = listPlaces.get(a);
                    if(place.getTypes().contains("food") || place.getTypes().contains("cafe")){
                        filtered.add(place);
                    }
                }
                placesAdapter.setFilter(filtered);
            }else if (chkbar.isChecked() && chkstore.isChecked())
            {
                for(int a = 0; a < listPlaces.size(); a++){
                    Place place = listPlaces.get(a);
                    // Reached with bar and store checked but not restaurant; the earlier branches
                    // cover the other pairs.
                    if(place.getTypes().contains("night club") || place.getTypes().contains("cafe")){
                        filtered.add(place);
                    }
                }
                placesAdapter.setFilter(filtered);
            }else if (chkbar.isChecked())
            {
                // The single-box branches are reached only when at most one box is checked.
                for(int a = 0; a < listPlaces.size(); a++){
                    Place place = listPlaces.get(a);
                    if(place.getTypes().contains("night club")){
                        filtered.add(place);
                    }
                }
                placesAdapter.setFilter(filtered);
            }else if (chkrestaurant.isChecked())
            {
                for(int a = 0; a < listPlaces.size(); a++){
                    Place place = listPlaces.get(a);
                    if(place.getTypes().contains("food")){
                        filtered.add(place);
                    }
                }
                placesAdapter.setFilter(filtered);
            }
            else if (chkstore.isChecked())
            {
                for(int a = 0; a < listPlaces.size(); a++){
                    Place place = listPlaces.get(a);
                    if(place.getTypes().contains("cafe")){
                        filtered.add(place);
                    }
                }
                placesAdapter.setFilter(filtered);
            }
            else {
                // No box checked: instead of a filter, the whole result screen is rebuilt from
                // listPlaces.
                onTaskComplete(listPlaces);
            }

        }
    }

}

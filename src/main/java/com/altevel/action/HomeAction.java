/*
 * Shows the home screen: a list of last calls, newest first, and a fast-connect panel. When
 * connect_json holds a stored connection, the panel shows a button to ConnectToInternetAction.
 * Otherwise it shows a spinner of eligible data PINs, preselected to the last one used. Fast
 * connect saves the chosen PIN and runs ConnectToInternetAsynkTask. On success the Boolean
 * callback opens the connection screen; on failure it reloads the PINs, and the list callback
 * rebuilds the spinner. Scrolling the call list collapses the panel, and reaching the top expands
 * it.
 */
package com.altevel.action;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.altevel.LoginAction;
import com.altevel.R;
import com.altevel.adapters.ContactsLastCallRecyclerAdapter;
import com.altevel.adapters.PinDialerAdapter;
import com.altevel.asyncTask.ConnectToInternetAsynkTask;
import com.altevel.asyncTask.LoadPinsUserAsyncTask;
import com.altevel.asyncTaskComplete.ConnectToInternetTaskComplete;
import com.altevel.asyncTaskComplete.PinsTaskComplete;
import com.altevel.source.ContactsLastCall;
import com.altevel.source.PIN;
import com.altevel.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

public class HomeAction extends BaseActivity
        implements AdapterView.OnItemSelectedListener, ConnectToInternetTaskComplete,
        PinsTaskComplete {

    /**
     * Empty until the spinner reports a selection, and fast connect refuses to run while it is
     * empty.
     */
    private String selectedPin = "";
    /**
     * Kept in step with the spinner's adapter, so a spinner position indexes it directly.
     */
    private ArrayList<PIN> pinList = new ArrayList<>();

    private LinearLayoutManager mLinearLayoutManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageView = "home";

        try {
            FrameLayout dynamic_content = (FrameLayout) findViewById(R.id.content_frame);
            getLayoutInflater().inflate(R.layout.home, dynamic_content);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Map entries have no useful order, so the values are copied into a list for sorting.
        ArrayList<ContactsLastCall> listValue = new ArrayList<ContactsLastCall>();
        for (Map.Entry<String, ContactsLastCall> entry : LoginAction.globalVariables.getLastCallsListHashMap().entrySet()) {
            listValue.add(entry.getValue());
        }

        // newest calls first
        Collections.sort(listValue, new Comparator<ContactsLastCall>() {
            public int compare(ContactsLastCall obj1, ContactsLastCall obj2) {
                // The arguments are swapped, so the sort is descending and the later call comes
                // first.
                return obj2.getLastCallDateTime().compareTo(obj1.getLastCallDateTime());
            }
        });

        RecyclerView listContact = (RecyclerView) findViewById(R.id.contacts_listContacts);
        // With no calls no adapter is set, and the list stays empty.
        if (listValue.size() > 0)  {
            ContactsLastCallRecyclerAdapter cra = new ContactsLastCallRecyclerAdapter(HomeAction.this, listValue);
            listContact.setAdapter(cra);
        }
        listContact.setHasFixedSize(true);

        mLinearLayoutManager = new LinearLayoutManager(this.getBaseContext());
        listContact.setLayoutManager(mLinearLayoutManager);
        listContact.setItemAnimator(new DefaultItemAnimator());


        loadSpinner();

        final Context mContext = this;

        Button fastConnect = (Button) findViewById(R.id.menu_fast_connect);
        fastConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectedPin.equals("")){
                    Util.showProgress(true, getBaseContext(), getWindow().getDecorView());

                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    // Saved so loadSpinner can preselect this PIN next time.
                    sharedPref.edit().putString("lastUsedDataPIN", selectedPin).apply();

                    ConnectToInternetAsynkTask conn = new ConnectToInternetAsynkTask(selectedPin, mContext);
                    conn.execute((Void) null);
                }
                else{
                    Toast toast = Toast.makeText(getApplicationContext(), "Please select PIN.", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        listContact.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                ExpandableLayout expandableLayout = (ExpandableLayout) findViewById(R.id.expandable_layout);
                // dy > 0 is a scroll toward later items. Both checks run on the same event, so
                // while item 0 is still visible a downward scroll collapses the panel and then
                // expands it again. The panel stays collapsed only once the first item has
                // scrolled out of view.
                if (dy > 0){
                    expandableLayout.collapse();
                }
                if (mLinearLayoutManager.findFirstVisibleItemPosition() == 0){
                    expandableLayout.expand();
                }
            }
        });

    }

@Override
public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes pinList because the spinner's adapter was built from that same list.
        selectedPin = pinList.get(position).getPin();
        }

@Override
public void onNothingSelected(AdapterView<?> parent) {

        }

private void loadSpinner(){
        // A fresh list on each call, so a reload does not keep stale PINs.
        pinList = new ArrayList<PIN>();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String jsonString = sharedPref.getString("connect_json", "");
        // A stored connection means the user is already connected. The alarm is started if needed,
        // and the connect group is swapped for the connected group.
        if (!jsonString.equals("")){
                if (LoginAction.globalVariables.alarm.isAlarmRun() == false){
                        LoginAction.globalVariables.alarm.setAlarmRun(true);
                        LoginAction.globalVariables.alarm.SetAlarm(getApplicationContext());
                        }
                LinearLayout menuGroupConnect = (LinearLayout) findViewById(R.id.menu_group_connect);
                LinearLayout menuGroupConnected = (LinearLayout) findViewById(R.id.menu_group_connected);

                menuGroupConnect.setVisibility(LinearLayout.GONE);
                menuGroupConnected.setVisibility(LinearLayout.VISIBLE);

                Button fastConnected = (Button) findViewById(R.id.menu_fast_connected);
                fastConnected.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                Intent myIntent = new Intent(getApplicationContext(), ConnectToInternetAction.class);
                                startActivity(myIntent);
                                }
                });
                }
        else if (LoginAction.globalVariables.getPinInformationList() != null){
                // Reached only when no connection is stored. If the global PIN list is also null,
                // the panel is left as laid out.
                for (int i = 0; i < LoginAction.globalVariables.getPinInformationList().size(); i ++){
                        PIN pi = LoginAction.globalVariables.getPinInformationList().get(i);
                        // A PIN is kept if it is enabled and its type contains data or unlimited,
                        // or if it is not enabled but has a non-zero reload value. Case is
                        // ignored: Enabled with type Data Plan is kept, disabled with reload 0 is
                        // dropped, and disabled with reload 5 is kept.
                        if ((pi.getActive().toLowerCase().equals("enabled") &&
                                (pi.getType().toLowerCase().contains("data") || pi.getType().toLowerCase().contains("unlimited"))) ||
                                (!pi.getActive().toLowerCase().equals("enabled") && pi.getReload() != null && Integer.parseInt(pi.getReload()) != 0)){
                                pinList.add(pi);
                                }
                }
            if (pinList.size() > 0){
                Spinner pinSpinner = (Spinner) findViewById(R.id.menu_pin_spinner);
                String lastUsedDataPIN = sharedPref.getString("lastUsedDataPIN", "");
                PinDialerAdapter adapter = new PinDialerAdapter(this, pinList);
                pinSpinner.setOnItemSelectedListener(this);
                pinSpinner.setAdapter(adapter);
                // Looks up the position the adapter gives for the last used PIN string.
                int selectedPosition = adapter.getPosition(lastUsedDataPIN);

                // Changing the selection makes the spinner call onItemSelected, which sets
                // selectedPin.
                pinSpinner.setSelection(selectedPosition);
                }
            else {
                // No PIN passed the filter: the spinner gets the empty list and no PIN is picked.
                ((Spinner) findViewById(R.id.menu_pin_spinner)).setAdapter(new PinDialerAdapter(this, pinList));
                selectedPin = "";
                }
            }
}

    @Override
    public void onTaskComplete(Boolean result) {
        // true means connected: the connection screen opens and this one stays on the back stack.
        // false reloads the PINs, whose callback rebuilds the spinner. Progress is hidden in both
        // cases.
        if (result == true){
            Intent myIntent = new Intent(this, ConnectToInternetAction.class);
            startActivity(myIntent);
        }
        else{
            LoadPinsUserAsyncTask lpu = new LoadPinsUserAsyncTask(this);
            lpu.execute((Void) null);
        }
        Util.showProgress(false, getBaseContext(), getWindow().getDecorView());
    }

    @Override
    public void onTaskComplete(ArrayList<PIN> result) {
        // Rebuilds the panel from the reloaded global PIN list.
        loadSpinner();
    }
}

/*
 * Shows the connection details stored under the connect_json preference and keeps them current
 * while connected. onCreate hands the stored string to ConnectJsonParse, which parses it off the
 * UI thread and fills the views through connectParse. It also posts a poll to a static Handler
 * that starts StatusInternetAsyncTask every 20 seconds. The status callback updates the remaining
 * balance or, on a failure or an N/A status, starts DisconnectInternetAsyncTask, as the Disconnect
 * button does. The Boolean callback reloads the user's PINs, and the PIN-list callback clears
 * connect_json, stops the poll and the alarm flag, and moves to PinDataAction.
 */
package com.altevel.action;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.altevel.LoginAction;
import com.altevel.R;
import com.altevel.asyncTask.DisconnectInternetAsyncTask;
import com.altevel.asyncTask.LoadPinsUserAsyncTask;
import com.altevel.asyncTask.StatusInternetAsyncTask;
import com.altevel.asyncTaskComplete.DisconnectIternetAsyncTaskComplete;
import com.altevel.asyncTaskComplete.PinsTaskComplete;
import com.altevel.asyncTaskComplete.StatusInternetTaskComplete;
import com.altevel.source.PIN;
import com.altevel.source.ServiceResponse;
import com.altevel.util.Util;
import com.altevel.util.WebServiceClient;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectToInternetAction extends BaseActivity
        implements DisconnectIternetAsyncTaskComplete, PinsTaskComplete, StatusInternetTaskComplete
{
    /**
     * Static, so one handler is shared by every instance of this activity.
     * removeCallbacksAndMessages(null) below therefore drops the pending posts of all instances,
     * while onDestroy removes only its own poller.
     */
    private static final Handler handler = new Handler();
    /**
     * This activity's status poll, removed from the handler when the activity is destroyed.
     */
    private Runnable poller;
    /**
     * Set in onCreate and passed to DisconnectInternetAsyncTask and LoadPinsUserAsyncTask. It must
     * be assigned before the Disconnect button or a callback uses it.
     */
    public Context rootContext = null; //reference to this current activity

    /***
     * Shows the stored connection details and polls the connection status
     * every 20 seconds while a connection is stored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        try {
            FrameLayout dynamic_content = (FrameLayout)findViewById(R.id.content_frame);
            getLayoutInflater().inflate(R.layout.connect_to_internet, dynamic_content);
        }catch (Exception e){
            e.printStackTrace();
        }
        pageView = "pinData";
        // The progress shown here is hidden by ConnectJsonParse in onPostExecute or onCancelled,
        // whether or not parsing succeeds.
        Util.showProgress(true, getBaseContext(), getWindow().getDecorView());
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // With the empty default the JSONObject constructor throws, so ConnectJsonParse reports
        // failure and the views keep their layout values when no connection is stored.
        String jsonString = sharedPref.getString("connect_json", "");
        ConnectJsonParse cjp = new ConnectJsonParse(jsonString);
        cjp.execute((Void) null);

        rootContext = this;

        Button disconnect = (Button)findViewById(R.id.connect_to_internet_disconnect);

        disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This progress indicator is hidden in the PIN-list callback, which runs once the
                // PINs are reloaded after the disconnect.
                Util.showProgress(true, getBaseContext(), getWindow().getDecorView());
                DisconnectInternetAsyncTask dia = new DisconnectInternetAsyncTask(rootContext, getBaseContext(),
                        LoginAction.globalVariables.getUser().getUsername(),
                        LoginAction.globalVariables.getUser().getPassword());
                dia.execute((Void) null);
            }
        });

        // The alarmRun flag keeps this code and HomeAction.loadSpinner from setting the alarm a
        // second time. The flag is cleared when the poll stops or the connection ends.
        if (LoginAction.globalVariables.alarm.isAlarmRun() == false){
            LoginAction.globalVariables.alarm.setAlarmRun(true);
            LoginAction.globalVariables.alarm.SetAlarm(getApplicationContext());
        }

        final Context mContext = this;

        // The first check runs at once. Each run reschedules itself only while connect_json is
        // non-empty, so clearing that preference ends the loop at the next tick, and so does
        // onDestroy.
        handler.postDelayed(poller = new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String jsonString = sharedPref.getString("connect_json", "");
                if (!jsonString.equals("")){
                    // The next run is scheduled before the status task starts, so the 20 000 ms
                    // interval does not wait for the request to finish.
                    handler.postDelayed(this, 20 * 1000);
                    StatusInternetAsyncTask siat = new StatusInternetAsyncTask(mContext);
                    siat.execute((Void) null);
                }
                else{
                    // No connection is stored, so every pending post on the shared handler is
                    // dropped. The alarm flag is reset so a later screen can start the alarm
                    // again.
                    handler.removeCallbacksAndMessages(null);
                    LoginAction.globalVariables.alarm.setAlarmRun(false);
                }
            }
        }, 0);


    }

    @Override
    protected void onDestroy() {
        // Removes only this instance's poll, leaving other posts on the static handler in place.
        handler.removeCallbacks(poller);
        super.onDestroy();
    }

    /**
     * Assign values to the parameters obtained from JSONObject
     * @param json the stored connection details
     */
    public void connectParse(JSONObject json){
        try {
            // All keys are read before any view is touched, so a missing key throws before any
            // setText and leaves every view unchanged. Each '*' in the PIN becomes a bullet, e.g.
            // 12** shows as 12 followed by two bullets.
            String pin = json.getString("pin").replace("*", "\u2022");
            String connectedThrough = json.getString("connectedThrough");
            String billing = json.getString("billing");
            String browsingStarted = json.getString("browsingStarted");
            String remainingBalance = json.getString("remainingBalance");

            TextView connectThroughTxtView = (TextView)findViewById(R.id.connect_to_internet_connectThrough);
            TextView billingTxtView = (TextView)findViewById(R.id.connect_to_internet_billing);
            TextView browsingStartTxtView = (TextView)findViewById(R.id.connect_to_internet_browsingStart);
            TextView remainingBalanceTxtView = (TextView)findViewById(R.id.connect_to_internet_remainingBalance);

            TextView pinView = (TextView)findViewById(R.id.connect_to_internet_pinSee);

            pinView.setText(pin);
            connectThroughTxtView.setText(connectedThrough);
            // Capitalizes only the first letter, e.g. prepaid becomes Prepaid.
            String capBilling = billing.substring(0,1).toUpperCase() + billing.substring(1);
            billingTxtView.setText(capBilling);
            browsingStartTxtView.setText(browsingStarted);
            remainingBalanceTxtView.setText(remainingBalance);

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskComplete(Boolean result) {
        // The result is ignored. Reloading the PINs leads to onTaskComplete(ArrayList), which
        // leaves this screen.
        LoadPinsUserAsyncTask lpu = new LoadPinsUserAsyncTask(rootContext);
        lpu.execute((Void) null);
    }

    @Override
    public void onTaskComplete(ArrayList<PIN> result) {
        Util.showProgress(false, getBaseContext(), getWindow().getDecorView());

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Clearing connect_json marks the connection as ended: the poll stops at its next run and
        // HomeAction shows the connect controls again.
        sharedPref.edit().putString("connect_json", "").apply();

        // Stops polling at once instead of waiting for the next tick to see the empty preference.
        handler.removeCallbacksAndMessages(null);
        LoginAction.globalVariables.alarm.setAlarmRun(false);

        Intent intent = new Intent(this, PinDataAction.class);
        startActivity(intent);
        // finish keeps this screen off the back stack, so Back from PinDataAction does not return
        // to a connection that no longer exists.
        finish();
    }

    /***
     * Parses the stored connection JSON string and shows its values
     */
    public class ConnectJsonParse extends AsyncTask<Void, Void, Boolean> {
        /**
         * Filled in doInBackground and read in onPostExecute, which runs on the UI thread only
         * after doInBackground returns.
         */
        private JSONObject json;
        private String jsonString;
        private WebServiceClient wsc;

        ConnectJsonParse(String jsonString) {
            this.jsonString = jsonString;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try{
                // Only the parse runs off the UI thread; views are changed in onPostExecute
                // because Android views must be touched on the UI thread.
                json = new JSONObject(this.jsonString);
                return true;
            }catch (JSONException e){
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                connectParse(json);
            }
            Util.showProgress(false, getBaseContext(), getWindow().getDecorView());
        }

        @Override
        protected void onCancelled() {
            Util.showProgress(false, getBaseContext(), getWindow().getDecorView());
        }
    }

    @Override
    public void onTaskComplete(Boolean result, String value) {
        // On success, value is a JSON object whose info field holds either the balance text or
        // N/A.
        if (result) {
            try {
                JSONObject jsonObj = new JSONObject(value);
                String infoStr = jsonObj.getString("info");
                TextView remainingBalanceTxtView = (TextView) findViewById(R.id.connect_to_internet_remainingBalance);
                // N/A means the status is unknown, so the connection is ended the same way the
                // Disconnect button ends it.
                if (infoStr.equals("N/A")) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Unknown Status.", Toast.LENGTH_LONG);
                    toast.show();

                    DisconnectInternetAsyncTask dia = new DisconnectInternetAsyncTask(rootContext, getBaseContext(),
                            LoginAction.globalVariables.getUser().getUsername(),
                            LoginAction.globalVariables.getUser().getPassword());
                    dia.execute((Void) null);
                } else {
                    remainingBalanceTxtView.setText(infoStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With no logged-in user the poll and alarm flag are stopped first, since the block
            // below needs the user's name and password.
            if (LoginAction.globalVariables.getUser() == null) {
                handler.removeCallbacksAndMessages(null);
                LoginAction.globalVariables.alarm.setAlarmRun(false);
            }
            try {
                Gson gson = new Gson();
                // value is read as a ServiceResponse so its message can be shown. Any exception in
                // this block is ignored, and then no toast or disconnect follows.
                ServiceResponse sr = gson.fromJson(value, ServiceResponse.class);
                Toast toast = Toast.makeText(getApplicationContext(), sr.getMessage(), Toast.LENGTH_LONG);
                toast.show();
                DisconnectInternetAsyncTask dia = new DisconnectInternetAsyncTask(rootContext, getBaseContext(),
                        LoginAction.globalVariables.getUser().getUsername(),
                        LoginAction.globalVariables.getUser().getPassword());
                dia.execute((Void) null);
            } catch (Exception e) {}
        }
    }
}

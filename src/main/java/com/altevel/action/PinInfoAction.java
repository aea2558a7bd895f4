/*
 * Shows the details of one PIN, passed in the "Pin_Info" intent extra, as tabs in a ViewPager.
 * onCreate shows the tab strip, swaps the drawer icon for an up arrow, shows the progress view,
 * stores the PIN and starts PinInformation. That task posts to the PIN info service with the PIN
 * as both username and password. On success, onPostExecute turns the JSON body into a general tab
 * plus, when sessions exist, a sessions tab; on failure it shows a toast. The progress view is
 * hidden when the task ends, when it is cancelled, or when a connect attempt reports back.
 */
package com.altevel.action;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.altevel.LoginAction;
import com.altevel.R;
import com.altevel.adapters.FragmentAdapter;
import com.altevel.asyncTask.LoadPinsUserAsyncTask;
import com.altevel.asyncTaskComplete.ConnectToInternetTaskComplete;
import com.altevel.fragment.PinGeneralInfoFragment;
import com.altevel.fragment.PinSessionsFragment;
import com.altevel.source.ServiceResponse;
import com.altevel.util.Util;
import com.altevel.util.WebServiceClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PinInfoAction extends BaseActivity implements ConnectToInternetTaskComplete{


    /**
     * Static, so it holds the PIN of the most recently created instance; the task and the general
     * info fragment read it after onCreate sets it.
     */
    public static String pin="";
    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        try {
            FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
            getLayoutInflater().inflate(R.layout.pin_info, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.tabsUp).setVisibility(View.VISIBLE);

        toggle.setDrawerIndicatorEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        Util.showProgress(true, getBaseContext(), getWindow().getDecorView());
        // Set before the task starts because doInBackground uses it as the credentials.
        pin = getIntent().getStringExtra("Pin_Info");
        new PinInformation().execute();

    }

    @Override
    public void onTaskComplete(Boolean success){
        if(success){
            startActivity(new Intent(this, ConnectToInternetAction.class));
        }else{
            // Null is passed where the other screens pass themselves; this class does not
            // implement PinsTaskComplete.
            new LoadPinsUserAsyncTask(null).execute();
        }
        Util.showProgress(false, getBaseContext(), getWindow().getDecorView());


    }

    private void setupViewPager(ViewPager viewPager, JSONObject response) throws JSONException {
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(new PinGeneralInfoFragment(response, this,getWindow().getDecorView(), pin), "Pin Info");
        // getJSONArray throws when "pinSession" is absent, so setAdapter is never reached and
        // onPostExecute only prints the error. Example: an empty array gives only the Pin Info
        // tab, and three sessions give two tabs.
        if(response.getJSONArray("pinSession").length()>0){
            adapter.addFragment(new PinSessionsFragment(response.getJSONArray("pinSession")), "Pin Sessions");

        }
        viewPager.setAdapter(adapter);
    }

    public class PinInformation extends AsyncTask<Void, Void, Boolean> {


        /**
         * Kept as a field because doInBackground fills it off the UI thread and onPostExecute
         * reads its body.
         */
        private WebServiceClient wsc;

        @Override
        protected void onCancelled() {
            Util.showProgress(false, getBaseContext(), getWindow().getDecorView());
        }

        @Override
        protected Boolean doInBackground(Void... params) {

        	String requestBody= "requestId="+ LoginAction.globalVariables.getUuid();
        	String service ="/sigmabasews/InternetCafeService/pinInfoService";
            wsc = new WebServiceClient(service,requestBody,"POST");
            wsc.setUsername(pin);
            wsc.setPassword(pin);
            wsc.execute();
            int responseCode = Integer.parseInt(wsc.getResponseCode());
            // Example: 200 or 302 count as success, 401 or 500 as failure.
            if(responseCode>=400){
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            Gson gson = new Gson();
            if(success){
                viewPager = (ViewPager) findViewById(R.id.pin_info_viewpager);
                try {
                    setupViewPager(viewPager, new JSONObject(wsc.getResp()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                tabLayout = (TabLayout) findViewById(R.id.tabsUp);

                tabLayout.setTabTextColors(Color.parseColor("#2098D1"),Color.parseColor("#2098D1"));

                tabLayout.setupWithViewPager(viewPager);



            }else{
                ServiceResponse response = null;
                try{
                    // Expects an error body with a message; a body that fails to parse or parses
                    // to null ends in the generic toast.
                    response = gson.fromJson(wsc.getResp(), ServiceResponse.class);
                    Toast.makeText(getApplicationContext(), response.getMessage(), Toast.LENGTH_LONG).show();
                }catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Unexpected error.", Toast.LENGTH_LONG).show();
                }

            }
            Util.showProgress(false, getBaseContext(), getWindow().getDecorView());

        }
    }
}

/*
 * Connects the logged-in user to the Internet service with a PIN by posting to the connect
 * endpoint off the main thread. The device IP and the PIN are passed to WebServiceClient as
 * username and password. On success, the raw response and the PIN are saved in the default shared
 * preferences; on failure, the server's message is shown as a toast. In both cases the result goes
 * to the creating context, which must implement ConnectToInternetTaskComplete.
 */
package com.altevel.asyncTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.altevel.LoginAction;
import com.altevel.asyncTaskComplete.ConnectToInternetTaskComplete;
import com.altevel.source.ServiceResponse;
import com.altevel.util.WebServiceClient;

public class ConnectToInternetAsynkTask extends
        AsyncTask<Void, Void, Boolean> {
    private String pin;
    private ConnectToInternetTaskComplete mCallback;
    private WebServiceClient wsc;
    private Context context;

    public ConnectToInternetAsynkTask(String pin, Context context) {
        this.pin = pin;
        this.context = context;
        // This cast throws ClassCastException if the context does not implement the callback
        // interface.
        this.mCallback = (ConnectToInternetTaskComplete) context;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {

        String reqString = "requestId="+LoginAction.globalVariables.getUuid()+
                "&username="+LoginAction.globalVariables.getUser().getUsername();
        wsc = new WebServiceClient(
                "/sigmabasews/InternetCafeService/connect",
                reqString, "POST");
        wsc.setUsername(LoginAction.globalVariables.getIp());
        wsc.setPassword(pin);
        wsc.execute();

        if (Integer.parseInt(wsc.getResponseCode()) >= 400) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onPostExecute(Boolean response) {
        if (response) {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            // Saved under "connect_json" and "lastUsedDataPIN" with two separate edits. apply
            // writes them to disk asynchronously.
            preferences.edit().putString("connect_json", wsc.getResp())
                    .apply();
            preferences.edit().putString("lastUsedDataPIN", pin)
                    .apply();
        } else {
            ServiceResponse serviceResponse;

            try {
                // A body that is not valid JSON, or a null body, ends in the generic toast.
                serviceResponse = (new Gson()).fromJson(wsc.getResp(),
                        ServiceResponse.class);
                Toast.makeText(context, serviceResponse.getMessage(),
                        Toast.LENGTH_LONG).show();

            } catch (Exception e) {
                Toast.makeText(context, "Unexpected error.",
                        Toast.LENGTH_LONG).show();
            }
        }

        // This runs after the preferences are written or the toast is shown, so the callback can
        // already read the stored connect_json.
        if (mCallback != null) {
            mCallback.onTaskComplete(response);
        }
    }
}

/*
 * Ends the Internet session for the current requestId by posting to the disconnect endpoint with
 * the given username and password, off the main thread. It then passes true or false to the
 * creating activity, which must implement DisconnectIternetAsyncTaskComplete.
 */
package com.altevel.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.altevel.LoginAction;
import com.altevel.asyncTaskComplete.DisconnectIternetAsyncTaskComplete;
import com.altevel.util.WebServiceClient;

public class DisconnectInternetAsyncTask extends
        AsyncTask<Void, Void, Boolean> {
    private DisconnectIternetAsyncTaskComplete mCallback;
    private WebServiceClient wsc;
    private Context mContext;
    private String username;
    private String password;

    public DisconnectInternetAsyncTask(Context activity, Context context,
                                       String username,
                                       String password) {
        // Only the first argument is cast to the callback, and an activity that does not implement
        // it throws ClassCastException here.
        mCallback = (DisconnectIternetAsyncTaskComplete) activity;
        mContext = context;
        this.username = username;
        this.password = password;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        String reqString = "requestId=" +LoginAction.globalVariables.getUuid();

        wsc = new WebServiceClient(
                "/sigmabasews/InternetCafeService/disconnect",
                reqString, "POST", username,
                password);
        wsc.execute();

        // True means a status below 400. The response body is never read.
        if (Integer.parseInt(wsc.getResponseCode()) >= 400) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onPostExecute(Boolean response) {
        if (mCallback != null) {
            mCallback.onTaskComplete(response);
        }
    }

    @Override
    protected void onCancelled() {
    }
}

/*
 * Checks whether the current session has an active Internet connection by posting its requestId to
 * the status endpoint. It reports the outcome, together with the raw response body, to the
 * creating context through StatusInternetTaskComplete.
 */
package com.altevel.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.altevel.LoginAction;
import com.altevel.asyncTaskComplete.StatusInternetTaskComplete;
import com.altevel.util.WebServiceClient;

public class StatusInternetAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private StatusInternetTaskComplete mCallback;
    private WebServiceClient wsc;

    public StatusInternetAsyncTask(Context context) {
        mCallback = (StatusInternetTaskComplete) context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Without a logged-in user the task returns false and wsc stays null.
        if (LoginAction.globalVariables.getUser() != null) {

            String reqString = "requestId=" + LoginAction.globalVariables.getUuid();
            wsc = new WebServiceClient("/sigmabasews/InternetCafeService/status",
                    reqString, "POST");
            wsc.execute();

            if (Integer.parseInt(wsc.getResponseCode()) >= 400) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean response) {
        // False with a null body means no request was made. False with a body means the server
        // answered with 400 or above.
        if (mCallback != null) {
            // no request is made when no user is logged in
            mCallback.onTaskComplete(response, wsc != null ? wsc.getResp() : null);
        }

    }
}

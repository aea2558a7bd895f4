/*
 * Fetches the user's PIN list with a GET to the PIN service, parses it with Gson and stores it in
 * LoginAction.globalVariables. The callback is given the fresh list on success, and otherwise
 * whatever list was stored before.
 */
package com.altevel.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.altevel.LoginAction;
import com.altevel.asyncTaskComplete.PinsTaskComplete;
import com.altevel.source.PIN;
import com.altevel.util.WebServiceClient;

import java.util.ArrayList;
import java.util.Arrays;

public class LoadPinsUserAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private WebServiceClient wscPIN;
    private PinsTaskComplete mCallback;
    private ArrayList<PIN> pinList = null;

    public LoadPinsUserAsyncTask(Context context) {
        mCallback = (PinsTaskComplete) context;
    }

    /**
     * Runs the fetch synchronously on the calling thread and returns its result. onPostExecute and
     * the callback are not invoked on this path.
     */
    public Boolean executeSerial() {
        return this.doInBackground();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        PIN[] pins;

        try {
            wscPIN = new WebServiceClient(
                    "/sigmabasews/PINService/listPinsMobile", "",
                    "GET");
            wscPIN.execute();

            if (Integer.parseInt(wscPIN.getResponseCode()) < 400) {
                pins = (new Gson()).fromJson(wscPIN.getResp(), PIN[].class);
                pinList = new ArrayList<>(
                        Arrays.asList(pins));
            }
        } catch (Exception e) {
        }
        // Any exception above, such as a non-numeric status code or an unparseable body, is caught
        // silently. It leaves pinList null, so the result is false.
        if (pinList == null) {

            return false;
        } else {
            LoginAction.globalVariables.setPinInformationList(pinList);
            return true;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (mCallback != null) {
            if (result) {
                mCallback.onTaskComplete(pinList);
            } else {
                // On failure, the callback gets the previously stored list, which may come from an
                // earlier load.
                mCallback.onTaskComplete(LoginAction.globalVariables.getPinInformationList());
            }
        }
    }
}

/*
 * Lets the signed-in user activate a PIN by number or order a new one with a credit and a type, in
 * two expandable sections where opening one collapses the other. The order button and quota bar
 * depend on the user in LoginAction.globalVariables. Each request runs as an AsyncTask through
 * WebServiceClient, and a response code of 400 or more counts as failure. Success reloads the PIN
 * list through LoadPinsUserAsyncTask and, after an order, fetches the quota bar again.
 */
package com.altevel.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.altevel.LoginAction;
import com.altevel.R;
import com.altevel.asyncTask.LoadPinsUserAsyncTask;
import com.altevel.source.ServiceResponse;
import com.altevel.util.Util;
import com.altevel.util.WebServiceClient;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Screen for activating an existing PIN or ordering a new one, with an optional quota bar.
 * mContext is the activity the fragment is created in, also when the system recreates it with the
 * no-argument constructor, and the tasks below pass it on to LoadPinsUserAsyncTask.
 */
public class PinUserAssignFragment extends Fragment {

    /**
     * Set by the constructor, then replaced with getActivity() in onCreate.
     */
    private Context mContext;
    /**
     * The fragment's own layout, set in onViewCreated; click handlers and tasks look up their
     * views in it.
     */
    private View rootView;

    @SuppressLint("ValidFragment")
    public PinUserAssignFragment(Context mContext) {
        // This value only matters until onCreate replaces it.
        this.mContext = mContext;
    }

    public PinUserAssignFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pin_assign_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        this.rootView = view;
        final ExpandableLayout activateLayout = (ExpandableLayout) this.rootView.findViewById(R.id.expandable_layout_activate);
        final ExpandableLayout newOrderLayout = (ExpandableLayout) this.rootView.findViewById(R.id.expandable_layout_new_order);
        final Button newOrderButton = (Button) view.findViewById(R.id.button_layout_new_order);

        // The order button and quota bar appear only when pin-on-demand is set and not "0";
        // otherwise both keep their layout visibility.
        if(LoginAction.globalVariables.getUser().getPinOnDemand()!=null && !LoginAction.globalVariables.getUser().getPinOnDemand().equals("0")) {
            newOrderButton.setVisibility(View.VISIBLE);
            // A quota of "-1" hides the bar block; any other value starts a fetch of the used
            // quota to fill it.
            if( LoginAction.globalVariables.getUser().getUserQuota().equals("-1") ){
                RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.progressBarBlock);
                relativeLayout.setVisibility(View.GONE);
            }
            else {
                new ProgressBarUserQuotaAsync(rootView).execute();
            }
        }

        view.findViewById(R.id.button_layout_activate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling one section while collapsing the other keeps at most one open.
                activateLayout.toggle();
                newOrderLayout.collapse();
            }
        });

        newOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newOrderLayout.toggle();
                activateLayout.collapse();
            }
        });

        view.findViewById(R.id.self_assign_pin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                TextView editSelfAssignPin = (TextView) rootView.findViewById(R.id.self_assign_pin_plain_text);
                String selfAssignPin = editSelfAssignPin.getText().toString();

                // A PIN passes with 10 to 12 characters, all digits: 9 digits fails the length
                // toast, and 11 characters with a letter fail the numeric toast; an empty field
                // fails on length. The section collapses whatever the outcome.
                if (selfAssignPin != null && (selfAssignPin.length() < 10 || selfAssignPin.length()>12))
                    Toast.makeText(getContext(), "PIN should be more than 10 digit.", Toast.LENGTH_LONG).show();
                else if (!selfAssignPin.matches("[0-9]+") && !selfAssignPin.equals(""))
                    Toast.makeText(getContext(), "PIN code should be numeric.", Toast.LENGTH_LONG).show();
                else {
                    // The text is read again for the task, then the field is cleared.
                    new SelfAssignPin(editSelfAssignPin.getText().toString()).execute();
                    editSelfAssignPin.setText("");
                }
                activateLayout.collapse();
            }
        });

        view.findViewById(R.id.self_create_pin_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                TextView editSelfCreate = (TextView) rootView.findViewById(R.id.self_create_pin_plain_text);
                Spinner editSelfCreatePinType = (Spinner) rootView.findViewById(R.id.self_create_pin_type_spinner);

                String selfCreateCredit = editSelfCreate.getText().toString();
                String selectedType = editSelfCreatePinType.getItemAtPosition(editSelfCreatePinType.getSelectedItemPosition()).toString();

                // The spinner label is mapped to a type code; an unmatched label keeps "0".
                String selfCreateType = "0";

                if (selectedType.equals("Voice and Data")) {
                    selfCreateType = "1";
                } else if (selectedType.equals("Data Only")) {
                    selfCreateType = "2";
                } else if (selectedType.equals("Voice Only")) {
                    selfCreateType = "3";
                }

                // The credit must be a whole number from 1 to 2000 inclusive. At most nine digits
                // keep parseInt from overflowing.
                if (selfCreateCredit == null || selfCreateCredit.equals("") ||
                        !selfCreateCredit.matches("-?\\d{1,9}") || Integer.parseInt(selfCreateCredit) <= 0 || Integer.parseInt(selfCreateCredit) > 2000) {
                    Toast.makeText(getContext(), "Invalid PIN credit.", Toast.LENGTH_LONG).show();
                } else if (selfCreateType == null  || !selfCreateType.matches("[0-9]+") || selfCreateType.length()>1) {
                    Toast.makeText(getContext(), "Invalid PIN type credit.", Toast.LENGTH_LONG).show();
                } else {
                    // Unlike activation, this section closes only on success, and the input is
                    // kept when validation fails.
                    new SelfCreatePin(selfCreateCredit, selfCreateType).execute();
                    editSelfCreate.setText("");
                    newOrderLayout.collapse();
                }
            }
        });
    }

    /**
     * Fetches the used quota as a plain integer body and, on success, fills the quota bar in the
     * given view against the user quota as maximum; an exception, a non-integer body or a code of
     * 400 or more gives false and leaves the bar as laid out.
     */
    public class ProgressBarUserQuotaAsync extends AsyncTask<Void, Void, Boolean> {

        private View view;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
         * the UI thread.
         */
        private int quotaUsed;

        public ProgressBarUserQuotaAsync(View view) {
            this.view = view;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                WebServiceClient wsc = new WebServiceClient("/sigmabasews/UserService/listQuotaUsed", "", "GET");
                wsc.execute();

                /**
                 * Verify response
                 */
                if(Integer.parseInt(wsc.getResponseCode()) >= 400){
                    // getResponseCode returns text, so a non-numeric code throws inside the try
                    // and also yields false.
                    return false;
                }

                quotaUsed = Integer.parseInt(wsc.getResp());
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        protected void onPostExecute(final Boolean success) {
            if (success) {

                ProgressBar myProgressBar = (ProgressBar) view.findViewById(R.id.simpleProgressBar);

                // The user quota is the maximum; with 500 and 120 used, the bar is about a quarter
                // full and reads "120/500 Units".
                myProgressBar.setMax(Integer.parseInt(LoginAction.globalVariables.getUser().getUserQuota()));
                myProgressBar.setProgress(quotaUsed);

                TextView quota_textView = (TextView) view.findViewById(R.id.quota_textView);
                quota_textView.setText(quotaUsed + "/" + LoginAction.globalVariables.getUser().getUserQuota() + " Units");

                TextView remaining_days_textView = (TextView) view.findViewById(R.id.remaining_days_textView);
                remaining_days_textView.setText("Quota reset: " + Util.daysUntilEndOfMonth());

            }
        }
    }

    /**
     * Posts credit and type as form fields. On success it reloads the PIN list and refreshes the
     * quota bar. On failure the body is read as a ServiceResponse and its message is shown, and
     * any error reading it falls back to a generic toast. Once the fragment has left its activity,
     * the result is dropped.
     */
    public class SelfCreatePin extends AsyncTask<Void, Void, Boolean> {

        /**
         * Kept so onPostExecute can read the error body after a failed request.
         */
        private String credit;
        private String type;
        private WebServiceClient wsc;

        public SelfCreatePin(String credit, String type) {
            this.credit = credit;
            this.type = type;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The body is form-encoded key=value pairs joined by &; both values passed the
                // digit checks in onViewCreated.
                String json = "pinCredit=" + credit + "&pinType=" + type;
                wsc = new WebServiceClient("/sigmabasews/PINService/selfCreatePinsMobile", json, "POST");
                wsc.execute();
            } catch (Exception e) {
                return false;
            }

            // Reached only after execute returned; if the constructor threw, wsc stays null, Gson
            // then yields null for the body, and the resulting exception in onPostExecute ends in
            // the generic toast.
            if( Integer.parseInt(wsc.getResponseCode()) >= 400){
                return false;
            }
            return true;
        }

        protected void onPostExecute(final Boolean success) {
            if (getActivity() == null) {
                return;
            }
            if (success) {
                LoadPinsUserAsyncTask asyncTask = new LoadPinsUserAsyncTask(mContext);
                asyncTask.execute();
                // After an order the quota bar is fetched again; activation does not do this.
                new ProgressBarUserQuotaAsync(rootView).execute();
                Toast.makeText(getContext(), "PIN assign successfully.", Toast.LENGTH_LONG).show();
            } else {
                try {
                    ServiceResponse sr = new Gson().fromJson(wsc.getResp(), ServiceResponse.class);
                    Toast.makeText(getContext(), sr.getMessage(), Toast.LENGTH_LONG).show();
                }catch (Exception e){
                    Toast.makeText(getContext(), "Unexpected error.", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected void onCancelled() { }
    }

    /**
     * Posts the entered PIN as the assignPin form field; success reloads the PIN list with a
     * toast, and failure shows the ServiceResponse message read from the body, or a generic toast
     * if reading it fails.
     */
    public class SelfAssignPin extends AsyncTask<Void, Void, Boolean> {

        private String pin;
        private WebServiceClient wsc;

        public SelfAssignPin(String pin) {
            this.pin = pin;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String json = "assignPin=" + pin;
                wsc = new WebServiceClient("/sigmabasews/PINService/assignPINMobile", json, "POST");
                wsc.execute();
            } catch (Exception e) {
                return false;
            }

            if( Integer.parseInt(wsc.getResponseCode()) >= 400){
                return false;
            }

            return true;
        }

        protected void onPostExecute(final Boolean success) {
            // getActivity() is null once the fragment is detached, so the result is dropped and no
            // reload or toast runs without a context.
            if (getActivity() == null) {
                return;
            }
            if (success) {
                LoadPinsUserAsyncTask asyncTask = new LoadPinsUserAsyncTask(mContext);
                asyncTask.execute();
                Toast.makeText(getContext(), "PIN assign successfully.", Toast.LENGTH_LONG).show();
            } else {
                try {
                    ServiceResponse sr = new Gson().fromJson(wsc.getResp(), ServiceResponse.class);
                    Toast.makeText(getContext(), sr.getMessage(), Toast.LENGTH_LONG).show();
                }catch (Exception e){
                    Toast.makeText(getContext(), "Unexpected error.", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected void onCancelled() { }
    }
}

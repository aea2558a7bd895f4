/*
 * Fills a PIN detail layout from the "pinInfo" object of a JSON response. For active PINs it also
 * wires buttons that start an internet connection or store the PIN as the default voice PIN in the
 * default shared preferences. onCreate takes the PIN request, context and decor view.
 * onViewCreated then parses the JSON and hands it, with the inflated view, to connectParse, which
 * calls bottomButtons and parseDateToddMMyyyy along the way. connectParse reads every field before
 * touching any view, so a missing key leaves the layout as inflated.
 */
package com.altevel.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.altevel.R;
import com.altevel.asyncTask.ConnectToInternetAsynkTask;
import com.altevel.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the fields of the "pinInfo" object of the given JSON and, when the PIN is active, the
 * connect and default-voice buttons. The JSON and the PIN are kept in the arguments, so that the
 * system can recreate the fragment with the no-argument constructor; the context and the root view
 * are the activity's.
 */
public class PinGeneralInfoFragment extends Fragment{

    /**
     * Set from the "json" argument in onViewCreated, each time the view is created.
     */
    private JSONObject json;
    /**
     * Taken from getActivity() in onCreate rather than from the constructor, so it is set again
     * when the system recreates the fragment; the connect handler passes it to Util.showProgress
     * and the task.
     */
    private Context mContext;
    /**
     * The window's decor view, not this fragment's layout; the connect button hands it to
     * Util.showProgress.
     */
    private View rootView;
    /**
     * Compared with the stored default voice PIN, saved as that default, and passed to
     * ConnectToInternetAsynkTask by bottomButtons.
     */
    private String pinRequest;

    /**
     * Used by the framework to recreate the fragment; state then comes from the saved arguments.
     */
    public PinGeneralInfoFragment() {
    }

    @SuppressLint("ValidFragment")
    public PinGeneralInfoFragment(JSONObject json, Context context, View rootView, String pinRequest) {
        // Only json and pinRequest are stored; json goes in as text and is parsed back in
        // onViewCreated, while context and rootView are later taken from the activity in onCreate.
        Bundle arguments = new Bundle();
        arguments.putString("json", json.toString());
        arguments.putString("pinRequest", pinRequest);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = getActivity();
        this.rootView = getActivity().getWindow().getDecorView();
        this.pinRequest = getArguments().getString("pinRequest");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pin_general_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        try {
            // A JSONException from parsing or from a missing key inside connectParse is only
            // printed, so the screen keeps its inflated content.
            json = new JSONObject(getArguments().getString("json"));
            connectParse(json, view);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

   /**
    * Reads the pinInfo fields as strings and writes them into view, showing or hiding optional
    * rows by their content; throws JSONException if pinInfo or any listed key is missing.
    */
   public void connectParse(JSONObject json, View view) throws JSONException {

        // Masked digits "*" are shown as bullets. This local shadows the field of the same name,
        // and the field keeps the value passed in the arguments. pinConnect keeps the unmasked
        // text.
        String pinRequest = json.getJSONObject("pinInfo").getString("pin").replace("*","•");
        String pinConnect = json.getJSONObject("pinInfo").getString("pin");
        String dateCreated = json.getJSONObject("pinInfo").getString("dateCreated");
        String expiryDate = json.getJSONObject("pinInfo").getString("expiryDate");
        String dateFirstUsed = json.getJSONObject("pinInfo").getString("dateFirstUsed");
        String reload = json.getJSONObject("pinInfo").getString("reload");
        String validity = json.getJSONObject("pinInfo").getString("validity");
        String dateLastUsed = json.getJSONObject("pinInfo").getString("dateLastUsed");
        // The unit suffix is added here, so a JSON value of 12 displays as "12 Units".
        String dataUsed = json.getJSONObject("pinInfo").getString("dataUsed")+" Units";
        String voiceUsed = json.getJSONObject("pinInfo").getString("voiceUsed")+" Units";
        String initialCredit = json.getJSONObject("pinInfo").getString("initialCredit");
        String remaining = json.getJSONObject("pinInfo").getString("remaining");
        String type= json.getJSONObject("pinInfo").getString("type");
        String active= json.getJSONObject("pinInfo").getString("active");

        // Only a positive reload code shows the row; 1, 2 and 3 map to Daily, Weekly and Monthly,
        // and any other positive code shows the row with the layout's text.
        if (reload!=null && Integer.parseInt(reload)>0){
            TableRow tableRow = (TableRow) view.findViewById(R.id.pin_info_reload);
            tableRow.setVisibility(View.VISIBLE);
            TextView reload_textViewInfo = (TextView) view.findViewById(R.id.pin_info_reloadInfo);

            if (Integer.parseInt(reload)==1){
                reload_textViewInfo.setText("Daily");
            }
            else if(Integer.parseInt(reload)==2){
                reload_textViewInfo.setText("Weekly");
            }
            else if(Integer.parseInt(reload)==3){
                reload_textViewInfo.setText("Monthly");
            }
        }

        // Validity "0" keeps the row hidden as laid out. The words day, week and month are
        // capitalized, so "week" shows "Week"; any other value is read as a number of days added
        // to now.
        if (validity!=null && !validity.equals(("0"))){
            TableRow tableRow = (TableRow) view.findViewById(R.id.pin_info_validity);
            tableRow.setVisibility(View.VISIBLE);
            TextView validity_textViewInfo = (TextView) view.findViewById(R.id.pin_info_validityInfo);

            if (validity.equals("day") || validity.equals("week") || validity.equals("month")) {
                validity_textViewInfo.setText(validity.substring(0, 1).toUpperCase() + validity.substring(1));
            }
            else{
                Date curDate = new Date();
                Calendar c = Calendar.getInstance();
                c.setTime(curDate);
                // Calendar.add rolls over month and year ends, so adding 45 days near a month's
                // end lands in a later month.
                c.add(Calendar.DATE, Integer.parseInt(validity));
                Date modifyDate = c.getTime();
                // MMM follows the default locale, so the month abbreviation matches the device
                // language.
                SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd-yyyy");
                validity_textViewInfo.setText(sdf.format(modifyDate));
            }
        }

        // The bullet-masked text is shown; the unmasked pinConnect goes only to bottomButtons.
        TextView pin_textViewInfo = (TextView) view.findViewById(R.id.pin_info_pinInfo);
        pin_textViewInfo.setText(pinRequest);

        // org.json's getString turns a JSON null into the text "null", so that string marks an
        // absent date; such rows are hidden near the end of this method.
        if (dateCreated!=null && !dateCreated.equals(("null"))){
            TextView date_created_textViewInfo = (TextView) view.findViewById(R.id.pin_info_date_createdInfo);
            // parseDateToddMMyyyy returns null for text not in its input pattern, and
            // setText(null) leaves the field empty.
            date_created_textViewInfo.setText(parseDateToddMMyyyy(dateCreated));
        }

        if (expiryDate!=null && !expiryDate.equals("null")){
            TextView expiry_date_textViewInfo = (TextView) view.findViewById(R.id.pin_info_expiry_dateInfo);
            expiry_date_textViewInfo.setText(parseDateToddMMyyyy(expiryDate));
        }

        if (dateFirstUsed!=null && !dateFirstUsed.equals("null")){
            TextView date_first_used_textViewInfo = (TextView) view.findViewById(R.id.pin_info_date_first_usedInfo);
            date_first_used_textViewInfo.setText(parseDateToddMMyyyy(dateFirstUsed));
        }

        if (dateLastUsed!=null && !dateLastUsed.equals("null")){
            TextView date_last_used_textViewInfo = (TextView) view.findViewById(R.id.pin_info_date_last_usedInfo);
            // The all-zero timestamp hides the row instead of being formatted.
            if (!dateLastUsed.equals("0000-00-00 00:00:00"))
                date_last_used_textViewInfo.setText(parseDateToddMMyyyy(dateLastUsed));
            else{
                TableRow tableRow = (TableRow) view.findViewById(R.id.pin_info_date_last_used);
                tableRow.setVisibility(View.GONE);
            }
        }

        TextView data_used_textViewInfo = (TextView) view.findViewById(R.id.pin_info_data_usedInfo);
        TextView voice_used_textViewInfo = (TextView) view.findViewById(R.id.pin_info_voice_usedInfo);
        data_used_textViewInfo.setText(dataUsed);
        voice_used_textViewInfo.setText(voiceUsed);

        // For "0" the buttons keep their layout visibility. The masked pin is passed for the
        // toast, and the unmasked pinConnect is passed as the PIN stored as last used data PIN.
        if(!active.equals("0")){
            bottomButtons(view, pinRequest, pinConnect, type);
       }

        TextView initial_credit_textViewInfo = (TextView) view.findViewById(R.id.initial_creditInfo);
        TextView remaining_textViewInfo = (TextView) view.findViewById(R.id.remainingInfo);

        // Type "8" shows Unlimited for both credit fields; every other type shows the raw values
        // with " Units" appended.
        if(type.equals("8")){
            initial_credit_textViewInfo.setText("Unlimited");
            remaining_textViewInfo.setText("Unlimited");
        }
        else{
            initial_credit_textViewInfo.setText(initialCredit+" Units");
            remaining_textViewInfo.setText(remaining+" Units");
        }


        //type PIN
        if(type.equals("0")){
            // Type codes set the type label and hide usage rows that do not apply: 1 and 6 keep
            // both rows, 2 and 7 hide voice, 3 hides data, and 0, 4, 5 and 8 hide both; an
            // unlisted code leaves label and rows as inflated.
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.pin_info_data_used);
            linearLayout.setVisibility(View.GONE);
            linearLayout = (LinearLayout) view.findViewById(R.id.pin_info_voice_used);
            linearLayout.setVisibility(View.GONE);
            TextView pin_type_textViewInfo = (TextView) view.findViewById(R.id.pin_info_typeInfo);
            pin_type_textViewInfo.setText("Disabled");
        }
        else if (type.equals("4")){
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.pin_info_data_used);
            linearLayout.setVisibility(View.GONE);
            linearLayout = (LinearLayout) view.findViewById(R.id.pin_info_voice_used);
            linearLayout.setVisibility(View.GONE);
            TextView pin_type_textViewInfo = (TextView) view.findViewById(R.id.pin_info_typeInfo);
            pin_type_textViewInfo.setText("Voice");
        }
        else if (type.equals("5")){
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.pin_info_data_used);
            linearLayout.setVisibility(View.GONE);
            linearLayout = (LinearLayout) view.findViewById(R.id.pin_info_voice_used);
            linearLayout.setVisibility(View.GONE);
            TextView pin_type_textViewInfo = (TextView) view.findViewById(R.id.pin_info_typeInfo);
            pin_type_textViewInfo.setText("Data");
        }
        else if (type.equals("1") || type.equals("6")){
            TextView pin_type_textViewInfo = (TextView) view.findViewById(R.id.pin_info_typeInfo);
            pin_type_textViewInfo.setText("Voice & Data");
        }
        else if (type.equals("2") || type.equals("7")){
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.pin_info_voice_used);
            linearLayout.setVisibility(View.GONE);
            TextView pin_type_textViewInfo = (TextView) view.findViewById(R.id.pin_info_typeInfo);
            pin_type_textViewInfo.setText("Data");
        }
        else if (type.equals("3")){
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.pin_info_data_used);
            linearLayout.setVisibility(View.GONE);
            TextView pin_type_textViewInfo = (TextView) view.findViewById(R.id.pin_info_typeInfo);
            pin_type_textViewInfo.setText("Voice");
        }
        else if (type.equals("8")){
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.pin_info_data_used);
            linearLayout.setVisibility(View.GONE);
            linearLayout = (LinearLayout) view.findViewById(R.id.pin_info_voice_used);
            linearLayout.setVisibility(View.GONE);
            TextView pin_type_textViewInfo = (TextView) view.findViewById(R.id.pin_info_typeInfo);
            pin_type_textViewInfo.setText("Data");
        }

        // These checks run after the date setters above, so any date that came as "null" has its
        // row hidden, while a present date keeps the row's layout visibility.
        TableRow created = (TableRow)view.findViewById(R.id.pin_info_date_created);

        if(dateCreated.equals("null") || dateCreated==null)
            created.setVisibility(View.GONE);

        TableRow expiry = (TableRow)view.findViewById(R.id.pin_info_expiry_date);

        if(expiryDate.equals("null") || expiryDate==null)
            expiry.setVisibility(View.GONE);

        TableRow firstUsed = (TableRow)view.findViewById(R.id.pin_info_date_first_used);

        if(dateFirstUsed.equals("null") || dateFirstUsed==null)
            firstUsed.setVisibility(View.GONE);

        TableRow lastUsed = (TableRow)view.findViewById(R.id.pin_info_date_last_used);

        if(dateLastUsed.equals("null") || dateLastUsed==null)
            lastUsed.setVisibility(View.GONE);
    }

    /**
     * pin is the masked text, used only in the toast; pinRequest here is the unmasked PIN from the
     * JSON, while PinGeneralInfoFragment.this.pinRequest is the argument value, and the handlers
     * use both; type must be an integer string or parseInt throws.
     */
    private void bottomButtons (View view, final String pin, final String pinRequest, String type){

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // An empty default matches no argument PIN unless that PIN is itself empty, so the
        // not-default button is normally shown.
        String pinDefaultVoice = prefs.getString("lastUsedVoicePIN", "");

        Button button_connect = (Button) view.findViewById(R.id.connect);
        final Button button_is_default = (Button) view.findViewById(R.id.is_default);
        Button button_not_default = (Button) view.findViewById(R.id.call_pin_list_view);
        // typeInt picks the buttons: types 8, 5, 1, 6, 2 and 7 may get connect, 4, 1, 6 and 3 get
        // a default-voice button, so 1 and 6 can show both.
        final int typeInt = Integer.parseInt(type);

        //Connect Button
        if (typeInt == 8 || typeInt == 5 || typeInt == 1 || typeInt == 6 || typeInt == 2 || typeInt == 7) {
            // Connect is offered only while connect_json is empty or unset; any stored value keeps
            // the button hidden.
            if (prefs.getString("connect_json", "").equals("")) {

                button_connect.setVisibility(View.VISIBLE);

                button_connect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The unmasked JSON PIN is stored as last used data PIN, but the task
                        // receives the argument value.
                        prefs.edit().putString("lastUsedDataPIN", pinRequest).apply();
                        // Progress is shown on the activity's decor view before the task starts.
                        Util.showProgress(true, mContext, rootView);
                        new ConnectToInternetAsynkTask(PinGeneralInfoFragment.this.pinRequest, mContext).execute();
                    }
                });
            }

        }

        //Default Voice Button
        if (typeInt == 4 || typeInt == 1 || typeInt == 6 || typeInt == 3) {
            // When the argument PIN equals the stored default, only the is_default button is
            // shown, with no click handler.
            if (PinGeneralInfoFragment.this.pinRequest.equals(pinDefaultVoice)) {
                button_is_default.setVisibility(View.VISIBLE);
            }
            else{
                button_not_default.setVisibility(View.VISIBLE);
                button_not_default.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Saving the default does not swap the buttons on screen; they change the
                        // next time the view is built.
                        prefs.edit().putString("lastUsedVoicePIN", PinGeneralInfoFragment.this.pinRequest).apply();
                        Toast.makeText(mContext, "PIN selected: " + pin, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Reformats text in the yyyy-MM-dd HH:mm:ss form to dd-MM-yyyy HH:mm, dropping the seconds;
     * both formats use the default time zone, so no shift is applied between them.
     */
    private String parseDateToddMMyyyy (String time)
    {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "dd-MM-yyyy HH:mm";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        // Stays null when parsing fails, and null is what the caller then receives.
        String str = null;

        try {
            Date date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }
}

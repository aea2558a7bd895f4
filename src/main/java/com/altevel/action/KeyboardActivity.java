/*
 * Dial-pad screen that inflates its layout into the base activity's content frame and drives a
 * custom KeyboardView, which writes digits, * and # into the number field at the cursor. A
 * background task fetches the user's active zones from the server. When that task succeeds, it
 * fills the PIN spinner with enabled voice PINs, restores the last used PIN, and shows one call
 * button for each known zone name (FX, Speedcast, FBB). Choosing a PIN saves it in shared
 * preferences and posts it to the server, and pressing a visible call button starts PhoneActivity
 * with the number, the chosen PIN and a terminal prefix.
 */
package com.altevel.action;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.altevel.LoginAction;
import com.altevel.R;
import com.altevel.adapters.PinDialerAdapter;
import com.altevel.source.PIN;
import com.altevel.source.ServiceResponse;
import com.altevel.util.Util;
import com.altevel.util.WebServiceClient;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The activity listens for PIN spinner selections itself; TerminalUser registers it on the spinner
 * once the zones are loaded.
 */
public class KeyboardActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

	public Keyboard mKeyboard = null;
	public KeyboardView mKeyboardView = null;
	/**
	 * PIN string of the current spinner choice; it stays empty until onItemSelected runs, and the
	 * call buttons refuse to dial while it is empty.
	 */
	private String selectedPin = "";
	/**
	 * Enabled voice PINs backing the spinner, filled in TerminalUser.onPostExecute; spinner
	 * positions index into this list.
	 */
	private ArrayList<PIN> pinList = new ArrayList<>();
	/**
	 * Request code passed with the READ_CONTACTS permission request.
	 */
	private static final int REQUEST_READ_CONTACTS = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pageView = "call";

		// Inflates the dial-pad layout into the base activity's content frame; every findViewById
		// call below relies on this having succeeded.
		try {
			FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
			getLayoutInflater().inflate(R.layout.keyboard_content, frameLayout);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The progress indicator stays visible until TerminalUser finishes or is cancelled.
		Util.showProgress(true, getBaseContext(), getWindow().getDecorView());

		mKeyboard = new Keyboard(this, R.xml.keyboard);
		mKeyboardView = (KeyboardView) findViewById(R.id.keyboardview);
		mKeyboardView.setKeyboard(mKeyboard);
		mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
		// Key previews are off and the system soft keyboard is kept hidden, so only the on-screen
		// dial pad edits the number.
		mKeyboardView.setPreviewEnabled(false);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		final EditText number = (EditText) findViewById(R.id.insert_number);

		// On API 21 and later the field can be told not to raise the soft keyboard on focus; older
		// versions hide it once from the window instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			number.setShowSoftInputOnFocus(false);
		} else {
			InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			View view = this.getWindow().getDecorView();
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		// Prefills the number from a contactNumber extra and puts the cursor at its end; with no
		// extra, getStringExtra returns null, length() throws, the exception is dropped and the
		// field is left empty.
		try{
			String contactNumber = getIntent().getStringExtra("contactNumber");

			number.setText(contactNumber);
			number.setSelection(contactNumber.length());
		} catch (Exception ex){

		}

		// Starts the zone lookup, whose result decides which call buttons appear.
		final TerminalUser terminalUsersList = new TerminalUser();
		terminalUsersList.execute();


		final ImageButton deleteButton = (ImageButton)  findViewById(R.id.delete_number);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EditText editText =(EditText) findViewById(R.id.insert_number);
				// Removes the character just before the cursor and moves the cursor back one, e.g.
				// "1234" with the cursor at 2 becomes "134" with the cursor at 1; with the cursor
				// at 0 the check below returns without changing anything.
				int cursorPos=editText.getSelectionStart();
				String text = editText.getText().toString();
				CharSequence textAfterCursor=text.subSequence(cursorPos, text.length());
				CharSequence textBeforeCursor=text.subSequence(0, cursorPos);
				if (cursorPos<=0) {return;}
				text=textBeforeCursor.toString().substring(0,textBeforeCursor.length() - 1)+textAfterCursor;
				editText.setText(text);
				cursorPos--;
				editText.setSelection(cursorPos);
			}
		});

		final LinearLayout buttonContacts = (LinearLayout)  findViewById(R.id.contacts_user_keyboard);
		buttonContacts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The contacts load starts only when mayRequestPermission returns true.
				if (mayRequestPermission(Manifest.permission.READ_CONTACTS, REQUEST_READ_CONTACTS)) {
					Util.showProgress(true, getBaseContext(), getWindow().getDecorView());
					new ContactsTask().execute((Void) null);
				}
			}
		});
	}

	/**
	 * Inserts the pressed key at the cursor and advances the cursor by one: code 63 inserts "*",
	 * code 35 inserts "#", and any other code is inserted as its decimal value, e.g. "123" with
	 * the cursor at 1 and code 5 becomes "1523" with the cursor at 2.
	 */
	private OnKeyboardActionListener mOnKeyboardActionListener = new OnKeyboardActionListener() {
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			EditText number = (EditText) findViewById(R.id.insert_number);
			int cursorPosition = number.getSelectionStart();
			String numberText = number.getText().toString();
			CharSequence textAfterCursor = numberText.subSequence(cursorPosition, numberText.length());
			CharSequence textBeforeCursor = numberText.subSequence(0, cursorPosition);
			switch (primaryCode) {
				default:
					number.setText(textBeforeCursor.toString() + primaryCode + textAfterCursor);
					number.setSelection(cursorPosition + 1);
					break;
				case 63:
					number.setText(textBeforeCursor.toString() + "*" + textAfterCursor);
					number.setSelection(cursorPosition + 1);
					break;
				case 35:
					number.setText(textBeforeCursor.toString() + "#" + textAfterCursor);
					number.setSelection(cursorPosition + 1);
					break;

			}
		}

		// The remaining listener callbacks are left empty; only onKey edits the number.
		@Override
		public void onPress(int arg0) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeUp() {
		}
	};

	/**
	 * Keeps the PIN at the chosen position for the call buttons, saves it as lastUsedVoicePIN so
	 * the next visit preselects it, and posts it to the server through TelephonySetPinUser.
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
		selectedPin = pinList.get(i).getPin();
		PreferenceManager.getDefaultSharedPreferences(getBaseContext())
				.edit().putString("lastUsedVoicePIN", selectedPin).apply();
		TelephonySetPinUser task = new TelephonySetPinUser(selectedPin);
		task.execute();
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}

	@Override
	public void onPointerCaptureChanged(boolean b) {

	}

	/**
	 * Sends the selected PIN to the server as a pin form field; onPostExecute does nothing with
	 * the result.
	 */
	public class TelephonySetPinUser extends AsyncTask<Void, Void, Boolean> {
		private WebServiceClient wsc;
		private String pin;

		TelephonySetPinUser(String pin) {
			this.pin = pin;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String params1="pin="+pin;
			wsc=new WebServiceClient("/sigmabasews/TelephonyUsersService/telephonySetPinUser", params1, "POST");
			wsc.execute();

			// Any HTTP status of 400 or above counts as failure.
			if(Integer.parseInt(wsc.getResponseCode())>=400){
				return false;
			}
			return true;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(final Boolean success) {
		}
	}

	/**
	 * Loads the names of the zones active for the user, then builds the PIN spinner and the call
	 * buttons on the UI thread.
	 */
	public class TerminalUser extends AsyncTask<Void, Void, Boolean> {

		private WebServiceClient wscTerminalUser;
		/**
		 * Zone names parsed from the response; set only when doInBackground returns true, and
		 * onPostExecute reads them only on that path.
		 */
		ArrayList<String> terminalUsers;

		@Override
		protected Boolean doInBackground(Void... params) {

			wscTerminalUser=new WebServiceClient("/sigmabasews/TelephonyUsersService/listTelephonyActiveZones", "", "GET");
			wscTerminalUser.execute();

			if(Integer.parseInt(wscTerminalUser.getResponseCode())>=400){
				return false;
			}

			// The response body is parsed as a JSON array of strings, e.g. ["FX","FBB"].
			String[] terminalUsersArray = new Gson().fromJson(wscTerminalUser.getResp(), String[].class);
			terminalUsers = new ArrayList<>(Arrays.asList(terminalUsersArray));

			return true;
		}

		@RequiresApi(api = Build.VERSION_CODES.M)
		@Override
		protected void onPostExecute(final Boolean success) {

			if(success){

				Spinner spin = (Spinner) findViewById(R.id.simpleSpinner);
				// The activity is registered before the adapter and selection are set, so
				// selections, including the one restored below, go through onItemSelected.
				spin.setOnItemSelectedListener(KeyboardActivity.this);


				// Only PINs whose active field is "enabled" and whose type contains "voice", both
				// compared in lower case, are added to pinList.
				if(LoginAction.globalVariables.getPinInformationList() != null){

					for (int i = 0; i < LoginAction.globalVariables.getPinInformationList().size(); i++) {

						PIN pin = LoginAction.globalVariables.getPinInformationList().get(i);
						if(pin.getActive().toLowerCase().equals("enabled")
								&& pin.getType().toLowerCase().contains("voice")){
							pinList.add(pin);
						}
					}

					PinDialerAdapter customAdapter = new PinDialerAdapter(getApplicationContext(), pinList);

					if(LoginAction.globalVariables.getPinInformationList() != null){
						spin.setAdapter(customAdapter);
						// Preselects the spinner entry the adapter reports for the PIN saved under
						// lastUsedVoicePIN.
						int spinnerPosition = customAdapter.getPosition(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("lastUsedVoicePIN", ""));
						spin.setSelection(spinnerPosition);
					}
				}

				Button service_fx = (Button) findViewById(R.id.button_FX);
				Button service_speedcast = (Button) findViewById(R.id.button_speedcast);
				Button service_fbb = (Button) findViewById(R.id.button_FBB);

				// Counts how many of the three zone buttons are made visible; names other than FX,
				// Speedcast and FBB are ignored.
				int counterService = 0;
				for(int i = 0; i < terminalUsers.size(); i++) {

					// Each recognised zone shows its button, whose click handler needs at least 10
					// characters in the field and a selected PIN before it opens PhoneActivity
					// with terminal prefix "7" for FX, "8" for Speedcast or "9" for FBB.
					if(terminalUsers.get(i).equals("FX")){

						counterService++;
						service_fx.setVisibility(View.VISIBLE);
						service_fx.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {

								EditText numberEditText = (EditText) findViewById(R.id.insert_number);
								String number = numberEditText.getText().toString();

								// The length counts every character in the field, including * and
								// #.
								if(number.length() < 10){
									Toast.makeText(getApplicationContext(), "Too small call number.", Toast.LENGTH_LONG).show();
								} else {

									if(!selectedPin.equals("")){
										Intent intent = new Intent(KeyboardActivity.this, PhoneActivity.class);
										intent.putExtra("pin", selectedPin);
										intent.putExtra("terminal", "7");
										intent.putExtra("number", numberEditText.getText().toString());
										intent.putExtra("type", "external");
										intent.putExtra("pinCode", selectedPin);
										startActivity(intent);
									} else {

										Toast.makeText(getApplicationContext(), "Please select PIN.", Toast.LENGTH_LONG).show();
									}
								}
							}
						});

					} else if(terminalUsers.get(i).equals("Speedcast")){

						counterService++;
						service_speedcast.setVisibility(View.VISIBLE);
						service_speedcast.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {

								EditText numberEditText = (EditText) findViewById(R.id.insert_number);
								String number = numberEditText.getText().toString();

								if(number.length() < 10){
									Toast.makeText(getApplicationContext(), "Too small call number.", Toast.LENGTH_LONG).show();
								} else {

									if(!selectedPin.equals("")){
										Intent intent = new Intent(KeyboardActivity.this, PhoneActivity.class);
										intent.putExtra("pin", selectedPin);
										intent.putExtra("terminal", "8");
										intent.putExtra("number", numberEditText.getText().toString());
										intent.putExtra("type", "external");
										intent.putExtra("pinCode", selectedPin);
										startActivity(intent);
									} else {

										Toast.makeText(getApplicationContext(), "Please select PIN.", Toast.LENGTH_LONG).show();
									}
								}
							}
						});
					} else if(terminalUsers.get(i).equals("FBB")){

						counterService++;
						service_fbb.setVisibility(View.VISIBLE);
						service_fbb.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {

								EditText numberEditText = (EditText) findViewById(R.id.insert_number);
								String number = numberEditText.getText().toString();

								if(number.length() < 10){
									Toast.makeText(getApplicationContext(), "Too small call number.", Toast.LENGTH_LONG).show();
								} else {

									if(!selectedPin.equals("")){
										Intent intent = new Intent(KeyboardActivity.this, PhoneActivity.class);
										intent.putExtra("pin", selectedPin);
										intent.putExtra("terminal", "9");
										intent.putExtra("number", numberEditText.getText().toString());
										intent.putExtra("type", "external");
										intent.putExtra("pinCode", selectedPin);
										startActivity(intent);
									} else {

										Toast.makeText(getApplicationContext(), "Please select PIN.", Toast.LENGTH_LONG).show();
									}
								}
							}
						});
					}
				}

				// When exactly one button is visible its gravity is centred, checking FBB first,
				// then FX, and otherwise Speedcast.
				if(counterService == 1){

					if(service_fbb.getVisibility() == View.VISIBLE) {

						service_fbb.setGravity(Gravity.CENTER);

					} else {

						if(service_fx.getVisibility() == View.VISIBLE) {

							service_fx.setGravity(Gravity.CENTER);

						} else {

							service_speedcast.setGravity(Gravity.CENTER);
						}
					}
				}

			} else {

				// On failure the body is read as a ServiceResponse to show its message; if that
				// parse or lookup throws, a generic toast is shown instead.
				try {
					ServiceResponse serviceResponse =  new Gson().fromJson(wscTerminalUser.getResp(), ServiceResponse.class);
					Toast.makeText(getApplicationContext(), serviceResponse.getMessage(), Toast.LENGTH_LONG).show();
				} catch (Exception ex) {
					Toast.makeText(getApplicationContext(), "Unexpected error.", Toast.LENGTH_LONG).show();
				}
			}
			// Hides the progress shown in onCreate on both the success and the failure path.
			Util.showProgress(false, getBaseContext(), getWindow().getDecorView());
		}

		@Override
		protected void onCancelled() {
			// Cancellation also hides the progress, because onPostExecute is not called for a
			// cancelled task.
			Util.showProgress(false, getBaseContext(), getWindow().getDecorView());
		}
	}
}

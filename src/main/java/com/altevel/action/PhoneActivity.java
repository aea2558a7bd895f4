/*
 * Outgoing call screen that builds a SIP address from the terminal prefix, the dialed number and
 * the server address from the login globals. It places an audio call through ReceiverService's SIP
 * manager and shows the contact's name and avatar. Mute, speaker and end buttons act on the call.
 * The proximity sensor, registered between onResume and onPause, swaps views and screen brightness
 * while the phone is near. Ending the call, by the button or by the listener on end, busy or a
 * setup error, posts the PIN balance update, then reloads the user's PINs with this activity as
 * callback, and onTaskComplete finishes the screen.
 */
package com.altevel.action;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.altevel.LoginAction;
import com.altevel.R;
import com.altevel.asyncTask.ContactsStoreAsyncTask;
import com.altevel.asyncTask.LoadPinsUserAsyncTask;
import com.altevel.asyncTaskComplete.PinsTaskComplete;
import com.altevel.service.ReceiverService;
import com.altevel.source.Contact;
import com.altevel.source.PIN;
import com.altevel.util.WebServiceClient;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneActivity extends AppCompatActivity implements SensorEventListener, PinsTaskComplete {

	private Sensor mProximity;
	/**
	 * Distance readings from -4 to 4 inclusive count as near.
	 */
	private static final int SENSOR_SENSITIVITY = 4;
	private SensorManager mSensorManager;
	public String sipAddress = null;
	public SipAudioCall call = null;
	/**
	 * Speaker state, toggled by the speaker button and applied again when the call is established.
	 */
	public boolean soundOutput = false;
	/**
	 * PIN code sent with the balance update after the call.
	 */
	public String pinCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.phone_incoming);

		String terminalAddress = getIntent().getStringExtra("terminal");
		String dialedNumber = getIntent().getStringExtra("number");
		String type = getIntent().getStringExtra("type");
		pinCode = getIntent().getStringExtra("pinCode");

		// For "external" calls only the digits are kept, e.g. "+1 (555) 010-99" gives "155501099";
		// "internal" numbers pass unchanged, and any other type leaves the number empty.
		String number = "";
		if(type.equals("external")){
			Pattern p = Pattern.compile("\\d+");
			Matcher m = p.matcher(dialedNumber);
			while(m.find()) {
				number += m.group();
			}
		} else if(type.equals("internal")) {
			number = dialedNumber;
		}

		// e.g. terminal "7" and digits "5551234567" give "75551234567@" followed by the server
		// address.
		sipAddress = terminalAddress + number + "@" + LoginAction.globalVariables.getIpServer();

		// A call is only placed once ReceiverService has a SIP manager; otherwise the user is
		// asked to restart and the screen closes.
		if (ReceiverService.managerReceiver != null) {

			Contact contact = Contact.findContactByNumber(number);
			ImageView imag = (ImageView)findViewById(R.id.phone_avatar_image);
			imag.setImageBitmap(contact.getAvatar());

			TextView nameTextView = (TextView) findViewById(R.id.userCall2);
			nameTextView.setText(contact.getName());

			TextView numberTextView = (TextView) findViewById(R.id.userCall);
			numberTextView.setText(number);

			// The call is started before the buttons are wired; their handlers check call for null
			// because setup can fail.
			initiateCall();

			// Stores the dialed number in the background through ContactsStoreAsyncTask.
			ContactsStoreAsyncTask contactsStoreAsyncTask = new ContactsStoreAsyncTask(this.getApplicationContext(), number);
			contactsStoreAsyncTask.execute();

			final ToggleButton mute = (ToggleButton) findViewById(R.id.toggle_mute);
			mute.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (call != null) {
						call.toggleMute();
					}
				}
			});

			final ToggleButton speaker = (ToggleButton) findViewById(R.id.toggle_speaker);
			speaker.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// The flag flips even when there is no call yet, so onCallEstablished applies
					// the latest choice.
					soundOutput = !soundOutput;
					if (call != null) {
						call.setSpeakerMode(soundOutput);
					}
				}
			});

			Button endcall = (Button) findViewById(R.id.end_call);
			endcall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Errors while ending are only printed; the toast and the balance update run
					// in every case.
					try {
						if (call != null) {
							call.endCall();
							call.close();
						}
					} catch (Exception e) {
						System.out.println(e.toString());
					}
					Toast.makeText(getApplicationContext(),
							"Update pin Balance.", Toast.LENGTH_LONG).show();

					UpdateBalancePinsMobile updateBalancePinsMobile = new UpdateBalancePinsMobile();
					updateBalancePinsMobile.execute();
				}
			});

			// The proximity sensor is fetched here and registered in onResume.
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		} else {
			Toast.makeText(getBaseContext(), "Please restart your app.", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@SuppressLint("LongLogTag")
	public void initiateCall() {
		try {
			SipAudioCall.Listener listener = new SipAudioCall.Listener() {

				@Override
				public void onCallEstablished(SipAudioCall call) {
					// Audio starts only once the call is established, using the current speaker
					// choice.
					call.startAudio();
					call.setSpeakerMode(soundOutput);
				}

				// The SIP stack calls these on its own thread, so toasts and the balance update
				// run on the UI thread.
				@Override
				public void onCallEnded(SipAudioCall call) {
					try {
						call.endCall();
						call.close();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										"Update pin Balance.", Toast.LENGTH_LONG).show();
								UpdateBalancePinsMobile updateBalancePinsMobile = new UpdateBalancePinsMobile();
								updateBalancePinsMobile.execute();
							}
						});
					} catch (SipException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCallHeld(SipAudioCall call) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "User hold phone.", Toast.LENGTH_LONG).show();
						}
					});
				}

				@Override
				public void onCallBusy(SipAudioCall call) {
					try {
						call.endCall();
						call.close();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										"Update pin Balance.", Toast.LENGTH_LONG).show();
								UpdateBalancePinsMobile updateBalancePinsMobile = new UpdateBalancePinsMobile();
								updateBalancePinsMobile.execute();
							}
						});
					} catch (SipException e) {
						e.printStackTrace();
					}
				}
			};

			// Places the call from the local profile's URI to sipAddress with a 30 second timeout;
			// the listener callbacks drive everything after that.
			call = ReceiverService.managerReceiver.makeAudioCall(ReceiverService.meReceiver.getUriString(), sipAddress, listener, 30);

		} catch (Exception e) {
			// If setup throws, the error is shown, the local profile is closed on the manager, and
			// a call object that was already returned is closed and followed by the balance
			// update.
			Toast.makeText(getBaseContext(),e.toString(), Toast.LENGTH_LONG).show();
			Log.i("PhoneActivity/InitiateCall", "Error when trying to close manager.", e);
			if (ReceiverService.meReceiver != null) {
				try {
					ReceiverService.managerReceiver.close(ReceiverService.meReceiver.getUriString());
				} catch (Exception ee) {
					Log.i("PhoneActivity/InitiateCall", "Error when trying to close manager.", ee);
					ee.printStackTrace();
				}
			}
			if (call != null) {
				call.close();
				Toast.makeText(getApplicationContext(),
						"Update pin Balance.", Toast.LENGTH_LONG).show();
				UpdateBalancePinsMobile updateBalancePinsMobile = new UpdateBalancePinsMobile();
				updateBalancePinsMobile.execute();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Proximity updates arrive only while the screen is in the foreground; onPause removes the
		// listener.
		mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
	}

	/**
	 * Leaving the screen, by the back button too, ends and closes a call still open.
	 */
	@Override
	protected void onDestroy() {
		if (call != null) {
			try {
				call.endCall();
			} catch (SipException e) {
				e.printStackTrace();
			}
			call.close();
		}
		super.onDestroy();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {

			WindowManager.LayoutParams params = getWindow().getAttributes();

			// Near shows screen_near and sets brightness to -1, which hands brightness back to the
			// user's setting; far shows screen_far at full brightness 1.
			if ((event.values[0] >= -SENSOR_SENSITIVITY) && (event.values[0] <= SENSOR_SENSITIVITY)) {
				findViewById(R.id.screen_near).setVisibility(View.VISIBLE);
				findViewById(R.id.screen_far).setVisibility(View.GONE);
				params.screenBrightness = -1.0f;
				getWindow().setAttributes(params);
			} else {
				findViewById(R.id.screen_near).setVisibility(View.GONE);
				findViewById(R.id.screen_far).setVisibility(View.VISIBLE);
				params.screenBrightness = 1;
				getWindow().setAttributes(params);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onTaskComplete(ArrayList<PIN> result) {
		// Closes the call screen once the PIN list has been reloaded, the last step of the
		// post-call chain.
		finish();
	}

	/**
	 * Posts the PIN code so the server updates its balance, then reloads the user's PINs.
	 */
	public class UpdateBalancePinsMobile extends AsyncTask<Void, Void, Boolean> {

		private WebServiceClient wsc;

		@Override
		protected Boolean doInBackground(Void... params) {

			String params1 = "pinCode="+ pinCode;
			wsc=new WebServiceClient("/sigmabasews/PINService/updateBalancePinsMobile", params1, "POST");
			wsc.execute();

			// Returns true without checking the response, so the PIN reload in onPostExecute runs
			// whatever the server returned.
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			// The reload is given this activity, whose onTaskComplete then finishes it.
			LoadPinsUserAsyncTask loadPinsUserAsyncTask = new LoadPinsUserAsyncTask(PhoneActivity.this);
			loadPinsUserAsyncTask.execute();
		}
	}
}

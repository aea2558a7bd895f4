/*
 * Shows a full-screen call screen with the caller taken from the userCall extra. For callType
 * receive, it wires the answer and end buttons to IncomingCallReceiver, disables the keyguard
 * until onDestroy and briefly wakes the screen. After the call is answered, the proximity sensor
 * turns the screen dark when near and bright when far; it is registered only between onResume and
 * onPause. The static contextCallGui lets endIntent finish the shown instance from other code.
 */
package com.altevel.action;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.altevel.R;
import com.altevel.receiver.IncomingCallReceiver;

public class IncomingCallGuiAction extends AppCompatActivity implements SensorEventListener {

    /**
     * Proximity readings from -4 to 4 count as near, e.g. 0 is near and 5 is far.
     */
    private static final int SENSOR_SENSITIVITY = 4;
    /**
     * Holds the current instance for endIntent. It is null before the first onCreate and after
     * that instance is destroyed, and endIntent then does nothing.
     */
    public static IncomingCallGuiAction contextCallGui = null;

    /**
     * Set when the answer button is pressed; sensor events change brightness only after that.
     */
    private boolean answerBoolean = false;
    /**
     * Created only for receive calls, so onDestroy checks it for null.
     */
    private KeyguardManager.KeyguardLock kl;

    private SensorManager mSensorManager;
    private Sensor mProximity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.phone_incoming);

        String fromNumber = getIntent().getStringExtra("userCall");

        TextView fromTxtView = (TextView) findViewById(R.id.userCall);
        fromTxtView.setText(fromNumber);

        String callType = getIntent().getStringExtra("callType");
        // For other call types the buttons get no listeners, and the keyguard and screen are left
        // alone.
        if (callType.equals("receive")) {
            Button takeButton = (Button) findViewById(R.id.answer);
            takeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IncomingCallReceiver.answerIncomingCall();
                    answerBoolean = true;
                }
            });

            Button endButton = (Button) findViewById(R.id.end_call);
            endButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IncomingCallReceiver.rejectIncomingCall();
                    // Ends the screen after rejecting; onDestroy then re-enables the keyguard.
                    finish();
                }
            });
        }

        contextCallGui = this;

        if (callType.equals("receive")) {
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            kl = km.newKeyguardLock("MyKeyguardLock");
            // Disables the keyguard so the incoming call shows over the lock screen, until
            // onDestroy re-enables it.
            kl.disableKeyguard();

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

            PowerManager.WakeLock wl = pm.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP |
                            PowerManager.ON_AFTER_RELEASE, "MyWakeLock");

            // Acquiring with ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE keeps
            // it on for a while after the immediate release, so no lock stays held.
            wl.acquire();
            wl.release();
        }

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Registered here and unregistered in onPause, so the sensor reports only while this
        // screen is in front.
        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause(){
        super.onPause();
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            if (answerBoolean) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                if (event.values[0] >= -SENSOR_SENSITIVITY && event.values[0] <= SENSOR_SENSITIVITY) {
                    // Near: 0 turns the backlight off against the face. Far: 1 forces full
                    // brightness.
                    params.screenBrightness = 0;
                    getWindow().setAttributes(params);
                } else {
                    params.screenBrightness = 1;
                    getWindow().setAttributes(params);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onDestroy() {
        if (kl != null) {
            kl.reenableKeyguard();
        }
        // Cleared only while it still points to this instance, so a newer screen's reference
        // survives when an older one is destroyed later.
        if (contextCallGui == this) {
            contextCallGui = null;
        }
        super.onDestroy();
    }

    public static void endIntent(){
        // Does nothing when no instance is shown.
        if (contextCallGui != null) {
            contextCallGui.finish();
        }
    }
}

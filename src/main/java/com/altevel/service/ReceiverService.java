/*
 * Keeps the device registered with a SIP server so that incoming calls arrive as broadcasts.
 * onCreate registers an IncomingCallReceiver for the action android.SipDemo.INCOMING_CALL, and
 * onDestroy unregisters it and closes the profile. Each onStartCommand creates the SipManager
 * once, then reopens the local profile from default shared preferences, passing a PendingIntent
 * that broadcasts that action. The profile and manager are published in the static meReceiver and
 * managerReceiver for other code, and status keeps the last registration text.
 */
package com.altevel.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.sip.SipException;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.net.sip.SipRegistrationListener;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.altevel.receiver.IncomingCallReceiver;

import java.text.ParseException;

public class ReceiverService extends Service {
    public SipManager manager = null;
    public static SipProfile meReceiver = null;
    public static SipManager managerReceiver = null;
    public SipProfile me = null;
    public IncomingCallReceiver callReceiver;
    private String status = "";

    public ReceiverService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only by starting it.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        callReceiver = new IncomingCallReceiver();
        registerReceiver(callReceiver, new IntentFilter("android.SipDemo.INCOMING_CALL"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        reopenLocalProfile();
        return (super.onStartCommand(intent, flags, startId));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(callReceiver);
        closeLocalProfile();
        super.onDestroy();
    }

    private void reopenLocalProfile() {
        initializeManager();
    }

    public void initializeManager() {
        // The manager is kept across starts. SipManager.newInstance returns null where the SIP API
        // is unsupported, and the next method checks for that.
        if (manager == null) {
            manager = SipManager.newInstance(this);
        }
        initializeLocalProfile();
    }

    public void initializeLocalProfile() {

        if (manager == null) {
            return;
        }

        // Closing the current profile first keeps each start from leaving an earlier profile open.
        if (me != null) {
            closeLocalProfile();
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String username = prefs.getString("namePref", "");
        // Only the domain has a non-empty default, so until a username and password are saved the
        // check below returns and nothing is opened.
        String domain = prefs.getString("domainPref", "10.0.0.254");
        String password = prefs.getString("passPref", "");

        if (username.length() == 0 || domain.length() == 0 || password.length() == 0) {
            return;
        }

        try {
            SipProfile.Builder builder = new SipProfile.Builder(username, domain);
            builder.setPassword(password);
            me = builder.build();

            Intent i = new Intent();
            i.setAction("android.SipDemo.INCOMING_CALL");
            // The PendingIntent broadcasts the same action that onCreate registered callReceiver
            // for, so incoming calls reach that receiver.
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, Intent.FILL_IN_DATA);
            manager.open(me, pi, null);
            ReceiverService.meReceiver = me;

            // Every callback, failure included, stores the manager in managerReceiver, so it is
            // set once registration starts, whatever the outcome.
            manager.setRegistrationListener(me.getUriString(), new SipRegistrationListener() {
                public void onRegistering(String localProfileUri) {
                    status = "Registering with SIP Server...";
                    ReceiverService.managerReceiver = manager;
                }

                public void onRegistrationDone(String localProfileUri, long expiryTime) {
                    status = "Ready";
                    ReceiverService.managerReceiver = manager;
                }

                public void onRegistrationFailed(String localProfileUri, int errorCode,
                                                 String errorMessage) {
                    status = "Registration failed.  Please check settings.";
                    ReceiverService.managerReceiver = manager;
                }
            });

        } catch (ParseException pe) {
            status = "Connection Error.";
        } catch (SipException se) {
            status = "Connection error.";
        } catch (Exception e) {
            stopService(new Intent(getBaseContext(), ReceiverService.class));
            e.printStackTrace();
        }
    }

    /**
     * Errors while closing are ignored and me is left set, so the next initializeLocalProfile
     * closes it again before building a new one.
     */
    public void closeLocalProfile() {
        if (manager == null) {
            return;
        }
        try {
            if (me != null) {
                manager.close(me.getUriString());
            }
        } catch (Exception ee) {
        }
    }
}

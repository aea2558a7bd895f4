/*
 * Handles the broadcast for an incoming SIP call. onReceive takes the call from the SIP manager
 * held by ReceiverService and keeps it in a static field. It then opens IncomingCallGuiAction with
 * the caller's user name. answerIncomingCall and rejectIncomingCall act on that stored call, so a
 * call must have been received before either is used. When the call ends, the listener closes the
 * call screen.
 */
package com.altevel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.sip.SipAudioCall;

import com.altevel.action.IncomingCallGuiAction;
import com.altevel.service.ReceiverService;

/**
 * Takes the incoming SIP call that the SIP stack announces, shows IncomingCallGuiAction for it, and
 * answers or rejects it from there.
 */
public class IncomingCallReceiver extends BroadcastReceiver {

    /**
     * Holds only the latest call; each new broadcast replaces it.
     */
    private static SipAudioCall incomingCall = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            SipAudioCall.Listener listener = new SipAudioCall.Listener() {
                @Override
                public void onCallEnded(SipAudioCall call) {
                    IncomingCallGuiAction.endIntent();
                }
            };
            // The listener is attached as the call is taken, so a call ended by the other side
            // closes the screen.
            incomingCall = ReceiverService.managerReceiver.takeAudioCall(intent, listener);

            Intent callGui = new Intent(context, IncomingCallGuiAction.class);
            callGui.putExtra("userCall", incomingCall.getPeerProfile().getUserName());
            callGui.putExtra("callType", "receive");
            callGui.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(callGui);
        } catch (Exception e) {
            e.printStackTrace();
            // If the call was taken but the screen could not be opened, the call is closed.
            if (incomingCall != null) {
                incomingCall.close();
            }
        }
    }

    public static void answerIncomingCall() {
        try {
            // Answers with a 30-second timeout, then starts the audio with the speaker off.
            incomingCall.answerCall(30);
            incomingCall.startAudio();
            incomingCall.setSpeakerMode(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void rejectIncomingCall() {
        try {
            incomingCall.endCall();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closed even when ending the call threw, so the call is released either way.
        incomingCall.close();
    }
}

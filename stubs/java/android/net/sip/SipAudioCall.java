// Stand-in for android.net.sip.SipAudioCall (not in Robolectric's Android 15): holds only the members the app calls.
package android.net.sip;

import android.os.Handler;
import android.os.Looper;

/**
 * A call with no network or audio behind it: it keeps its state (ringing, in call, muted,
 * speaker) and tells its listener when it is established or ends. Made by SipManager.
 */
public class SipAudioCall {

    private final SipProfile peer;
    private final Listener listener;
    private boolean ringing;
    private boolean inCall;
    private boolean ended;
    private boolean closed;
    private boolean muted;
    private boolean speaker;

    SipAudioCall(SipProfile peer, Listener listener, boolean incoming) {
        this.peer = peer;
        this.listener = listener;
        if (incoming) {
            ringing = true;
        } else {
            establish();
        }
    }

    private void establish() {
        inCall = true;
        if (listener != null) {
            listener.onCallEstablished(this);
        }
    }

    /** Answers a ringing incoming call; any other call throws. */
    public void answerCall(int timeout) throws SipException {
        if (!ringing) {
            throw new SipException("No ringing call to answer");
        }
        ringing = false;
        establish();
    }

    /**
     * Ends the call. As on a phone, the listener hears of it later (posted to the main thread),
     * and not at all when the call is closed first; later calls do nothing.
     */
    public void endCall() throws SipException {
        if (end()) {
            new Handler(Looper.getMainLooper()).post(this::tellEnded);
        }
    }

    /** The remote side hangs up: ends the call and tells the listener once. */
    public void peerHangUp() {
        if (end()) {
            tellEnded();
        }
    }

    private boolean end() {
        boolean wasOn = !ended;
        ended = true;
        ringing = false;
        inCall = false;
        return wasOn;
    }

    private void tellEnded() {
        if (!closed && listener != null) {
            listener.onCallEnded(this);
        }
    }

    /** Releases the call without telling the listener; it can no longer ring, be answered or end. */
    public void close() {
        closed = true;
        end();
    }

    /** No audio device: nothing to start. */
    public void startAudio() {
    }

    public void setSpeakerMode(boolean speakerMode) {
        speaker = speakerMode;
    }

    public boolean isSpeakerMode() {
        return speaker;
    }

    public void toggleMute() {
        muted = !muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isInCall() {
        return inCall;
    }

    public SipProfile getPeerProfile() {
        return peer;
    }

    /**
     * Told what happens to a call; every method does nothing unless overridden.
     */
    public static class Listener {

        public void onCallEstablished(SipAudioCall call) {
        }

        public void onCallEnded(SipAudioCall call) {
        }

        public void onCallHeld(SipAudioCall call) {
        }

        public void onCallBusy(SipAudioCall call) {
        }
    }
}

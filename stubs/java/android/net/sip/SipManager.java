// Stand-in for android.net.sip.SipManager (not in Robolectric's Android 15): holds only the members the app calls.
package android.net.sip;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The phone's SIP stack without a network: open profiles register at once, outgoing calls are
 * established at once, and {@link #ring(String)} plays an incoming call from the network side.
 */
public class SipManager {

    /** Extra of the incoming-call intent holding the caller's URI. */
    public static final String EXTRA_CALLER = "android.net.sip.CALLER";

    private final Context context;
    /** Open local profile URIs, each with the PendingIntent that announces its incoming calls. */
    private final Map<String, PendingIntent> opened = new LinkedHashMap<>();
    private SipAudioCall lastCall;

    private SipManager(Context context) {
        this.context = context;
    }

    /** Always available here (the real one gives null where SIP is unsupported). */
    public static SipManager newInstance(Context context) {
        return new SipManager(context);
    }

    /** Opens the profile for calls; a listener given here is told of its registration. */
    public void open(SipProfile localProfile, PendingIntent incomingCallPendingIntent,
                     SipRegistrationListener listener) throws SipException {
        opened.put(localProfile.getUriString(), incomingCallPendingIntent);
        if (listener != null) {
            setRegistrationListener(localProfile.getUriString(), listener);
        }
    }

    /** Registration of an open profile always succeeds (no server); other URIs throw. */
    public void setRegistrationListener(String localProfileUri, SipRegistrationListener listener)
            throws SipException {
        checkOpen(localProfileUri);
        listener.onRegistering(localProfileUri);
        listener.onRegistrationDone(localProfileUri, System.currentTimeMillis() + 3600 * 1000L);
    }

    /** A call from an open profile to a valid peer URI, established at once. */
    public SipAudioCall makeAudioCall(String localProfileUri, String peerProfileUri,
                                      SipAudioCall.Listener listener, int timeout) throws SipException {
        checkOpen(localProfileUri);
        lastCall = new SipAudioCall(profile(peerProfileUri), listener, false);
        return lastCall;
    }

    /** The ringing call announced by an intent sent by {@link #ring(String)}. */
    public SipAudioCall takeAudioCall(Intent incomingCallIntent, SipAudioCall.Listener listener)
            throws SipException {
        String caller = incomingCallIntent == null ? null : incomingCallIntent.getStringExtra(EXTRA_CALLER);
        if (caller == null) {
            throw new SipException("Not an incoming call intent");
        }
        lastCall = new SipAudioCall(profile(caller), listener, true);
        return lastCall;
    }

    /** Network side: a call from callerUri reaches every open profile through its PendingIntent. */
    public void ring(String callerUri) throws SipException {
        Intent fillIn = new Intent().putExtra(EXTRA_CALLER, callerUri);
        try {
            for (PendingIntent pi : opened.values()) {
                pi.send(context, 0, fillIn);
            }
        } catch (PendingIntent.CanceledException e) {
            throw new SipException(e.toString());
        }
    }

    /** The call most recently made or taken here, or null. */
    public SipAudioCall getLastCall() {
        return lastCall;
    }

    /** Closes the profile: it gets no more calls. */
    public void close(String localProfileUri) throws SipException {
        opened.remove(localProfileUri);
    }

    private void checkOpen(String localProfileUri) throws SipException {
        if (!opened.containsKey(localProfileUri)) {
            throw new SipException("Profile not open: " + localProfileUri);
        }
    }

    private static SipProfile profile(String uri) throws SipException {
        try {
            return SipProfile.parse(uri);
        } catch (ParseException e) {
            throw new SipException(e.getMessage());
        }
    }
}

// Stand-in for android.net.sip.SipRegistrationListener (not in Robolectric's Android 15): holds only the members the app calls.
package android.net.sip;

/**
 * Told how the registration of a local profile goes.
 */
public interface SipRegistrationListener {

    void onRegistering(String localProfileUri);

    void onRegistrationDone(String localProfileUri, long expiryTime);

    void onRegistrationFailed(String localProfileUri, int errorCode, String errorMessage);
}

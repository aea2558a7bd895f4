// Stand-in for android.net.sip.SipException (not in Robolectric's Android 15): holds only the members the app calls.
package android.net.sip;

/**
 * A failure of the SIP stand-in.
 */
public class SipException extends Exception {

    public SipException() {
    }

    public SipException(String message) {
        super(message);
    }
}

// Stand-in for android.net.sip.SipProfile (not in Robolectric's Android 15): holds only the members the app calls.
package android.net.sip;

import java.text.ParseException;

/**
 * A SIP account: user name and domain (URI "sip:user@domain"), and a password.
 */
public class SipProfile {

    private final String userName;
    private final String domain;
    private String password;

    private SipProfile(String userName, String domain) {
        this.userName = userName;
        this.domain = domain;
    }

    /** Reads "sip:user@domain" or "user@domain". */
    static SipProfile parse(String uri) throws ParseException {
        String s = uri == null ? "" : uri.startsWith("sip:") ? uri.substring(4) : uri;
        int at = s.lastIndexOf('@');
        if (at < 0) {
            throw new ParseException("Not a SIP URI: " + uri, 0);
        }
        return new Builder(s.substring(0, at), s.substring(at + 1)).build();
    }

    public String getUriString() {
        return "sip:" + userName + "@" + domain;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Builds a SipProfile. User name and domain must be non-empty, without '@' or blanks.
     */
    public static class Builder {

        private final SipProfile profile;

        public Builder(String userName, String serverDomain) throws ParseException {
            check(userName);
            check(serverDomain);
            profile = new SipProfile(userName, serverDomain);
        }

        private static void check(String part) throws ParseException {
            if (part == null || part.isEmpty() || part.matches(".*[@\\s].*")) {
                throw new ParseException("Bad SIP URI part: " + part, 0);
            }
        }

        public Builder setPassword(String password) {
            profile.password = password;
            return this;
        }

        public SipProfile build() {
            return profile;
        }
    }
}

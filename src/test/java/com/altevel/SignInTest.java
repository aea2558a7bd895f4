/*
 * Tests sign in through LoginAction against the seeded web service. Each test first calls
 * TestApp.fresh, because GlobalVariables and the server data are static and shared across tests.
 * The tests then drive the sign-in form or stored preferences and check the resulting user, pins,
 * recent calls, saved credentials, toasts and started activity.
 */
package com.altevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.altevel.action.HomeAction;
import com.altevel.source.ContactsLastCall;
import com.altevel.source.PhoneLastCalls;
import com.altevel.source.User;
import com.altevel.util.GlobalVariables;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign in on LoginAction's "SIGN IN" tab against the web service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInLoadsUserPinsAndRecentCallsStoresTheCredentialsAndOpensHome() {
        TestApp.fresh();
        Application app = RuntimeEnvironment.getApplication();
        // A one-entry recent-calls list is saved while alice is the current user, so the test can
        // check that sign in brings it back under extension 1002.
        ContactsLastCall call = new ContactsLastCall("1002", "Bruno Costa", null, "Server");
        call.setLastCallsList(new ArrayList<PhoneLastCalls>());
        call.getLastCallsList().add(new PhoneLastCalls(new Date(), "42"));
        ArrayList<ContactsLastCall> calls = new ArrayList<>();
        calls.add(call);
        LoginAction.globalVariables.setUser(new User("alice", "alice123"));
        ContactsLastCall.saveLastCallsList(app, calls);

        // TestApp.signIn clears stored credentials, submits the form and returns only once
        // HomeAction has been started.
        TestApp.signIn("alice", "alice123");
        GlobalVariables g = LoginAction.globalVariables;
        assertEquals("Alice Martins", g.getUser().getRealName());
        assertEquals("1001", g.getUser().getExtension());
        // Seven is the number of pins the server's seed data holds for alice.
        assertEquals(7, g.getPinInformationList().size());
        // The map is keyed by extension, so the entry saved for "1002" is looked up by that
        // string.
        assertEquals("Bruno Costa", g.getLastCallsListHashMap().get("1002").getName());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A successful sign in saves the credentials in the default preferences, under the same
        // keys that storedCredentialsSignInAtStart seeds.
        assertEquals("alice", prefs.getString("username", ""));
        assertEquals("alice123", prefs.getString("password", ""));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefusedOnTheForm() {
        TestApp.fresh();
        // These permissions are granted up front so that no permission request is started.
        // Otherwise that request would be the next started activity, and the null check at the end
        // would fail.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_SIP,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
        LoginAction login = Robolectric.buildActivity(LoginAction.class).setup().get();
        View form = TestApp.signInForm(login);
        EditText username = form.findViewById(R.id.username);
        EditText password = form.findViewById(R.id.password);
        String required = login.getString(R.string.error_field_required);

        // The username is left empty, so the required-field error lands on the username field.
        password.setText("alice123");
        form.findViewById(R.id.sign_in_button).performClick();
        assertEquals(required, String.valueOf(username.getError()));
        username.setText("alice");
        password.setText("");
        form.findViewById(R.id.sign_in_button).performClick();
        assertEquals(required, String.valueOf(password.getError()));
        // Submitting again clears the username's earlier error once that field is filled.
        assertNull(username.getError());

        password.setText("alice124");
        form.findViewById(R.id.sign_in_button).performClick();
        // A form that passes validation is answered by the server asynchronously, so the test
        // waits on the looper for the toast.
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
        // The two refused submissions above showed field errors but no toast, so only the server's
        // refusal adds one.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void storedCredentialsSignInAtStart() {
        TestApp.fresh();
        // With credentials already stored, LoginAction signs in by itself as soon as it starts,
        // with no form input.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("username", "bruno").putString("password", "bruno123").apply();
        LoginAction login = Robolectric.buildActivity(LoginAction.class).setup().get();
        TestApp.next(login, HomeAction.class);
        assertEquals("Bruno Costa", LoginAction.globalVariables.getUser().getRealName());
    }
}

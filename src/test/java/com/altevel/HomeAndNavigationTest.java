/*
 * Tests the home screen and the shared navigation after signing in through TestApp. Each test
 * builds its own state in the shared preferences and in the global session object
 * LoginAction.globalVariables, then checks what the screens show. The screens checked are the
 * drawer profile header, the recent calls list, and the data PIN spinner with its filtering rules.
 * The tests also check which activity each drawer and bottom-bar item starts, the receiver service
 * that sign-in starts, and log out. Log out must close the server session, wipe the stored
 * credentials and global state, and keep recent calls per account.
 */
package com.altevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.altevel.action.ContactsUserAction;
import com.altevel.action.HomeAction;
import com.altevel.action.KeyboardActivity;
import com.altevel.action.PinDataAction;
import com.altevel.action.PinUserAction;
import com.altevel.action.ProximityAction;
import com.altevel.action.TutorialAction;
import com.altevel.adapters.ContactsLastCallRecyclerAdapter;
import com.altevel.service.ReceiverService;
import com.altevel.source.ContactsLastCall;
import com.altevel.source.PIN;
import com.altevel.source.PhoneLastCalls;
import com.altevel.source.User;
import com.altevel.util.GlobalVariables;
import com.altevel.util.Util;
import com.altevel.util.WebServiceClient;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * HomeAction and BaseActivity's drawer, bottom bar and log out, after a real sign in against the
 * web service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAndNavigationTest {
    /**
     * Both fields are created per test instance against the Robolectric application, so they see
     * the preferences each test writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void homeShowsTheProfileRecentCallsNewestFirstAndTheLastUsedDataPin() {
        TestApp.fresh();
        ArrayList<ContactsLastCall> calls = new ArrayList<>();
        // Saved out of time order (1000, 3000, 2000) so the home list has to sort them.
        calls.add(call("1002", 1000));
        calls.add(call("1003", 3000));
        calls.add(call("555123", 2000));
        // The user is set before saving because the saved calls belong to an account, as the
        // log-out test shows.
        LoginAction.globalVariables.setUser(new User("alice", "alice123"));
        ContactsLastCall.saveLastCallsList(app, calls);
        prefs.edit().putString("lastUsedDataPIN", "100000000005").apply();

        HomeAction home = TestApp.signIn("alice", "alice123");
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Alice Martins", ((TextView) header.findViewById(R.id.user_nav_name)).getText().toString());
        assertEquals("alice@example.com", ((TextView) header.findViewById(R.id.user_nav_email)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) header.findViewById(R.id.user_avatar_nav)).getDrawable()).getBitmap());
        List<ContactsLastCall> shown = ((ContactsLastCallRecyclerAdapter)
                ((RecyclerView) home.findViewById(R.id.contacts_listContacts)).getAdapter()).contactList;
        // Sorted by call time, newest first: 3000, then 2000, then 1000.
        assertEquals("1003", shown.get(0).getPhone());
        assertEquals("555123", shown.get(1).getPhone());
        assertEquals("1002", shown.get(2).getPhone());
        Spinner spinner = home.findViewById(R.id.menu_pin_spinner);
        // Shows the last four digits of each data PIN the account holds.
        assertEquals(Arrays.asList("0001", "0003", "0004", "0005", "0009"), pins(spinner));
        // The preset last used data PIN ends in 0005, the fourth entry, so the spinner opens at
        // index 3.
        assertEquals(3, spinner.getSelectedItemPosition());
    }

    @Test
    public void homePinFilterKeepsEnabledDataPinsAndDisabledReloadablePins() {
        TestApp.fresh();
        TestApp.signIn("carla", "carla123");
        GlobalVariables g = LoginAction.globalVariables;
        // Neither PIN qualifies: one is voice-only and the other is a disabled data PIN with
        // reload 0.
        g.setPinInformationList(pinList("[{pin:'000000000011',type:'Voice Only',active:'Enabled'},"
                + "{pin:'000000000012',type:'Data Only',active:'Disabled',reload:'0'}]"));
        HomeAction home = Robolectric.buildActivity(HomeAction.class).setup().get();
        assertEquals(0, home.<Spinner>findViewById(R.id.menu_pin_spinner).getCount());
        home.findViewById(R.id.menu_fast_connect).performClick();
        // With nothing in the spinner, fast connect refuses with a toast.
        assertEquals("Please select PIN.", ShadowToast.getTextOfLatestToast());

        // The kept PINs are data-capable PINs marked enabled in any letter case (21, 22, 23) and
        // disabled PINs with reload 1 (25). Dropped are enabled voice-only (24), disabled with
        // reload 0 (26) and disabled with no reload (27).
        g.setPinInformationList(pinList("[{pin:'000000000021',type:'Data Only',active:'Enabled'},"
                + "{pin:'000000000022',type:'Unlimited',active:'ENABLED'},"
                + "{pin:'000000000023',type:'Data And Voice',active:'Enabled'},"
                + "{pin:'000000000024',type:'Voice Only',active:'Enabled',reload:'1'},"
                + "{pin:'000000000025',type:'Voice Only',active:'Disabled',reload:'1'},"
                + "{pin:'000000000026',type:'Data Only',active:'Disabled',reload:'0'},"
                + "{pin:'000000000027',type:'Data Only',active:'Disabled'}]"));
        home = Robolectric.buildActivity(HomeAction.class).setup().get();
        assertEquals(Arrays.asList("0021", "0022", "0023", "0025"), pins(home.findViewById(R.id.menu_pin_spinner)));

        g.setPinInformationList(pinList("[{pin:'000000000031',type:'Voice Only',active:'Enabled'}]"));
        // onTaskComplete refilters a new list on the same screen, and a voice-only list leaves the
        // spinner empty.
        home.onTaskComplete(g.getPinInformationList());
        assertEquals(0, home.<Spinner>findViewById(R.id.menu_pin_spinner).getCount());
        // Clears earlier toasts so the assertion below can only pass on a toast raised by this
        // click.
        ShadowToast.reset();
        home.findViewById(R.id.menu_fast_connect).performClick();
        assertEquals("Please select PIN.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerAndBottomBarOpenTheirScreensAndTheReceiverServiceStarts() {
        TestApp.fresh();
        shadowOf(app).grantPermissions(Manifest.permission.USE_SIP, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CONTACTS);
        HomeAction home = TestApp.signIn("alice", "alice123");
        // Signing in starts ReceiverService.
        assertEquals(ReceiverService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("alice", prefs.getString("namePref", ""));
        // The stored password is the SHA-1 hash from Util.sha1, not the plain text.
        assertEquals(Util.sha1("alice123"), prefs.getString("passPref", ""));
        assertEquals("127.0.0.1", prefs.getString("domainPref", ""));

        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // Pairs of drawer item id and the activity it must start. The loop checks each pair in
        // turn on the same home screen.
        Object[][] items = {{96, PinUserAction.class}, {97, TutorialAction.class}, {99, ProximityAction.class},
                {98, ContactsUserAction.class}};
        for (Object[] item : items) {
            home.onNavigationItemSelected(drawer.findItem((int) item[0]));
            assertOpens(home, (Class<?>) item[1]);
        }
        // Opening the contacts screen leaves two contacts in the global session.
        assertEquals(2, LoginAction.globalVariables.getContactList().size());
        BottomNavigationView bottom = home.findViewById(R.id.navigation_bottom);
        bottom.setSelectedItemId(R.id.menu_bottom_call);
        assertOpens(home, KeyboardActivity.class);
        bottom.setSelectedItemId(R.id.menu_bottom_pins_management);
        // The PinDataAction is built from the intent the bottom bar started, so it runs as if
        // launched by home.
        PinDataAction other = Robolectric.buildActivity(PinDataAction.class, assertOpens(home, PinDataAction.class))
                .setup().get();
        // Drawer item 0 and the home tab of the bottom bar both lead back to HomeAction from
        // another screen.
        other.onNavigationItemSelected(((NavigationView) other.findViewById(R.id.nav_view)).getMenu().findItem(0));
        assertOpens(other, HomeAction.class);
        other.<BottomNavigationView>findViewById(R.id.navigation_bottom).setSelectedItemId(R.id.menu_bottom_home);
        assertOpens(other, HomeAction.class);
    }

    @Test
    public void logOutDisconnectsClearsTheSessionAndShowsTheSignInForm() {
        TestApp.fresh();
        LoginAction.globalVariables.setUser(new User("alice", "alice123"));
        ContactsLastCall.saveLastCallsList(app, new ArrayList<>(Arrays.asList(call("1002", 1000))));
        HomeAction home = TestApp.signIn("alice", "alice123");
        String connect = "requestId=" + LoginAction.globalVariables.getUuid() + "&username=alice";
        assertEquals("200", connect(connect));
        // The same device opening a second session while one is open gets 409, which proves the
        // first session is live.
        assertEquals("409", connect(connect));
        // A non-empty saved connection makes the app treat itself as connected, so log out must
        // disconnect.
        prefs.edit().putString("connect_json", "{}").apply();

        // Drawer item 100 logs out.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(100));
        // Once the server session has been closed, a new connect gets 200 again, so the test polls
        // until that happens.
        TestApp.waitFor(() -> connect(connect).equals("200"));
        // The defaults are "x", so the joined string is empty only if all three keys are present
        // and set to empty.
        assertEquals("", prefs.getString("username", "x") + prefs.getString("password", "x") + prefs.getString("connect_json", "x"));
        assertEquals(ReceiverService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        GlobalVariables g = LoginAction.globalVariables;
        assertNull(g.getUser());
        assertNull(g.getPinInformationList());
        assertNull(g.getContactList());
        assertTrue(g.getLastCallsListHashMap().isEmpty());

        LoginAction login = TestApp.next(home, LoginAction.class);
        // The sign-in form after log out has no user name filled in.
        assertEquals("", ((EditText) TestApp.signInForm(login).findViewById(R.id.username)).getText().toString());

        // Recent calls are kept per account: the next one sees none of alice's, alice sees hers again.
        TestApp.signIn("bruno", "bruno123");
        assertTrue(LoginAction.globalVariables.getLastCallsListHashMap().isEmpty());
        TestApp.signIn("alice", "alice123");
        assertEquals("Caller 1002", LoginAction.globalVariables.getLastCallsListHashMap().get("1002").getName());
    }

    private static ContactsLastCall call(String phone, long time) {
        // The name is "Caller " plus the phone, which the last assertion of the log-out test
        // relies on.
        ContactsLastCall call = new ContactsLastCall(phone, "Caller " + phone, null, "Device");
        call.setLastCallsList(new ArrayList<PhoneLastCalls>());
        // One call entry whose date is the given milliseconds since the epoch; this time orders
        // the home list.
        call.getLastCallsList().add(new PhoneLastCalls(new Date(time), "30"));
        return call;
    }

    private static ArrayList<PIN> pinList(String json) {
        // Gson's String overload reads leniently, so the single-quoted JSON with bare keys used in
        // these tests parses.
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(json, PIN[].class)));
    }

    /** The last four digits of each PIN the spinner shows. */
    private static List<String> pins(Spinner spinner) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            // Each row view is built through the adapter instead of read from the screen, so every
            // entry is covered even if not laid out.
            View row = spinner.getAdapter().getView(i, null, spinner);
            String text = ((TextView) row.findViewById(R.id.pin_spinner_pin)).getText().toString();
            // Keeps the last four characters; a shorter PIN text would make substring throw.
            shown.add(text.substring(text.length() - 4));
        }
        return shown;
    }

    /** Opens a session of this device on alice's data PIN at the stand-in; gives the status code. */
    private static String connect(String form) {
        WebServiceClient client = new WebServiceClient("/sigmabasews/InternetCafeService/connect", form, "POST",
                "127.0.0.1", "100000000001");
        client.execute();
        // Returns the HTTP status code as a string, such as "200" or "409".
        return client.getResponseCode();
    }

    private static Intent assertOpens(Activity from, Class<?> type) {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda store the intent it found. Polling lets activities
        // started from background work arrive.
        TestApp.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }
}

/*
 * Drives the data-PIN flow for signed-in users: the PIN list and pull-to-refresh, connecting from
 * a PIN or from the home menu, the repeating status poll and its alarm, and disconnecting. It also
 * checks how ConnectToInternetAction handles status results and connection JSON passed to it
 * directly. The shared state is the connect_json entry in default shared preferences, which holds
 * the current connection. forgetConnection empties it after each test so no poll leaks into the
 * next one. Time moves forward by idling the main looper 20 seconds, the span the tests use to let
 * the poll tick.
 */
package com.altevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.altevel.action.ConnectToInternetAction;
import com.altevel.action.HomeAction;
import com.altevel.action.PinDataAction;
import com.altevel.action.PinInfoAction;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Data PINs, connecting, watching and disconnecting, signed in against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    /**
     * The default shared preferences, where the tests read connect_json and lastUsedDataPIN.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads a TextView by id on an activity. A view of another type throws ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Same as the activity overload, but searches within one list row.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Selecting PIN management from a screen with no stored connection must start PinDataAction.
     * While connected, the same item starts ConnectToInternetAction instead.
     */
    private static PinDataAction dataPins(Activity from) {
        ((BottomNavigationView) from.findViewById(R.id.navigation_bottom))
                .setSelectedItemId(R.id.menu_bottom_pins_management);
        return TestApp.next(from, PinDataAction.class);
    }

    /** Ends the status poll: it stops once no connection is stored. */
    @After
    public void forgetConnection() {
        // commit() writes synchronously, so the empty value is in place before the looper is idled
        // for the next poll tick.
        prefs().edit().putString("connect_json", "").commit();
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
    }

    @Test
    public void dataPinsListEnabledDataPinsAndPullToRefreshReloadsThem() {
        TestApp.fresh();
        // bruno has two enabled data PINs, shown masked to their last four digits. Trace: the
        // first row is 0001 with an Unlimited balance, the second is 0003 with remaining over
        // total 60.0/60.0.
        PinDataAction action = dataPins(TestApp.signIn("bruno", "bruno123"));
        RecyclerView list = action.findViewById(R.id.recycler_view_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("••••••••0001 Unlimited", text(list.getChildAt(0), R.id.pinId_pin_list_view) + " "
                + text(list.getChildAt(0), R.id.remaining_pin_list_view));
        assertEquals("••••••••0003 60.0/60.0", text(list.getChildAt(1), R.id.pinId_pin_list_view) + " "
                + text(list.getChildAt(1), R.id.remaining_pin_list_view));

        // The old adapter is kept so the wait can tell when the refresh installs a new one. The
        // refresh must reload both PINs even though the global list was emptied.
        RecyclerView.Adapter<?> before = list.getAdapter();
        LoginAction.globalVariables.setPinInformationList(new ArrayList<>());
        action.onRefresh();
        TestApp.waitFor(() -> list.getAdapter() != before);
        assertEquals(2, list.getAdapter().getItemCount());

        // With both the global list and the task result empty, onTaskComplete must remove the
        // adapter rather than show an empty one.
        LoginAction.globalVariables.setPinInformationList(new ArrayList<>());
        action.onTaskComplete(new ArrayList<>());
        assertNull(list.getAdapter());
    }

    @Test
    public void connectsFromHomeAndShowsTheConnectionButNotWithAPinWithoutCredit() {
        TestApp.fresh();
        HomeAction home = TestApp.signIn("alice", "alice123");
        PinInfoAction info = Robolectric.buildActivity(PinInfoAction.class,
                new Intent(home, PinInfoAction.class).putExtra("Pin_Info", "100000000009")).setup().get();
        // The connect button appears only after the PIN info has loaded, so the test waits for it
        // before clicking.
        TestApp.waitFor(() -> info.findViewById(R.id.connect) != null);
        // Clearing the PIN list and waiting for it to come back shows that connect reloads the
        // PINs before refusing PIN 0009 with a toast and starting nothing.
        LoginAction.globalVariables.setPinInformationList(null);
        info.findViewById(R.id.connect).performClick();
        TestApp.waitFor(() -> LoginAction.globalVariables.getPinInformationList() != null);
        assertEquals("PIN ********0009 has no credit left.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(info).getNextStartedActivity());

        // Fast connect picks a PIN by itself. The stored connection shows remainingBalance 150,
        // and lastUsedDataPIN becomes 100000000001.
        home.findViewById(R.id.menu_fast_connect).performClick();
        ConnectToInternetAction connection = TestApp.next(home, ConnectToInternetAction.class);
        assertTrue(prefs().getString("connect_json", "").contains("\"remainingBalance\":\"150\""));
        assertEquals("100000000001", prefs().getString("lastUsedDataPIN", ""));
        TestApp.waitFor(() -> text(connection, R.id.connect_to_internet_pinSee).length() > 0);
        assertEquals("••••••••0001|Satellite|Prepaid", text(connection, R.id.connect_to_internet_pinSee) + "|"
                + text(connection, R.id.connect_to_internet_connectThrough) + "|"
                + text(connection, R.id.connect_to_internet_billing));
        // browsingStart must be ten characters of digits and dashes, a space, then eight of digits
        // and colons, as in 2026-12-01 10:00:00. The balance reads 150 at connect, or 149 once a
        // status poll has answered.
        assertTrue(text(connection, R.id.connect_to_internet_browsingStart).matches("[-\\d]{10} [:\\d]{8}"));
        assertTrue(text(connection, R.id.connect_to_internet_remainingBalance).matches("150|149"));

        ((BottomNavigationView) connection.findViewById(R.id.navigation_bottom)).setSelectedItemId(R.id.menu_bottom_home);
        // While connected, home must show the connected menu group, hide the connect group, and
        // route PIN management to the connection screen.
        HomeAction connectedHome = TestApp.next(connection, HomeAction.class);
        assertEquals(View.VISIBLE, connectedHome.findViewById(R.id.menu_group_connected).getVisibility());
        assertEquals(View.GONE, connectedHome.findViewById(R.id.menu_group_connect).getVisibility());
        ((BottomNavigationView) connectedHome.findViewById(R.id.navigation_bottom))
                .setSelectedItemId(R.id.menu_bottom_pins_management);
        assertEquals(ConnectToInternetAction.class.getName(),
                shadowOf(connectedHome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pollAndAlarmWatchTheConnectionUntilDisconnect() throws Exception {
        TestApp.fresh();
        PinDataAction data = dataPins(TestApp.signIn("alice", "alice123"));
        ((RecyclerView) data.findViewById(R.id.recycler_view_list)).getChildAt(0)
                .findViewById(R.id.connectId_pin_list_view).performClick();
        ConnectToInternetAction connection = TestApp.next(data, ConnectToInternetAction.class);
        TextView balance = connection.findViewById(R.id.connect_to_internet_remainingBalance);
        // The first poll sets the balance to 149. Blanking it and idling 20 seconds shows that a
        // second tick fills it again, so the poll repeats.
        TestApp.waitFor(() -> balance.getText().toString().equals("149"));
        balance.setText("");
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        TestApp.waitFor(() -> balance.getText().toString().equals("149"));

        // AsyncTask submissions are recorded while still running on the real thread pool, so the
        // test can wait on each one and read its result.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) connection.getSystemService(Context.ALARM_SERVICE));
        List<Future<?>> tasks = new ArrayList<>();
        // AsyncTask hands its executor a FutureTask, so each submitted Runnable can also be cast
        // to Future.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.add((Future<?>) task);
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        });
        // Firing the next scheduled alarm must start exactly one task that returns true, and
        // another alarm must be scheduled afterwards.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        TestApp.waitFor(() -> tasks.size() == 1 && tasks.get(0).isDone());
        // The default executor is restored right after the wait, before any assertion can fail and
        // skip the reset.
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertEquals(Boolean.TRUE, tasks.get(0).get());
        assertNotNull(alarms.peekNextScheduledAlarm());

        // Disconnecting must empty connect_json and return to the PIN list, where the used PIN
        // shows 149.0/200.0.
        connection.findViewById(R.id.connect_to_internet_disconnect).performClick();
        PinDataAction after = TestApp.next(connection, PinDataAction.class);
        assertEquals("", prefs().getString("connect_json", null));
        assertEquals("149.0/200.0", text(((RecyclerView) after.findViewById(R.id.recycler_view_list)).getChildAt(0),
                R.id.remaining_pin_list_view));
    }

    @Test
    public void statusShowsTheBalanceOrDisconnects() {
        TestApp.fresh();
        TestApp.signIn("alice", "alice123");
        ConnectToInternetAction connection = Robolectric.buildActivity(ConnectToInternetAction.class).setup().get();
        // onTaskComplete is called directly. A success whose info is numeric shows that number as
        // the balance.
        connection.onTaskComplete(true, "{\"info\":\"42\"}");
        assertEquals("42", text(connection, R.id.connect_to_internet_remainingBalance));

        // Non-numeric info such as "N/A" must toast "Unknown Status." and leave for PinDataAction.
        // A failure toasts the server's message and also leaves.
        connection.onTaskComplete(true, "{\"info\":\"N/A\"}");
        assertEquals("Unknown Status.", ShadowToast.getTextOfLatestToast());
        TestApp.next(connection, PinDataAction.class);
        connection.onTaskComplete(false, "{\"message\":\"Session ended.\"}");
        assertEquals("Session ended.", ShadowToast.getTextOfLatestToast());
        TestApp.next(connection, PinDataAction.class);

        // With the alarm flag set and no user, a failed result with a null body must clear the
        // flag and show no toast, checked by comparing the toast count.
        int toasts = ShadowToast.shownToastCount();
        LoginAction.globalVariables.alarm.setAlarmRun(true);
        LoginAction.globalVariables.setUser(null);
        connection.onTaskComplete(false, null);
        assertFalse(LoginAction.globalVariables.alarm.isAlarmRun());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void aDestroyedConnectionScreenPollsNoMore() {
        TestApp.fresh();
        TestApp.signIn("alice", "alice123");
        // Even "{}" counts as a stored connection, so the screen starts polling when it is set up.
        prefs().edit().putString("connect_json", "{}").commit();
        List<Runnable> tasks = new ArrayList<>();
        // tasks::add only records each task and never runs it.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        Robolectric.buildActivity(ConnectToInternetAction.class).setup().pause().stop().destroy();
        // Tasks queued during setup are dropped, so only tasks submitted after destroy are
        // counted, and 20 seconds of looper time must submit none.
        tasks.clear();
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertEquals(0, tasks.size());
    }

    @Test
    public void connectParseShowsTheConnectionOrNothingWhenAKeyIsMissing() throws Exception {
        TestApp.fresh();
        TestApp.signIn("alice", "alice123");
        ConnectToInternetAction connection = Robolectric.buildActivity(ConnectToInternetAction.class).setup().get();
        int[] ids = {R.id.connect_to_internet_pinSee, R.id.connect_to_internet_connectThrough,
            R.id.connect_to_internet_billing, R.id.connect_to_internet_browsingStart,
            R.id.connect_to_internet_remainingBalance};
        // The first object has all five keys and fills all five fields: the asterisks in 12**56
        // become dots, and billing "unlimited" shows as Unlimited. The second object lacks
        // remainingBalance, so none of its values may be written, not even its pin.
        connection.connectParse(new JSONObject("{pin:'12**56',connectedThrough:'FBB',billing:'unlimited',"
                + "browsingStarted:'2026-12-01 10:00:00',remainingBalance:'Unlimited'}"));
        connection.connectParse(new JSONObject("{pin:'****9999',connectedThrough:'FX',billing:'prepaid',"
                + "browsingStarted:'2026-12-02 11:00:00'}"));
        StringBuilder shown = new StringBuilder();
        for (int id : ids) {
            shown.append(text(connection, id)).append('|');
        }
        assertEquals("12••56|FBB|Unlimited|2026-12-01 10:00:00|Unlimited|", shown.toString());
    }
}

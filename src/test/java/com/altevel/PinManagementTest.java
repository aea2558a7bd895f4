/*
 * Tests the PIN management screens after signing in through TestApp. They read the data, voice and
 * new-PIN tabs of PinUserAction through its attached fragments and the lists of its adapters. They
 * also cover row binding and expansion, pull to refresh, activating and ordering PINs against the
 * server, and input checks that stop bad values before sending. The PIN details screen is tested
 * too: its general info fragment's handling of type codes, active state and dates through
 * connectParse, and its sessions list. Several tests also recreate activities to check that lists
 * and details still load afterwards.
 */
package com.altevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.altevel.action.HomeAction;
import com.altevel.action.PinDataAction;
import com.altevel.action.PinInfoAction;
import com.altevel.action.PinUserAction;
import com.altevel.adapters.PinDataRecyclerAdapter;
import com.altevel.adapters.PinRecyclerAdapter;
import com.altevel.asyncTask.LoadPinsUserAsyncTask;
import com.altevel.fragment.PinGeneralInfoFragment;
import com.altevel.fragment.PinSessionsFragment;
import com.altevel.fragment.PinUserAssignFragment;
import com.altevel.fragment.PinUserDataFragment;
import com.altevel.fragment.PinUserVoiceFragment;
import com.altevel.source.PIN;
import com.altevel.source.User;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** PIN management (tabs, rows, new PIN) and PIN details, signed in against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PinManagementTest {

    /**
     * Opens PIN management from the drawer item 96 of the signed-in home screen.
     */
    private static PinUserAction open(String user, String password) {
        HomeAction home = TestApp.signIn(user, password);
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(96));
        return TestApp.next(home, PinUserAction.class);
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first attached fragment of the type. Fails if none is attached, for example
        // a pager page not yet created.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View tab(FragmentActivity activity, Class<? extends Fragment> type) {
        return fragment(activity, type).getView();
    }

    private static View newPinTab(PinUserAction action) {
        ((ViewPager) action.findViewById(R.id.contact_viewpager)).setCurrentItem(2);
        return tab(action, PinUserAssignFragment.class);
    }

    private static RecyclerView list(View root) {
        return root.findViewById(R.id.recycler_view_list);
    }

    private static List<String> pins(View root) {
        List<String> codes = new ArrayList<>();
        RecyclerView.Adapter<?> adapter = list(root).getAdapter();
        // Data and voice tabs use different adapter classes, so the list of PINs is read from
        // whichever one is set.
        for (PIN p : adapter instanceof PinRecyclerAdapter ? ((PinRecyclerAdapter) adapter).pinList
                : ((PinDataRecyclerAdapter) adapter).pinList) {
            codes.add(p.getPin());
        }
        return codes;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int shown(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    private static void enter(View tab, int field, String value, int button) {
        ((TextView) tab.findViewById(field)).setText(value);
        // Types the value and presses the button, as a user would.
        tab.findViewById(button).performClick();
    }

    @Test
    public void tabsListDataAndVoicePinsWithOneRowOpenAndPullToRefresh() {
        TestApp.fresh();
        PinUserAction action = open("alice", "alice123");
        ViewPager pager = action.findViewById(R.id.contact_viewpager);
        assertEquals("Data Pins|Voice Pins|New Pin", pager.getAdapter().getPageTitle(0) + "|"
                + pager.getAdapter().getPageTitle(1) + "|" + pager.getAdapter().getPageTitle(2));
        View data = tab(action, PinUserDataFragment.class);
        // The data tab lists data-capable PINs and the voice tab lists voice-capable ones. A PIN
        // such as ...0003 that carries both shows on both tabs.
        assertEquals(Arrays.asList("100000000001", "100000000003", "100000000004", "100000000005", "100000000009"),
                pins(data));
        assertEquals(Arrays.asList("100000000002", "100000000003", "100000000005", "100000000006"),
                pins(tab(action, PinUserVoiceFragment.class)));

        View first = list(data).getChildAt(0);
        View second = list(data).getChildAt(1);
        // The PIN is masked down to its last four digits.
        assertEquals("••••••••0001", text(first, R.id.pinId_pin_list_view));
        // Remaining credit over initial credit.
        assertEquals("150.0/200.0", text(first, R.id.remaining_pin_list_view));
        assertEquals("PIN Type: Data Only", text(first, R.id.pin_adapter_data_type));
        assertEquals("Reload: Daily|Validity: Month|Expire: Dec-31-2027", text(first, R.id.pin_adapter_reload)
                + "|" + text(first, R.id.pin_adapter_validity) + "|" + text(first, R.id.pin_adapter_expire_date));
        assertEquals(View.GONE, shown(first, R.id.voice_icon));
        assertEquals(View.VISIBLE, shown(second, R.id.voice_icon));
        assertEquals(View.VISIBLE, shown(second, R.id.data_icon));
        // The second PIN has no expiry date, so that line is hidden.
        assertEquals(View.GONE, shown(second, R.id.pin_adapter_expire_date));

        first.findViewById(R.id.button_expand_view).performClick();
        assertEquals(View.VISIBLE, shown(first, R.id.expandable_layout_buttons));
        // Only one row is open at a time: opening the second closes the first.
        second.findViewById(R.id.button_expand_view).performClick();
        assertEquals(View.GONE, shown(first, R.id.expandable_layout_buttons));
        assertEquals(View.VISIBLE, shown(second, R.id.expandable_layout_buttons));
        // Clicking an open row again closes it.
        second.findViewById(R.id.button_expand_view).performClick();
        assertEquals(View.GONE, shown(second, R.id.expandable_layout_buttons));

        RecyclerView.Adapter<?> before = list(data).getAdapter();
        // Empties the global list so the refreshed count can only come from a fresh server load.
        LoginAction.globalVariables.setPinInformationList(new ArrayList<>());
        fragment(action, PinUserDataFragment.class).onRefresh();
        // Refresh replaces the adapter, so the test waits for a different adapter instance.
        TestApp.waitFor(() -> list(data).getAdapter() != before);
        assertEquals(5, list(data).getAdapter().getItemCount());

        List<PIN> kept = LoginAction.globalVariables.getPinInformationList();
        LoginAction.globalVariables.setUser(new User("alice", "wrong"));
        // With a wrong password the load reports failure.
        assertFalse(new LoadPinsUserAsyncTask(null).executeSerial());
        // A failed load leaves the same list object in place instead of clearing or replacing it.
        assertSame(kept, LoginAction.globalVariables.getPinInformationList());
    }

    @Test
    public void aReusedRowShowsOnlyThePinItNowHolds() {
        PinRecyclerAdapter adapter = new PinRecyclerAdapter(null, new ArrayList<>(Arrays.asList(new Gson().fromJson(
                "[{pin:'0001',type:'Data And Voice',active:'Enabled',reload:'1',validity:'week'},{pin:'0002',"
                + "type:'Voice Only',active:'Enabled',reload:'0',validity:'0',expiryDate:'2027-12-31 23:59:00'}]",
                PIN[].class))));
        // A single holder is bound to two PINs in turn, the way a RecyclerView reuses a row.
        PinRecyclerAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        row.layoutButtons.performClick();
        // The first PIN showed a data icon, reload and validity, and its row was expanded.
        // Rebinding to a voice-only PIN with reload and validity '0' must hide all of these, or
        // the previous PIN's state would leak into the row.
        adapter.onBindViewHolder(row, 1);
        for (int id : new int[] {R.id.data_icon, R.id.pin_adapter_reload, R.id.pin_adapter_validity,
            R.id.expandable_layout_buttons}) {
            assertEquals(View.GONE, shown(row.itemView, id));
        }
        assertEquals(View.VISIBLE, shown(row.itemView, R.id.pin_adapter_expire_date));
    }

    @Test
    public void pinListsAndPinDetailsWorkAfterTheScreenIsRecreated() {
        TestApp.fresh();
        TestApp.signIn("alice", "alice123");
        // Recreating the screen rebuilds its fragments; refreshing each tab must still swap in a
        // new adapter.
        ActivityController<PinUserAction> pins = Robolectric.buildActivity(PinUserAction.class).setup().recreate();
        for (Class<? extends Fragment> type : Arrays.asList(PinUserDataFragment.class, PinUserVoiceFragment.class)) {
            View tab = tab(pins.get(), type);
            RecyclerView.Adapter<?> before = list(tab).getAdapter();
            ((SwipeRefreshLayout.OnRefreshListener) fragment(pins.get(), type)).onRefresh();
            TestApp.waitFor(() -> list(tab).getAdapter() != before);
        }
        list(tab(pins.get(), PinUserDataFragment.class)).getChildAt(0).findViewById(R.id.infoId_pin_list_view).performClick();
        ActivityController<PinInfoAction> info = Robolectric.buildActivity(PinInfoAction.class,
                shadowOf(pins.get()).getNextStartedActivity()).setup();
        TestApp.waitFor(() -> ((ViewPager) info.get().findViewById(R.id.pin_info_viewpager)).getAdapter() != null);
        // The details must load again after recreation: the masked PIN and the 2 sessions are
        // checked on the new instance.
        info.recreate();
        TestApp.waitFor(() -> ((ViewPager) info.get().findViewById(R.id.pin_info_viewpager)).getAdapter() != null);
        assertEquals("••••••••0001", text(tab(info.get(), PinGeneralInfoFragment.class), R.id.pin_info_pinInfo));
        assertEquals(2, list(tab(info.get(), PinSessionsFragment.class)).getAdapter().getItemCount());
    }

    @Test
    public void newPinTabActivatesAPinOrShowsTheServersRefusal() {
        TestApp.fresh();
        PinUserAction action = open("alice", "alice123");
        View tab = newPinTab(action);
        // Opens the activate form of the new-PIN tab before typing.
        tab.findViewById(R.id.button_layout_activate).performClick();
        enter(tab, R.id.self_assign_pin_plain_text, "900000000002", R.id.self_assign_pin);
        View voice = tab(action, PinUserVoiceFragment.class);
        // An activated PIN shows up in the voice tab, so the test waits until it is there.
        TestApp.waitFor(() -> pins(voice).contains("900000000002"));
        assertEquals("PIN assign successfully.", ShadowToast.getTextOfLatestToast());

        enter(tab, R.id.self_assign_pin_plain_text, "123456789012", R.id.self_assign_pin);
        // An unknown PIN shows the server's refusal as a toast.
        TestApp.waitFor(() -> "PIN 123456789012 does not exist.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingTheNewPinTabBeforeTheAnswerDoesNotCrash() {
        TestApp.fresh();
        TestApp.signIn("alice", "alice123");
        ActivityController<PinUserAction> pins = Robolectric.buildActivity(PinUserAction.class).setup();
        // Makes background work run on the calling thread, so the request finishes at once while
        // its result waits on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        enter(newPinTab(pins.get()), R.id.self_assign_pin_plain_text, "900000000002", R.id.self_assign_pin);
        // The screen is destroyed before the result is delivered.
        pins.pause().stop().destroy();
        // Delivering the queued result to the destroyed screen must not throw; the test has no
        // assertion beyond that.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newPinTabOrdersAPinWithinTheQuota() {
        TestApp.fresh();
        PinUserAction action = open("alice", "alice123");
        View tab = newPinTab(action);
        // The quota line, the progress bar and the reset line reflect units already used out of
        // the monthly limit.
        TestApp.waitFor(() -> text(tab, R.id.quota_textView).equals("120/500 Units"));
        ProgressBar bar = tab.findViewById(R.id.simpleProgressBar);
        assertEquals("120/500", bar.getProgress() + "/" + bar.getMax());
        assertTrue(text(tab, R.id.remaining_days_textView).matches("Quota reset: \\d+ days?"));

        tab.findViewById(R.id.button_layout_new_order).performClick();
        // Ordering 100 units raises the used quota from 120 to 220 and adds a fifth voice PIN.
        enter(tab, R.id.self_create_pin_plain_text, "100", R.id.self_create_pin_layout);
        View voice = tab(action, PinUserVoiceFragment.class);
        TestApp.waitFor(() -> text(tab, R.id.quota_textView).equals("220/500 Units") && pins(voice).size() == 5);
        boolean made = false;
        for (PIN p : LoginAction.globalVariables.getPinInformationList()) {
            // The new PIN has type Data And Voice with an initial credit of 100.
            made |= p.getType().equals("Data And Voice") && p.getInitialCredit() == 100;
        }
        assertTrue(made);

        // 220 already used plus 400 would be 620, over the limit of 500, so the server refuses.
        enter(tab, R.id.self_create_pin_plain_text, "400", R.id.self_create_pin_layout);
        TestApp.waitFor(() -> "Quota exceeded: 220 of 500 units used this month."
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void activateAndOrderChecksStopBadInputBeforeSending() {
        TestApp.fresh();
        View tab = newPinTab(open("alice", "alice123"));
        String length = "PIN should be more than 10 digit.";
        // An empty PIN, 9 digits and 13 digits all fail the length check. Ten characters with
        // letters pass the length check and fail the numeric one.
        String[][] activate = {{"", length}, {"123456789", length}, {"1234567890123", length},
            {"12345abcde", "PIN code should be numeric."}};
        for (String[] c : activate) {
            enter(tab, R.id.self_assign_pin_plain_text, c[0], R.id.self_assign_pin);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            // The field keeps what was typed after a rejection.
            assertEquals(c[0], text(tab, R.id.self_assign_pin_plain_text));
        }
        // Rejected credits: empty, zero, negative, above 2000, non-numeric, decimal, and a value
        // too large for an int.
        for (String credit : new String[] {"", "0", "-5", "2001", "abc", "1.5", "99999999999"}) {
            enter(tab, R.id.self_create_pin_plain_text, credit, R.id.self_create_pin_layout);
            assertEquals("Invalid PIN credit.", ShadowToast.getTextOfLatestToast());
            assertEquals(credit, text(tab, R.id.self_create_pin_plain_text));
        }
        enter(tab, R.id.self_assign_pin_plain_text, "9000000003", R.id.self_assign_pin);
        // A ten-digit numeric PIN and a credit of exactly 2000 pass the checks and are sent, which
        // empties both fields.
        enter(tab, R.id.self_create_pin_plain_text, "2000", R.id.self_create_pin_layout);
        assertEquals("|", text(tab, R.id.self_assign_pin_plain_text) + "|" + text(tab, R.id.self_create_pin_plain_text));
        // 4 activation toasts plus 7 credit toasts make 11; the two sent requests each answer with
        // a toast, giving 13.
        TestApp.waitFor(() -> ShadowToast.shownToastCount() == 13);

        // For another account the order button is hidden.
        assertEquals(View.GONE, shown(newPinTab(open("carla", "carla123")), R.id.button_layout_new_order));
    }

    @Test
    public void eachListKeepsItsPinsByTypeAndState() {
        TestApp.fresh();
        TestApp.signIn("alice", "alice123");
        // A mix of types and states. The disabled data PIN comes first and the active field uses
        // different letter case.
        LoginAction.globalVariables.setPinInformationList(new ArrayList<>(Arrays.asList(new Gson().fromJson(
                "[{pin:'0005',type:'Data Only',active:'Disabled'},{pin:'0001',type:'Data Only',active:'Enabled'},"
                + "{pin:'0002',type:'Voice Only',active:'Enabled'},{pin:'0003',type:'Data And Voice',active:'enabled'},"
                + "{pin:'0004',type:'Unlimited',active:'Enabled'}]", PIN[].class))));
        PinUserAction action = Robolectric.buildActivity(PinUserAction.class).setup().get();
        RecyclerView data = list(tab(action, PinUserDataFragment.class));
        // The data tab keeps every data-capable PIN in input order, disabled ones included.
        // Unlimited counts as data.
        assertEquals(Arrays.asList("0005", "0001", "0003", "0004"), pins(data));
        // The voice tab keeps voice-capable PINs; lowercase "enabled" still counts as enabled.
        assertEquals(Arrays.asList("0002", "0003"), pins(tab(action, PinUserVoiceFragment.class)));
        for (int row = 0; row < 2; row++) {
            // The disabled PIN's row gets the first colour and the enabled PIN's row the second.
            assertEquals(Color.parseColor(row == 0 ? "#FF5252" : "#2098D1"),
                    ((TextView) data.getChildAt(row).findViewById(R.id.pinId_pin_list_view)).getCurrentTextColor());
        }
        View dataPins = Robolectric.buildActivity(PinDataAction.class).setup().get().getWindow().getDecorView();
        // PinDataAction lists only the enabled data-capable PINs.
        assertEquals(Arrays.asList("0001", "0003", "0004"), pins(dataPins));
    }

    @Test
    public void pinDetailsShowGeneralInfoSessionsAndSetTheDefaultVoicePin() {
        TestApp.fresh();
        PinUserAction action = open("alice", "alice123");
        View row = list(tab(action, PinUserDataFragment.class)).getChildAt(0);
        row.findViewById(R.id.button_expand_view).performClick();
        // The info button sits in the expanded part of the row, so the row is expanded first.
        row.findViewById(R.id.infoId_pin_list_view).performClick();
        PinInfoAction info = TestApp.next(action, PinInfoAction.class);
        ViewPager pager = info.findViewById(R.id.pin_info_viewpager);
        TestApp.waitFor(() -> pager.getAdapter() != null);
        // A data PIN's details have two pages: general info and sessions.
        assertEquals("Pin Info|Pin Sessions|2", pager.getAdapter().getPageTitle(0) + "|"
                + pager.getAdapter().getPageTitle(1) + "|" + pager.getAdapter().getCount());
        View general = tab(info, PinGeneralInfoFragment.class);
        int[] ids = {R.id.pin_info_pinInfo, R.id.pin_info_typeInfo, R.id.pin_info_date_createdInfo,
            R.id.pin_info_expiry_dateInfo, R.id.pin_info_date_first_usedInfo, R.id.pin_info_date_last_usedInfo,
            R.id.pin_info_reloadInfo, R.id.pin_info_validityInfo, R.id.initial_creditInfo, R.id.remainingInfo,
            R.id.pin_info_data_usedInfo};
        StringBuilder rows = new StringBuilder();
        for (int id : ids) {
            rows.append(text(general, id)).append('|');
        }
        // Dates are shown day first, with minutes but no seconds, and credits are shown in units.
        assertEquals("••••••••0001|Data|10-01-2026 09:00|31-12-2027 23:59|12-01-2026 10:15|30-11-2026 18:40|Daily|Month|"
                + "200 Units|150 Units|50 Units|", rows.toString());
        // For a data PIN the voice-used line and the set-default-voice button are hidden, while
        // connect is shown.
        assertEquals(View.GONE, shown(general, R.id.pin_info_voice_used));
        assertEquals(View.VISIBLE, shown(general, R.id.connect));
        assertEquals(View.GONE, shown(general, R.id.call_pin_list_view));
        RecyclerView sessions = list(tab(info, PinSessionsFragment.class));
        assertEquals(2, sessions.getAdapter().getItemCount());
        View session = sessions.getChildAt(0);
        assertEquals("12-01-2026 10:15|30 Units|Data", text(session, R.id.pin_session_date_start) + "|"
                + text(session, R.id.pin_session_charge) + "|" + text(session, R.id.pin_session_billin_type));

        PinInfoAction voice = Robolectric.buildActivity(PinInfoAction.class,
                new Intent(info, PinInfoAction.class).putExtra("Pin_Info", "100000000006")).setup().get();
        ViewPager voicePager = voice.findViewById(R.id.pin_info_viewpager);
        TestApp.waitFor(() -> voicePager.getAdapter() != null);
        // A voice PIN gets only the general info page.
        assertEquals(1, voicePager.getAdapter().getCount());
        general = tab(voice, PinGeneralInfoFragment.class);
        assertEquals("Voice", text(general, R.id.pin_info_typeInfo));
        for (int id : new int[] {R.id.pin_info_expiry_date, R.id.pin_info_date_first_used, R.id.pin_info_date_last_used,
            R.id.pin_info_data_used, R.id.connect}) {
            assertEquals(View.GONE, shown(general, id));
        }
        general.findViewById(R.id.call_pin_list_view).performClick();
        // Setting the default voice PIN stores it as the last used voice PIN and confirms it with
        // the masked PIN.
        assertEquals("100000000006", PreferenceManager.getDefaultSharedPreferences(voice).getString("lastUsedVoicePIN", ""));
        assertEquals("PIN selected: ••••••••0006", ShadowToast.getTextOfLatestToast());
    }

    private static View parse(PinGeneralInfoFragment f, Object... pairs) throws Exception {
        // Base PIN info with a null expiry date and an all-zero last-used date. Each pair of
        // arguments overrides one key.
        JSONObject info = new JSONObject("{pin:'********4321',dateCreated:'2026-03-04 05:06:07',expiryDate:null,"
                + "dateFirstUsed:'2026-03-05 06:07:08',dateLastUsed:'0000-00-00 00:00:00',reload:'0',validity:'0',"
                + "dataUsed:5,voiceUsed:6,initialCredit:100,remaining:40,type:'1',active:'1'}");
        for (int i = 0; i < pairs.length; i += 2) {
            info.put((String) pairs[i], pairs[i + 1]);
        }
        // A fresh layout on each call, so visibility set by an earlier parse cannot carry over.
        View view = LayoutInflater.from(f.getContext()).inflate(R.layout.pin_general_info, null);
        // connectParse reads the info under the "pinInfo" key and fills the given view.
        f.connectParse(new JSONObject().put("pinInfo", info), view);
        return view;
    }

    @Test
    public void generalInfoFollowsTypeCodesAndDates() throws Exception {
        TestApp.fresh();
        TestApp.signIn("alice", "alice123");
        PinInfoAction action = Robolectric.buildActivity(PinInfoAction.class, new Intent(RuntimeEnvironment.getApplication(),
                PinInfoAction.class).putExtra("Pin_Info", "100000000002")).setup().get();
        TestApp.waitFor(() -> ((ViewPager) action.findViewById(R.id.pin_info_viewpager)).getAdapter() != null);
        PinGeneralInfoFragment f = fragment(action, PinGeneralInfoFragment.class);

        // type code: type text, then shown parts: d data used, v voice used, c connect, s set default voice
        String[][] types = {{"0", "Disabled", ""}, {"1", "Voice & Data", "dvcs"}, {"2", "Data", "dc"},
            {"3", "Voice", "vs"}, {"4", "Voice", "s"}, {"5", "Data", "c"}, {"6", "Voice & Data", "dvcs"},
            {"7", "Data", "dc"}, {"8", "Data", "c"}};
        int[] parts = {R.id.pin_info_data_used, R.id.pin_info_voice_used, R.id.connect, R.id.call_pin_list_view};
        // Each type code must give its type text and exactly the listed parts. The code is passed
        // as the assertion message so a failure names it.
        for (String[] t : types) {
            View v = parse(f, "type", t[0]);
            StringBuilder seen = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                seen.append(shown(v, parts[i]) == View.VISIBLE ? "dvcs".charAt(i) : "");
            }
            assertEquals(t[0], t[1] + " " + t[2], text(v, R.id.pin_info_typeInfo) + " " + seen);
            // Only type 8 shows credit and remaining as Unlimited; every other code shows the
            // units from the base JSON.
            assertEquals(t[0].equals("8") ? "Unlimited Unlimited" : "100 Units 40 Units",
                    text(v, R.id.initial_creditInfo) + " " + text(v, R.id.remainingInfo));
        }
        // An inactive PIN hides connect, set default, reload and validity.
        View inactive = parse(f, "active", "0");
        assertEquals(View.GONE, shown(inactive, R.id.connect));
        assertEquals(View.GONE, shown(inactive, R.id.call_pin_list_view));
        assertEquals(View.GONE, shown(inactive, R.id.pin_info_reload));
        assertEquals(View.GONE, shown(inactive, R.id.pin_info_validity));
        PreferenceManager.getDefaultSharedPreferences(action).edit().putString("connect_json", "{}")
                .putString("lastUsedVoicePIN", "100000000002").commit();
        View connected = parse(f);
        // When already connected, connect is hidden, and the default marker is shown.
        assertEquals(View.GONE, shown(connected, R.id.connect));
        assertEquals(View.VISIBLE, shown(connected, R.id.is_default));

        View dates = parse(f, "reload", "2", "validity", "week");
        assertEquals("04-03-2026 05:06|05-03-2026 06:07", text(dates, R.id.pin_info_date_createdInfo) + "|"
                + text(dates, R.id.pin_info_date_first_usedInfo));
        // A null expiry date and an all-zero last-used date each hide their line.
        assertEquals(View.GONE, shown(dates, R.id.pin_info_expiry_date));
        assertEquals(View.GONE, shown(dates, R.id.pin_info_date_last_used));
        // Reload 2 shows Weekly and validity "week" shows Week.
        assertEquals("Weekly|Week", text(dates, R.id.pin_info_reloadInfo) + "|" + text(dates, R.id.pin_info_validityInfo));
        // A null creation date hides its line.
        assertEquals(View.GONE, shown(parse(f, "dateCreated", JSONObject.NULL), R.id.pin_info_date_created));
        assertEquals("Monthly", text(parse(f, "reload", "3"), R.id.pin_info_reloadInfo));
        Calendar in30 = Calendar.getInstance();
        in30.add(Calendar.DATE, 30);
        // A numeric validity is a count of days, shown as the date that many days from today in
        // month-day-year form.
        assertEquals(new SimpleDateFormat("MMM-dd-yyyy").format(in30.getTime()),
                text(parse(f, "validity", "30"), R.id.pin_info_validityInfo));
    }
}

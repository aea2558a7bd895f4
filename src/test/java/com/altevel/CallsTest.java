/*
 * Exercises call handling: placing an outgoing call from a contact, building PhoneActivity's SIP
 * address, answering and rejecting incoming calls, surviving a failed setup or a hang-up from
 * another thread, proximity and lock-screen handling while answered, and the per-number store of
 * recent calls. Tests that need a live call first sign in and start ReceiverService. They then
 * press views by id and read the call back through ReceiverService.managerReceiver.getLastCall().
 * Checks on work that finishes asynchronously go through TestApp.waitFor.
 */
package com.altevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.net.sip.SipAudioCall;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.altevel.action.ContactsUserAction;
import com.altevel.action.HomeAction;
import com.altevel.action.IncomingCallGuiAction;
import com.altevel.action.KeyboardActivity;
import com.altevel.action.PhoneActivity;
import com.altevel.asyncTask.ContactsStoreAsyncTask;
import com.altevel.fragment.ContactsUserAllFragment;
import com.altevel.service.ReceiverService;
import com.altevel.source.Contact;
import com.altevel.source.ContactsLastCall;
import com.altevel.source.PIN;
import com.altevel.source.User;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    /**
     * Reads a view's current text by id. A view that is not a TextView throws ClassCastException,
     * and a missing id gives a NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void outgoingCallFromAContactIsPlacedStoredAndSettled() throws Exception {
        TestApp.fresh();
        Application app = RuntimeEnvironment.getApplication();
        // Registers ContactsTest.DeviceContacts as the contacts provider, so Ana Lima with "+351
        // 912-345-678" is on the device. READ_CONTACTS is granted next so the app may query it.
        Robolectric.setupContentProvider(ContactsTest.DeviceContacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        HomeAction home = TestApp.signIn("alice", "alice123");
        // The service is started before dialing because the assertions below read its static
        // managerReceiver.
        Robolectric.buildService(ReceiverService.class).create().startCommand(0, 1);
        ContactsUserAction contacts = ContactsTest.openContacts(home);

        // Row 0 of the All tab is Ana Lima, first in the sorted list. Her call icon must open the
        // keypad prefilled with her formatted number.
        ContactsTest.list(contacts, ContactsUserAllFragment.class).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.contact_adapter_iconCall).performClick();
        KeyboardActivity dial = TestApp.next(contacts, KeyboardActivity.class);
        assertEquals("+351 912-345-678", text(dial, R.id.insert_number));
        // Speed call is pressed only once a lastUsedVoicePIN is stored. The call then carries a
        // voice PIN whose balance is checked after hang-up.
        TestApp.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("lastUsedVoicePIN"));
        dial.findViewById(R.id.button_speedcast).performClick();
        PhoneActivity phone = TestApp.next(dial, PhoneActivity.class);

        SipAudioCall call = ReceiverService.managerReceiver.getLastCall();
        // Trace: the keypad text "+351 912-345-678" loses its plus, spaces and dashes to become
        // 351912345678, which is dialed with a leading 8 at host 127.0.0.1.
        assertEquals("sip:8351912345678@127.0.0.1", call.getPeerProfile().getUriString());
        assertTrue(call.isInCall());
        assertEquals("Ana Lima", text(phone, R.id.userCall2));
        phone.findViewById(R.id.toggle_mute).performClick();
        phone.findViewById(R.id.toggle_speaker).performClick();
        assertTrue(call.isMuted() && call.isSpeakerMode());
        // The recent-calls map is keyed by the bare digits, not the formatted text. It fills
        // asynchronously, hence the wait.
        TestApp.waitFor(() -> LoginAction.globalVariables.getLastCallsListHashMap().containsKey("351912345678"));

        phone.findViewById(R.id.end_call).performClick();
        // Pressing end_call finishes PhoneActivity asynchronously, so the test waits for that
        // before checking that the call is down.
        TestApp.waitFor(phone::isFinishing);
        assertFalse(call.isInCall());
        // Only PIN 100000000002 is checked, and its remaining balance must be exactly 75 with a
        // delta of 0. If the list has no such PIN, the loop asserts nothing.
        for (PIN pin : LoginAction.globalVariables.getPinInformationList()) {
            if (pin.getPin().equals("100000000002")) {
                assertEquals(75, pin.getRemaining(), 0);
            }
        }

        // After a reset and a new sign-in, the recent entry for 351912345678 must still carry the
        // name Ana Lima.
        TestApp.fresh();
        TestApp.signIn("alice", "alice123");
        assertEquals("Ana Lima", LoginAction.globalVariables.getLastCallsListHashMap().get("351912345678").getName());
    }

    @Test
    public void phoneActivityBuildsTheNumberAndAddressAndNeedsAProfile() {
        TestApp.fresh();
        // Default globals are loaded without signing in, so there is no SIP profile. PhoneActivity
        // must still set sipAddress, then show the restart toast and finish.
        LoginAction.globalVariables.loadDefaultGlobalVariables(RuntimeEnvironment.getApplication());
        // Each row holds type, terminal, number and the expected address. Trace: external with
        // terminal 9 and "+351 (912) 345-678" strips the plus, spaces, parentheses and dash to
        // 351912345678 and prepends 9; internal with an empty terminal keeps 1002 as it is.
        String[][] cases = {{"external", "9", "+351 (912) 345-678", "9351912345678@127.0.0.1"},
                {"internal", "", "1002", "1002@127.0.0.1"}};
        for (String[] c : cases) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneActivity.class)
                    .putExtra("type", c[0]).putExtra("terminal", c[1]).putExtra("number", c[2]);
            // Only create() runs, so every assertion reflects the state straight after onCreate.
            PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class, intent).create().get();
            assertEquals(c[3], phone.sipAddress);
            assertEquals("Please restart your app.", ShadowToast.getTextOfLatestToast());
            assertTrue(phone.isFinishing());
        }
    }

    @Test
    public void incomingCallIsShownAnsweredEndedOrHungUpElsewhere() throws Exception {
        TestApp.fresh();
        HomeAction home = TestApp.signIn("alice", "alice123");
        Robolectric.buildService(ReceiverService.class).create().startCommand(0, 1);

        ReceiverService.managerReceiver.ring("sip:1002@127.0.0.1");
        IncomingCallGuiAction gui = TestApp.next(home, IncomingCallGuiAction.class);
        assertEquals("1002", text(gui, R.id.userCall));
        SipAudioCall call = ReceiverService.managerReceiver.getLastCall();
        gui.findViewById(R.id.answer).performClick();
        assertTrue(call.isInCall());
        // A hang-up by the other side must close the incoming-call screen with no click.
        call.peerHangUp();
        assertTrue(gui.isFinishing());

        // A second call from 1003 covers rejecting: end_call pressed before answering must end the
        // call and finish the screen.
        ReceiverService.managerReceiver.ring("sip:1003@127.0.0.1");
        gui = TestApp.next(home, IncomingCallGuiAction.class);
        call = ReceiverService.managerReceiver.getLastCall();
        gui.findViewById(R.id.end_call).performClick();
        assertFalse(call.isInCall());
        assertTrue(gui.isFinishing());
    }

    @Test
    public void callScreenOutlivesAFailedSetupAndTheSipThreadAndBackEndsTheCall() throws Exception {
        TestApp.fresh();
        TestApp.signIn("alice", "alice123");
        Robolectric.buildService(ReceiverService.class).create().startCommand(0, 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneActivity.class).putExtra("type", "internal")
                .putExtra("terminal", "").putExtra("number", "1002").putExtra("pinCode", "100000000002");

        // setup() runs the whole lifecycle, so a call to 1002 is placed with PIN 100000000002. The
        // peer hang-up then runs on a thread other than the main one, and the screen must still
        // finish and ask for a balance update.
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class, intent).setup().get();
        // The method reference binds to the call that exists now, before the thread starts.
        Thread sip = new Thread(ReceiverService.managerReceiver.getLastCall()::peerHangUp);
        sip.start();
        sip.join();
        TestApp.waitFor(phone::isFinishing);
        assertEquals("Update pin Balance.", ShadowToast.getTextOfLatestToast());

        // A second screen is left with Back while its call is up. Once it is paused, stopped and
        // destroyed, that call must no longer be in call.
        ActivityController<PhoneActivity> left = Robolectric.buildActivity(PhoneActivity.class, intent).setup();
        SipAudioCall call = ReceiverService.managerReceiver.getLastCall();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        assertFalse(call.isInCall());

        // After the local profile is closed, a new screen gets no call, so call stays null.
        // Tapping mute and speaker must still not throw.
        ReceiverService.managerReceiver.close(ReceiverService.meReceiver.getUriString());
        phone = Robolectric.buildActivity(PhoneActivity.class, intent).setup().get();
        phone.findViewById(R.id.toggle_mute).performClick();
        phone.findViewById(R.id.toggle_speaker).performClick();
        assertNull(phone.call);
    }

    @Test
    public void answeredCallScreenGoesDarkNearTheFaceAndGivesTheLockScreenBack() {
        // Lock state is read through a new KeyguardLock's shadow. The test expects the lock screen
        // off while the incoming-call screen is shown and on again after it is destroyed.
        KeyguardManager.KeyguardLock lock = ((KeyguardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test");
        ShadowKeyguardManager.ShadowKeyguardLock keyguard = Shadow.extract(lock);
        // The screen is built straight from an intent with userCall and callType receive, without
        // signing in or starting the SIP service.
        ActivityController<IncomingCallGuiAction> screen = Robolectric.buildActivity(IncomingCallGuiAction.class,
                new Intent().putExtra("userCall", "1002").putExtra("callType", "receive")).setup();
        assertFalse(keyguard.isEnabled());
        screen.get().findViewById(R.id.answer).performClick();
        // A proximity value of 0 means something is at the sensor. After answering, the window
        // brightness must then drop to 0.
        screen.get().onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY)).setValues(new float[]{0}).build());
        assertEquals(0f, screen.get().getWindow().getAttributes().screenBrightness, 0);
        screen.pause().stop().destroy();
        assertTrue(keyguard.isEnabled());
    }

    @Test
    public void recentCallsAreStoredPerNumberAndSavedWithoutAvatars() throws Exception {
        TestApp.fresh();
        Application app = RuntimeEnvironment.getApplication();
        // With nothing saved yet, loadLastCallsList returns null rather than an empty list.
        LoginAction.globalVariables.setUser(new User("alice", "alice123"));
        assertNull(ContactsLastCall.loadLastCallsList(app));
        // A single server contact with a 1x1 avatar is set, so number 1002 resolves to Bruno Costa
        // while 5550001 matches no one.
        LoginAction.globalVariables.setContactList(Arrays.asList(new Contact("Bruno Costa", "1002", "0",
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), "Server")));
        // get() blocks until each task is done, so the map is complete before the checks. Trace:
        // 1002 is stored twice and 5550001 once, giving two keys, with two calls under 1002 and
        // the name Unknown for 5550001.
        for (String number : new String[]{"1002", "5550001", "1002"}) {
            new ContactsStoreAsyncTask(app, number).execute().get();
        }

        ContactsLastCall bruno = LoginAction.globalVariables.getLastCallsListHashMap().get("1002");
        assertEquals(2, bruno.getLastCallsList().size());
        assertNotNull(bruno.getAvatar());
        assertEquals("Unknown", LoginAction.globalVariables.getLastCallsListHashMap().get("5550001").getName());
        // Reading back from storage gives one row per number, with the same name, type and
        // last-call time as in memory but with no avatar.
        List<ContactsLastCall> saved = ContactsLastCall.loadLastCallsList(app);
        assertEquals(2, saved.size());
        for (ContactsLastCall call : saved) {
            ContactsLastCall stored = LoginAction.globalVariables.getLastCallsListHashMap().get(call.getPhone());
            assertEquals(stored.getName(), call.getName());
            assertEquals(stored.getType(), call.getType());
            assertEquals(stored.getLastCallDateTime(), call.getLastCallDateTime());
            assertNull(call.getAvatar());
        }
    }
}

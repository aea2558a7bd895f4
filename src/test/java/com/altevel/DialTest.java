/*
 * Tests the dialing screen by driving real widgets under Robolectric. The first test selects a
 * voice PIN in the screen's spinner and checks the saved choice and a server charge. It also
 * checks the call buttons, the rejection of a short number and the contacts button. The second
 * test taps keypad keys through touch events and checks that digits go in at the cursor and that
 * delete removes the character before it. Both tests start from a fresh app and a signed-in
 * account.
 */
package com.altevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.altevel.action.ContactsUserAction;
import com.altevel.action.HomeAction;
import com.altevel.action.KeyboardActivity;
import com.altevel.util.WebServiceClient;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialTest {

    /** Taps the keypad key that gives the code. */
    private static void press(KeyboardActivity dial, int code) {
        // Finds the first key whose primary code matches, then taps its centre in view
        // coordinates. For example, a key at x 100 with width 80 in a view with left padding 10 is
        // hit at x 150.
        for (Keyboard.Key key : dial.mKeyboard.getKeys()) {
            if (key.codes[0] == code) {
                float x = key.x + key.width / 2f + dial.mKeyboardView.getPaddingLeft();
                float y = key.y + key.height / 2f + dial.mKeyboardView.getPaddingTop();
                long now = SystemClock.uptimeMillis();
                // A down event followed by an up event 50 ms later at the same point makes the
                // keyboard view treat the pair as one tap on that key.
                dial.mKeyboardView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                dial.mKeyboardView.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        // Reached only when no key carries the code, so a wrong code fails the test instead of
        // passing silently.
        throw new AssertionError("no key " + code);
    }

    @Test
    public void dialPadHoldsVoicePinsZonesAndOpensContacts() throws Exception {
        TestApp.fresh();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Presets the last used voice PIN so the spinner opens on it; the assertions below expect
        // it at index 3 of 4.
        prefs.edit().putString("lastUsedVoicePIN", "100000000006").apply();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_SIP,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
        HomeAction home = TestApp.signIn("alice", "alice123");
        ((BottomNavigationView) home.findViewById(R.id.navigation_bottom)).setSelectedItemId(R.id.menu_bottom_call);
        KeyboardActivity dial = TestApp.next(home, KeyboardActivity.class);

        Spinner pins = dial.findViewById(R.id.simpleSpinner);
        // Polls until the spinner has an adapter, since counting items before that would see
        // nothing.
        TestApp.waitFor(() -> pins.getAdapter() != null);
        assertEquals(4, pins.getCount());
        assertEquals(3, pins.getSelectedItemPosition());
        pins.setSelection(1);
        // Choosing index 1 must store that PIN as the new last used voice PIN.
        TestApp.waitFor(() -> prefs.getString("lastUsedVoicePIN", "").equals("100000000003"));
        CountDownLatch sent = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so this countdown runs only after
        // every task queued before it. The await below therefore waits, for up to 10 seconds, on
        // work started by the selection.
        AsyncTask.SERIAL_EXECUTOR.execute(sent::countDown);
        sent.await(10, TimeUnit.SECONDS);
        WebServiceClient settle = new WebServiceClient("/sigmabasews/PINService/updateBalancePinsMobile", "pinCode=", "POST");
        settle.execute();
        // The server names the PIN by its last four digits, which shows the charge went to the PIN
        // chosen above.
        assertEquals("{\"message\":\"Call settled on PIN ********0003: 5 units charged.\"}", settle.getResp());

        for (int id : new int[]{R.id.button_FX, R.id.button_speedcast, R.id.button_FBB}) {
            assertEquals(View.VISIBLE, dial.findViewById(id).getVisibility());
        }
        ((EditText) dial.findViewById(R.id.insert_number)).setText("912345678");
        // A nine-digit number is refused before any call is placed.
        dial.findViewById(R.id.button_FBB).performClick();
        assertEquals("Too small call number.", ShadowToast.getTextOfLatestToast());

        dial.findViewById(R.id.contacts_user_keyboard).performClick();
        TestApp.next(dial, ContactsUserAction.class);
    }

    @Test
    public void keypadWritesAtTheCursorAndDeleteRemovesTheCharacterBeforeIt() {
        TestApp.fresh();
        TestApp.signIn("alice", "alice123");
        // Built directly rather than reached through the bottom bar, relying on the session the
        // sign-in left behind.
        KeyboardActivity dial = Robolectric.buildActivity(KeyboardActivity.class).setup().get();
        EditText number = dial.findViewById(R.id.insert_number);
        number.setText("1234");
        number.setSelection(2);

        // The three codes insert three characters at cursor position 2, so the text grows from 4
        // to 7 characters and the cursor moves from 2 to 5.
        press(dial, 63);
        press(dial, 35);
        press(dial, 0);
        assertEquals("12*#034", number.getText().toString());
        assertEquals(5, number.getSelectionStart());

        View delete = dial.findViewById(R.id.delete_number);
        // Delete removes the character before the cursor at 5, so the cursor drops to 4.
        delete.performClick();
        assertEquals("12*#34", number.getText().toString());
        assertEquals(4, number.getSelectionStart());
        number.setSelection(0);
        // With the cursor at 0 nothing comes before it, so delete leaves the text unchanged.
        delete.performClick();
        assertEquals("12*#34", number.getText().toString());
    }
}

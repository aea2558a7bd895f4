/*
 * Tests the sign-up page of LoginAction. The submit helper fills the five fields of
 * SignUpPageFragment in FIELDS order from a values array and clicks register. The tests check the
 * server's replies, the pager moving back to sign in, per-field validation errors and lifecycle
 * teardown. VALID[i] and each case's field index both refer to FIELDS[i], so the two arrays must
 * stay aligned.
 */
package com.altevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.altevel.fragment.SignUpPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign up on LoginAction's "SIGN UP" tab against the web service stand-in, and its field checks.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * Indexes into this array are shared with VALID and with the first column of the case table.
     */
    private static final int[] FIELDS = {R.id.fullName, R.id.username, R.id.email, R.id.password, R.id.passwordConfirm};
    /**
     * The password and its confirmation are identical, so that VALID passes every check.
     */
    private static final String[] VALID = {"Dora Lima", "dora1", "dora@example.com", "dora123", "dora123"};

    @Test
    public void signUpCreatesTheAccountEmptiesTheFormAndMovesToSignIn() {
        TestApp.fresh();
        LoginAction login = Robolectric.buildActivity(LoginAction.class).setup().get();
        ViewPager pager = login.findViewById(R.id.login_viewpager);
        // Page 1 is the sign-up page, and page 0 is sign in.
        pager.setCurrentItem(1);
        // The array is cloned so that the shared VALID array stays unchanged for later tests.
        String[] taken = VALID.clone();
        taken[1] = "alice";
        View form = submit(login, taken);
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("User name alice is already taken.", ShadowToast.getTextOfLatestToast());
        // A refused sign up leaves the pager on the sign-up page.
        assertEquals(1, pager.getCurrentItem());

        submit(login, VALID);
        // A successful sign up is detected by the pager returning to page 0.
        TestApp.waitFor(() -> pager.getCurrentItem() == 0);
        assertEquals("User dora1 was created succesfully, now please log in", ShadowToast.getTextOfLatestToast());
        for (int id : FIELDS) {
            assertEquals("", ((EditText) form.findViewById(id)).getText().toString());
        }
        // The new account must then work against the same server state.
        TestApp.signIn("dora1", "dora123");
        assertEquals("Dora Lima", LoginAction.globalVariables.getUser().getRealName());
        assertEquals("dora@example.com", LoginAction.globalVariables.getUser().getEmail());
    }

    @Test
    public void invalidFieldsShowTheirErrorAndSendNothing() {
        TestApp.fresh();
        LoginAction login = Robolectric.buildActivity(LoginAction.class).setup().get();
        // Any background task that gets executed throws, so a validation slip that sends the form
        // fails the test.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            throw new AssertionError("the form was sent");
        });
        Object[][] cases = {
                // {field, value, error}; of several failing checks on a field the last one's text shows
                {1, "", R.string.error_invalid_username_alphanumeric},
                {1, "dor1", R.string.error_invalid_username_size_short},
                {1, "12345", R.string.error_invalid_username_alphanumeric},
                {3, "dora1", R.string.error_invalid_password_short},
                {4, "dora124", R.string.error_in_confirmPassword},
                {2, "dora@example", R.string.error_invalid_email},
                {0, "Dora 2", R.string.error_invalid_fullname_letters},
                {0, "Dora", R.string.error_invalid_fullname_size_short},
        };
        for (Object[] c : cases) {
            // Only one field is replaced per case, for example case {1, "dor1", ...} puts "dor1"
            // at FIELDS[1] (username). The error therefore comes from that field alone.
            String[] values = VALID.clone();
            values[(int) c[0]] = (String) c[1];
            View form = submit(login, values);
            EditText field = form.findViewById(FIELDS[(int) c[0]]);
            // The tried value is used as the assertion message, so a failure names its case.
            assertEquals((String) c[1], login.getString((int) c[2]), String.valueOf(field.getError()));
        }
    }

    @Test
    public void leavingBeforeTheAnswerAndRecreatingTheScreenDoNotCrash() {
        TestApp.fresh();
        ActivityController<LoginAction> login = Robolectric.buildActivity(LoginAction.class).setup();
        // Tasks run inline on the calling thread, so both requests finish before the activity is
        // torn down.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        submit(login.get(), VALID);
        View signIn = TestApp.signInForm(login.get());
        ((EditText) signIn.findViewById(R.id.username)).setText("alice");
        ((EditText) signIn.findViewById(R.id.password)).setText("alice123");
        signIn.findViewById(R.id.sign_in_button).performClick();
        // The activity is destroyed before the main looper runs, so the results posted by the
        // tasks arrive after destroy. The test passes if nothing throws.
        login.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(LoginAction.class).setup().recreate();
    }

    /**
     * Fills every field from values, which needs at least FIELDS.length entries, then clicks
     * register. It returns the form so callers can read errors or check that it was emptied.
     */
    private static View submit(LoginAction login, String[] values) {
        View form = null;
        // If several sign-up fragments are present the last one is used. If there is none, form
        // stays null and the calls below throw.
        for (Object fragment : login.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SignUpPageFragment) {
                form = ((SignUpPageFragment) fragment).getView();
            }
        }
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) form.findViewById(FIELDS[i])).setText(values[i]);
        }
        form.findViewById(R.id.register_button).performClick();
        return form;
    }
}

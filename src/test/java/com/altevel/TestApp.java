package com.altevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.altevel.action.HomeAction;
import com.altevel.fragment.LoginPageFragment;
import com.altevel.service.ReceiverService;
import com.altevel.util.GlobalVariables;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import webservice.WebServiceStandIn;

/**
 * Test support: a fresh app state with the web service stand-in at its seed, waiting for the app's
 * background tasks, and the real sign in through LoginAction.
 */
public final class TestApp {

    private TestApp() {
    }

    /** Drops what earlier tests left in the app's static state and restores the server's seed. */
    public static WebServiceStandIn fresh() {
        LoginAction.globalVariables = new GlobalVariables();
        LoginAction.globalVariables.alarm.setAlarmRun(false);
        ReceiverService.managerReceiver = null;
        ReceiverService.meReceiver = null;
        return StandInServer.fresh(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in 10 s");
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits for the activity to start another one and builds that one, of the given class.
     * Permission requests on the way are passed over.
     */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            next[0] = shadowOf(from).getNextStartedActivity();
            while (next[0] != null && next[0].getComponent() == null) {
                next[0] = shadowOf(from).getNextStartedActivity();
            }
            return next[0] != null;
        });
        if (!next[0].getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + next[0].getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** The sign-in form of a started LoginAction. */
    public static View signInForm(LoginAction login) {
        for (Object fragment : login.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LoginPageFragment) {
                return ((LoginPageFragment) fragment).getView();
            }
        }
        throw new AssertionError("no sign-in form");
    }

    /**
     * Signs in through LoginAction's form and returns the HomeAction it opens. Credentials kept by
     * an earlier sign in are dropped first, so that LoginAction does not sign in with them at once.
     */
    public static HomeAction signIn(String username, String password) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .remove("username").remove("password").commit();
        LoginAction login = Robolectric.buildActivity(LoginAction.class).setup().get();
        View form = signInForm(login);
        ((EditText) form.findViewById(R.id.username)).setText(username);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        form.findViewById(R.id.sign_in_button).performClick();
        return next(login, HomeAction.class);
    }
}

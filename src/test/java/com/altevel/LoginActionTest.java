/*
 * Checks that the sign-in screen opens with a two-page view pager titled SIGN IN and SIGN UP, and
 * that each page holds its form button.
 */
package com.altevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginActionTest {

    @Test
    public void startsWithSignInAndSignUpTabsAndTheirForms() {
        LoginAction activity = Robolectric.buildActivity(LoginAction.class).setup().get();
        // Runs the work queued on the main looper so the pager's pages exist before the view
        // lookups below.
        ShadowLooper.idleMainLooper();

        ViewPager pager = activity.findViewById(R.id.login_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("SIGN IN", pager.getAdapter().getPageTitle(0));
        assertEquals("SIGN UP", pager.getAdapter().getPageTitle(1));
        assertNotNull(pager.findViewById(R.id.sign_in_button));
        assertNotNull(pager.findViewById(R.id.register_button));
    }
}

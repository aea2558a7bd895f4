/*
 * Robolectric test that signs in, opens the tutorial from the home screen's navigation menu, and
 * checks the tutorial's slide count and hidden next button. It then moves the pager and checks
 * which slide titles it shows, and checks that the back button starts the home screen while the
 * pager stays where it was.
 */
package com.altevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.altevel.action.HomeAction;
import com.altevel.action.TutorialAction;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    /** Titles of the slide pages the pager holds now, in page order. */
    private static List<String> titlesShown(TutorialAction tutorial) {
        // A ViewPager keeps as children only the pages it has built around the current item, so
        // this lists those slides and not all of them.
        ViewPager pager = tutorial.findViewById(R.id.mi_pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // findViewById searches the whole page, so the title is found even when the slide sits
            // inside a wrapping ScrollView.
            titles.add(((TextView) pager.getChildAt(i).findViewById(R.id.mi_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void tutorialShowsTheSlidesInOrderAndItsCloseButtonGoesHome() {
        TestApp.fresh();
        HomeAction home = TestApp.signIn("alice", "alice123");
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(97));
        TutorialAction tutorial = TestApp.next(home, TutorialAction.class);

        // Fifteen slides means positions 0 to 14, so 14 below is the last slide.
        assertEquals(15, tutorial.getCount());
        assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.mi_button_next).getVisibility());
        ViewPager pager = tutorial.findViewById(R.id.mi_pager);
        pager.setCurrentItem(1);
        // The pages for a new position may not exist yet when setCurrentItem returns, so the test
        // waits for the title to appear instead of reading the children at once.
        TestApp.waitFor(() -> titlesShown(tutorial).contains("View your PINS"));
        assertTrue(titlesShown(tutorial).contains("PIN Management"));
        pager.setCurrentItem(14);
        TestApp.waitFor(() -> titlesShown(tutorial).contains("Ready?"));
        // Stepping back from the last slide leaves the pager on position 13 before the back button
        // is pressed.
        pager.setCurrentItem(13);
        TestApp.waitFor(() -> titlesShown(tutorial).contains("Call any number"));

        tutorial.findViewById(R.id.mi_button_back).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeAction.class.getName(), next.getComponent().getClassName());
        // The pager is still on 13, so the back click opened the home screen without stepping back
        // a slide.
        assertEquals(13, tutorial.getCurrentSlidePosition());
    }
}

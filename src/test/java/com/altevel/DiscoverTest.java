/*
 * Tests the nearby-places screen. It opens the screen from the home drawer and reads the rendered
 * rows of its list. It toggles the filter panel and the category check boxes, which narrow the
 * shown places. It also opens a place in maps, which works only once an internet session is open.
 * It feeds the screen hand-made place lists through onTaskComplete and checks the JSON parser that
 * turns a places response into string maps, including entries with missing fields.
 */
package com.altevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import com.altevel.action.ConnectToInternetAction;
import com.altevel.action.HomeAction;
import com.altevel.action.ProximityAction;
import com.altevel.source.Place;
import com.altevel.source.ProximityDataParser;

import net.cachapa.expandablelayout.ExpandableLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    private ProximityAction openDiscover(HomeAction home) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Drawer item 99 is the one that opens ProximityAction, as the navigation table in
        // HomeAndNavigationTest also shows.
        home.onNavigationItemSelected(nav.getMenu().findItem(99));
        ProximityAction discover = TestApp.next(home, ProximityAction.class);
        // The list gets its adapter only once places have loaded, so later lookups wait for it.
        TestApp.waitFor(() -> list(discover).getAdapter() != null);
        return discover;
    }

    private static RecyclerView list(ProximityAction discover) {
        RecyclerView list = discover.findViewById(R.id.recycler_view_list2);
        // Without a window, the RecyclerView gets no layout pass and creates no child rows.
        // Measuring and laying it out at a fixed 1080 by 4000 size makes getChildAt return bound
        // rows. This is redone on every call so that rows reflect the current adapter.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void discoverShowsThePlacesTheirFilterPanelAndOpensOneInMapsWhenConnected() {
        TestApp.fresh();
        HomeAction home = TestApp.signIn("alice", "alice123");
        ProximityAction discover = openDiscover(home);

        RecyclerView list = list(discover);
        assertEquals(5, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Noite Azul Club", ((TextView) first.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Address: Rua das Flores 10, Lisboa", ((TextView) first.findViewById(R.id.tvAddress)).getText().toString());
        assertEquals("Types: night club, bar", ((TextView) first.findViewById(R.id.types)).getText().toString());
        // Compared with a tolerance of 0.5, so only the rounding that the rating bar applies is
        // allowed.
        assertEquals(4.3f, ((RatingBar) first.findViewById(R.id.ratingBar)).getRating(), 0.5f);

        ExpandableLayout panel = discover.findViewById(R.id.expandable_layout_buttons_proximity_filter);
        View filterButton = discover.findViewById(R.id.button_expand_view_proximity_filter);
        // The button toggles the panel, so two clicks return it to collapsed.
        filterButton.performClick();
        assertTrue(panel.isExpanded());
        filterButton.performClick();
        assertFalse(panel.isExpanded());

        // Not connected: the status answers "N/A".
        first.findViewById(R.id.place_info_btn).performClick();
        // The message may come from background work, so the test polls for it instead of reading
        // it once.
        TestApp.waitFor(() -> "You need to connect to the Internet to perform this action".equals(ShadowToast.getTextOfLatestToast()));

        home.findViewById(R.id.menu_fast_connect).performClick();
        // Fast connect opens ConnectToInternetAction. After that, the same info button starts a
        // maps view instead of refusing.
        TestApp.next(home, ConnectToInternetAction.class);
        first.findViewById(R.id.place_info_btn).performClick();
        Intent[] maps = new Intent[1];
        TestApp.waitFor(() -> (maps[0] = shadowOf(discover).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, maps[0].getAction());
        // The URL carries the place's latitude and longitude followed by its place id.
        assertEquals("https://www.google.com/maps/search/?api=1&&query=38.7145,-9.1219&query_place_id=stand-in-place-1",
                maps[0].getDataString());
        // Writes an empty saved connection, the same value that log out leaves behind, so later
        // steps run as not connected.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("connect_json", "").apply();

        // An empty result list produces a toast instead of an empty screen with no explanation.
        discover.onTaskComplete(new ArrayList<>());
        assertEquals("No places found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoryBoxesNarrowThePlacesAndNoBoxShowsAll() {
        TestApp.fresh();
        ProximityAction discover = openDiscover(TestApp.signIn("alice", "alice123"));
        CheckBox bar = discover.findViewById(R.id.bar);
        CheckBox restaurant = discover.findViewById(R.id.restaurant);
        CheckBox store = discover.findViewById(R.id.store);

        // Checked boxes combine as a union. Bar alone shows 2 and bar with restaurant shows 4, so
        // the two sets share no place.
        bar.setChecked(true);
        assertEquals(2, list(discover).getAdapter().getItemCount());
        restaurant.setChecked(true);
        assertEquals(4, list(discover).getAdapter().getItemCount());
        bar.setChecked(false);
        assertEquals(2, list(discover).getAdapter().getItemCount());
        store.setChecked(true);
        assertEquals(2, list(discover).getAdapter().getItemCount());
        restaurant.setChecked(false);
        // With only the store box checked, the first row is that store.
        assertEquals("Café Central", ((TextView) list(discover).getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        bar.setChecked(true);
        assertEquals(3, list(discover).getAdapter().getItemCount());
        bar.setChecked(false);
        store.setChecked(false);
        // With no box checked, nothing is filtered and all 5 places return.
        assertEquals(5, list(discover).getAdapter().getItemCount());
    }

    @Test
    public void aBoxMatchingNoPlaceEmptiesTheListAndAllThreeBoxesShowTheirThreeTypes() {
        TestApp.fresh();
        ProximityAction discover = openDiscover(TestApp.signIn("alice", "alice123"));
        // Replaces the loaded places with three hand-made ones, none of which has a bar-type
        // entry.
        discover.onTaskComplete(places("restaurant, food", "cafe", "store"));
        CheckBox restaurant = discover.findViewById(R.id.restaurant);
        CheckBox bar = discover.findViewById(R.id.bar);
        restaurant.setChecked(true);
        bar.setChecked(true);
        restaurant.setChecked(false);
        // Only the bar box is left checked and no place matches it, so the list is empty rather
        // than falling back to all places.
        assertEquals(0, list(discover).getAdapter().getItemCount());

        discover.onTaskComplete(places("night club", "restaurant, food", "cafe", "store"));
        restaurant.setChecked(true);
        ((CheckBox) discover.findViewById(R.id.store)).setChecked(true);
        // Bar is still checked from before. Bar, restaurant and store together keep 3 of the 4
        // places and leave out only the cafe, so the bar box also matches the night club type.
        assertEquals(3, list(discover).getAdapter().getItemCount());
    }

    /**
     * Builds one place per argument, using the type string as both name and types and an empty
     * rating.
     */
    private static ArrayList<Place> places(String... types) {
        ArrayList<Place> places = new ArrayList<>();
        for (String type : types) {
            Place place = new Place();
            place.setName(type);
            place.setTypes(type);
            place.setRating("");
            places.add(place);
        }
        return places;
    }

    @Test
    public void parserReadsFullAndPartialPlaces() {
        // The first result has every field. The second has only name, id and location, which
        // covers the parser's handling of absent keys.
        List<HashMap<String, String>> places = new ProximityDataParser().parse("{\"results\": ["
                + "{\"name\": \"A\", \"vicinity\": \"Street 1\", \"rating\": 4.5, \"types\": [\"night_club\", \"food\"],"
                + " \"place_id\": \"p1\", \"geometry\": {\"location\": {\"lat\": 1.5, \"lng\": -2.25}}},"
                + "{\"name\": \"B\", \"place_id\": \"p2\", \"geometry\": {\"location\": {\"lat\": 3, \"lng\": 4}}}]}");

        assertEquals(2, places.size());
        HashMap<String, String> full = places.get(0);
        assertEquals("A", full.get("name"));
        assertEquals("Street 1", full.get("address"));
        assertEquals("4.5", full.get("rating"));
        // Underscores in type names become spaces, and the types are joined with a comma and a
        // space.
        assertEquals("night club, food", full.get("types"));
        assertEquals("p1", full.get("place_id"));
        assertEquals("1.5", full.get("lat"));
        assertEquals("-2.25", full.get("lng"));
        HashMap<String, String> partial = places.get(1);
        // Absent rating, types and address come back as empty strings, not null.
        assertEquals("", partial.get("rating"));
        assertEquals("", partial.get("types"));
        assertEquals("", partial.get("address"));
        // Numbers are kept as strings, and an integer latitude stays without a decimal point.
        assertEquals("3", partial.get("lat"));
    }
}

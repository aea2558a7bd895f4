/*
 * Covers the contacts screen: merging contacts read from the device provider with those the server
 * returns for alice, sorting them, splitting them into All, Recent and Favourite tabs, calling
 * from a row, and searching. It also tests the number lookup and the adapter filters behind the
 * screen. DeviceContacts supplies the device rows, and openContacts, lastCall and list are also
 * used by CallsTest. Each tab's adapter is reached through its fragment's static cra field, which
 * tests set to null first so that a wait sees the adapter built in that test.
 */
package com.altevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.Filterable;

import com.altevel.action.ContactsUserAction;
import com.altevel.action.HomeAction;
import com.altevel.action.PhoneActivity;
import com.altevel.adapters.ContactsLastCallRecyclerAdapter;
import com.altevel.adapters.ContactsRecyclerAdapter;
import com.altevel.fragment.ContactsRecentlyFragment;
import com.altevel.fragment.ContactsUserAllFragment;
import com.altevel.fragment.ContactsUserFavoriteFragment;
import com.altevel.source.Contact;
import com.altevel.source.ContactsLastCall;
import com.altevel.source.PhoneLastCalls;
import com.altevel.source.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /** The device's contacts, without photos: Ana (starred), Zé and duarte (no number). */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Each row holds id, display name, starred flag and phone number. The third row has no
         * number.
         */
        static final String[][] ROWS = {{"1", "Ana Lima", "1", "+351 912-345-678"},
                {"2", "Zé Pires", "0", "213 456 789"}, {"3", "duarte", "0", null}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A phone query must pass the contact id as its first selection argument, and the id
            // minus one indexes ROWS. Trace: args {"2"} gives ROWS[1] and "213 456 789". A missing
            // or non-numeric id throws.
            if (uri.equals(Phone.CONTENT_URI)) {
                return row(new String[]{Phone.NUMBER}, ROWS[Integer.parseInt(args[0]) - 1][3]);
            }
            MatrixCursor c = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME,
                    Contacts.STARRED, Contacts.HAS_PHONE_NUMBER});
            // Only the exact Contacts.CONTENT_URI yields rows. Any other URI gets an empty cursor
            // with the same columns.
            for (String[] r : uri.equals(Contacts.CONTENT_URI) ? ROWS : new String[0][]) {
                // HAS_PHONE_NUMBER is "0" only where the number is null, so duarte is marked as
                // having no number.
                c.addRow(new Object[]{r[0], r[1], r[2], r[3] == null ? "0" : "1"});
            }
            return c;
        }

        private static Cursor row(String[] columns, Object value) {
            MatrixCursor c = new MatrixCursor(columns);
            c.addRow(new Object[]{value});
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Fires drawer menu item 98 and expects the next started activity to be ContactsUserAction.
     * READ_CONTACTS must already be granted; without it, the first test shows that home requests
     * the permission instead.
     */
    static ContactsUserAction openContacts(HomeAction home) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(98, 0);
        return TestApp.next(home, ContactsUserAction.class);
    }

    /**
     * Builds a recent-calls entry with a null avatar and one call at the given time in
     * milliseconds.
     */
    static ContactsLastCall lastCall(String phone, String name, String type, long time) {
        ContactsLastCall call = new ContactsLastCall(phone, name, null, type);
        call.setLastCallsList(new ArrayList<>(Arrays.asList(new PhoneLastCalls(new Date(time), "1000"))));
        return call;
    }

    /**
     * Rows that are not a Contact are cast to ContactsLastCall, so any other type throws
     * ClassCastException.
     */
    private static List<String> names(List<?> rows) {
        List<String> names = new ArrayList<>();
        for (Object row : rows) {
            names.add(row instanceof Contact ? ((Contact) row).getName() : ((ContactsLastCall) row).getName());
        }
        return names;
    }

    /**
     * Searches the fragments currently attached, so a tab that was never created fails with
     * AssertionError.
     */
    static RecyclerView list(ContactsUserAction contacts, Class<?> tab) {
        for (Fragment f : contacts.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView().findViewById(R.id.recycler_view_list);
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    @Test
    public void contactsListDeviceAndServerContactsInThreeTabsWithSearch() {
        TestApp.fresh();
        // The static adapters are cleared so that the waits below see only adapters created in
        // this test.
        ContactsUserAllFragment.cra = null;
        ContactsRecentlyFragment.cra = null;
        ContactsUserFavoriteFragment.cra = null;
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        LoginAction.globalVariables.setUser(new User("alice", "alice123"));
        // Two recent calls are saved before signing in, with Ana's Device entry keyed by the
        // digits 351912345678. The Recent tab must list Ana Lima, then Bruno Costa.
        ContactsLastCall.saveLastCallsList(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(
                lastCall("1002", "Bruno Costa", "Server", 1000), lastCall("351912345678", "Ana Lima", "Device", 2000))));
        HomeAction home = TestApp.signIn("alice", "alice123");

        // Opening contacts without permission must request READ_CONTACTS and leave the contact
        // list empty.
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(98, 0);
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(LoginAction.globalVariables.getContactList().isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsUserAction contacts = openContacts(home);
        ViewPager pager = contacts.findViewById(R.id.contact_viewpager);
        assertEquals("Recent", pager.getAdapter().getPageTitle(1));
        // Showing the third page creates the Favourite fragment, whose adapter appears
        // asynchronously.
        pager.setCurrentItem(2);
        TestApp.waitFor(() -> ContactsUserFavoriteFragment.cra != null);

        List<Contact> all = ContactsUserAllFragment.cra.contactList;
        // Device rows Ana Lima, Zé Pires and duarte are merged with server contacts Bruno Costa
        // and Carla Sousa and sorted ignoring case, so lower-case duarte falls between Carla and
        // Zé. Every contact must have an avatar, even though the device rows have no photos.
        assertEquals(Arrays.asList("Ana Lima", "Bruno Costa", "Carla Sousa", "duarte", "Zé Pires"), names(all));
        assertEquals("1002", all.get(1).getNumber());
        assertEquals("213 456 789", all.get(4).getNumber());
        for (Contact contact : all) {
            assertNotNull(contact.getAvatar());
        }
        assertEquals(Arrays.asList("Ana Lima", "Bruno Costa"), names(ContactsRecentlyFragment.cra.contactList));
        // The Favourite tab keeps only the starred row.
        assertEquals(Arrays.asList("Ana Lima"), names(ContactsUserFavoriteFragment.cra.contactList));

        // Recent position 1 is Bruno Costa, a server contact, so the call must go out as internal
        // to the bare extension 1002.
        list(contacts, ContactsRecentlyFragment.class).findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.contact_adapter_iconCall).performClick();
        Intent call = shadowOf(contacts).getNextStartedActivity();
        assertEquals(PhoneActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("1002", call.getStringExtra("number"));
        assertEquals("internal", call.getStringExtra("type"));

        SearchView search = (SearchView) contacts.toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // "LI" matches only Ana Lima, ignoring case, and the one query filters all three tabs.
        search.setQuery("LI", false);
        TestApp.waitFor(() -> ContactsUserAllFragment.cra.contactList.size() == 1);
        assertEquals(Arrays.asList("Ana Lima"), names(ContactsUserAllFragment.cra.contactList));
        assertEquals(Arrays.asList("Ana Lima"), names(ContactsRecentlyFragment.cra.contactList));
        assertEquals(Arrays.asList("Ana Lima"), names(ContactsUserFavoriteFragment.cra.contactList));
    }

    @Test
    public void aTabOpenedByATapShowsOnlyTheContactsMatchingTheSearch() {
        TestApp.fresh();
        ContactsUserFavoriteFragment.cra = null;
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsUserAction contacts = openContacts(TestApp.signIn("alice", "alice123"));
        ((SearchView) contacts.toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("pires", false);

        ((TabLayout) contacts.findViewById(R.id.tabsUp)).getTabAt(2).select();
        TestApp.waitFor(() -> ContactsUserFavoriteFragment.cra != null
                && ContactsUserFavoriteFragment.cra.contactList.isEmpty());
    }

    @Test
    public void findContactByNumberMatchesDeviceDigitsOrExactServerExtensions() {
        TestApp.fresh();
        Bitmap avatar = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        LoginAction.globalVariables.setContactList(Arrays.asList(new Contact("No Number", null, "0", avatar, "Device"),
                new Contact("Bruno Costa", "1002", "0", avatar, "Server"),
                new Contact("Ana Lima", "+351 912-345-678", "1", avatar, "Device")));

        // Both "00351912345678" and "912345678" must resolve to Ana's "+351 912-345-678" through
        // its digits. A server extension must match exactly, so 51002 finds nothing and yields an
        // Unknown contact that still has an avatar. The contact with a null number must not break
        // the lookup.
        assertEquals("Ana Lima", Contact.findContactByNumber("00351912345678").getName());
        assertEquals("Ana Lima", Contact.findContactByNumber("912345678").getName());
        Contact server = Contact.findContactByNumber("1002");
        assertEquals("Bruno Costa", server.getName());
        assertEquals("Server", server.getType());
        Contact unknown = Contact.findContactByNumber("51002");
        assertEquals("Unknown", unknown.getName());
        assertEquals("Unknown", unknown.getType());
        assertNotNull(unknown.getAvatar());
    }

    /**
     * Filtering completes asynchronously, so a one-element array records completion from the
     * listener and waitFor polls it.
     */
    private static void filter(Filterable adapter, String text) {
        boolean[] done = {false};
        adapter.getFilter().filter(text, count -> done[0] = true);
        TestApp.waitFor(() -> done[0]);
    }

    @Test
    public void searchFiltersKeepNameOrNumberMatchesIgnoringCase() {
        TestApp.fresh();
        ContactsRecyclerAdapter contacts = new ContactsRecyclerAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(new Contact("Ana Lima", "+351 912", "1", null, "Device"),
                        new Contact("Bruno Costa", "1002", "0", null, "Server"),
                        new Contact("No Number", null, "0", null, "Device"))));
        // Filters match a name or a number, ignoring case. Trace: "COSTA" keeps Bruno, "912" keeps
        // Ana by number, and "numb" keeps the contact with a null number by its name; an empty
        // query restores all three.
        filter(contacts, "COSTA");
        assertEquals(Arrays.asList("Bruno Costa"), names(contacts.contactList));
        filter(contacts, "912");
        assertEquals(Arrays.asList("Ana Lima"), names(contacts.contactList));
        filter(contacts, "numb");
        assertEquals(Arrays.asList("No Number"), names(contacts.contactList));
        filter(contacts, "");
        assertEquals(3, contacts.contactList.size());

        ContactsLastCallRecyclerAdapter recent = new ContactsLastCallRecyclerAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(lastCall("1002", "Bruno Costa", "Server", 1), lastCall("351912", "Ana Lima", "Device", 2)));
        // The recent-calls filter works the same way: "aNa" matches by name, and "100" matches the
        // number 1002.
        filter(recent, "aNa");
        assertEquals(Arrays.asList("Ana Lima"), names(recent.contactList));
        filter(recent, "100");
        assertEquals(Arrays.asList("Bruno Costa"), names(recent.contactList));
    }
}

/*
 * Shared base for the signed-in screens: it lays out a toolbar, a navigation drawer and a bottom
 * navigation bar, and routes taps on either to the other activities. onCreate fills the drawer
 * header from the current user in globalVariables and builds the drawer items. When the receiver
 * service is not found running, it saves credentials to default SharedPreferences and starts it.
 * It also hides the bottom bar while the soft keyboard is open. The public pageView string names
 * the page on screen; both navigation paths skip relaunching that page, and onStart ticks its menu
 * items. Drawer taps go through SelectedNavigationItem, whose contacts entry runs ContactsTask to
 * fill the shared contact list and last-call map off the main thread, and whose log-out entry
 * clears that shared state and returns to LoginAction.
 */
package com.altevel.action;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.gson.Gson;
import com.altevel.LoginAction;
import com.altevel.R;
import com.altevel.asyncTask.DisconnectInternetAsyncTask;
import com.altevel.service.ReceiverService;
import com.altevel.source.Contact;
import com.altevel.source.ContactsLastCall;
import com.altevel.source.User;
import com.altevel.util.Util;
import com.altevel.util.WebServiceClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import static com.altevel.LoginAction.globalVariables;

/**
 * Base activity for all pages(after login).
 */
public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Permissions request code for USE_SIP
     */
    private static final int REQUEST_USE_SIP = 1;
    /**
     * Permissions request code for RECORD_AUDIO
     */
    private static final int REQUEST_RECORD_AUDIO = 2;
    /**
     * Permissions request code for READ_CONTACTS
     */
    private static final int REQUEST_READ_CONTACTS = 3;
    /**
     * Compared by isServiceRunning with the class name of each running service to decide whether
     * onCreate starts ReceiverService.
     */
    private final String serviceName = "com.speedcast.sigma.service.ReceiverService";
    /**
     * @var toolbar , drawer, toggle work(Show or hide drawer with animation).
     * pageView view function enable
     */
    public Toolbar toolbar;
    public DrawerLayout drawer;
    public ActionBarDrawerToggle toggle;
    /**
     * Page key such as "home", "call", "contacts" or "pinData"; it starts empty, so until it is
     * set no navigation target counts as the current page and onStart ticks no item.
     */
    public String pageView = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle, registered as a drawer listener and synced once, drives the toolbar's drawer
        // icon and its open and close animation.
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Adds the drawer items with the fixed ids 0 and 96 to 100 that SelectedNavigationItem and
        // onStart look up.
        loadNavigationMenu();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Load profile in drawer
        ImageView userNavProfile = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.user_avatar_nav);
        // The header avatar is a round drawable with the first letter of the real name, coloured
        // by Util.getRandomColor from the same name; an empty or null real name would throw here,
        // so a named user must already be in globalVariables.
        String name = globalVariables.getUser().getRealName();
        Bitmap myLogo = Util.drawableToBitmap(TextDrawable.builder()
                .buildRound(name.substring(0, 1), Util.getRandomColor(name)));
        userNavProfile.setImageBitmap(myLogo);

        // Set name at drawer
        TextView nameUserNav = (TextView) navigationView.getHeaderView(0).findViewById(R.id.user_nav_name);
        nameUserNav.setText(name);

        // Set email at drawer
        TextView emailUserNav = (TextView) navigationView.getHeaderView(0).findViewById(R.id.user_nav_email);
        emailUserNav.setText(globalVariables.getUser().getEmail());


        final BottomNavigationView bottomNavigation = (BottomNavigationView) findViewById(R.id.navigation_bottom);
        bottomNavigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // based on the id of the selected item, perform the respective action
                        switch (item.getItemId()) {
                            case R.id.menu_bottom_call:
                                if (!pageView.equals("call")) {
                                    // Both USE_SIP and RECORD_AUDIO must be held before
                                    // KeyboardActivity opens. If one is missing, a request is sent
                                    // and this tap does nothing more; this class handles no
                                    // permission result, so the keyboard opens only on a later tap
                                    // once both are granted.
                                    if (mayRequestPermission(Manifest.permission.USE_SIP, REQUEST_USE_SIP)) {
                                        if (mayRequestPermission(Manifest.permission.RECORD_AUDIO, REQUEST_RECORD_AUDIO)) {
                                            Intent keyboard = new Intent(getApplicationContext(), KeyboardActivity.class);
                                            startActivity(keyboard);
                                        }
                                    }
                                }
                                break;

                            case R.id.menu_bottom_home:
                                if (!pageView.equals("home")) {
                                    Intent home = new Intent(getApplicationContext(), HomeAction.class);
                                    BaseActivity.this.startActivity(home);
                                }
                                break;


                            case R.id.menu_bottom_pins_management:
                                if (!pageView.equals("pinData")) {
                                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                                    // A non-empty stored "connect_json" sends the user to
                                    // ConnectToInternetAction first. Only when it is empty, as log
                                    // out leaves it, does PinDataAction open, and then only if
                                    // globalVariables holds a pin list; otherwise a toast is
                                    // shown.
                                    if (!sharedPref.getString("connect_json", "").equals("")) {
                                        Intent intent = new Intent(getApplicationContext(), ConnectToInternetAction.class);
                                        BaseActivity.this.startActivity(intent);
                                    } else {
                                        if (globalVariables.getPinInformationList() != null) {
                                            Intent dataPin = new Intent(getApplicationContext(), PinDataAction.class);
                                            BaseActivity.this.startActivity(dataPin);
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Data pin not found.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                break;

                            default:
                                break;
                        }
                        // Returning true for every id, unknown ones included, lets the bottom bar
                        // mark the tapped item as selected.
                        return true;
                    }
                });

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // register
        if (!isServiceRunning()) {
            sharedPref.edit().putString("namePref", globalVariables.getUser().getUsername()).apply();
            sharedPref.edit().putString("passPref", Util.sha1(globalVariables.getUser().getPassword())).apply();
            sharedPref.edit().putString("domainPref", globalVariables.getIpServer()).apply();

            //Receiver Service
            Intent receiverServiceIntent = new Intent(getApplicationContext(), ReceiverService.class);
            getApplicationContext().startService(receiverServiceIntent);
        }

        // Hide navigation bottom when keyboard is active
        KeyboardVisibilityEvent.setEventListener(
                this,
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        // Gone rather than invisible, so the bar gives up its space while the
                        // keyboard is up.
                        BottomNavigationView bottomNavigation = (BottomNavigationView) findViewById(R.id.navigation_bottom);
                        if (isOpen) {
                            bottomNavigation.setVisibility(View.GONE);
                        } else {
                            bottomNavigation.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Returns true below Android M or when the permission is already granted. Otherwise it sends
     * the request under requestNumber with no rationale prompt and returns false, so callers must
     * not proceed on that call.
     */
    public boolean mayRequestPermission(final String permission, final int requestNumber) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        requestPermissions(new String[]{permission}, requestNumber);
        return false;
    }

    /**
     * Click in drawer menu option.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // All drawer handling lives in SelectedNavigationItem; returning true shows the tapped
        // item as selected.
        SelectedNavigationItem(item);
        return true;
    }

    @Override
    protected void onStart() {
        BottomNavigationView bottomNavigation = (BottomNavigationView) findViewById(R.id.navigation_bottom);
        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Ticks the items for the current page before super.onStart(). Drawer ids 0 (Home) and 98
        // (Contacts) come from loadNavigationMenu; the bottom ids come from the layout menu.
        // Example: pageView "call" ticks only the bottom call item, since the drawer has no call
        // entry, and any unlisted value ticks nothing.
        if (pageView.equals("home")) {
            navigationView.getMenu().findItem(0).setChecked(true);
            bottomNavigation.getMenu().findItem(R.id.menu_bottom_home).setChecked(true);
        } else if (pageView.equals("call")) {
            bottomNavigation.getMenu().findItem(R.id.menu_bottom_call).setChecked(true);
        } else if (pageView.equals("contacts")) {
            navigationView.getMenu().findItem(98).setChecked(true);
        } else if (pageView.equals("pinData")) {
            bottomNavigation.getMenu().findItem(R.id.menu_bottom_pins_management).setChecked(true);
        }
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    // Override action at pressed BACK button
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only with the drawer closed does the default back
        // action run.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Load Navigation drawer.
     */
    private void loadNavigationMenu() {
        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();

        Drawable myIcon = getBaseContext().getResources().getDrawable(R.drawable.ic_twotone_pin_info);

        User user = globalVariables.getUser();
        // 0-100 are inputs not for all users
        menu.add(0, 0, 0, "Home").setIcon(R.drawable.ic_twotone_home);
        menu.add(0, 97, 20, "Quick Tutorial").setIcon(R.drawable.ic_twotone_file);
        menu.add(0, 98, 2, "Contacts").setIcon(R.drawable.ic_twotone_people_24px);
        menu.add(0, 99, 3, "Discover").setIcon(R.drawable.ic_twotone_location);
        menu.add(0, 96, 1, "PIN Management").setIcon(myIcon);
        menu.add(0, 100, 100, "Log Out").setIcon(R.drawable.ic_twotone_return);


        // Redraws the navigation view after the items are added.
        navigationView.invalidate();
    }

    /**
     * Check if android exist module.
     */
    private Boolean ifAndroidExistModule(String module) {
        // True only for "pins"; any other name gives false, and a null name would throw on the
        // string switch.
        switch (module) {
            case "pins":
                return true;
            default:
                return false;
        }
    }

    /**
     * Function called after click in navigation menu item.
     */
    public void SelectedNavigationItem(MenuItem item) {
        // Handle navigation view item clicks here.
        final int id = item.getItemId();
        switch (id) {
            case 0:
                if (!pageView.equals("home")) {
                    Intent home = new Intent(BaseActivity.this.getBaseContext(), HomeAction.class);
                    BaseActivity.this.startActivity(home);
                }
                break;
            case 97:
                if (!pageView.equals("tutorial")) {
                    Intent tutorial = new Intent(BaseActivity.this.getBaseContext(), TutorialAction.class);
                    BaseActivity.this.startActivity(tutorial);
                }
                break;
            case 98:
                if (!pageView.equals("contacts")) {
                    // Contacts needs READ_CONTACTS. With it held, a progress indicator is shown
                    // and ContactsTask loads the list, opening ContactsUserAction when done;
                    // without it only the request is sent, so a second tap is needed after
                    // granting.
                    if (mayRequestPermission(Manifest.permission.READ_CONTACTS, REQUEST_READ_CONTACTS)) {
                        Util.showProgress(true, getBaseContext(), getWindow().getDecorView());
                        ContactsTask task = new ContactsTask();
                        task.execute((Void) null);
                    }
                }
                break;
            case 99:
                if (!pageView.equals("proximity")) {
                    Intent proximity = new Intent(BaseActivity.this.getBaseContext(), ProximityAction.class);
                    BaseActivity.this.startActivity(proximity);
                }
                break;
            case 96:
                if (!pageView.equals("pins")) {
                    Intent pinPage = new Intent(BaseActivity.this.getBaseContext(), PinUserAction.class);
                    BaseActivity.this.startActivity(pinPage);
                }
                break;
            case 100:
                // Log out. The disconnect task is built from the current user's username and
                // password before the user is cleared below, so this order must hold. The stored
                // username, password and "connect_json" are then blanked and ReceiverService is
                // stopped.
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                DisconnectInternetAsyncTask disconnectInternetAsyncTask = new DisconnectInternetAsyncTask(null, getApplicationContext(), globalVariables.getUser().getUsername(), globalVariables.getUser().getPassword());
                disconnectInternetAsyncTask.execute();

                //delete all from global variables..
                sharedPref.edit().putString("username", "").apply();
                sharedPref.edit().putString("password", "").apply();
                sharedPref.edit().putString("connect_json", "").apply();
                // Stop service
                stopService(new Intent(getBaseContext(), ReceiverService.class));

                // The user, contact list and pin list are set to null, while the last-call map is
                // replaced by a new empty map.
                globalVariables.setUser(null);
                globalVariables.setContactList(null);
                globalVariables.setPinInformationList(null);
                globalVariables.setLastCallsListHashMap(new HashMap<String, ContactsLastCall>());

                Intent home = new Intent(getApplicationContext(), LoginAction.class);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // setFlags replaces the earlier value, so only NEW_TASK and CLEAR_TASK apply:
                // LoginAction starts in a fresh task and the signed-in activities leave the back
                // stack.
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(home);
                break;
            default:
                break;
        }
    }

    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for every running service the system reports, with no limit, and returns true at
        // the first class name equal to serviceName.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads device and server contacts in the background.
     */
    public class ContactsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Loads only when the shared list is empty, so later opens reuse the list already
            // built; the device contacts come first and replace the list object.
            if (globalVariables.getContactList().size() == 0) {
                globalVariables.contactList = Contact.loadContactsDevice(getContentResolver());

                //Server background
                String action = "/sigmabasews/UserService/listUsersNumber/";

                // Requests the user-number service path with GET. getResponseCode() is read right
                // after execute() and parsed as an int, so a non-numeric value would throw
                // NumberFormatException.
                WebServiceClient webServiceClient = new WebServiceClient(action, "", "GET");
                webServiceClient.execute();
                int responseCode = Integer.parseInt(webServiceClient.getResponseCode());
                // Any code below 400 counts as success, and Gson parses the body as a JSON array
                // of User. Each server user becomes a Contact with its extension as number, "0", a
                // letter avatar and source "Server".
                if (responseCode < 400) {
                    Gson gson = new Gson();
                    User[] usersArray = gson.fromJson(webServiceClient.getResp(), User[].class);
                    ArrayList<User> user = new ArrayList<>(Arrays.asList(usersArray));
                    for (int i = 0; i < user.size(); i++) {
                        String name = user.get(i).getRealName();
                        TextDrawable myLogo = TextDrawable.builder()
                                .buildRound(name.substring(0, 1), Util.getRandomColor(name));
                        // Update avatar of the matching last call
                        ContactsLastCall contactsLastCall = globalVariables.getLastCallsListHashMap().get(user.get(i).getExtension());

                        if (contactsLastCall != null) {
                            contactsLastCall.setAvatar(Util.drawableToBitmap(myLogo));
                        }
                        globalVariables.getContactList().add(new Contact(user.get(i).getRealName(), user.get(i).getExtension(), "0", Util.drawableToBitmap(myLogo), "Server"));
                    }
                }
                // Sorts device and server contacts together by the Contact ordering.
                Collections.sort(globalVariables.getContactList());

                ArrayList<ContactsLastCall> contactsLastCalls = ContactsLastCall.loadLastCallsList(getBaseContext());

                if (contactsLastCalls != null) {
                    for (int i = 0; i < contactsLastCalls.size(); i++) {
                        // Each loaded last call takes its avatar from the contact with the same
                        // phone and is stored in the map under that phone, overwriting any entry
                        // for the same number. findContactByNumber must return a contact for every
                        // call, since getAvatar is called on its result.
                        Contact contact = Contact.findContactByNumber(contactsLastCalls.get(i).getPhone());
                        contactsLastCalls.get(i).setAvatar(contact.getAvatar());

                        globalVariables.getLastCallsListHashMap().put(contactsLastCalls.get(i).getPhone(), contactsLastCalls.get(i));
                    }
                }
            }
            // Success means the list is non-empty. Example: no device contacts and a 500 from the
            // server leave zero entries, so false is returned and the permission toast is shown.
            return !(globalVariables.getContactList().size() == 0);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            Util.showProgress(false, getBaseContext(), getWindow().getDecorView());
            // Progress is hidden first either way; a true result opens ContactsUserAction.
            if (success) {
                Intent contacts = new Intent(getApplicationContext(), ContactsUserAction.class);
                startActivity(contacts);
            } else {
                Toast.makeText(getApplicationContext(), "We don't have `Contact` permission.", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation skips onPostExecute, so the progress indicator is hidden here too.
            Util.showProgress(false, getBaseContext(), getWindow().getDecorView());
        }
    }
}

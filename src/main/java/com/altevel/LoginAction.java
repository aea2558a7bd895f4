/*
 * Builds the sign-in screen and walks the user through runtime permissions. onCreate puts a login
 * fragment and a sign-up fragment in a ViewPager, links it to a TabLayout, loads default values
 * into the static globalVariables that BaseActivity also reads, then starts the permission chain.
 * populateRequestPermissions stops at the first of USE_SIP, RECORD_AUDIO and READ_CONTACTS not yet
 * granted and requests it. Each granted result in onRequestPermissionsResult calls it again,
 * moving on to the next permission, and once all three hold, loader 0 is started.
 */
package com.altevel;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.LoaderManager;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.altevel.adapters.FragmentAdapter;
import com.altevel.fragment.LoginPageFragment;
import com.altevel.fragment.SignUpPageFragment;
import com.altevel.util.GlobalVariables;

/**
 * Login start -> Main activity.
 */
public class LoginAction extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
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
     * Globals variable
     */
    public static GlobalVariables globalVariables = new GlobalVariables();
    /**
     * ViewPager for multiple tabs.
     */
    private ViewPager viewPager;
    /**
     * TabLayout.
     */
    private TabLayout tabLayout;

    /**
     * Function called at start of activity .
     *
     * @param savedInstanceState bundle savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_start_page);

        //**** Init viewPager
        viewPager = (ViewPager) findViewById(R.id.login_viewpager);
        // The adapter must be on the pager before setupWithViewPager is called on the tab layout
        // below, which builds its tabs from the adapter's pages.
        setupViewPager(viewPager);

        //**** Init Tab
        tabLayout = (TabLayout) findViewById(R.id.tabsUp);
        tabLayout.setupWithViewPager(viewPager);

        //**** Load default values.
        globalVariables.loadDefaultGlobalVariables(this);

        // Called after the layout is set, since the rationale Snackbar in mayRequestPermission
        // anchors to a view looked up in it.
        populateRequestPermissions();
    }

    /**
     * Setup viewpager with Tabs.
     *
     * @param viewPager viewPager
     */
    private void setupViewPager(ViewPager viewPager) {
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        // Both fragments get the same ViewPager; the string passed with each is its title in the
        // adapter.
        adapter.addFragment(new LoginPageFragment(viewPager), "SIGN IN");
        adapter.addFragment(new SignUpPageFragment(viewPager), "SIGN UP");
        viewPager.setAdapter(adapter);
    }

    /**
     * populate Request Permissions.
     */
    private void populateRequestPermissions() {
        // Each check returns early while a request is pending. Example: USE_SIP granted and
        // RECORD_AUDIO missing, so the first check passes and the second sends request 2 and
        // returns false. READ_CONTACTS is asked only after that grant re-enters this method, and a
        // denial ends the chain until the next call.
        if (!mayRequestPermission(Manifest.permission.USE_SIP, REQUEST_USE_SIP)) {
            return;
        }
        if (!mayRequestPermission(Manifest.permission.RECORD_AUDIO, REQUEST_RECORD_AUDIO)) {
            return;
        }
        if (!mayRequestPermission(Manifest.permission.READ_CONTACTS, REQUEST_READ_CONTACTS)) {
            return;
        }
        // Reached only with all three permissions granted, or below Android M; id 0 with null
        // args, this activity receiving the loader callbacks.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * populate Request Permission.
     */
    private boolean mayRequestPermission(final String permission, final int requestNumber) {
        // Below Android M permissions are granted at install, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // When the system advises a rationale, the request waits for the OK action of an
        // indefinite Snackbar and is sent only when the user taps it.
        if (shouldShowRequestPermissionRationale(permission)) {
            View menuForm = findViewById(R.id.menu_form);
            Snackbar.make(menuForm, R.string.permission_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.M)
                        public void onClick(View v) {
                            requestPermissions(new String[]{permission}, requestNumber);
                        }
                    }).show();
        } else {
            requestPermissions(new String[]{permission}, requestNumber);
        }
        // False both after the prompt and after the direct request; the answer arrives later in
        // onRequestPermissionsResult with requestNumber as its code.
        return false;
    }

    /**
     * Callback received when a permissions request has been completed.
     *
     * @param requestCode  request Code
     * @param permissions  permissions[]
     * @param grantResults grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_USE_SIP) {
            // Each request carries one permission, so exactly one result is expected; an empty
            // array from an interrupted request, or a denial, leaves the chain stopped.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                populateRequestPermissions();
            }
        }
        if (requestCode == REQUEST_RECORD_AUDIO) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                populateRequestPermissions();
            }
        }
        if (requestCode == REQUEST_READ_CONTACTS) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                populateRequestPermissions();
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }
}

/*
 * Shows the user's contacts in three tabs, All, Recent and Favorites, each a fragment in a
 * ViewPager, and applies one search box to all of them. Each fragment exposes a static cra object
 * with a filter, and the query goes to every one that is non-null. The query is also kept in
 * searchText, so that selecting a tab applies it again to any list that appeared after the last
 * change.
 */
package com.altevel.action;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;

import com.altevel.R;
import com.altevel.adapters.FragmentAdapter;
import com.altevel.fragment.ContactsRecentlyFragment;
import com.altevel.fragment.ContactsUserAllFragment;
import com.altevel.fragment.ContactsUserFavoriteFragment;

public class ContactsUserAction extends BaseActivity
        implements SearchView.OnQueryTextListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Latest query, empty at start. An empty query is passed to the filters like any other text.
     */
    private String searchText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageView = "contacts";

        try {
            FrameLayout dynamic_content = (FrameLayout)findViewById(R.id.content_frame);
            getLayoutInflater().inflate(R.layout.contacts_user, dynamic_content);
        }catch (Exception e){
            e.printStackTrace();
        }

        findViewById(R.id.tabsUp).setVisibility(View.VISIBLE);

        viewPager = (ViewPager) findViewById(R.id.contact_viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabsUp);
        // Normal and selected tabs get the same color, so the selected tab is not marked by its
        // text color.
        tabLayout.setTabTextColors(Color.parseColor("#2098D1"), Color.parseColor("#2098D1"));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Filters are applied again on each tab change because a fragment's cra may have
                // been created after the last query. A null cra is skipped.
                if (ContactsUserAllFragment.cra != null){
                    ContactsUserAllFragment.cra.getFilter().filter(searchText);
                }
                if (ContactsUserFavoriteFragment.cra != null){
                    ContactsUserFavoriteFragment.cra.getFilter().filter(searchText);
                }
                if (ContactsRecentlyFragment.cra != null){
                    ContactsRecentlyFragment.cra.getFilter().filter(searchText);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The tabs take their titles and order from the adapter set in setupViewPager, so that
        // call must come first.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        // Insertion order sets the tab positions: 0 All, 1 Recent, 2 Favorites.
        adapter.addFragment(new ContactsUserAllFragment(), "All");
        adapter.addFragment(new ContactsRecentlyFragment(), "Recent");
        adapter.addFragment(new ContactsUserFavoriteFragment(), "Favorites");
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // false leaves submission to the SearchView's default handling; filtering already happens
        // on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (ContactsUserAllFragment.cra != null){
            ContactsUserAllFragment.cra.getFilter().filter(newText);
        }
        if (ContactsUserFavoriteFragment.cra != null){
            ContactsUserFavoriteFragment.cra.getFilter().filter(newText);
        }
        if (ContactsRecentlyFragment.cra != null){
            ContactsRecentlyFragment.cra.getFilter().filter(newText);
        }
        // Kept so onTabSelected can apply the same query again.
        searchText = newText;
        return false;
    }
}

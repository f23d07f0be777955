/*
 * Hosts the main screen: a toolbar with a side drawer, a bottom navigation bar and one fragment
 * container whose content both menus swap. onCreate wires these views, loads the map style into a
 * static field, records two bottom-item ids in statics, shows the all-routes list on first
 * creation, calls readRoutes on the shared static coreRoutes, and opens a separate screen when
 * background location is not granted. Both menu listeners replace whatever sits in
 * container_fragment with a new fragment instance, and the drawer listener also moves the bottom
 * selection. A broadcast receiver is registered in onStart and unregistered in onStop.
 */
package general;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import server_request.coreRoutes;

import tracking.solutions.ptlib.R;

public class MainActivityNative extends ActivityBase implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onCreate to the ids of the home and routes-tracker bottom items; as static ints they
     * read 0 until an instance has run onCreate.
     */
    public static int mainIdIconMenu, routes_tracker_bottom_IdIconMenu;
    /**
     * One instance shared by every instance of this activity and by any code reading
     * MainActivityNative.cr; onCreate calls readRoutes on it each time it runs.
     */
    public static coreRoutes cr = new coreRoutes();
    Toolbar toolbar;
    /**
     * Reused by every navigation step; a FragmentTransaction can be committed only once, so a new
     * one is begun before each replace.
     */
    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle actionBarDrawerToggle;
    NavigationView navigationView;
    /**
     * The static is overwritten on every onCreate and holds whatever the most recently created
     * instance set.
     */
    public static MapStyleOptions mapStyleOptions;
    public BottomNavigationView bottomNavigationView;

    public MainActivityNative() throws Exception {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_native);


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        drawerLayout = findViewById(R.id.drawer);
        navigationView = findViewById(R.id.navigationView);
        // Parsed from the raw JSON resource each time the activity is created.
        mapStyleOptions = MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json);
        bottomNavigationView = findViewById(R.id.bottom_navigation); // Bottom Navigation Bar

        // A bottom item's view carries its menu item id, so this stores the value of
        // R.id.home_bottom; if the view is not in the layout, findViewById returns null and getId
        // throws.
        mainIdIconMenu = findViewById(R.id.home_bottom).getId();
        routes_tracker_bottom_IdIconMenu = findViewById(R.id.routes_tracker_bottom).getId();

        bottomNavigationView.setOnNavigationItemSelectedListener(navListener);


        // Drawer selections are delivered to this activity's onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);

        // Passing the toolbar puts the drawer icon on it; the two strings are the accessibility
        // descriptions for the open and closed states.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open, R.string.close);

        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
        // Brings the indicator in line with the drawer's current state; the listener added above
        // keeps it in line afterwards.
        actionBarDrawerToggle.syncState();

        fragmentManager = getSupportFragmentManager();
        // The all-routes list is the first screen. It is added rather than replaced because the
        // container is empty at this point, and later navigation replaces it. A recreated activity
        // keeps the fragment restored from its saved state.
        if (savedInstanceState == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.container_fragment, new FragmentAllRoutesList());
            fragmentTransaction.commit();
        }

        try {
            // A failure is only printed, and the activity carries on without whatever readRoutes
            // would have produced.
            cr.readRoutes();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The keyboard stays hidden when the window gains focus, even if a text field is focused.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // From Android 10 on, background location is its own permission, asked for on its own screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, AccessBackgroundLocation.class));
        }

    }

    /**
     * Bottom Navigation Bar
     */

    private BottomNavigationView.OnNavigationItemSelectedListener navListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                // Each branch puts a fresh fragment in the single container; none of the
                // transactions is added to the back stack, so Back does not return to the previous
                // tab. Returning true marks the tapped item as selected, including items with no
                // branch here.
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                    if (item.getItemId() == R.id.home_bottom) {
                        fragmentManager = getSupportFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container_fragment, new MainFragment());
                        fragmentTransaction.commit();
                    }

                    if (item.getItemId() == R.id.my_location_bottom) {
                        fragmentManager = getSupportFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container_fragment, new FragmentMyLocation());
                        fragmentTransaction.commit();
                    }

                    if (item.getItemId() == R.id.easy_tracker_bottom) {
                        fragmentManager = getSupportFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container_fragment, new FragmentEasyTracker());
                        fragmentTransaction.commit();
                    }

                    if (item.getItemId() == R.id.routes_tracker_bottom) {
                        fragmentManager = getSupportFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container_fragment, new FragmentRoutesTracker());
                        fragmentTransaction.commit();
                    }

                    return true;
                }
            };


    /**
     * Closes the drawer, then swaps the fragment. Every branch except all_routes also moves the
     * bottom selection to the matching item.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        drawerLayout.closeDrawer(GravityCompat.START);

        if (item.getItemId() == R.id.home) {
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_fragment, new MainFragment());
            fragmentTransaction.commit();
            // mainIdIconMenu holds the same value as R.id.home_bottom.
            bottomNavigationView.setSelectedItemId(mainIdIconMenu);
        }

        if (item.getItemId() == R.id.my_location) {
            // setSelectedItemId behaves like a tap on the bottom item, so navListener is notified
            // for it as well.
            bottomNavigationView.setSelectedItemId(R.id.my_location_bottom);
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_fragment, new FragmentMyLocation());
            fragmentTransaction.commit();
        }

        if (item.getItemId() == R.id.easy_tracker) {
            bottomNavigationView.setSelectedItemId(R.id.easy_tracker_bottom);
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_fragment, new FragmentEasyTracker());
            fragmentTransaction.commit();
        }

        if (item.getItemId() == R.id.routes_tracker) {
            bottomNavigationView.setSelectedItemId(R.id.routes_tracker_bottom);
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_fragment, new FragmentRoutesTracker());
            fragmentTransaction.commit();
        }

        if (item.getItemId() == R.id.my_stops) {
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_fragment, new FragmentEasyTracker());
            fragmentTransaction.commit();
            // navListener has no branch for my_stops_bottom, so the replacement just above is the
            // only one that runs for this item.
            bottomNavigationView.setSelectedItemId(R.id.my_stops_bottom);
        }

        if (item.getItemId() == R.id.all_routes) {
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_fragment, new FragmentAllRoutesList());
            fragmentTransaction.commit();
        }

        return true;
    }

    /**
     * The receiver is registered only while the activity is started. onStop must stay paired with
     * this, since unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("com.tso.EXAMPLE_ACTION");
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(broadcastReceiver);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("com.tso.EXTRA_TEXT");

        }
    };

}

/*
 * Runs the rider app's main activity end to end under Robolectric against StubServers, whose HTTP
 * and WebSync answers arrive asynchronously. waitFor polls while idling the main looper until a
 * condition holds, which lets those answers reach the UI. pickAgency, click and shown drive the
 * agency list, drawer and bottom bar. The tests check the fragments shown, the maps' markers and
 * polylines, the easy tracker's stop rows, and the WebSync subscription the routes tracker makes
 * and drops. AppEnv is static, so startApp resets it and stopApp clears the geocoder delay.
 */
package general;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import dataaccess.AppEnv;

import fm.DoubleAction;
import fm.Guid;
import fm.websync.Client;
import fm.websync.ClientConnectRequestArgs;
import fm.websync.ConnectArgs;
import fm.websync.PublishArgs;
import fm.websync.SubscribeArgs;
import fm.websync.subscribers.ClientSubscribeArgs;
import fm.websync.subscribers.ClientUnsubscribeArgs;
import fm.websync.subscribers.SubscribeArgsExtensions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import stubhost.PlatformGeocoder;
import stubhost.StubServers;
import tracking.solutions.ptlib.R;

@RunWith(RobolectricTestRunner.class)
public class RiderAppTest {
    private ActivityController<MainActivityNative> controller;
    private MainActivityNative activity;
    private BottomNavigationView bottomBar;

    @Before
    public void startApp() throws Exception {
        // The servers must be up before setup, because the activity asks for routes while it
        // starts.
        StubServers.start();
        // AppEnv's static state outlives each test, so company, route flag and route list are
        // reset before the activity reads them.
        AppEnv.setCompanyId("0");
        AppEnv.setRouteSelected(false);
        AppEnv.setArrayListRoutes(null);
        controller = Robolectric.buildActivity(MainActivityNative.class).setup();
        activity = controller.get();
        bottomBar = activity.findViewById(R.id.bottom_navigation);
        // Runs the work posted during setup, so the first fragment is in place before a test looks
        // for it.
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void stopApp() {
        // Only one test sets this delay; clearing it here keeps later tests from inheriting it.
        System.clearProperty(PlatformGeocoder.DELAY_MILLIS);
        controller.pause().stop().destroy();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Waits up to 15 seconds.
        waitFor(15000, done);
    }

    /**
     * Sleeps 50 ms between checks and idles the main looper each time, so results posted from
     * other threads run; with 15000 ms the condition is checked about 300 times. The final assert
     * fails the test if time runs out.
     */
    private static void waitFor(long millis, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private Fragment shown() {
        // The fragment now in container_fragment, where both the drawer and the bottom bar put
        // their screens.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }

    /**
     * Finds the first adapter position whose item equals the given one (a String, or a HashMap for
     * map-backed rows) and clicks it with a null view and the position as id.
     */
    private static void click(ListView list, Object item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(item)) {
                list.performItemClick(null, i, i);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        // A missing item fails the test instead of clicking nothing.
        throw new AssertionError("no " + item + " in the list");
    }

    /** Waits for the start's answer (company "0": no routes), then for the picked agency's. */
    private void pickAgency(String name) throws InterruptedException {
        waitFor(() -> AppEnv.getArrayListRoutes() != null);
        // Keeps the old list by reference, so the next wait detects a new list by identity even
        // when it is equal or empty.
        List<String> before = AppEnv.getArrayListRoutes();
        click(((ListFragment) shown()).getListView(), name);
        waitFor(() -> AppEnv.getArrayListRoutes() != before);
    }

    @Test
    public void opensOnTheAgencyListWithDrawerAndBottomBar() {
        ListView agencies = ((FragmentAllRoutesList) shown()).getListView();
        // The agency list opens with all 42 entries, starting with Aventura.
        assertEquals(42, agencies.getAdapter().getCount());
        assertEquals("Aventura", agencies.getAdapter().getItem(0));
        NavigationView drawer = activity.findViewById(R.id.navigationView);
        assertEquals("All agencies", drawer.getMenu().findItem(R.id.all_routes).getTitle().toString());
        assertEquals(5, bottomBar.getMenu().size());
        assertEquals(R.id.home_bottom, bottomBar.getSelectedItemId());
    }

    @Test
    public void pickingAnAgencyReadsItsRoutesAndShowsItsLogo() throws InterruptedException {
        pickAgency("Doral");
        // Doral is expected to set company id 2500, and the logo drawable follows that id.
        assertEquals("2500", AppEnv.getCompanyId());
        assertEquals(Arrays.asList("Doral Central", "Doral Express"), AppEnv.getArrayListRoutes());
        ImageView logo = shown().getView().findViewById(R.id.imageView2);
        assertEquals(R.drawable.logo_2500, shadowOf(logo.getBackground()).getCreatedFromResId());
    }

    @Test
    public void theRoutesTabOpensBeforeAnyAgencyAndAnEmptyAnswerClearsTheRoutes() throws InterruptedException {
        // Waits for the first answer, so the routes tab opens with its list already set.
        waitFor(() -> AppEnv.getArrayListRoutes() != null);
        bottomBar.setSelectedItemId(R.id.routes_tracker_bottom);
        shadowOf(getMainLooper()).idle();
        // The routes tracker's list shows even though no agency has been picked yet.
        assertTrue(((FragmentRoutesTracker) shown()).getListView().isShown());

        NavigationView drawer = activity.findViewById(R.id.navigationView);
        // Returns to the agency list, which pickAgency expects to be the fragment shown.
        drawer.getMenu().performIdentifierAction(R.id.all_routes, 0);
        shadowOf(getMainLooper()).idle();
        pickAgency("Demo Transit");
        assertEquals(2, AppEnv.getArrayListRoutes().size());
        drawer.getMenu().performIdentifierAction(R.id.all_routes, 0);
        shadowOf(getMainLooper()).idle();
        pickAgency("Miami Beach");
        // An agency with no routes empties both the route names and the control list instead of
        // keeping the two routes picked before.
        assertTrue(AppEnv.getArrayListRoutes().isEmpty());
        assertTrue(AppEnv.getArrayListControl().isEmpty());
    }

    @Test
    public void drawerAndBottomBarSwapFragmentsInStep() {
        NavigationView drawer = activity.findViewById(R.id.navigationView);
        // Opening my_location from the drawer also selects the matching bottom item.
        drawer.getMenu().performIdentifierAction(R.id.my_location, 0);
        shadowOf(getMainLooper()).idle();
        FragmentMyLocation myLocation = (FragmentMyLocation) shown();
        assertEquals(R.id.my_location_bottom, bottomBar.getSelectedItemId());

        bottomBar.setSelectedItemId(R.id.easy_tracker_bottom);
        shadowOf(getMainLooper()).idle();
        assertTrue(shown() instanceof FragmentEasyTracker);
        // After switching away, the location fragment's map has no markers left.
        assertTrue(myLocation.mMap.getMarkers().isEmpty());

        drawer.getMenu().performIdentifierAction(R.id.all_routes, 0);
        shadowOf(getMainLooper()).idle();
        assertTrue(shown() instanceof FragmentAllRoutesList);
        // The drawer opening the agency list leaves the bottom selection at easy tracker.
        assertEquals(R.id.easy_tracker_bottom, bottomBar.getSelectedItemId());

        // recreate builds a new activity instance, so the field is refreshed; the count of one
        // guards against a restored fragment and a newly added one both being present.
        controller.recreate();
        activity = controller.get();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(shown() instanceof FragmentAllRoutesList);
    }

    @Test
    public void routesTrackerDrawsTheRouteAndFollowsTheBuses() throws Exception {
        pickAgency("Demo Transit");
        bottomBar.setSelectedItemId(R.id.routes_tracker_bottom);
        shadowOf(getMainLooper()).idle();
        FragmentRoutesTracker tracker = (FragmentRoutesTracker) shown();
        assertTrue(tracker.getListView().isShown());
        click(tracker.getListView(), "Demo Red Line");
        // getMapAsync hands over the map through a callback, so it is stored in an array the
        // lambda can write to and polled until the route's single polyline is drawn.
        GoogleMap[] map = new GoogleMap[1];
        tracker.mMapView.getMapAsync(ready -> map[0] = ready);
        waitFor(() -> map[0] != null && map[0].getPolylines().size() == 1);

        assertEquals(Color.parseColor("#D81B60"), map[0].getPolylines().get(0).getColor());
        List<Marker> markers = map[0].getMarkers();
        // Ten markers; the last one, index 9, is the one the camera is expected to centre on.
        assertEquals(8 + 2, markers.size());
        LatLng bus = markers.get(9).getPosition();
        // Only the latitude is compared, within 1e-9.
        assertEquals(bus.latitude, map[0].getCameraPosition().target.latitude, 1e-9);

        tracker.buttonSelectStop.performClick();
        // The geocoder is slowed to 3000 ms while the click must return within 2000 ms, so the
        // address lookup has to run off the main thread; the panel appears once the lookup ends.
        System.setProperty(PlatformGeocoder.DELAY_MILLIS, "3000");
        long tapped = System.currentTimeMillis();
        click(tracker.getListView(), "3 - Riverside");
        assertTrue(System.currentTimeMillis() - tapped < 2000);
        waitFor(() -> tracker.linearLayoutMarker.getVisibility() == View.VISIBLE);
        assertEquals("Demo Red Line", tracker.textViewRoute.getText().toString());
        assertEquals("3", tracker.textViewStop.getText().toString());
        assertEquals("Riverside", tracker.textViewName.getText().toString());
        // The address text is expected to end with a space.
        assertEquals("1201 Florida Miami ", tracker.textViewAddress.getText().toString());

        tracker.buttonCloseMarker.performClick();
        tapped = System.currentTimeMillis();
        // Marker 4 must open the stop named University, again without blocking the click.
        map[0].clickMarker(markers.get(4));
        assertTrue(System.currentTimeMillis() - tapped < 2000);
        waitFor(() -> tracker.textViewName.getText().toString().equals("University"));

        // A second WebSync client connects as publisher, and the test waits up to 10 seconds for
        // the connection.
        Client publisher = new Client("http://websync.tracker.example/websync.ashx");
        CountDownLatch connected = new CountDownLatch(1);
        publisher.connect(new ConnectArgs() {{
            setOnSuccess(args -> connected.countDown());
        }});
        assertTrue(connected.await(10, TimeUnit.SECONDS));
        // The bus marker must first move away from its starting position through the app's own
        // polling, before anything is published.
        waitFor(() -> !map[0].getMarkers().get(9).getPosition().equals(bus));
        LatLng polled = map[0].getMarkers().get(9).getPosition();
        // A published message must move the marker again within 3 seconds and be kept as the
        // latest WebSync data.
        publisher.publish(new PublishArgs("/27682", "{\"ID\":3011}"));
        waitFor(3000, () -> !map[0].getMarkers().get(9).getPosition().equals(polled));
        assertEquals("{\"ID\":3011}", AppEnv.getDataWebasync());
    }

    @Test
    public void easyTrackerMarksTheStopsOfTheBuses() throws InterruptedException {
        pickAgency("Aventura");
        bottomBar.setSelectedItemId(R.id.easy_tracker_bottom);
        shadowOf(getMainLooper()).idle();
        FragmentEasyTracker easy = (FragmentEasyTracker) shown();
        waitFor(() -> easy.getListAdapter().getCount() == 2);
        // Rows are matched by map equality, so txt and flag must be exactly the row's keys and
        // values, with flag holding the drawable id as a string.
        HashMap<String, String> route = new HashMap<>();
        route.put("txt", "Hospital Shuttle");
        route.put("flag", Integer.toString(R.drawable.alt_route));
        click(easy.getListView(), route);
        // Eight stop rows, with at least one stop marked by a bus.
        waitFor(() -> easy.getListAdapter().getCount() == 8 && !marked(easy).isEmpty());

        String first = marked(easy);
        // Waits until the first five characters of the earlier marked text no longer appear, which
        // shows the marks moved.
        waitFor(() -> !marked(easy).contains(first.substring(0, 5)));
        // Pausing and resuming must restart the updates, so the marks keep moving afterwards.
        controller.pause().resume();
        String resumed = marked(easy);
        waitFor(() -> !marked(easy).contains(resumed.substring(0, 5)));
        // Feeds a units answer by hand with an empty StopA and row 3's stop as StopB, with no
        // server round trip.
        easy.onTaskDone(unit("", ((HashMap<?, ?>) easy.getListAdapter().getItem(3)).get("StopID")), "UNIT_ROUTES_DETAIL");

        // Row 1 opens the detail panel for the stop numbered 2.
        click(easy.getListView(), easy.getListAdapter().getItem(1));
        waitFor(() -> easy.linearLayoutMarker.getVisibility() == View.VISIBLE);
        assertEquals("Hospital Shuttle", easy.textViewRoute.getText().toString());
        assertEquals("2", easy.textViewStop.getText().toString());
        assertEquals("NE 207 St", easy.textViewName.getText().toString());
        assertEquals("2950 Florida Aventura ", easy.textViewAddress.getText().toString());

        // buttonSelectRoute goes back to the two route rows, and the agency's route names stay
        // unchanged.
        easy.buttonSelectRoute.performClick();
        waitFor(() -> easy.getListAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Aventura Mall Loop", "Hospital Shuttle"), AppEnv.getArrayListRoutes());
        // A units answer that arrives while the routes are listed must not turn the list back into
        // stop rows.
        easy.onTaskDone(unit("1", "2"), "UNIT_ROUTES_DETAIL");
        assertEquals(2, easy.getListAdapter().getCount());
    }

    /** A unit-positions answer with one bus between stops stopA and stopB. */
    private static String unit(String stopA, Object stopB) {
        // unit("1", "2") gives one bus with ID 9, StopA 1, StopB 2 and an empty RealStopID.
        return "[{\"ID\":\"9\",\"StopA\":\"" + stopA + "\",\"StopB\":\"" + stopB + "\",\"RealStopID\":\"\"}]";
    }

    @Test
    public void routesTrackerConnectsOverTlsAndLeavingItReleasesItsReceiverAndConnection() throws Exception {
        Client watcher = new Client("https://websync.tracker.example/websync.ashx");
        BlockingQueue<ClientSubscribeArgs> came = new LinkedBlockingQueue<>();
        BlockingQueue<ClientUnsubscribeArgs> went = new LinkedBlockingQueue<>();
        CountDownLatch connected = new CountDownLatch(1), subscribed = new CountDownLatch(1);
        watcher.connect(new ConnectArgs() {{
            setOnSuccess(args -> connected.countDown());
        }});
        assertTrue(connected.await(10, TimeUnit.SECONDS));
        // The watcher subscribes to /2500, Doral's company id, before the app starts tracking, so
        // its client-subscribe callback reports the app's own client joining.
        SubscribeArgs watch = new SubscribeArgs("/2500") {{
            setOnSuccess(args -> subscribed.countDown());
            setOnReceive(args -> { });
        }};
        SubscribeArgsExtensions.setOnClientSubscribe(watch, came::add);
        SubscribeArgsExtensions.setOnClientUnsubscribe(watch, went::add);
        watcher.subscribe(watch);
        assertTrue(subscribed.await(10, TimeUnit.SECONDS));
        List<String> urls = new ArrayList<>();
        // The handler is static and records connect requests from every client; while the tracker
        // opens, only one request is expected, and it must use https.
        DoubleAction<Client, ClientConnectRequestArgs> connecting = (client, args) -> urls.add(client.getRequestUrl());
        Client.addOnConnectRequest(connecting);

        pickAgency("Doral");
        bottomBar.setSelectedItemId(R.id.routes_tracker_bottom);
        shadowOf(getMainLooper()).idle();
        // The app's client id is taken from the subscribe notice, so the later unsubscribe can be
        // matched to it.
        Guid tracker = came.poll(10, TimeUnit.SECONDS).getSubscribedClient().getClientId();
        // Removes the static handler before asserting, so it does not outlive the test.
        Client.removeOnConnectRequest(connecting);
        assertEquals(Arrays.asList("https://websync.tracker.example/websync.ashx"), urls);
        assertEquals(1, networkReceivers());

        bottomBar.setSelectedItemId(R.id.easy_tracker_bottom);
        shadowOf(getMainLooper()).idle();
        // Leaving the tracker must unregister its receiver, and the app's client must leave the
        // channel.
        assertEquals(0, networkReceivers());
        assertEquals(tracker, went.poll(10, TimeUnit.SECONDS).getUnsubscribedClient().getClientId());
    }

    /**
     * Counts only the registered receivers that are the tracker's BroadcastReceiverLocal and
     * listen for connectivity changes.
     */
    private int networkReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            count += receiver.getBroadcastReceiver() instanceof FragmentRoutesTracker.BroadcastReceiverLocal
                    && receiver.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void coreRoutesReadsTheRouteItIsAskedForAndKeepsTheUnitsItGets() throws Exception {
        // ROUTEID holds 101 while 102 is requested, so a first stop ID of 10201 shows that the
        // argument was used, not the stored id.
        AppEnv.setROUTEID("101");
        // Nulling the field first lets the wait tell a new answer from an earlier one.
        AppEnv.setJsonArrayMakersStops(null);
        MainActivityNative.cr.readDetailRoutes("102");
        waitFor(() -> AppEnv.getJsonArrayMakersStops() != null);
        assertEquals("10201", AppEnv.getJsonArrayMakersStops().getJSONArray(0).getJSONObject(0).getString("ID"));

        // Reset for the same reason, so the wait below only ends on the units answer for 102.
        AppEnv.setJsonArrayMakersUnitsPositions(null);
        MainActivityNative.cr.readRoutesDev("102");
        waitFor(() -> AppEnv.getJsonArrayMakersUnitsPositions() != null);
        assertEquals("1021", AppEnv.getJsonArrayMakersUnitsPositions().getJSONObject(0).getString("ID"));
    }

    /** The stop ids whose rows show a bus between stops (yellow) or at the stop (green). */
    private static String marked(FragmentEasyTracker easy) {
        // Appends each marked row's stop id followed by a space; rows with ids A, B and C flagged
        // yellow, plain and green give "A C ", and no marked rows give the empty string.
        StringBuilder marked = new StringBuilder();
        for (int i = 0; i < easy.getListAdapter().getCount(); i++) {
            HashMap<?, ?> row = (HashMap<?, ?>) easy.getListAdapter().getItem(i);
            if (row.get("flag").equals(Integer.toString(R.drawable.route_yellow))
                    || row.get("flag").equals(Integer.toString(R.drawable.route_green))) {
                marked.append(row.get("StopID")).append(' ');
            }
        }
        return marked.toString();
    }
}

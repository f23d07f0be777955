/*
 * Shows a list of routes and a map of one selected route, with its path, its stops and the live
 * positions of its units. Picking a route from the list stores its id, encoded path and colour in
 * AppEnv and requests the route detail through FetchURLRoutesTrackerCore. onTaskDone parses each
 * response into AppEnv and calls refreshMapItems, which redraws the map from AppEnv alone. Route
 * detail is fetched again every five seconds by a Timer, and again whenever a message arrives on
 * the websync company channel. Socket messages reach BroadcastReceiverLocal as a local broadcast,
 * and the same receiver class also tracks connectivity in internetConexion, which gates both kinds
 * of refresh. Tapping a stop marker or picking a stop from the list reverse-geocodes it on a
 * worker thread and fills the details panel on the UI thread.
 */
package general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.maps.android.PolyUtil;

import dataaccess.AppEnv;

import fm.SingleAction;
import fm.websync.Client;
import fm.websync.ConnectArgs;
import fm.websync.ConnectFailureArgs;
import fm.websync.ConnectSuccessArgs;
import fm.websync.StreamFailureArgs;
import fm.websync.SubscribeArgs;
import fm.websync.SubscribeFailureArgs;
import fm.websync.SubscribeReceiveArgs;
import fm.websync.SubscribeSuccessArgs;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server_request.FetchURLRoutesCore;
import server_request.FetchURLRoutesTrackerCore;
import server_request.TaskLoadedCallback;

import tracking.solutions.ptlib.R;

/**
 * The fragment is its own map-ready, polyline, polygon, marker-click, list-click and
 * fetch-completion listener, so every callback in the class runs against the same instance fields
 * and AppEnv state.
 */
public class FragmentRoutesTracker extends ListFragment implements OnMapReadyCallback, GoogleMap.OnPolylineClickListener, GoogleMap.OnPolygonClickListener, TaskLoadedCallback, AdapterView.OnItemClickListener, GoogleMap.OnMarkerClickListener {
    GoogleMap googleMaps;
    private Polyline currentPolyline;
    MapView mMapView;
    private GoogleMap mMap;
    private Timer mTimer;
    private TimerTask mTimerTask;
    GoogleMap mGoogleMap;
    /**
     * Set to true once a route is picked in the list; onTaskDone redraws the map when this flag or
     * AppEnv's route-selected flag is true.
     */
    boolean openSocketListen;
    /**
     * Overwritten with the response tag each time a route-detail response arrives in onTaskDone.
     */
    private static String ROUTES_KEY = "";
     ArrayAdapter adapter;
    View mView;
    /**
     * True from onStart or onResume until onStop; sendBroadcaster only relays socket messages
     * while it is true.
     */
    private boolean bolBroacastRegistred;
    BottomNavigationView bottomNavigationView;
    LinearLayout linearLayoutMapButon;
    Button buttonSelectRoute;
    Button buttonSelectStop;
    Button buttonCloseMarker;
    Button buttonSelectClose;
    TextView text_button_route_stop;
    LinearLayout linearLayoutMarker;
    LinearLayout linearLayoutList;
    /**
     * Chooses how onItemClick reads a list position: true means the list holds stop titles, false
     * means it holds route names.
     */
    boolean selectedStop;
    private ArrayList<String> arrayList;
    private BroadcastReceiver mNetworkReceiver;
    private MarkerOptions MarkerIndicador;
    private MarkerOptions Stop;
    private MarkerOptions UnitMarker;

    List<PatternItem> dashedPattern = Arrays.asList(new Dash(30), new Gap(30));

    /**
     * After refreshMapItems runs, this holds the last unit marker added, not every unit marker.
     */
    public static Marker markerUnits;
    /**
     * Updated by connectivity broadcasts in BroadcastReceiverLocal; while it is false, timer ticks
     * and socket messages skip the refresh.
     */
    boolean internetConexion = true;

    /**
     * Receives the custom socket-relay action; mNetworkReceiver is a second instance of the same
     * class, registered for connectivity changes.
     */
    BroadcastReceiverLocal broadcastReceiver = new BroadcastReceiverLocal();

    TextView textViewRoute;
    TextView textViewStop;
    TextView textViewName;
    TextView textViewAddress;
    TextView textViewStimatedTime;

    private HashMap<Marker, Integer> mHashMap = new HashMap<Marker, Integer>();
    private ArrayList<Marker> markerList = new ArrayList<>();

    /**
     * False makes the next refreshMapItems centre on AppEnv's centre at zoom 12; every redraw then
     * sets it to true, so later redraws keep the user's camera. Picking a route resets it to
     * false.
     */
    boolean userSelectedCameraPosition = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_routestracker, container, false);

        // Registered here and unregistered in onDestroy, so this receiver stays active for the
        // whole view lifetime, not just while the fragment is resumed.
        mNetworkReceiver = new BroadcastReceiverLocal();
        registerNetworkBroadcastForNougat();


        buttonSelectRoute = mView.findViewById(R.id.buttonSelectRoute);
        buttonSelectStop = mView.findViewById(R.id.buttonSelectStop);
        buttonCloseMarker = mView.findViewById(R.id.buttonCloseMarker);
        buttonSelectClose = mView.findViewById(R.id.buttonSelectClose);

        linearLayoutMapButon = mView.findViewById(R.id.linearLayoutMapButon);
        linearLayoutList = mView.findViewById(R.id.linearLayoutList);
        linearLayoutMarker = mView.findViewById(R.id.linearLayoutMarker);
        // The details panel is drawn slightly see-through over the map.
        linearLayoutMarker.setAlpha(0.95f);

        textViewRoute = mView.findViewById(R.id.textViewRoute);
        textViewStop = mView.findViewById(R.id.textViewStop);
        textViewName = mView.findViewById(R.id.textViewName);
        textViewAddress = mView.findViewById(R.id.textViewAddress);
        textViewStimatedTime = mView.findViewById(R.id.textViewStimatedTime);

        text_button_route_stop = mView.findViewById(R.id.text_button_route_stop);


        buttonSelectRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("LOGPT","Onclick");
                getRoutes();
            }
        });

        buttonSelectClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("LOGPT","Onclick");
                closeList();
            }
        });

        buttonCloseMarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("LOGPT","Onclick");
                closeMarker();
            }
        });

        buttonSelectStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("LOGPT","Onclick");
                selectStop();
            }
        });

        // The stop details panel stays hidden until a stop marker or a stop list item is chosen.
        linearLayoutMarker.setVisibility(View.GONE);

        // With no route chosen yet, the route list stays visible and the map buttons are hidden.
        // Otherwise the list is hidden and the route button shows the stored route name.
        if(!AppEnv.getRouteSelected()){
            linearLayoutMapButon.setVisibility(View.GONE);
            buttonSelectClose.setVisibility(View.GONE);
        }else{
            linearLayoutList.setVisibility(View.GONE);
            buttonSelectRoute.setText(AppEnv.getRouteName());
        }



        return mView;

    }

    /**
     * Registers only on API 23 and above, and both branches register the same connectivity filter;
     * on lower levels nothing is registered.
     */
    private void registerNetworkBroadcastForNougat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requireActivity().registerReceiver(mNetworkReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requireActivity().registerReceiver(mNetworkReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // On first attach with no route chosen, the list is filled with the route names already in
        // AppEnv; an empty route list leaves the list without an adapter.
        if (AppEnv.getRouteSelected()==false) {
            if (!(AppEnv.getArrayListRoutes().size() == 0)) {
                //seting adapater for the list view
                setListAdapter(adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, AppEnv.getArrayListRoutes()));
                //click listerner for the list items
                getListView().setOnItemClickListener(this);
                adapter.notifyDataSetChanged();
            }

        }

        try {
            // The client must exist before StartSockets, because StartSockets, Connect and
            // Subscribe all read this field. Option 0 asks for a subscribe once connected.
            client = new Client("https://websync.tracker.example/websync.ashx");
             StartSockets(0);


        } catch (Exception ex) {
            ex.printStackTrace();
        }



    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // Obtain the MapView and get notified when the map is ready to be used.

            mMapView = mView.findViewById(R.id.map2);
            // The MapView lifecycle is forwarded by hand: onCreate and onResume run before
            // getMapAsync, which later calls onMapReady on this fragment.
            if (mMapView != null) {
                mMapView.onCreate(null);
                mMapView.onResume();
                mMapView.getMapAsync(this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("ERROR  " + ex);
        }


    }

    @Override
    public void onMapReady(GoogleMap googleMap) {



        // Every drawing method reads mMap, so map updates depend on this callback having run
        // first.
        mMap = googleMap;
        try {
            // Customise the styling of the base map.
            boolean success = googleMap.setMapStyle(
                   MainActivityNative.mapStyleOptions);

            // setMapStyle returns false when the shared style options cannot be parsed; the map
            // then keeps its default look.
            if (!success) {
                Log.d("LOGPT", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.d("LOGPT", "Can't find style.", e);
        }


        mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(final int reason) {
                Log.e("PTLOG", "onCameraMoveStarted");

                // Stores the camera target in AppEnv each time a camera move starts, whether the
                // user or the code started it.
                AppEnv.setUserLatLng(mMap.getCameraPosition().target);

            }
        });


        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                Log.e("PTLOG", "onCameraIdle");

            }
        });


        if(AppEnv.getRouteSelected()){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {



                }
            }, 1000);
        }






    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The same list serves two purposes; selectStop sets this flag and closeList clears it.
        if(selectedStop == true){

            try {

                JSONArray stopsResponse = AppEnv.getJsonArrayMakersStops();
                // Element 0 of the stored route-detail response is the stop array; refreshMapItems
                // builds the stop list from it in the same order, so a list position equals an
                // index here.
                JSONArray array = stopsResponse.getJSONArray(0);

                 for (int i = 0; i < array.length(); i++) {
                    if (i==position) {
                        // Hides the list and any previous details panel before showing the new
                        // stop.
                        closeList();
                        closeMarker();


                       JSONObject jsonObject = array.getJSONObject(i);
                        String  LatitudeArray = jsonObject.getString("Latitude");
                        String  LongitudeArray = jsonObject.getString("Longitude");

                        String  StopNumberArray = jsonObject.getString("StopNumber");

                        final String  FriendlyStopInfoArray = jsonObject.getString("FriendlyStopInfo");

                        LatLng stopLatLng = new LatLng(((Double.parseDouble(LatitudeArray))), Double.parseDouble(LongitudeArray));
                        // A zoom of 50 is above the map's range, so the map clamps it to its
                        // highest available zoom.
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(stopLatLng, 50));

                        // An 80 by 150 pixel arrow marker is added on top of the chosen stop; it
                        // stays until the next refreshMapItems clears the map.
                        BitmapDescriptor smallMarkerIndicator = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_indicator), 80, 150, false));
                        MarkerIndicador = new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(LatitudeArray), Double.parseDouble(LongitudeArray)))
                                .title("Stop #: " + StopNumberArray).icon(smallMarkerIndicator);
                        mMap.addMarker(MarkerIndicador);


                        // Geocoder.getFromLocation blocks, so it runs on a new thread, and the
                        // view changes are posted back to the UI thread through mView.
                        new Thread(() -> {
                        try {
                            Geocoder geocoder;
                            List<Address> addresses;
                            geocoder = new Geocoder(getContext(), Locale.getDefault());
                            addresses = geocoder.getFromLocation(Double.parseDouble(LatitudeArray), Double.parseDouble(LongitudeArray), 1);
                            mView.post(() -> {

                            // With no address found, the panel still opens with the route, stop
                            // number and name, and an empty address.
                            if (addresses.isEmpty()){

                                linearLayoutMarker.setVisibility(View.VISIBLE);

                                textViewRoute.setText(AppEnv.getRouteName());
                                textViewStop.setText(StopNumberArray);
                                textViewName.setText(FriendlyStopInfoArray);
                                textViewAddress.setText("");
                                textViewStimatedTime.setText("0???");



                            }
                            else if(addresses.size()>0){
                                linearLayoutMarker.setVisibility(View.VISIBLE);

                                textViewRoute.setText(AppEnv.getRouteName());
                                textViewStop.setText(StopNumberArray);
                                textViewName.setText(FriendlyStopInfoArray);

                                // Joins feature name, admin area and locality with spaces; a
                                // missing part is concatenated as the text "null".
                                String addressText = addresses.get(0).getFeatureName()+" "+addresses.get(0).getAdminArea()+" "+addresses.get(0).getLocality()+" ";


                                textViewAddress.setText(addressText);
                                textViewStimatedTime.setText("0???");

                            }
                            });
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        }).start();




                     }
                }



            }    catch (JSONException e) {
                e.printStackTrace();
            }







        }else {

            // Finds the index equal to the clicked position; route names and control entries in
            // AppEnv share indices because onTaskDone adds to both lists in the same iteration.
            for (int i = 0; i <= AppEnv.getArrayListRoutes().size(); i++) {
                if (position == i) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                            .setTitle("Position: " + position);
                    // The stored route name is read again by the details panel and by closeList's
                    // log.
                    AppEnv.setRouteName("" + AppEnv.getArrayListRoutes().get(i));

                    String NameRoute = "" + AppEnv.getRouteName();
                    buttonSelectRoute.setText(NameRoute);

                    try {
                        // Each control entry is the JSON text built in onTaskDone, with keys ID,
                        // NAME, RoutePath and LineColor.
                        JSONObject route = new JSONObject(AppEnv.getArrayListControl().get(i).toString());
                        String ID = "0";
                        String ID_ROUTE = "0";
                        String RoutePath = "0";
                        String LineColor = "0";
                        // Every pass reads the same keys of this one route, so the loop gives the
                        // same values each time. If a key is missing, getString throws and is
                        // caught, and fields not yet read keep their default "0"; for example, a
                        // route without LineColor keeps ID and RoutePath but has colour "0".
                        for (int x = 0; x < route.length(); x++) {

                            try {

                                ID_ROUTE = route.getString("ID");
                                ID = route.getString("ID");
                                RoutePath = route.getString("RoutePath");
                                LineColor = route.getString("LineColor");

                                Log.d("LOGPT", "ROUTE_DETAIL ID: " + route.getString("ID"));


                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        // refreshMapItems reads the path and colour, and readDetailRoutes builds
                        // its request from the stored route id.
                        AppEnv.setROUTEID(ID);
                        AppEnv.setROUTEPATH(RoutePath);
                        AppEnv.setRouteSelected(true);
                        AppEnv.setRouteColor(LineColor);

                        // Makes the first redraw of the new route centre on the route's centre
                        // point, not on the old camera.
                        userSelectedCameraPosition = false;


                        // The reply arrives in onTaskDone under the ROUTES_DETAIL tag, and that
                        // handler redraws the map.
                        readDetailRoutes(ID_ROUTE);

                        linearLayoutList.setVisibility(View.GONE);
                        linearLayoutMapButon.setVisibility(View.VISIBLE);


                        // Lets onTaskDone redraw on later detail responses.
                        openSocketListen = true;


                    } catch (JSONException e) {
                         e.printStackTrace();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            }

        }

    }

    /**
     * Switches the shared list back to route names and hides the map buttons while the list is
     * shown; selectedStop is left unchanged here.
     */
    public void getRoutes(){
        Log.d("LOGPT", "ARRAY LIST ON GET ROUTES " + AppEnv.getArrayListRoutes());
        text_button_route_stop.setText("SELECT ROUTE");
        setListAdapter(adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, AppEnv.getArrayListRoutes()));
        getListView().setOnItemClickListener(this);
        adapter.notifyDataSetChanged();
        linearLayoutMapButon.setVisibility(View.GONE);
        linearLayoutList.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing selectedStop makes the next list click be read as a route choice.
     */
    public void closeList(){

        linearLayoutList.setVisibility(View.GONE);
        linearLayoutMapButon.setVisibility(View.VISIBLE);
        Log.d("LOGPT", "ROUTE NAME " + AppEnv.getRouteName());
        selectedStop=false;

    }

    public void closeMarker(){
        linearLayoutMarker.setVisibility(View.GONE);
        linearLayoutMapButon.setVisibility(View.VISIBLE);
    }

    /**
     * The stop titles come from the last refreshMapItems run, so the list is empty until a
     * route-detail response has been drawn.
     */
    public void selectStop(){
        selectedStop=true;

        Log.d("LOGPT", "selectStop " + AppEnv.getArrayListMakersStops());
        Log.d("LOGPT", "selectStop " + AppEnv.getJsonObjectMakersStops().toString());


        text_button_route_stop.setText("SELECT STOP");

        try{

            JSONArray stopsResponse = AppEnv.getJsonArrayMakersStops();


        }catch (Exception ex){
            ex.printStackTrace();
        }
        setListAdapter(adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, AppEnv.getArrayListMakersStops()));
        getListView().setOnItemClickListener(this);
        adapter.notifyDataSetChanged();

        linearLayoutMapButon.setVisibility(View.GONE);
        linearLayoutList.setVisibility(View.VISIBLE);

        buttonSelectClose.setVisibility(View.VISIBLE);

    }


    /**
     * Redraws everything from AppEnv. The zoom is read before clear() because clearing also
     * removes the arrow indicator and every marker. Any exception, for example from a colour
     * string Color.parseColor cannot read, abandons the rest of the redraw.
     */
    private void refreshMapItems(String value) {
        float zoomLevel = mMap.getCameraPosition().zoom;
        mMap.clear();

        try {

             // PolyUtil.decode turns the encoded polyline string into a list of points.
             List<LatLng> list = PolyUtil.decode(AppEnv.getROUTEPATH().toString());

            // An empty decoded path draws no route line, but stops and units are still drawn.
            if (list.size() > 0) {

                int colorInt = Color.parseColor(AppEnv.getRouteColor());

                PolylineOptions options = new PolylineOptions().addAll(list).color(colorInt).width(8);
                mMap.addPolyline(options);

            }

            JSONArray stopsResponse = AppEnv.getJsonArrayMakersStops();


            ArrayList<String> ArrayListStops = new ArrayList<String>();
             JSONArray array = stopsResponse.getJSONArray(0);


            // One 40 by 40 pixel icon is built once and shared by every stop marker.
            BitmapDescriptor smallIcon = null;
            Bitmap bmpStop = BitmapFactory.decodeResource(getResources(), R.drawable.stop_small_blue);
            bmpStop = Bitmap.createScaledBitmap(bmpStop, 40, 40, false);
            smallIcon = BitmapDescriptorFactory.fromBitmap(bmpStop);


            for (int i = 0; i < array.length(); i++) {

                JSONObject jsonObject = array.getJSONObject(i);



                String  FriendlyStopInfoArray = jsonObject.getString("FriendlyStopInfo");
                String  StopNumberArray = jsonObject.getString("StopNumber");
                String  ID = jsonObject.getString("ID");
                String  LatitudeArray = jsonObject.getString("Latitude");
                String  LongitudeArray = jsonObject.getString("Longitude");


                Stop = new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(LatitudeArray), Double.parseDouble(LongitudeArray)))
                        .title("Stop #: " +StopNumberArray).icon(smallIcon);
                Marker m = mMap.addMarker(Stop);
                // The stop ID is stored as the marker tag so onMarkerClick can find the stop's
                // record again.
                m.setTag(ID);
                // The same listener is set again on each pass; once is enough, but repeating it
                // changes nothing.
                mMap.setOnMarkerClickListener(this);

                // A stop numbered 12 with info "Plaza" gives the list title "12 - Plaza".
                String TITLE = ""+StopNumberArray+ " - " + FriendlyStopInfoArray +"";


                ArrayListStops.add(""+TITLE);

                // The growing list is stored again on each pass, so after the loop AppEnv holds
                // every stop title in array order.
                AppEnv.setArrayListMakersStops(ArrayListStops);

            }


             // These are the unit positions stored by onTaskDone from element 1 of the detail
             // response, or from a ROUTES_DEV response.
             JSONArray unitPositions = AppEnv.getJsonArrayMakersUnitsPositions();

            Log.d("LOGPT ", "ARRAY " + String.valueOf(unitPositions.length()));


            for (int i = 0; i < unitPositions.length(); i++) {


                 JSONObject jsonObject = unitPositions.getJSONObject(i);

                String  LatitudeUnit = jsonObject.getString("Lat");
                String  LongitudeUnit = jsonObject.getString("Lng");
                String  IDupdate = jsonObject.getString("ID");


                UnitMarker = new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(LatitudeUnit), Double.parseDouble(LongitudeUnit)))
                        .title("Title: " + IDupdate + " ShortName ")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_default));

                markerUnits  = mMap.addMarker(UnitMarker);
                // Unit markers are tagged with the unit ID, the same way stop markers are tagged
                // with stop IDs.
                markerUnits.setTag(IDupdate);

            }


            mMap.getUiSettings().setZoomControlsEnabled(true);


            // The centre is the last unit position that onTaskDone stored; a missing or unparsable
            // value throws and is caught by the catch below.
            LatLng firstLatLng = new LatLng(Double.parseDouble(AppEnv.getCenterLat()), Double.parseDouble(AppEnv.getCenterLong()));


            // Keep the user's camera position after the first centering
            if( userSelectedCameraPosition == true ) {
                LatLng myLatLng = mMap.getCameraPosition().target;
                AppEnv.setUserLatLng(myLatLng);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, zoomLevel));
            }else {
               mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(firstLatLng, 12));
            }
              userSelectedCameraPosition = true;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onPolylineClick(Polyline polyline) {

    }

    @Override
    public void onPolygonClick(Polygon polygon) {

    }



    /**
     * Finds the stop whose ID equals the marker's tag, ignoring case, and fills the details panel
     * for it. Returning false lets the map run its default marker behaviour, which moves the
     * camera to the marker and opens its info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        try {
            JSONArray stopsResponse = AppEnv.getJsonArrayMakersStops();


            Log.d("LOGPT ", "ARRAY " + String.valueOf(stopsResponse.length()));


             JSONArray array = stopsResponse.getJSONArray(0);


            for (int i = 0; i<array.length(); i++ )
            {


                 JSONObject jsonObject = array.getJSONObject(i);

                String  FriendlyStopInfoArray = jsonObject.getString("FriendlyStopInfo");
                String  StopNumberArray = jsonObject.getString("StopNumber");
                String  ID = jsonObject.getString("ID");
                String  LatitudeArray = jsonObject.getString("Latitude");
                String  LongitudeArray = jsonObject.getString("Longitude");

                // A marker with no tag gives the text "null", which only matches a stop whose ID
                // is literally "null".
                String TAG_ID= String.valueOf(marker.getTag());
                Log.d("LOGPT","onInfoWindowClick: TAG_ID "+ TAG_ID  );

                 if(TAG_ID.equalsIgnoreCase(ID)){


                    // The geocoding runs off the UI thread, and the panel updates are posted back
                    // through mView, as in onItemClick.
                    new Thread(() -> {
                    try {
                        Geocoder geocoder;
                        List<Address> addresses;
                        geocoder = new Geocoder(getContext(), Locale.getDefault());
                        addresses = geocoder.getFromLocation(Double.parseDouble(LatitudeArray), Double.parseDouble(LongitudeArray), 1);
                        mView.post(() -> {

                        if (addresses.isEmpty()){

                            linearLayoutMarker.setVisibility(View.VISIBLE);

                            textViewRoute.setText(AppEnv.getRouteName());
                            textViewStop.setText(StopNumberArray);
                            textViewName.setText(FriendlyStopInfoArray);
                            textViewAddress.setText("");
                            textViewStimatedTime.setText("0???");

                         }

                        else if(addresses.size()>0){
                            linearLayoutMarker.setVisibility(View.VISIBLE);

                            textViewRoute.setText(AppEnv.getRouteName());
                            textViewStop.setText(StopNumberArray);
                            textViewName.setText(FriendlyStopInfoArray);

                            String addressText = addresses.get(0).getFeatureName()+" "+addresses.get(0).getAdminArea()+" "+addresses.get(0).getLocality()+" ";


                            textViewAddress.setText(addressText);
                            textViewStimatedTime.setText("0???");

                        }
                        });

                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    }).start();





                }



            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }



        return false;
    }




    /**
     * Option 0 means subscribe after connecting; any other value only connects. When already
     * connected, only option 0 does anything.
     */
    public void StartSockets(int nOption){
        try
        {
            if(!client.getIsConnected()) {
                Connect(nOption);
            }
            else
            {
                // Already connected: only subscribe
                if(nOption == 0) Subscribe();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private  Client client;

    /**
     * The company id is used as the connection token. A successful connect subscribes when option
     * is 0, and a failed connect is not retried.
     */
    private void Connect(final int option)//Generar peticion
    {
        try {
            if (!client.getIsConnected()) {
                 String CompanyId = AppEnv.getCompanyId();
                 client.setToken(CompanyId);
                client.connect(new ConnectArgs() {
                    {
                        this.setOnSuccess(new SingleAction<ConnectSuccessArgs>() {
                            @Override
                            public void invoke(ConnectSuccessArgs args) {
                                try {
                                    if (option == 0)
                                        Subscribe();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                        this.setOnFailure(new SingleAction<ConnectFailureArgs>() {
                            @Override
                            public void invoke(ConnectFailureArgs args) {
                                // Turns off the client's automatic reconnect attempts after a
                                // failed connect.
                                args.setRetry(false);
                            }
                        });
                        this.setOnStreamFailure(new SingleAction<StreamFailureArgs>() {
                            @Override
                            public void invoke(StreamFailureArgs args) {
                            }
                        });
                    }
                });
            }
         } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Subscribes to the company channel, which is "/" followed by the company id; for example, id
     * 42 gives "/42". Each message is stored in AppEnv and relayed as a broadcast, so the refresh
     * runs in the receiver's onReceive on the main thread.
     */
    private void Subscribe() //Generar Alerta para notificar cambio
    {
        try
         {
            String companyChannel = "/" + AppEnv.getCompanyId() ;
             client.subscribe(new SubscribeArgs("" + companyChannel) {
                {
                     this.setOnSuccess(new SingleAction<SubscribeSuccessArgs>() {
                        @Override
                        public void invoke(SubscribeSuccessArgs args) {

                            Log.d("LOGPT", "setOnSuccess");

                        }
                    });
                    this.setOnFailure(new SingleAction<SubscribeFailureArgs>() {
                        @Override
                        public void invoke(SubscribeFailureArgs args) {
                            Log.d("LOGPT", "setOnFailure");
                        }
                    });
                     this.setOnReceive(new SingleAction<SubscribeReceiveArgs>() {
                        @Override
                        public void invoke(SubscribeReceiveArgs args) {
                            try {
                                String channel = args.getChannel();
                                String msg = args.getDataJson();

                                try {

                                    // The raw JSON payload is stored before the broadcast, so the
                                    // receiver can read it from AppEnv.
                                    AppEnv.setDataWebasync(msg);
                                     sendBroadcaster();

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }




                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            });
        } catch (Exception wSyncEx) {
            wSyncEx.printStackTrace();
        }
    }


    /**
     * Returns true when any network reports Wi-Fi, cellular or Ethernet transport. Networks with
     * null capabilities are skipped, so a device with only other transport types counts as
     * offline.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;

        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities nc = cm.getNetworkCapabilities(network);
            if (nc != null) {
                if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                    isConnected = true;
            }
        }

        return isConnected;
    }



    /**
     * Releases what onCreateView and onActivityCreated set up: the timer, the MapView, the
     * connectivity receiver and the websync connection.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        stopTimer();
        mMapView.onDestroy();
        requireActivity().unregisterReceiver(mNetworkReceiver);
        try {
            client.disconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    /**
     * The timer is started here and again in onResume; startTimer does nothing while a timer
     * already exists.
     */
    @Override
    public void onStart() {
        super.onStart();
        bolBroacastRegistred = true;
        //REGISTRA EL BROADCAST
        IntentFilter mIntentFilter = new IntentFilter("com.tso.EXAMPLE_ACTION");
        startTimer();
        requireActivity().registerReceiver(broadcastReceiver, mIntentFilter);
    }

    /**
     * Pausing stops the polling and the socket relay receiver; onResume restarts both.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopTimer();
        mMapView.onPause();
        requireActivity().unregisterReceiver(broadcastReceiver);

    }

    @Override
    public void onResume() {
        super.onResume();
        bolBroacastRegistred = true;
        //REGISTRA EL BROADCAST
        IntentFilter mIntentFilter = new IntentFilter("com.tso.EXAMPLE_ACTION");
        startTimer();
        mMapView.onResume();
        requireActivity().registerReceiver(broadcastReceiver, mIntentFilter);

    }

    @Override
    public void onStop(){
        super.onStop();
        // With this false, socket messages that arrive after onStop are stored in AppEnv but not
        // relayed.
        bolBroacastRegistred = false;
        stopTimer();
    }


    /**
     * getContext() is only non-null while the fragment is attached.
     */
    public void sendBroadcaster(){
        //broadcast paira escuchar el socket
        Intent broadcastIntent = new Intent("com.tso.EXAMPLE_ACTION");
        broadcastIntent.putExtra("com.tso.EXTRA_TEXT", "Broadcast received from Main");
        if (bolBroacastRegistred == true) {
            getContext().sendBroadcast(broadcastIntent);
        }

    }


    /**
     * A cancelled Timer cannot be scheduled again, so the field is set to null to let startTimer
     * create a new one.
     */
    private void stopTimer() {
        try{
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }




    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * timer ticks are posted back to that thread.
     */
    private Handler mTimerHandler = new Handler();
    private void startTimer(){

        // The first tick runs after 10 ms, then one runs every 5000 ms, each posted to
        // mTimerHandler before the refresh.
        if(mTimer == null) {
            mTimer = new Timer();
            mTimerTask = new TimerTask() {
                public void run() {
                    mTimerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("LOGPT", "--------------------------- TIMER ---------------------------");


                            // While offline, ticks are skipped, but the timer keeps running.
                            if(internetConexion == true){
                            readNewUnitPositionbyTimerOrSocket();
                            }
                        }
                    });
                }
            };

            mTimer.schedule(mTimerTask, 10, 5000);
        }
    }


    /**
     * One class serves two receivers: the socket-relay action triggers a route refresh, and any
     * other action, here the connectivity change, recomputes internetConexion.
     */
    public class BroadcastReceiverLocal extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.tso.EXAMPLE_ACTION".equals(intent.getAction())) {

                Log.i("LOGPT", "--------------------------- SOCKET ---------------------------");


                 if(internetConexion == true){
                readNewUnitPositionbyTimerOrSocket();
                }else {
                    // Socket messages that arrive while offline only show a toast; the data stored
                    // in AppEnv is not drawn.
                    Toast.makeText(context, "Offline", Toast.LENGTH_SHORT).show();
                }



            }else {
                try {
                    // isOnline checks every network, not just the one that changed.
                    if (isOnline(context)) {
                        internetConexion = true;
                        Log.e("LOGPT", "Online Connect Intenet ");

                    } else {
                        internetConexion = false;
                        Log.e("LOGPT", "Conectivity Failure !!! ");
                    }
                }catch(NullPointerException e){
                    e.printStackTrace();
                }

            }

        }
    }






    /**
     * Both the timer and the socket relay refresh by fetching the full route detail again, which
     * then redraws the map in onTaskDone.
     */
    public void readNewUnitPositionbyTimerOrSocket(){
        try {
            readDetailRoutes(AppEnv.getROUTEID());

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    public void readRoutes(){
        Log.d("LOGPT", "CoreRoutes readRoutes");
        // onTaskDone branches on values[1]; this request passes "ROUTES" as its tag arguments.
        new FetchURLRoutesTrackerCore(this).execute(FetchURLRoutesCore.fechtRoutesURL("ROUTES", AppEnv.getCompanyId()), "ROUTES", "ROUTES");

    }

    public void readDetailRoutes(String ID){
            Log.d("LOGPT", "CoreRoutes readRoutes");
        try {
            // The request is built from AppEnv.getROUTEID(), which onItemClick sets just before
            // calling here; the ID argument only matters where it equals that stored value.
            new FetchURLRoutesTrackerCore(this).execute(FetchURLRoutesCore.fechtRoutesURL("ET_ROUTEINFO", AppEnv.getROUTEID()), "ROUTES", "ROUTES_DETAIL");

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }



    /**
     * values[0] holds the response JSON text and values[1] its tag; each of the three tags updates
     * a different part of AppEnv.
     */
    @Override
    public void onTaskDone(Object... values) {


        // A single JSONObject is reused for every route; each pass overwrites its keys, and
        // arrayControl keeps a text snapshot taken after the keys are set.
        JSONObject route = new JSONObject();

        if (values[1].equals("ROUTES")) {

            String RouteJson;
            RouteJson = (String) values[0];
            JSONArray mJsonArray = new JSONArray();
            ArrayList<String> arrayListRoutes = new ArrayList<String>();
            ArrayList<String> arrayControl = new ArrayList<String>();

            try {

                JSONArray arrayRoutes = new JSONArray(RouteJson);

                for (int i = 0; i < arrayRoutes.length(); i++) {

                    try {
                        // A route missing any key throws before anything is added, so it is
                        // skipped in both lists and their indices stay aligned.
                        JSONObject jsonObject = arrayRoutes.getJSONObject(i);

                        String ID = jsonObject.getString("ID");
                        String Name = jsonObject.getString("Name");
                        String RoutePath = jsonObject.getString("RoutePath");
                        String Line_Color = jsonObject.getString("LineColor");


                        System.out.println("ID ON FOR : " + ID);

                        route.put("ID", ID);
                        route.put("NAME", Name);
                        route.put("RoutePath", RoutePath);
                        route.put("LineColor", Line_Color);
                        mJsonArray.put(route);

                        String TITLE = ""+Name.toString();

                        arrayListRoutes.add("" + TITLE);
                        // Both AppEnv lists are stored again on each pass, so after the loop they
                        // hold every parsed route.
                        AppEnv.setArrayListRoutes(arrayListRoutes);

                        arrayControl.add(route.toString());
                        AppEnv.setArrayListControl(arrayControl);

                    }catch(Exception ex) {
                        ex.printStackTrace();
                    }

                }

            } catch (Exception ex) {
                StringWriter errors = new StringWriter();
                ex.printStackTrace(new PrintWriter(errors));
                Log.e("exception ::: " , errors.toString());
            }
        }




        if (values[1].equals("ROUTES_DETAIL")) {

            String RouteJson;
            ROUTES_KEY = (String ) values[1];

            RouteJson = (String) values[0];

            JSONArray array = new JSONArray();

            try {

                JSONArray arrayRoutesValues = new JSONArray(RouteJson);


                // Element 0 holds the stops and element 1 the unit positions; a response with
                // fewer than two elements throws and leaves the stored state untouched.
                array = arrayRoutesValues.getJSONArray(0);

                JSONArray arrayRouteValues = arrayRoutesValues.getJSONArray(1);


                Log.i("LOGPT", "array Completo ROUTES_DETAIL On CoreRoutes" + arrayRoutesValues.toString());
                Log.i("LOGPT", "arrayRouteValues On CoreRoutes" + arrayRouteValues.toString());


                String jsonOutput = arrayRouteValues.toString();


                // The whole response is stored as the stop source, and readers take the stop array
                // with getJSONArray(0).
                AppEnv.setJsonArrayMakersStops(new JSONArray(RouteJson));

                AppEnv.setJsonArrayMakersUnitsPositions(new JSONArray(jsonOutput));


                String Lat = null;
                String Lng = null;


                // Each pass overwrites the stored centre, so the map centre ends up at the last
                // unit's position; an empty unit list leaves the previous centre in place.
                for (int i = 0; i < arrayRouteValues.length(); i++) {

                    JSONObject jsonObject = arrayRouteValues.getJSONObject(i);
                    Lat = jsonObject.getString("Lat");
                    Lng = jsonObject.getString("Lng");

                    Log.w("LOGPT", "Lat " + Lat);

                    AppEnv.setCenterLat(Lat);
                    AppEnv.setCenterLong(Lng);


                }

                // Redraws only once a route has been chosen, in this session or a saved one.
                if (openSocketListen==true||AppEnv.getRouteSelected() == true) {
                    refreshMapItems("val");
                    Log.e("LOGPT", "----- UPDATE MAP -----");
                }

            } catch (Exception ex) {
                StringWriter errors = new StringWriter();
                ex.printStackTrace(new PrintWriter(errors));
                Log.e("exception ::: " , errors.toString());
            }


        }


        // Replaces only the unit positions and does not redraw; the next refreshMapItems run draws
        // them.
        if (values[1].equals("ROUTES_DEV")) {
            JSONArray jsonArrayCambios = new JSONArray();
            try {
                jsonArrayCambios = new JSONArray((String) values[0]);

                Log.i("LOGPT", "arrayRouteValues On CoreRoutes" + jsonArrayCambios.toString());
                String jsonOutput = jsonArrayCambios.toString();

                AppEnv.setJsonArrayMakersUnitsPositions(new JSONArray(jsonOutput));

            } catch (Exception ex) {
                StringWriter errors = new StringWriter();
                ex.printStackTrace(new PrintWriter(errors));
                Log.e("exception ::: " , errors.toString());
            }
        }

    }




}

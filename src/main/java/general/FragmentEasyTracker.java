/*
 * Shows a selectable list of routes and, after a pick, that route's stops, with stop rows
 * re-marked every few seconds from unit positions fetched from the server. Each fetch calls back
 * into onTaskDone, which branches on the response kind in values[1]. A "ROUTES" response fills the
 * route names, "ROUTES_DETAIL" fills the stop rows and stores the raw response in AppEnv, and
 * "UNIT_ROUTES_DETAIL" swaps the icons on matching stop rows. The chosen route is kept in AppEnv
 * (ID, path, colour, name, a selected flag), so the next onCreateView can go straight to the stop
 * list and start polling. The ROUTES_KEY and selectedStop fields decide whether a list tap picks a
 * route or opens the stop detail panel.
 */
package general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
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
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;

import dataaccess.AppEnv;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server_request.FetchURLEasyTrackerCore;
import server_request.FetchURLRoutes;
import server_request.TaskLoadedCallback;

import tracking.solutions.ptlib.R;

/**
 * Every server response comes back through onTaskDone, and taps on list rows come back through
 * onItemClick, because this class is both the fetch callback and the row click listener.
 */
public class FragmentEasyTracker extends ListFragment implements AdapterView.OnItemClickListener, TaskLoadedCallback {
    View mView;
    /**
     * Holds the visible strings for the plain adapter: route names after a "ROUTES" response, stop
     * labels after a "ROUTES_DETAIL" response. For routes, index i lines up with
     * arrayList_control.
     */
    private ArrayList<String> arrayList;
    /**
     * JSON text of each route, in the same order as arrayList, so onItemClick can read the tapped
     * route's ID, RoutePath and LineColor by position. It is cleared after a route is picked.
     */
    private ArrayList<String> arrayList_control;
    /**
     * Route names and route JSON are also collected here and handed to AppEnv after each route is
     * parsed. They are emptied only by getRoutes.
     */
    private ArrayList<String> arrayList_Routes;
    private ArrayList<String> arrayList_controlRoutes;
    private ArrayList<String> ArrayListMakersStops;
    private ArrayList<String> temporalStopA;
    Button buttonSelectRoute;
    Button buttonSelectStop, buttonSelectClose;
    Button buttonCloseMarker;
    LinearLayout linearLayoutList, linearLayoutMapButon;
    LinearLayout linearLayoutMarker;

    TextView textViewRoute, textViewStop, textViewName, textViewAddress, textViewStimatedTime;

    /**
     * getRoutes and onTaskDone need these to have been set in onActivityCreated first.
     */
    private ArrayAdapter adapter;
    /**
     * Builds list rows from aList. It is the adapter the list view shows, because
     * onActivityCreated sets it after the plain ArrayAdapter.
     */
    private SimpleAdapter simpleAdapter;
    /**
     * Kind of the last response onTaskDone handled. onItemClick treats a tap as a route choice
     * only while this equals "ROUTES". Being static, the value is shared by all instances and
     * outlives the fragment.
     */
    private static String ROUTES_KEY = "";
    /**
     * Created with the fragment on the main thread, so runnables posted from the timer thread run
     * where views may be touched.
     */
    private Handler mTimerHandler = new Handler();
    /**
     * A non-null mTimer means polling is running. stopTimer sets it back to null, and startTimer
     * refuses to create a second timer while it is set.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Records in onPause whether polling was running, so onResume restarts it only in that case.
     */
    private boolean pollingPaused;
    /**
     * One map per list row, with keys txt, cur, flag, stop_small_blue_route, StopID and txt_id.
     * The icon keys hold drawable resource IDs as decimal strings, which SimpleAdapter loads into
     * its ImageViews.
     */
    List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
    /**
     * A single object reused for every route in the "ROUTES" branch, with each put overwriting the
     * previous route's values. Each row's own copy is the toString snapshot taken right after its
     * puts.
     */
    JSONObject jsonObject = new JSONObject();
    /**
     * Registered in onActivityCreated and unregistered in onDestroy.
     */
    ExampleBroadcastReceiverLocal exampleBroadcastReceiver = new ExampleBroadcastReceiverLocal();
    TextView text_button_route_stop;
    /**
     * 0 while routes are listed. Each "ROUTES_DETAIL" response adds 2, so a value above 1 means
     * stops are loaded and a tap opens the stop panel. Example: pick a route (0), details arrive
     * (2), then a stop tap shows the panel.
     */
    int selectedStop;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in mView so background threads can later post UI updates
        // through it.
        mView = layoutInflater.inflate(R.layout.fragment_easytracker, container, false);
        buttonSelectRoute = mView.findViewById(R.id.buttonSelectRoute);
        arrayList = new ArrayList<String>();
        arrayList_control = new ArrayList<String>();
        arrayList_Routes = new ArrayList<String>();
        arrayList_controlRoutes = new ArrayList<String>();
        ArrayListMakersStops = new ArrayList<String>();
        temporalStopA = new ArrayList<String>();
        buttonSelectRoute = mView.findViewById(R.id.buttonSelectRoute);
        buttonSelectStop = mView.findViewById(R.id.buttonSelectStop);
        buttonCloseMarker = mView.findViewById(R.id.buttonCloseMarker);
        linearLayoutMapButon = mView.findViewById(R.id.linearLayoutMapButon);
        linearLayoutList = mView.findViewById(R.id.linearLayoutList);
        linearLayoutMarker = mView.findViewById(R.id.linearLayoutMarker);
        // Slight transparency lets the list show behind the stop detail panel.
        linearLayoutMarker.setAlpha(0.95f);

        textViewRoute = mView.findViewById(R.id.textViewRoute);
        textViewStop = mView.findViewById(R.id.textViewStop);
        textViewName = mView.findViewById(R.id.textViewName);
        textViewAddress = mView.findViewById(R.id.textViewAddress);
        textViewStimatedTime = mView.findViewById(R.id.textViewStimatedTime);
        text_button_route_stop = mView.findViewById(R.id.text_button_route_stop);

        // Choosing a new route reloads the route list, halts unit polling for the old route, and
        // resets selectedStop so later taps pick a route again instead of opening stop details.
        buttonSelectRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Onclick", "Onclick");
                // getRoutes touches both adapters, which exist only after onActivityCreated. A tap
                // before then would find them null.
                getRoutes();
                stopTimer();
                selectedStop = 0;
            }
        });

        buttonCloseMarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("LOGPT", "Onclick");
                closeMarker();
            }
        });

        // With no route stored in AppEnv, start by fetching the route list. Otherwise fetch the
        // stored route's stops straight away and begin polling unit positions.
        if (!AppEnv.getRouteSelected()) {
            String URL = FetchURLRoutes.fechtRoutesURL("ROUTES", AppEnv.getCompanyId());
            // The third argument matches the string onTaskDone compares values[1] against to
            // choose its branch.
            new FetchURLRoutes(this).execute(URL, "ROUTES", "ROUTES");
        } else {
            String URL = FetchURLRoutes.fechtRoutesURL("ET_ROUTEINFO", AppEnv.getROUTEID());
            new FetchURLRoutes(this).execute(URL, "ROUTES", "ROUTES_DETAIL");
            // The button shows the stored route name, so the user sees which route is loaded
            // without picking again.
            buttonSelectRoute.setText(AppEnv.getRouteName());

            startTimer();
        }
        // The stop panel stays hidden until a stop row is tapped.
        linearLayoutMarker.setVisibility(View.GONE);

        return mView;
    }

    /**
     * Setting selectedStop back to 0 stops later taps from opening the stop panel until new stop
     * details arrive.
     */
    public void closeList() {
        Log.d("LOGPT", "ROUTE NAME " + AppEnv.getRouteName());
        selectedStop = 0;
    }

    //HIDE THE STOP MARKER PANEL
    public void closeMarker() {
            linearLayoutMarker.setVisibility(View.GONE);
    }

    //CLEAN THE VARIABLE WHEN THE USER CHANGE THE ROUTE
    public void getRoutes() {
        // Both display lists are emptied before the fetch, so the new route names are not appended
        // below old stop rows. arrayList_control is left as is here.
        arrayList.clear();
        adapter.notifyDataSetChanged();
        aList.clear();
        simpleAdapter.notifyDataSetChanged();
        arrayList_Routes.clear();
        arrayList_controlRoutes.clear();
        // The button label is reset until a route is chosen again in onItemClick.
        buttonSelectRoute.setText("Select Route");

        String URL = FetchURLRoutes.fechtRoutesURL("ROUTES", AppEnv.getCompanyId());
        new FetchURLRoutes(this).execute(URL, "ROUTES", "ROUTES");
    }

    /**
     * INITIAL METHODS FOR THE FRAGMENT
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This action string must match the one ExampleBroadcastReceiverLocal checks, or every
        // broadcast is ignored.
        IntentFilter filter = new IntentFilter("com.tso.EXAMPLE_ACTION");
        requireActivity().registerReceiver(exampleBroadcastReceiver, filter);

        // This first adapter is replaced by the SimpleAdapter a few steps later. The `adapter`
        // field still points at it, so notifications to it reach no visible list.
        setListAdapter(adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, arrayList));
        getListView().setOnItemClickListener(this);
        adapter.notifyDataSetChanged();

        // Each key in `from` fills the view at the same index in `to` inside listview_layout.
        // StopID is not bound to any view and is used only to match rows against unit positions.
        String[] from = new String[]{"stop_small_blue_route", "flag", "txt", "cur", "txt_id"};
        int[] to = new int[]{R.id.stop_small_blue_route, R.id.flag, R.id.txt, R.id.cur, R.id.txt_id};
        setListAdapter(simpleAdapter = new SimpleAdapter(getActivity().getBaseContext(), aList, R.layout.listview_layout, from, to));
        getListView().setOnItemClickListener(this);
        simpleAdapter.notifyDataSetChanged();
    }

    /**
     * Indices used in this class: 0 for route rows, 2 with 4 for a stop in its default state, 5
     * with 3 for a StopB match, and 6 with 3 for a stop matched by RealStopID. The values stored
     * in the rows are these resource IDs.
     */
    int[] flags = new int[]{
            R.drawable.alt_route,
            R.drawable.route_desing,
            R.drawable.route_desing,
            R.drawable.route_stop_small,
            R.drawable.route_void,
            R.drawable.route_yellow,
            R.drawable.route_green,
            R.drawable.route_arrow
    };

    /**
     * WHEN EVENT CLICK HAPPEN IN THE LIST VIEW
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        // The body acts only when i equals the tapped position, so one pass handles one row.
        for (int i = 0; i <= arrayList.size(); i++) {
            // Route-picking mode: only valid while the last handled response was the route list.
            if (ROUTES_KEY.equalsIgnoreCase("ROUTES") && position == (i)) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity()).setTitle("Position: " + position);
                // The name is read before arrayList is cleared just below, because the clear
                // removes it.
                AppEnv.setRouteName("" + arrayList.get(i));
                buttonSelectRoute.setText(AppEnv.getRouteName());
                // The lists are emptied so the stop rows from the coming "ROUTES_DETAIL" response
                // start from an empty list.
                arrayList.clear();
                adapter.notifyDataSetChanged();
                aList.clear();
                simpleAdapter.notifyDataSetChanged();
                Log.e("Arraylist_Total i ", "i id " + arrayList_control.get(i));
                //READ THE DATA OF THE SELECTED ROUTE
                JSONObject jsonObject = null;
                try {
                    // Reads the route JSON stored at the same index. The inner loop reads the same
                    // four keys on every pass, so the result is the same as one read. If a key is
                    // missing, the exception stops that pass and later keys keep "0". Example: no
                    // RoutePath leaves the ID read, and RoutePath and LineColor stay "0".
                    jsonObject = new JSONObject(arrayList_control.get(i).toString());
                    String tmpRouteID = "0", tmpId = "0", tmpRoutePath = "0", LineColor = "0";
                    for (int d = 0; d < jsonObject.length(); d++) {
                        try {
                            tmpRouteID = jsonObject.getString("ID");
                            tmpId = jsonObject.getString("ID");
                            tmpRoutePath = jsonObject.getString("RoutePath");
                            LineColor = jsonObject.getString("LineColor");
                            Log.e("TAG", "ROUTE_DETAIL ID: " + jsonObject.getString("ID"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    //RELOAD THE MARKERS FOR A SELECTED ROUTE
                    String URL = FetchURLRoutes.fechtRoutesURL("ET_ROUTEINFO", tmpRouteID);
                    // The stop fetch is started before AppEnv is updated. The URL uses tmpRouteID
                    // directly, so the order makes no difference to it.
                    new FetchURLRoutes(this).execute(URL, "ROUTES", "ROUTES_DETAIL");
                    AppEnv.setROUTEID(tmpId);
                    AppEnv.setROUTEPATH(tmpRoutePath);
                    AppEnv.setRouteColor(LineColor);
                    // With this flag set, the next onCreateView loads this route's stops and polls
                    // without asking again.
                    AppEnv.setRouteSelected(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // arrayList_control is cleared so the next route list fills it from index 0 again.
                // startTimer does nothing if polling is already running.
                arrayList_control.clear();
                startTimer();
            }

            // Stop mode: selectedStop reaches 2 or more once a "ROUTES_DETAIL" response has been
            // handled.
            if (selectedStop > 1) {
                if (position == i) {
                    try {
                        // Element 0 of the stored detail response is the stop array. aList rows
                        // were built from it in the same order, so the tapped position indexes the
                        // same stop.
                        JSONArray jsonarrayItem = AppEnv.getJsonArrayMakersStops();
                        JSONArray arrayRouteValues = jsonarrayItem.getJSONArray(0);

                        // The loop over k only finds the entry where k equals position. Since i
                        // also equals position here, the same element is read.
                        for (int k = 0; k < arrayRouteValues.length(); k++) {
                            if (k == (position)) {
                                JSONObject jsonObject_MakersStop = arrayRouteValues.getJSONObject(i);
                                String tmpLatitude = jsonObject_MakersStop.getString("Latitude");
                                String tmpLongitude = jsonObject_MakersStop.getString("Longitude");
                                String tmpStopNumberID = jsonObject_MakersStop.getString("StopNumber");
                                String tmpFriendlyStop = jsonObject_MakersStop.getString("FriendlyStopInfo");

                                // getFromLocation blocks, so it runs on a new thread. The result
                                // is applied through mView.post, which runs it on the UI thread
                                // where the text views may be changed.
                                new Thread(() -> {
                                List<Address> addresses;

                                try {
                                    // At most one address is requested. An unparsable coordinate
                                    // or a geocoder failure is caught below, and then the panel is
                                    // not shown for that tap.
                                    addresses = new Geocoder(getContext(), Locale.getDefault()).getFromLocation(Double.parseDouble(tmpLatitude),
                                            Double.parseDouble(tmpLongitude), 1);
                                    mView.post(() -> {

                                    // With no address found, the panel still opens with the route,
                                    // stop number and stop name, and leaves the address empty.
                                    if (addresses.isEmpty()) {
                                        linearLayoutMarker.setVisibility(View.VISIBLE);

                                        textViewRoute.setText(AppEnv.getRouteName());
                                        textViewStop.setText(tmpStopNumberID);
                                        textViewName.setText(tmpFriendlyStop);
                                        textViewAddress.setText("");
                                        textViewStimatedTime.setText("0???");
                                    } else {
                                        if (addresses.size() > 0) {
                                            linearLayoutMarker.setVisibility(View.VISIBLE);

                                            textViewRoute.setText(AppEnv.getRouteName());
                                            textViewStop.setText(tmpStopNumberID);
                                            textViewName.setText(tmpFriendlyStop);
                                            // The first match's feature name, admin area and
                                            // locality are joined with spaces.
                                            textViewAddress.setText(addresses.get(0).getFeatureName() + " "
                                                    + addresses.get(0).getAdminArea() + " "
                                                    + addresses.get(0).getLocality() + " ");
                                            textViewStimatedTime.setText("0???");
                                        }
                                    }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                }).start();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            Log.d("temporalStopA", temporalStopA.toString());
        }
    }


    /**
     * SOLVE ALL REST RESPONSES.........
     *
     * @param values
     */
    @Override
    public void onTaskDone(Object... values) {
        // values[0] is the response body and values[1] is the kind that picks the branch below.
        Log.d("URL_REST", "onTaskDone " + values[0]);
        Log.d("URL_REST", "onTaskDone " + values[1]);

        /**
         * ///////LIST OF AVAILABLE ROUTES -------------------->>>>>>>>>>>>>>>>>>>>>
         */
        if (values[1].equals("ROUTES")) {

            // Recording "ROUTES" makes the next list tap pick a route in onItemClick.
            ROUTES_KEY = (String) values[1];

            String JsonStringResponse = (String) values[0];
            JSONArray jsonarrayItem = new JSONArray();
            JSONArray responseArray;

            try {
                // Expects a top-level JSON array of route objects with ID, Name, RoutePath and
                // LineColor. A route missing any of these is skipped by the inner catch. A body
                // that does not parse as an array is logged and adds nothing.
                responseArray = new JSONArray(JsonStringResponse);

                JSONObject jsonObject;

                for (int i = 0; i < responseArray.length(); i++) {
                    try {
                        jsonObject = responseArray.getJSONObject(i);
                        String tmpID = jsonObject.getString("ID");
                        String tmpName = jsonObject.getString("Name");
                        String tmpRoutePath = jsonObject.getString("RoutePath");
                        String tmpLineColor = jsonObject.getString("LineColor");
                        System.out.println("ID ON FOR : " + tmpID);
                        // The shared jsonObject is overwritten for each route. The toString
                        // snapshots taken below give each route its own copy in the control lists.
                        this.jsonObject.put("ID", tmpID);
                        this.jsonObject.put("NAME", tmpName);
                        this.jsonObject.put("RoutePath", tmpRoutePath);
                        this.jsonObject.put("LineColor", tmpLineColor);
                        jsonarrayItem.put(this.jsonObject);
                        // The four lists grow together, so index i refers to the same route in
                        // arrayList and arrayList_control, which onItemClick relies on.
                        arrayList.add("" + tmpName.toString());
                        arrayList_Routes.add("" + tmpName.toString());
                        AppEnv.setArrayListRoutes(arrayList_Routes);
                        arrayList_control.add(this.jsonObject.toString());
                        arrayList_controlRoutes.add(this.jsonObject.toString());
                        AppEnv.setArrayListControl(arrayList_controlRoutes);

                        HashMap<String, String> hm = new HashMap<String, String>();
                        hm.put("txt", tmpName);
                        // Route rows carry only a name and the flags[0] icon. The stop-only keys
                        // stay absent.
                        hm.put("flag", Integer.toString(flags[0]));
                        aList.add(hm);
                        simpleAdapter.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                        selectedStop = 0;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String stackString = errors.toString();
                Log.e("exception ::: ", stackString);

            }
        }
        /**
         * ///////STOPS OF THE SELECTED ROUTE -------------------->>>>>>>>>>>>>>>>>>>>>
         */
        if (values[1].equals("ROUTES_DETAIL")) {
            ROUTES_KEY = (String) values[1];
            String JsonStringResponse = (String) values[0];
            JSONArray jsonarrayItem = new JSONArray();
            try {
                JSONArray responseArray = new JSONArray(JsonStringResponse);
                JSONArray arrayRouteDataBasics = responseArray.getJSONArray(0);
                JSONArray arrayRouteValues = responseArray.getJSONArray(1);
                Log.d("TAG", "arrayRouteValues on EasyTracker" + arrayRouteValues.toString());

                JSONObject jsonObject;
                // For each stop, a text label is added to arrayList and a row to aList, in
                // response order. That order is what onItemClick indexes into later.
                for (int i = 0; i < arrayRouteDataBasics.length(); i++) {
                    jsonObject = arrayRouteDataBasics.getJSONObject(i);
                    String tmpFriendlyStopInfo = jsonObject.getString("FriendlyStopInfo");
                    String tmpStopNumber = jsonObject.getString("StopNumber");
                    String tmpID = jsonObject.getString("ID");
                    // One specific stop ID gets its own prefix in the plain list. Every other stop
                    // is prefixed with two spaces.
                    if (tmpID.equalsIgnoreCase("1155598")) {
                        arrayList.add("\uD83D\uDE8D StopNumber: " + tmpStopNumber.toString() + ", " + tmpFriendlyStopInfo.toString());
                    } else {
                        arrayList.add("  StopNumber: " + tmpStopNumber.toString() + ", " + tmpFriendlyStopInfo.toString());
                    }

                    HashMap<String, String> hm = new HashMap<String, String>();
                    hm.put("txt", "Stop : " + tmpFriendlyStopInfo);
                    hm.put("cur", "StopNumber : " + tmpStopNumber);
                    // New stop rows start with flags 2 and 4, the same pair the unit-position
                    // branch uses to reset rows.
                    hm.put("flag", Integer.toString(flags[2]));
                    hm.put("stop_small_blue_route", Integer.toString(flags[4]));
                    hm.put("StopID", tmpID);
                    hm.put("txt_id", tmpID);
                    aList.add(hm);
                }
                simpleAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                // The full detail response is parsed again and stored, so onItemClick can read
                // stop coordinates after this method returns.
                AppEnv.setJsonArrayMakersStops(new JSONArray(JsonStringResponse));
                // The center is overwritten for each path point, so the last point wins. Example:
                // with three points, the center ends at the third.
                for (int i = 0; i < arrayRouteValues.length(); i++) {
                    JSONObject jsonObject_MakersRoute = arrayRouteValues.getJSONObject(i);
                    String tmpLat = jsonObject_MakersRoute.getString("Lat");
                    String tmpLng = jsonObject_MakersRoute.getString("Lng");
                    Log.w("TAG", "Lat " + tmpLat);
                    AppEnv.setCenterLat(tmpLat);
                    AppEnv.setCenterLong(tmpLng);
                }
                // Adding 2 moves selectedStop past the onItemClick threshold of 1. Repeated detail
                // loads keep raising it.
                selectedStop = selectedStop + 2;
            } catch (Exception e) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String stackString = errors.toString();
                Log.e("exception ::: ", stackString);
            }
        }

        /**
         * ///////UNIT POSITIONS ON THE SELECTED ROUTE -------------------->>>>>>>>>>>>>>>>>>>>>
         */
        if (values[1].equals("UNIT_ROUTES_DETAIL")) {

            // Each unit record holds ID, StopA, StopB and RealStopID. Rows whose StopID equals
            // StopB are marked, and rows at StopA, StopA−1 and StopA−2 are reset to the default
            // icons.
            ROUTES_KEY = (String) values[1];
            String JsonStringResponse = (String) values[0];
            JSONArray responseArray = new JSONArray();
            // The row count is taken once. Rows are only replaced with aList.set, never added or
            // removed, so the count stays correct through the loops.
            int totalItems = aList.size();

            try {
                responseArray = new JSONArray(JsonStringResponse);
                JSONObject jsonObject;

                // Units are applied in response order on the same aList. A reset done for a later
                // unit can therefore undo a mark set by an earlier one.
                for (int i = 0; i < responseArray.length(); i++) {
                    jsonObject = responseArray.getJSONObject(i);

                    String tmpID = jsonObject.getString("ID");
                    String tmpStopA = jsonObject.getString("StopA");
                    String tmpStopB = jsonObject.getString("StopB");
                    String tmpRealStopID = jsonObject.getString("RealStopID");

                    Log.d("URL_REST_EASYTRACKER", "--------------------------------------: ");
                    Log.d("URL_REST_EASYTRACKER", "StopA : " + tmpStopA);
                    Log.d("URL_REST_EASYTRACKER", "StopB : " + tmpStopB);
                    Log.d("URL_REST_EASYTRACKER", "RealStopID : " + tmpRealStopID);

                    for (int j = 0; j < totalItems; j++) {
                        //MIDDLE STOPS
                        if (aList.get(j).get("StopID").equalsIgnoreCase(tmpStopB) && tmpRealStopID.equalsIgnoreCase("")) {
                            Log.d("URL_REST_EASYTRACKER", "StopID j : " + aList.get(j).get("StopID"));
                            Log.d("URL_REST_EASYTRACKER", "PRINT YELLOW StopB: " + tmpStopB);
                            //IF EXISTE....... THEN CHANGE THE STATUS
                            HashMap<String, String> hm = new HashMap<String, String>();
                            hm.put("txt", aList.get(j).get("txt"));
                            hm.put("cur", aList.get(j).get("cur"));
                            hm.put("flag", Integer.toString(flags[5]));
                            hm.put("stop_small_blue_route", Integer.toString(flags[3]));
                            hm.put("StopID", aList.get(j).get("StopID"));
                            hm.put("txt_id", aList.get(j).get("StopID"));
                            aList.set(j, hm);
                            simpleAdapter.notifyDataSetChanged();

                            //ERASE LAST STOPS
                            Integer tmpId = Integer.parseInt(tmpStopA) - 1;
                            Integer tmpId2 = Integer.parseInt(tmpStopA) - 2;

                            // Any row whose StopID equals StopA, StopA−1 or StopA−2 gets back the
                            // default flags[2] and flags[4] icons. This runs after the StopB mark,
                            // so a StopB in that range is reset too.
                            for (int k = 0; k < totalItems; k++) {
                                if (aList.get(k).get("StopID").equalsIgnoreCase(tmpStopA)) {
                                    //IF EXISTE....... THEN CHANGE THE STATUS
                                    HashMap<String, String> hm2 = new HashMap<String, String>();
                                    hm2.put("txt", aList.get(k).get("txt"));
                                    hm2.put("cur", aList.get(k).get("cur"));
                                    hm2.put("flag", Integer.toString(flags[2]));
                                    hm2.put("stop_small_blue_route", Integer.toString(flags[4]));
                                    hm2.put("StopID", aList.get(k).get("StopID"));
                                    hm2.put("txt_id", aList.get(k).get("StopID"));
                                    aList.set(k, hm2);
                                    simpleAdapter.notifyDataSetChanged();
                                    Log.d("URL_REST_EASYTRACKER", "StopA Tmp Borrado: " + tmpStopA);
                                }
                                if (aList.get(k).get("StopID").equalsIgnoreCase(tmpId.toString())) {
                                    //IF EXISTE....... THEN CHANGE THE STATUS
                                    HashMap<String, String> hm2 = new HashMap<String, String>();
                                    hm2.put("txt", aList.get(k).get("txt"));
                                    hm2.put("cur", aList.get(k).get("cur"));
                                    hm2.put("flag", Integer.toString(flags[2]));
                                    hm2.put("stop_small_blue_route", Integer.toString(flags[4]));
                                    hm2.put("StopID", aList.get(k).get("StopID"));
                                    hm2.put("txt_id", aList.get(k).get("StopID"));
                                    aList.set(k, hm2);
                                    simpleAdapter.notifyDataSetChanged();
                                    Log.d("URL_REST_EASYTRACKER", "Last1 Tmp Borrado: " + tmpId);
                                }
                                if (aList.get(k).get("StopID").equalsIgnoreCase(tmpId2.toString())) {
                                    //IF EXISTE....... THEN CHANGE THE STATUS
                                    HashMap<String, String> hm2 = new HashMap<String, String>();
                                    hm2.put("txt", aList.get(k).get("txt"));
                                    hm2.put("cur", aList.get(k).get("cur"));
                                    hm2.put("flag", Integer.toString(flags[2]));
                                    hm2.put("stop_small_blue_route", Integer.toString(flags[4]));
                                    hm2.put("StopID", aList.get(k).get("StopID"));
                                    hm2.put("txt_id", aList.get(k).get("StopID"));
                                    aList.set(k, hm2);
                                    simpleAdapter.notifyDataSetChanged();
                                    Log.d("URL_REST_EASYTRACKER", "Last2 Tmp Borrado: " + tmpId2);
                                }
                            }
                        }

                        // Same mark and reset as the block above, but without the RealStopID test,
                        // so it applies on every StopB match. When RealStopID is empty, both
                        // blocks run and the row ends in the same state.
                        if (aList.get(j).get("StopID").equalsIgnoreCase(tmpStopB)) {
                            Log.d("URL_REST_EASYTRACKER", "StopID j : " + aList.get(j).get("StopID"));
                            Log.d("URL_REST_EASYTRACKER", "PRINT YELLOW StopB: " + tmpStopB);
                            //IF EXISTE....... THEN CHANGE THE STATUS
                            HashMap<String, String> hm = new HashMap<String, String>();
                            hm.put("txt", aList.get(j).get("txt"));
                            hm.put("cur", aList.get(j).get("cur"));
                            hm.put("flag", Integer.toString(flags[5]));
                            hm.put("stop_small_blue_route", Integer.toString(flags[3]));
                            hm.put("StopID", aList.get(j).get("StopID"));
                            hm.put("txt_id", aList.get(j).get("StopID"));
                            aList.set(j, hm);
                            simpleAdapter.notifyDataSetChanged();
                            //ERASE LAST STOPS

                            Integer tmpId = Integer.parseInt(tmpStopA) - 1;
                            Integer tmpId2 = Integer.parseInt(tmpStopA) - 2;

                            for (int k = 0; k < totalItems; k++) {
                                if (aList.get(k).get("StopID").equalsIgnoreCase(tmpStopA)) {
                                    //IF EXISTE....... THEN CHANGE THE STATUS
                                    HashMap<String, String> hm2 = new HashMap<String, String>();
                                    hm2.put("txt", aList.get(k).get("txt"));
                                    hm2.put("cur", aList.get(k).get("cur"));
                                    hm2.put("flag", Integer.toString(flags[2]));
                                    hm2.put("stop_small_blue_route", Integer.toString(flags[4]));
                                    hm2.put("StopID", aList.get(k).get("StopID"));
                                    hm2.put("txt_id", aList.get(k).get("StopID"));
                                    aList.set(k, hm2);
                                    simpleAdapter.notifyDataSetChanged();
                                }
                                if (aList.get(k).get("StopID").equalsIgnoreCase(tmpId.toString())) {
                                    //IF EXISTE....... THEN CHANGE THE STATUS
                                    HashMap<String, String> hm2 = new HashMap<String, String>();
                                    hm2.put("txt", aList.get(k).get("txt"));
                                    hm2.put("cur", aList.get(k).get("cur"));
                                    hm2.put("flag", Integer.toString(flags[2]));
                                    hm2.put("stop_small_blue_route", Integer.toString(flags[4]));
                                    hm2.put("StopID", aList.get(k).get("StopID"));
                                    hm2.put("txt_id", aList.get(k).get("StopID"));
                                    aList.set(k, hm2);
                                    simpleAdapter.notifyDataSetChanged();
                                    Log.d("URL_REST_EASYTRACKER", "Last1 Tmp Borrado: " + tmpId);
                                }
                                if (aList.get(k).get("StopID").equalsIgnoreCase(tmpId2.toString())) {
                                    //IF EXISTE....... THEN CHANGE THE STATUS
                                    HashMap<String, String> hm2 = new HashMap<String, String>();
                                    hm2.put("txt", aList.get(k).get("txt"));
                                    hm2.put("cur", aList.get(k).get("cur"));
                                    hm2.put("flag", Integer.toString(flags[2]));
                                    hm2.put("stop_small_blue_route", Integer.toString(flags[4]));
                                    hm2.put("StopID", aList.get(k).get("StopID"));
                                    hm2.put("txt_id", aList.get(k).get("StopID"));
                                    aList.set(k, hm2);
                                    simpleAdapter.notifyDataSetChanged();
                                    Log.d("URL_REST_EASYTRACKER", "Last2 Tmp Borrado: " + tmpId2);
                                }
                            }
                        }

                        //GREEN STOPS
                        if (aList.get(j).get("StopID").equalsIgnoreCase(tmpStopB) && tmpRealStopID.equalsIgnoreCase(tmpStopB)) {

                            Log.d("URL_REST_EASYTRACKER", "PRINT GREEN StopB: " + tmpStopB);
                            //IF EXISTE....... THEN CHANGE THE STATUS
                            HashMap<String, String> hm = new HashMap<String, String>();
                            hm.put("txt", aList.get(j).get("txt"));
                            hm.put("cur", aList.get(j).get("cur"));
                            hm.put("flag", Integer.toString(flags[6]));
                            hm.put("stop_small_blue_route", Integer.toString(flags[3]));
                            hm.put("StopID", aList.get(j).get("StopID"));
                            hm.put("txt_id", aList.get(j).get("StopID"));
                            aList.set(j, hm);
                            simpleAdapter.notifyDataSetChanged();

                            //ERASE LAST STOPS
                            Log.d("URL_REST_EASYTRACKER", "StopA Tmp: " + tmpStopA);
                            // The same StopA, StopA−1 and StopA−2 reset is done after the flags[6]
                            // mark. Example: StopA "120" and StopB "121" leave 121 marked and 120,
                            // 119 and 118 reset.
                            Integer tmpId = Integer.parseInt(tmpStopA) - 1;
                            Integer tmpId2 = Integer.parseInt(tmpStopA) - 2;

                            for (int k = 0; k < totalItems; k++) {
                                if (aList.get(k).get("StopID").equalsIgnoreCase(tmpStopA)) {
                                    //IF EXISTE....... THEN CHANGE THE STATUS
                                    HashMap<String, String> hm2 = new HashMap<String, String>();
                                    hm2.put("txt", aList.get(k).get("txt"));
                                    hm2.put("cur", aList.get(k).get("cur"));
                                    hm2.put("flag", Integer.toString(flags[2]));
                                    hm2.put("stop_small_blue_route", Integer.toString(flags[4]));
                                    hm2.put("StopID", aList.get(k).get("StopID"));
                                    hm2.put("txt_id", aList.get(k).get("StopID"));
                                    aList.set(k, hm2);
                                    simpleAdapter.notifyDataSetChanged();
                                    Log.d("URL_REST_EASYTRACKER", "StopA Tmp Borrado: " + tmpStopA);
                                }
                                if (aList.get(k).get("StopID").equalsIgnoreCase(tmpId.toString())) {
                                    //IF EXISTE....... THEN CHANGE THE STATUS
                                    HashMap<String, String> hm2 = new HashMap<String, String>();
                                    hm2.put("txt", aList.get(k).get("txt"));
                                    hm2.put("cur", aList.get(k).get("cur"));
                                    hm2.put("flag", Integer.toString(flags[2]));
                                    hm2.put("stop_small_blue_route", Integer.toString(flags[4]));
                                    hm2.put("StopID", aList.get(k).get("StopID"));
                                    hm2.put("txt_id", aList.get(k).get("StopID"));
                                    aList.set(k, hm2);
                                    simpleAdapter.notifyDataSetChanged();
                                    Log.d("URL_REST_EASYTRACKER", "Last1 Tmp Borrado: " + tmpId);
                                }
                                if (aList.get(k).get("StopID").equalsIgnoreCase(tmpId2.toString())) {
                                    //IF EXISTE....... THEN CHANGE THE STATUS
                                    HashMap<String, String> hm2 = new HashMap<String, String>();
                                    hm2.put("txt", aList.get(k).get("txt"));
                                    hm2.put("cur", aList.get(k).get("cur"));
                                    hm2.put("flag", Integer.toString(flags[2]));
                                    hm2.put("stop_small_blue_route", Integer.toString(flags[4]));
                                    hm2.put("StopID", aList.get(k).get("StopID"));
                                    hm2.put("txt_id", aList.get(k).get("StopID"));
                                    aList.set(k, hm2);
                                    simpleAdapter.notifyDataSetChanged();
                                    Log.d("URL_REST_EASYTRACKER", "Last2 Tmp Borrado: " + tmpId2);
                                }
                            }
                        }
                    }
                    Log.d("URL_REST_EASYTRACKER", "--------------------------------------: ");
                }
            } catch (Exception e) {
                // Any failure, such as a bad body, a missing key, or a row without StopID, ends
                // processing for this response. Rows already changed keep their new icons.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Polling is stopped before the receiver is unregistered. requireActivity throws if the
        // fragment is no longer attached.
        super.onDestroy();
        stopTimer();
        requireActivity().unregisterReceiver(exampleBroadcastReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Polling stops whenever the fragment pauses, and onResume restarts it if it was running. It
     * also starts from onCreateView with a stored route, or when a route is picked.
     */
    @Override
    public void onPause() {
        super.onPause();
        // This must be read before stopTimer, which sets mTimer to null.
        pollingPaused = mTimer != null;
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pollingPaused) {
            // Restarts polling only when it was running at pause time, so a screen still showing
            // the route list does not start polling.
            startTimer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // stopTimer does nothing when mTimer is already null, so running after onPause causes no
        // harm.
        stopTimer();
    }

    /**
     * stop the timer
     */
    private void stopTimer() {
        try {
            if (mTimer != null) {
                // A cancelled Timer cannot schedule tasks again, so mTimer is set to null and
                // startTimer builds a fresh one.
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Start the timer
     */
    private void startTimer() {
        // The null check keeps a second timer from running alongside the first, which would double
        // the polling.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimerTask = new TimerTask() {
                public void run() {
                    // TimerTask.run executes on the Timer's own thread. Posting to mTimerHandler
                    // starts each poll from the thread that created the handler.
                    mTimerHandler.post(new Runnable() {
                        public void run() {
                            Log.i("LOGPT", "--------------------------- TIMER EASY TRACKER ---------------------------");
                            readNewUnitPositionbyTimerOrSocket();
                        }
                    });
                }
            };
            // The first poll runs after 10 ms, then every 5000 ms until stopTimer.
            mTimer.schedule(mTimerTask, 10, 5000);
        }
    }

    /**
     * THIS IS THE MAIN CALL TO READ UNITS POSITION
     */
    public void readNewUnitPositionbyTimerOrSocket() {
        try {
            // The route ID is read from AppEnv on every tick, so a newly picked route is polled
            // from the next tick on.
            readDetailRoutes(AppEnv.getROUTEID());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CALL METHOD TO READ UNITS POSITION
     */
    public void readDetailRoutes(String routeID) {

        Log.d("LOGPT", "CoreRoutes readRoutes");
        try {
            // The URL is built from AppEnv.getROUTEID(), not from the routeID argument. The tag
            // "UNIT_ROUTES_DETAIL" matches the onTaskDone branch that updates stop rows.
            String URL = FetchURLEasyTrackerCore.fechtRoutesURL("UNITS_LOCATION_ROUTE", AppEnv.getROUTEID());
            new FetchURLEasyTrackerCore(this).execute(URL, "ROUTES", "UNIT_ROUTES_DETAIL");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**RECEIVER FOR THE EXAMPLE ACTION BROADCAST**/
    public class ExampleBroadcastReceiverLocal extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action set in onActivityCreated's filter is handled. Its text extra is
            // shown in a toast, and AppEnv.getDataWebasync() is logged.
            String action = intent.getAction();
            if ("com.tso.EXAMPLE_ACTION".equals(action)) {
                String text = intent.getStringExtra("com.tso.EXTRA_TEXT");
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();

                Log.i("DATA", AppEnv.getDataWebasync());
            }
        }
    }
}

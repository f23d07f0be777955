/*
 * Requests route data from the transit service and stores the parsed results in AppEnv. Each read
 * method starts a FetchURLRoutesCore task with this object as callback, passing a URL, a travel
 * mode and a key. onTaskDone expects the response text in values[0] and a tag in values[1], and
 * branches on that tag. ROUTES fills the route lists, ROUTES_DETAIL stores stops, unit positions
 * and a map centre, and ROUTES_DEV refreshes unit positions.
 */
package server_request;

import android.util.Log;

import dataaccess.AppEnv;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class coreRoutes implements TaskLoadedCallback {

    /**
     * Records the last detail tag handled; it is set only in the ROUTES_DETAIL branch.
     */
    private static String ROUTES_KEY = "";


    public coreRoutes() {
        super();
        Log.d("LOGPT", "CoreRoutes");

    }


    public void readRoutes() {
        Log.d("LOGPT", "CoreRoutes readRoutes");
        FetchURLRoutesCore fetchRoutes = new FetchURLRoutesCore(this);
        // Fetches all routes for the company id held in AppEnv, with ROUTES as both the travel
        // mode argument and the key.
        fetchRoutes.execute(FetchURLRoutesCore.fechtRoutesURL("ROUTES", AppEnv.getCompanyId()), "ROUTES", "ROUTES");
    }

    public void readRoutesDev(String routeID) {
        Log.d("LOGPT", "CoreRoutes readRoutes");
        FetchURLRoutesCore fetchRoutes = new FetchURLRoutesCore(this);
        // Fetches unit positions for one route; the key ROUTES_DEV selects the matching branch of
        // onTaskDone.
        fetchRoutes.execute(FetchURLRoutesCore.fechtRoutesURL("UNITS_LOCATION_ROUTE_DEV", routeID), "ROUTES_DEV", "ROUTES_DEV");
    }

    public void readDetailRoutes(String routeID) {
        Log.d("LOGPT", "CoreRoutes readRoutes");
        try {
            FetchURLRoutesCore fetchRoutes = new FetchURLRoutesCore(this);
            // Uses ROUTES as the travel mode but ROUTES_DETAIL as the key, so the detail branch is
            // selected.
            fetchRoutes.execute(FetchURLRoutesCore.fechtRoutesURL("ET_ROUTEINFO", routeID), "ROUTES", "ROUTES_DETAIL");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override

    public void onTaskDone(Object... values) {

        // At least two values are required; with fewer, this line throws before any branch runs.
        Log.d("LOGPT", "onTaskDone on coreRoutes " + values[0]);
        Log.d("LOGPT", "onTaskDone on coreRoutes " + values[1]);
        // One object is shared by every loop pass and overwritten each time; listLoaded takes its
        // toString, so each entry keeps that element's own fields.
        JSONObject route = new JSONObject();
        String id, name, routePath, lineColor;
//        ReadRoutes **********************************************************************************
        if (values[1].equals("ROUTES")) {
            String dataField = (String) values[0];
            JSONArray jsonDataArray = new JSONArray();
            ArrayList<String> listRoutesNames = new ArrayList<String>();
            ArrayList<String> listLoaded = new ArrayList<String>();
            // AppEnv holds these lists from the start, so an empty answer clears the routes and
            // AppEnv holds the routes read so far even if a later element fails.
            AppEnv.setArrayListRoutes(listRoutesNames);
            AppEnv.setArrayListControl(listLoaded);
            try {
                JSONArray readRoutes = new JSONArray(dataField);

                for (int i = 0; i < readRoutes.length(); i++) {
                    // A failing element is skipped and the loop goes on. All four fields are read
                    // before anything is added, so a skipped element leaves no partial entry.
                    try {

                        JSONObject objRoutes = readRoutes.getJSONObject(i);
                        id = objRoutes.getString("ID");
                        name = objRoutes.getString("Name");
                        routePath = objRoutes.getString("RoutePath");
                        lineColor = objRoutes.getString("LineColor");

                        System.out.println("ID ON FOR : " + id);

                        route.put("ID", id);
                        route.put("NAME", name);
                        route.put("RoutePath", routePath);
                        route.put("LineColor", lineColor);

                        jsonDataArray.put(route);


                        listRoutesNames.add(name);
                        listLoaded.add(route.toString());


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // If the response is not a JSON array, the lists already placed in AppEnv stay
                // empty.
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                Log.e("exception ::: ", errors.toString());
            }
        }
//      values[1].equals("ROUTES_DETAIL") ********************************************************
        if (values[1].equals("ROUTES_DETAIL")) {
            ROUTES_KEY = (String) values[1];
            JSONArray arrayMakers = new JSONArray();
            JSONArray arrayRouteValues = new JSONArray();
            String dataField = (String) values[0];
            try {
                // The response must be an array whose first two items are arrays: the stop
                // markers, then the route values carrying Lat and Lng.
                JSONArray readRoutes = new JSONArray(dataField);
                arrayMakers = readRoutes.getJSONArray(0);
                arrayRouteValues = readRoutes.getJSONArray(1);

                Log.i("LOGPT", "array Completo ROUTES_DETAIL On CoreRoutes" + readRoutes.toString());
                Log.i("LOGPT", "arrayRouteValues On CoreRoutes" + arrayRouteValues.toString());
                String jsonUnitsValues = arrayRouteValues.toString();
                // The stops setter gets a fresh parse of the whole response, both inner arrays
                // included, and the positions setter gets a fresh copy of the second one. Both are
                // set before the loop, so they persist if it fails.
                AppEnv.setJsonArrayMakersStops(new JSONArray(dataField));
                AppEnv.setJsonArrayMakersUnitsPositions(new JSONArray(jsonUnitsValues));

                // Each pass overwrites the centre, so the last element wins: with latitudes 19.1
                // then 19.4, the centre latitude ends as 19.4. An element without Lat or Lng stops
                // the loop and keeps the previous element's centre.
                for (int i = 0; i < arrayRouteValues.length(); i++) {
                    JSONObject jsonRouteValues = arrayRouteValues.getJSONObject(i);
                    String lat = jsonRouteValues.getString("Lat");
                    String lng = jsonRouteValues.getString("Lng");
                    Log.w("LOGPT", "Lat " + lat);
                    AppEnv.setCenterLat(lat);
                    AppEnv.setCenterLong(lng);

                }
            } catch (Exception e) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                Log.e("exception ::: ", errors.toString());
            }
        }
//      values[1].equals("ROUTES_DEV") ********************************************************
        if (values[1].equals("ROUTES_DEV")) {
            JSONArray arrayRouteValues = new JSONArray();

            try {
                // Here the whole response is a single array of unit positions; if it fails to
                // parse, AppEnv keeps its previous positions.
                arrayRouteValues = new JSONArray((String) values[0]);
                String jsonUnitsValues = arrayRouteValues.toString();

                Log.i("LOGPT", "arrayRouteValues On CoreRoutes" + arrayRouteValues.toString());
                AppEnv.setJsonArrayMakersUnitsPositions(new JSONArray(jsonUnitsValues));
            } catch (Exception e) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                Log.e("exception ::: ", errors.toString());
            }
        }



    }

}

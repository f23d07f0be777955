/*
 * Holds app-wide state as public static fields that every caller in the process shares: the
 * selected route's identity, name, color and flags, map center coordinates, a company id, raw text
 * from a web call, JSON collections for stops, unit positions and socket data, and several string
 * lists. Each field has a static getter and setter that read or replace the reference directly,
 * with no copying or checks. Because the fields are public, assigning them directly has the same
 * effect as calling the setters.
 */
package dataaccess;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppEnv {

    /**
     * Identifiers are held as strings rather than numbers, so any arithmetic or comparison needs
     * parsing first. ROUTEPATH starts at "-1" while the other ids start at "0".
     */
    public static String  COMPANY_ID = "0";
    public static String  DATA_WEBASYNC = "";
    public static String  ROUTEID = "0";
    public static String  ROUTEPATH = "-1";
    /**
     * These route display defaults stay in effect until a setter replaces them: a hex color
     * string, a "Select Route" label and an unselected flag.
     */
    public static String  ROUTE_COLOR = "#C3C2C0";
    public static String  ROUTE_NAME = "Select Route";
    public static Boolean ROUTE_SELECTED = false;
    public static String  ROUTE_ACTIVE = "0";
    /**
     * Center coordinates are strings starting at "0", so code that positions a map needs to
     * convert them to doubles.
     */
    public static String  CENTER_LAT = "0";
    public static String  CENTER_LONG = "0";


    /**
     * The JSON containers start empty rather than null, so their getters return usable objects
     * before any setter has run.
     */
    public static JSONObject        jsonObjectMakersStops       = new JSONObject();
    public static JSONArray         jsonArrayMakersStops        = new JSONArray();
    public static JSONArray         jsonArrayMakersUnitsPositions = new JSONArray();
    public static JSONArray         jsonArraySocketDataReceive  = new JSONArray();
    /**
     * The user position starts at latitude 0, longitude 0 until setUserLatLng runs.
     */
    public static LatLng            UserLatLng = new LatLng(00.000,00.000);
    /**
     * These lists have no initializer, so their getters return null until the matching setter is
     * called.
     */
    public static ArrayList<String> ArrayListMakersStops;
    public static ArrayList<String> ArrayListWebAsyc;
    public static ArrayList<String> ArrayListControl;
    public static ArrayList<String> arrayListRoutes;
    public static ArrayList<String> ArrayListDetailRoutes;



    /**
     * Returns the shared instance; LatLng is immutable, so callers cannot change it, only replace
     * it through the setter.
     */
    public static LatLng getUserLatLng() {
        return UserLatLng;
    }

    public static void setUserLatLng(LatLng userLatLng) {
        UserLatLng = userLatLng;
    }


    public static JSONArray getJsonArraySocketDataReceive() {
        return jsonArraySocketDataReceive;
    }
    /**
     * Replaces the reference rather than the contents, so anyone still holding the array from an
     * earlier get keeps reading the old data.
     */
    public static void setJsonArraySocketDataReceive(JSONArray jsonArraySocketDataReceive) {
        AppEnv.jsonArraySocketDataReceive = jsonArraySocketDataReceive;
    }


    public static JSONArray getJsonArrayMakersUnitsPositions() {
        return jsonArrayMakersUnitsPositions;
    }

    public static void setJsonArrayMakersUnitsPositions(JSONArray jsonArrayMakersUnitsPositions) {
        AppEnv.jsonArrayMakersUnitsPositions = jsonArrayMakersUnitsPositions;
    }

    public static JSONArray getJsonArrayMakersStops() {
        return jsonArrayMakersStops;
    }

    public static void setJsonArrayMakersStops(JSONArray jsonArrayMakersStops) {
        AppEnv.jsonArrayMakersStops = jsonArrayMakersStops;
    }
    public static JSONObject getJsonObjectMakersStops() {
        return jsonObjectMakersStops;
    }
    public static void setJsonObjectMakersStops(JSONObject jsonObjectMakersStops) {
        AppEnv.jsonObjectMakersStops = jsonObjectMakersStops;
    }

    public static ArrayList<String> getArrayListMakersStops() {
        return ArrayListMakersStops;
    }
    public static void setArrayListMakersStops(ArrayList<String> arrayListMakersStops) {
        ArrayListMakersStops = arrayListMakersStops;
    }

    public static String getDataWebasync() {
        return DATA_WEBASYNC;
    }
    public static void setDataWebasync(String DataWebsync) {
        DATA_WEBASYNC = DataWebsync;
    }

    public static ArrayList<String> getArrayListWebAsyc() {
        return ArrayListWebAsyc;
    }
    public static void setArrayListWebAsyc(ArrayList<String> arrayListWebAsyc) {
        ArrayListWebAsyc = arrayListWebAsyc;
    }


    public static ArrayList<String> getArrayListControl() {
        return ArrayListControl;
    }
    public static void setArrayListControl(ArrayList<String> arrayListControl) {
        ArrayListControl = arrayListControl;
    }


    public static ArrayList<String> getArrayListRoutes() {
        return arrayListRoutes;
    }
    public static void setArrayListRoutes(ArrayList<String> arrayListRoutes) {
        AppEnv.arrayListRoutes = arrayListRoutes;
    }

    public static ArrayList<String> getArrayListDetailRoutes() {
        return ArrayListDetailRoutes;
    }

    public static void setArrayListDetailRoutes(ArrayList<String> arrayListDetailRoutes) {
        ArrayListDetailRoutes = arrayListDetailRoutes;
    }

    public static String getRouteColor() {
        return ROUTE_COLOR;
    }

    public static void setRouteColor(String routeColor) {
        ROUTE_COLOR = routeColor;
    }

    public static String getRouteName() {
        return ROUTE_NAME;
    }

    public static void setRouteName(String routeName) {
        ROUTE_NAME = routeName;
    }

    /**
     * The flag is a boxed Boolean, so passing null to the setter is accepted and a later unboxing
     * of that value would throw NullPointerException.
     */
    public static Boolean getRouteSelected() {
        return ROUTE_SELECTED;
    }

    public static void setRouteSelected(Boolean routeSelected) {
        ROUTE_SELECTED = routeSelected;
    }

    public static String getRouteActive() {
        return ROUTE_ACTIVE;
    }

    public static void setRouteActive(String routeActive) {
        ROUTE_ACTIVE = routeActive;
    }

    public static String getCenterLat() {
        return CENTER_LAT;
    }

    public static void setCenterLat(String centerLat) {
        CENTER_LAT = centerLat;
    }

    public static String getCenterLong() {
        return CENTER_LONG;
    }

    public static void setCenterLong(String centerLong) {
        CENTER_LONG = centerLong;
    }

    public static String getROUTEID() {
        return ROUTEID;
    }

    /**
     * The parameter shadows the static field, which is why the assignment is qualified with the
     * class name.
     */
    public static void setROUTEID(String ROUTEID) {
        AppEnv.ROUTEID = ROUTEID;
    }

    public static String getCompanyId() {
        return COMPANY_ID;
    }

    public static void setCompanyId(String companyId) {
        COMPANY_ID = companyId;
    }

    public static String getROUTEPATH() {
        return ROUTEPATH;
    }

    /**
     * Same shadowing as setROUTEID: without the class qualifier the parameter would be assigned to
     * itself and the field would not change.
     */
    public static void setROUTEPATH(String ROUTEPATH) {
        AppEnv.ROUTEPATH = ROUTEPATH;
    }
}

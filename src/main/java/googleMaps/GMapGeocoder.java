/*
 * Turns a latitude and longitude into a beAddress by calling the Google Geocoding web service and
 * reading the first result's address components. A non-200 response, an empty body, a missing or
 * non-OK status, or an empty result list returns null. Exceptions are published and whatever
 * address was built so far is returned. Once a connection is opened, it is disconnected in every
 * case.
 */
package googleMaps;

import exceptions.ExceptionManager;

import gps.beAddress;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import utilities.Encryption;
import utilities.Utilities;

/**
 * Class with tools related to Google API Geocoding methods
 */
public class GMapGeocoder {
    /**
     * Mode Walking
     */
    public static final String MODE_WALKING = "walking";
    /**
     * Mode Driving
     */
    public static final String MODE_DRIVING = "driving";

    /**
     * Values are in milliseconds. A read stalled past 15 s or a connect past 20 s throws, the
     * exception is published, and the result is null.
     */
    private final int TIMEOUT_READ = 15000;
    private final int TIMEOUT_CONNECTION = 20000;

    /**
     * Gets the corresponding address for a given location using the Google API
     *
     * @param latitude  Latitude location.
     * @param longitude Longitude location.
     */
    public beAddress ReverseGeocoding(double latitude, double longitude) {
        HttpURLConnection conn = null;
        beAddress address = null;
        try {
            String json = "";
            String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude;
            // The URL actually requested is whatever Encryption.GetGoogleURLKey returns for the
            // built query.
            url = Encryption.GetGoogleURLKey(url);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setReadTimeout(TIMEOUT_READ);
            conn.setConnectTimeout(TIMEOUT_CONNECTION);
            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) return address;
            BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
            json = Utilities.convertInputStreamToString(in);
            if (json.equals("")) return address;
            JSONObject response = new JSONObject(json);
            if (response.has("status")) {
                if (!response.getString("status").equals("OK")) return address;
            } else return address;
            JSONArray results = response.getJSONArray("results");
            if (results.length() <= 0) return address;
            // Only results[0], the first match the service returns, is read.
            JSONArray address_components = results.getJSONObject(0).getJSONArray("address_components");
            address = new beAddress();
            address.Latitude = latitude;
            address.Longitude = longitude;
            for (int i = 0; i < address_components.length(); i++) {
                JSONObject component = address_components.getJSONObject(i);
                // Each component is classified by its first type only; any types listed after it
                // are ignored.
                String type = component.getJSONArray("types").getString(0);
                if (type.equals("street_number")) {
                    // Fields are appended to, not replaced, in JSON order: street_number "12" then
                    // route "Main St" gives Address1 "12 Main St ", with a trailing space.
                    address.Address1 += component.getString("long_name") + " ";
                } else if (type.equals("route")) {
                    address.Address1 += component.getString("long_name") + " ";
                } else if (type.equals("sublocality_level_1")) {
                    address.Address1 += component.getString("long_name");
                } else if (type.equals("sublocality_level_1")) {
                    address.Address1 += component.getString("long_name");
                } else if (type.equals("locality")) {
                    address.City += component.getString("long_name");
                } else if (type.equals("administrative_area_level_1")) {
                    address.State += component.getString("long_name");
                } else if (type.equals("country")) {
                    // Country and postal code use short_name, for example a two-letter country
                    // code, while the other fields use long_name.
                    address.CountryCode += component.getString("short_name");
                } else if (type.equals("postal_code")) {
                    address.PostalCode += component.getString("short_name");
                }
            }
        } catch (Exception e) {
            ExceptionManager.Publish(e, getClass().getSimpleName(), "ReverseGeocoding");
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                }
            }
        }
        return address;
    }
}

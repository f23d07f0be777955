/*
 * Downloads a route-information response from the transit REST service on a background thread. It
 * removes one layer of string escaping, chosen by a key, and hands the text to a
 * TaskLoadedCallback on the main thread. A caller builds the URL with fechtRoutesURL and passes it
 * to execute along with a travel mode and a key. doInBackground fetches the body through
 * downloadUrl and unescapes it; onPostExecute then forwards the result tagged by the key, which is
 * kept in a field between the two steps.
 */
package server_request;

import android.os.AsyncTask;
import android.util.Log;

import general.FragmentRoutesTracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class FetchURLRoutesTrackerCore extends AsyncTask<String, Void, String> {
    FragmentRoutesTracker mContext;
    String directionMode = "driving";
    TaskLoadedCallback taskCallback;
    String KEY = "";

    /**
     * The fragment serves as both context and result callback; the callback-only constructor
     * leaves mContext null.
     */
    public FetchURLRoutesTrackerCore(FragmentRoutesTracker mContext) {
        this.mContext = mContext;
        this.taskCallback = mContext;
    }

    /**
     * For the other callers of this download (FetchURLRoutesCore, FetchURLRoutes,
     * FetchURLEasyTrackerCore), which are only the callback.
     */
    public FetchURLRoutesTrackerCore(TaskLoadedCallback taskCallback) {
        this.taskCallback = taskCallback;
    }


    /**
     * Builds a GET URL with method as the key parameter and routeID as id, plus f1 repeated with
     * x, y and z. Nothing is URL-encoded, so routeID must not contain characters such as & or
     * spaces.
     */
    public static String fechtRoutesURL(String method, String routeID) {
        String key = "key=" + method;
        String idRoute = "id=" + routeID;
        String lan = "lan=lan";
        String f1x = "f1=x";
        String f1y = "f1=y";
        String f1z = "f1=z";
        String rest = key + "&" + idRoute + "&" + lan + "&" + f1x + "&" + f1y + "&" + f1z;
        String url = "https://transit.example/rest/PubTrans/GetModuleInfoPublic?" + rest;

        Log.d("URL_REST", "Downloaded URL: " + url);

        return url;
    }

    public static String fechtRoutesURLDev(String method, String routeID) {
        String key = "key=" + method;
        String idRoute = "id=" + routeID;
        String lan = "lan=lan";
        String f1x = "f1=x";
        String f1y = "f1=y";
        String f1z = "f1=z";
        String rest = key + "&" + idRoute + "&" + lan + "&" + f1x + "&" + f1y + "&" + f1z;
        String url = "https://transit.example/rest/PubTrans/GetModuleInfoPublic?" + rest;

        Log.d("URL_REST", "Downloaded URL: " + url);

        return url;
    }


    @Override
    protected String doInBackground(String... strings) {
        // Expects at least three arguments, read before the try: the URL, the travel mode and the
        // key.
        String data = "";
        directionMode = strings[1];
        KEY = strings[2];
        try {
            data = downloadUrl(strings[0]);
            // The body is a JSON string literal wrapping escaped JSON. For example, the text
            // "[{\"ID\":1}]" becomes "[{"ID":1}]" once escaped quotes turn plain; the end and
            // start checks then drop the outer quotes, leaving [{"ID":1}].
            if ((KEY.equalsIgnoreCase("ROUTES")) || (KEY.equalsIgnoreCase("ROUTES_DEV")) || (KEY.equalsIgnoreCase("UNIT_ROUTES_DETAIL"))) {
                data = data.replace(":\"{", ":{");
                // Bracket and brace rules run before the general escaped-quote rule, which would
                // otherwise strip the backslashes they match.
                data = data.replace("\\\"[{", "[{");
                data = data.replace("}]\\\"", "}]");
                data = data.replace("}\\\"", "}");
                data = data.replace(":\\", ":");
                data = data.replace("\\,", ",");
                data = data.replace("}\"", "}");
                data = data.replace("\\\"", "\"");
                data= data.replace("\\\\","\\");
                data = data.replace("\\\\\"","\\\"");
                if (data.endsWith("\"")) {
                    data = data.substring(0,data.length() - 1);
                }
                if (data.startsWith("\"")) {
                    data = data.substring(1);
                }
            }
            // Like the branch above, but with a rule for an escaped quote before an object, and
            // without the colon-quote-brace rule or the collapsing of doubled backslashes.
            if (KEY.equalsIgnoreCase("ROUTES_DETAIL")) {
                data = data.replace("\\\"[{", "[{");
                data = data.replace("\\\"{", "{");
                data = data.replace("}]\\\"", "}]");
                data = data.replace("}\\\"", "}");
                data = data.replace(":\\", ":");
                data = data.replace("\\,", ",");
                data = data.replace("}\"", "}");
                data = data.replace("\\\"", "\"");
                data = data.replace("\\\\\"","\\\"");
                if (data.endsWith("\"")) {
                    data = data.substring(0,data.length() - 1);
                }
                if (data.startsWith("\"")) {
                    data = data.substring(1);
                }
            }

            Log.d("URL_REST", "task data parsed MainActivity" + data);
        } catch (Exception e) {
            // Failures are only logged; data is still returned as it stood and delivered.
            Log.d("Background Task", e.toString());
        }
        return data;
    }


    @Override
    protected void onPostExecute(String s) {
        // Each branch passes the upper-case tag, not KEY, so a key matched case-insensitively
        // reaches the callback in one spelling.
        super.onPostExecute(s);

        // Only ROUTES, ROUTES_DETAIL, ROUTES_DEV and UNIT_ROUTES_DETAIL reach the callback. Any
        // other key produces no callback.
        if (KEY.equalsIgnoreCase("ROUTES")) {
            taskCallback.onTaskDone(s, "ROUTES");
        }
        if (KEY.equalsIgnoreCase("ROUTES_DETAIL")) {
            taskCallback.onTaskDone(s, "ROUTES_DETAIL");
        }
        if (KEY.equalsIgnoreCase("ROUTES_DEV")) {
            taskCallback.onTaskDone(s, "ROUTES_DEV");
        }
        if (KEY.equalsIgnoreCase("UNIT_ROUTES_DETAIL")) {
            taskCallback.onTaskDone(s, "UNIT_ROUTES_DETAIL");
        }


    }


    /**
     * readLine drops line breaks, so the lines are joined with nothing between them. Errors while
     * connecting or reading are logged and the initial empty value is returned; only a failure
     * while closing propagates.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();

            Log.d("URL_REST", "Downloaded URL: " + data);

            br.close();
        } catch (Exception e) {
            Log.d("URL_REST", "Exception downloading URL: " + e.toString());
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }
}

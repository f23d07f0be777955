/*
 * An AsyncTask typed to turn JSON strings into lists of string maps, built with the fragment as
 * callback and a travel mode; doInBackground yields null and onPostExecute leaves it unused.
 */
package server_request;

import android.os.AsyncTask;
import android.util.Log;

import general.FragmentRoutesTracker;

import java.util.HashMap;
import java.util.List;

public class RoutesParser extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
    String directionMode = "driving";
    TaskLoadedCallback taskCallback;

    public RoutesParser(FragmentRoutesTracker mContext, String directionMode) {
        super();
        this.taskCallback = mContext;
        this.directionMode = directionMode;
    }

    @Override
    protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

        // Concatenating the varargs array logs its type and identity, not the JSON text.
        Log.d("URL_REST", "RoutesParser jsonData: " + jsonData.toString());

        return null;
    }

    @Override
    protected void onPostExecute(List<List<HashMap<String, String>>> result) {
    }
}

/*
 * Binds RoutesList items to rows built from list_item: the stop number goes into version_name, the
 * friendly info into version_number, and the image id into list_item_icon. getView reuses the row
 * the list passes back and inflates only when there is none. Because all three views are set on
 * every call, a reused row never keeps an earlier item's values.
 */
package general;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tracking.solutions.ptlib.R;

public class RoutesListCustomAdpater extends ArrayAdapter<RoutesList> {

    public RoutesListCustomAdpater(Activity context, ArrayList<RoutesList> routesLists) {
        // The layout resource is given as 0 because getView inflates its own row layout.
        super(context, 0, routesLists);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItemView = convertView;

        if (listItemView == null) {
            // The parent supplies only the layout params; attaching is left to the list, since an
            // AdapterView rejects addView.
            listItemView =
                    LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);
        }

        // Get the list item at the current position
        RoutesList rls = getItem(position);

        TextView stopNumberTV = listItemView.findViewById(R.id.version_name);
        stopNumberTV.setText(rls.getStopNumber());

        TextView friendlyStopInfoTV = listItemView.findViewById(R.id.version_number);
        friendlyStopInfoTV.setText(rls.getFriendlyStopInfo());

        ImageView imageIV = listItemView.findViewById(R.id.list_item_icon);
        imageIV.setImageResource(rls.getmImageResourceId());

        return listItemView;
    }
}

/*
 * Puts single screens into a plain AppCompat activity under Robolectric and checks what they draw.
 * It covers the home fragment's logo for each company id, the location fragment's map marker and
 * camera, and one row built by the routes list adapter.
 */
package general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dataaccess.AppEnv;
import tracking.solutions.ptlib.R;

@RunWith(RobolectricTestRunner.class)
public class FirstScreensTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /**
     * commitNow attaches the fragment synchronously, and idling the main looper then runs any work
     * it posted, so the returned view is fully set up.
     */
    private View show(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    @Test
    public void mainFragmentShowsTheAgencyLogoOrKeepsTheDefault() {
        // The logo drawable follows the company id, so id 26082 gives logo_26082.
        AppEnv.setCompanyId("26082");
        ImageView logo = show(new MainFragment()).findViewById(R.id.imageView2);
        assertEquals(R.drawable.logo_26082, shadowOf(logo.getBackground()).getCreatedFromResId());

        AppEnv.setCompanyId("0");
        // With company id 0 no background is set, so the view keeps none.
        assertNull(show(new MainFragment()).findViewById(R.id.imageView2).getBackground());
    }

    @Test
    public void myLocationPutsItsMarkerAndZoomOnTheMap() {
        FragmentMyLocation fragment = new FragmentMyLocation();
        show(fragment);
        // The first marker is the fragment's own, and its position, the camera target and the
        // expected point must all be equal.
        Marker marker = fragment.mMap.getMarkers().get(0);
        LatLng place = new LatLng(4.653421, -74.14515);
        assertEquals(place, marker.getPosition());
        assertEquals("Uniagustiniana", marker.getTitle());
        assertEquals(place, fragment.mMap.getCameraPosition().target);
        // A zero tolerance means the zoom must be exactly 16.1f.
        assertEquals(16.1f, fragment.mMap.getCameraPosition().zoom, 0);
    }

    @Test
    public void routesListAdapterBindsTextsAndIcon() {
        RoutesListCustomAdpater adapter = new RoutesListCustomAdpater(activity,
                new ArrayList<>(Collections.singletonList(new RoutesList("12", "Main St", R.drawable.stop_small_blue))));
        // A null convertView makes the adapter inflate a new row; the FrameLayout only serves as
        // the parent for layout parameters.
        View row = adapter.getView(0, null, new FrameLayout(activity));
        // The first text of RoutesList goes to version_name and the second to version_number.
        assertEquals("12", ((TextView) row.findViewById(R.id.version_name)).getText().toString());
        assertEquals("Main St", ((TextView) row.findViewById(R.id.version_number)).getText().toString());
        ImageView icon = row.findViewById(R.id.list_item_icon);
        // The icon must be built from the exact drawable id passed to RoutesList.
        assertEquals(R.drawable.stop_small_blue, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}

/*
 * Shows a Google Map with one fixed marker, with the camera centred on it. The layout is inflated
 * in onCreateView, the MapView is started in onViewCreated, and the map is set up in the
 * onMapReady callback. Taps on the marker or the map only write a log line.
 */
package general;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import tracking.solutions.ptlib.R;

public class FragmentMyLocation extends Fragment implements OnMapReadyCallback,  GoogleMap.OnMarkerClickListener  {
    View mView;
    MapView mMapView;
    GoogleMap mMap;
    GoogleMap mGoogleMap;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView= inflater.inflate(R.layout.fragment_mylocation, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try{
            // A MapView inside a fragment needs its lifecycle calls forwarded. onCreate and
            // onResume are forwarded here, before getMapAsync, and onDestroy in onDestroyView.
            mMapView = mView.findViewById(R.id.map);
            if (mMapView!= null){
                // A null bundle means no saved map state is restored when the fragment is
                // recreated.
                mMapView.onCreate(null);
                mMapView.onResume();
                mMapView.getMapAsync(this);
            }
        }catch (Exception e){
            e.printStackTrace();
            System.out.println("ERROR "+e);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMapView != null) {
            // Matches the onCreate forwarded in onViewCreated and releases the map's resources.
            mMapView.onDestroy();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        LatLng markerPosition = new LatLng(4.653421, -74.14515);
        mMap.addMarker(new MarkerOptions().position(markerPosition).title("Uniagustiniana"));
        // The camera jumps without animation to the marker at zoom 16.1.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markerPosition,16.1f));
        mMap.setOnMarkerClickListener(this);
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                Log.w("Click","test");
            }
        });

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.w("Click","test");
        // Returning true consumes the tap, so the map's default marker behaviour, such as opening
        // the info window, does not happen.
        return true;
    }

}

// Stand-in for the Google Maps SDK (which needs the Google Play services app, absent here): no map
// is drawn; it keeps the map's own state (markers, polylines, camera, listeners) for the app to use.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

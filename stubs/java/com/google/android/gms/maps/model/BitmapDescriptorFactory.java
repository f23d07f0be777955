// Stand-in for the Google Maps SDK (which needs the Google Play services app, absent here): no map
// is drawn; it keeps the map's own state (markers, polylines, camera, listeners) for the app to use.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }
}

// Stand-in for the Google Maps SDK (which needs the Google Play services app, absent here): no map
// is drawn; it keeps the map's own state (markers, polylines, camera, listeners) for the app to use.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    public final Bitmap bitmap;
    public final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}

/* Stand-in for the Google Maps SDK's OnMapReadyCallback (the SDK needs the Play services app, absent here). */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

/* Stand-in for the Google Maps SDK's CameraUpdate: a move to a point and zoom, or to fit bounds. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /** The camera after this update, on a map view of the given size in pixels. */
    CameraPosition apply(CameraPosition current, int viewWidth, int viewHeight) {
        if (bounds == null) {
            return new CameraPosition(target, zoom);
        }
        int w = (width > 0 ? width : viewWidth) - 2 * padding;
        int h = (height > 0 ? height : viewHeight) - 2 * padding;
        if (w <= 0 || h <= 0) {
            return new CameraPosition(bounds.getCenter(), current.zoom);
        }
        // The world is 256 * 2^zoom pixels wide; latitudes are spaced as on a Mercator map.
        double lngSpan = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double latSpan = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
        double fit = Math.min(log2(w / (256 * lngSpan)), log2(h / (256 * latSpan)));
        return new CameraPosition(bounds.getCenter(), (float) Math.max(2, Math.min(21, fit)));
    }

    private static double mercator(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return Math.log((1 + sin) / (1 - sin)) / 2;
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}

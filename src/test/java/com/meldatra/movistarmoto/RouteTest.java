package com.meldatra.movistarmoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.meldatra.movistarmoto.principalMenu.route.RouteMapActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.Account;

/** J25 to J28: recording, finishing and keeping routes from the route tab. */
public class RouteTest extends JobTest {

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private Account account;

    @After
    public void closeScreens() {
        // RouteMapActivity polls the server on a timer until it is stopped.
        for (ActivityController<? extends Activity> c : screens) {
            c.pause().stop().destroy();
        }
    }

    /** Waits for the next screen the app asks for, checks its class and opens it. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> ActivityController<T> open(Class<T> expected) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(expected, next[0]).setup();
        screens.add(c);
        return c;
    }

    private static GoogleMap map(Activity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /** From the route tab of the main screen, a new route, once the first poll of the track drew the map. */
    private RouteMapActivity newRoute() throws Exception {
        account = linked(true, true);
        NavigationActivity main = launch(NavigationActivity.class);
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewpagerNavigation)).setCurrentItem(2);
        main.findViewById(R.id.layoutNewRoute).performClick();
        RouteMapActivity route = open(RouteMapActivity.class).get();
        waitFor(() -> !map(route).getPolylines().isEmpty());
        return route;
    }

    /** Starts recording and lets the bike go about a kilometre north after the start. */
    private void record(RouteMapActivity route) {
        route.findViewById(R.id.rec).performClick();
        waitFor(() -> server.account(ULOGIN).route == 1);
        List<double[]> trace = server.tracker(INSTALLED_IMEI).trace;
        double[] start = trace.get(trace.size() - 1);
        trace.add(new double[]{account.routeTs + 1, start[1] + 0.0045, start[2], 40, 0});
        trace.add(new double[]{account.routeTs + 2, start[1] + 0.009, start[2], 40, 0});
    }

    @Test
    public void recordsARouteWithItsLiveTrackAndDistance() throws Exception {
        RouteMapActivity route = newRoute();
        record(route);
        TextView km = route.findViewById(R.id.km);
        assertEquals(View.VISIBLE, km.getVisibility());
        assertEquals(View.VISIBLE, route.findViewById(R.id.points).getVisibility());
        // The next poll (every 6 s) brings the three points recorded since the start.
        waitFor(() -> map(route).getPolylines().size() == 1 && map(route).getPolylines().get(0).getPoints().size() == 3);
        assertEquals("1.0 km", km.getText().toString());
        List<Marker> markers = map(route).getMarkers();
        assertEquals(1, markers.size());
        assertEquals(R.drawable.markerstop, markers.get(0).getIcon().getResourceId());
        assertEquals(40.43777 + 0.009, markers.get(0).getPosition().latitude, 1e-6);
    }
}

// Stand-in for the tracker device's data: the position trace, battery, angle, connection and events
// of one tracker, loaded from tracker.json by the stand-in web service (WebService). Tests may flip
// the public fields (connect(), firstconnect, mstatus) or add trace points and events.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Tracker {
    static final long GAP = 300;
    public final String imei;
    public int firstconnect, mstatus, gsm, gps, angle, vertical, ignitionLock, out1;
    public long firstconnectTs, mstatusTs, ignitionLockTs, out1Ts;
    public double ebat;
    /** Alert text getState sends (empty: none). */
    public String text = "";
    /** Points {ts, lat, lng, speed km/h, driving event 0-3 (hard braking, sharp turn, acceleration)}. */
    public final List<double[]> trace = new ArrayList<>();
    /** Device events {ts, history type 3-6 (power on, power cut, fall, raised)}. */
    public final List<long[]> events = new ArrayList<>();

    Tracker(JSONObject o, long t0) throws JSONException {
        imei = o.getString("imei");
        firstconnect = o.getInt("firstconnect");
        mstatus = o.getInt("mstatus");
        gsm = o.getInt("gsm");
        gps = o.getInt("gps");
        ebat = o.getDouble("ebat");
        angle = o.getInt("angle");
        JSONArray a = o.getJSONArray("trace");
        for (int i = 0; i < a.length(); i++) {
            JSONArray p = a.getJSONArray(i);
            trace.add(new double[]{t0 - p.getLong(0), p.getDouble(1), p.getDouble(2), p.getDouble(3), p.optInt(4)});
        }
        a = o.getJSONArray("events");
        for (int i = 0; i < a.length(); i++) {
            events.add(new long[]{t0 - a.getJSONArray(i).getLong(0), a.getJSONArray(i).getLong(1)});
        }
        List<double[]> known = upTo(t0);
        if (firstconnect == 1) firstconnectTs = known.isEmpty() ? t0 : (long) known.get(0)[0];
        if (mstatus == 1) mstatusTs = t0;
    }

    /** The device connects (installed and online) at now. */
    public void connect(long now) {
        if (firstconnect == 0) firstconnectTs = now;
        if (mstatus == 0) mstatusTs = now;
        firstconnect = mstatus = gsm = gps = 1;
    }

    List<double[]> upTo(long now) {
        List<double[]> l = new ArrayList<>();
        for (double[] p : trace) if (p[0] <= now) l.add(p);
        l.sort(Comparator.comparingDouble(p -> p[0]));
        return l;
    }

    /** The trace split into tracks where the device sent nothing for more than GAP seconds. */
    List<List<double[]>> tracks(long now) {
        List<List<double[]>> out = new ArrayList<>();
        List<double[]> cur = null;
        for (double[] p : upTo(now)) {
            if (cur == null || p[0] - cur.get(cur.size() - 1)[0] > GAP) out.add(cur = new ArrayList<>());
            cur.add(p);
        }
        return out;
    }

    double[] position(long now) {
        List<double[]> l = upTo(now);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** The position at from and every point after it up to now. */
    List<double[]> since(long from, long now) {
        List<double[]> l = new ArrayList<>();
        for (double[] p : upTo(now)) {
            if (p[0] <= from) l.clear();
            l.add(p);
        }
        return l;
    }

    /** Events and track starts (1, movement) and ends (2, stop) up to now, oldest first. */
    List<long[]> happenings(long now) {
        List<long[]> l = new ArrayList<>();
        for (long[] e : events) if (e[0] <= now) l.add(e);
        List<List<double[]>> tracks = tracks(now);
        for (int i = 0; i < tracks.size(); i++) {
            List<double[]> t = tracks.get(i);
            l.add(new long[]{(long) t.get(0)[0], 1});
            if (i < tracks.size() - 1 || t.get(t.size() - 1)[3] == 0) l.add(new long[]{(long) t.get(t.size() - 1)[0], 2});
        }
        l.sort(Comparator.comparingLong(e -> e[0]));
        return l;
    }

    /** Length in metres of the path through the points. */
    static double distance(List<double[]> pts) {
        double d = 0;
        for (int i = 1; i < pts.size(); i++) {
            double[] a = pts.get(i - 1), b = pts.get(i);
            double la = Math.toRadians(b[1] - a[1]), lo = Math.toRadians(b[2] - a[2]);
            double h = Math.pow(Math.sin(la / 2), 2)
                    + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.pow(Math.sin(lo / 2), 2);
            d += 2 * 6371000 * Math.asin(Math.sqrt(h));
        }
        return d;
    }
}

// Stand-in for the app's web service: one user account as the stand-in server (WebService) keeps it
// in memory. No op sets appExpiration, insurance, closed or message; only test code may change them.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Account {
    public final String ulogin;
    public String imei, key, language, push, passwordHash, shareToken;
    /** The last link code issued (it would go by SMS). */
    public String linkCode;
    /** 1 = unpaid; insurance 0 = none, 1 or 2 = insured. */
    public int appExpiration = 1, insurance = 0;
    /** closed: every op answers -1; message: getState answers code 1 with this text. */
    public boolean closed;
    public String message;
    /** What createUser and updateProfileUser sent: names, mail, birthdate, sex_id, bike_*, sentinel*_*, avatar. */
    public final JSONObject profile = new JSONObject();
    public int map, padlock = 1, alert, route, zentinell, viewed;
    public long padlockTs, alertTs, routeTs, zentinellTs, odometer, odometerTs;
    /** Waypoints of the route being recorded: [ts, lat, lng, name, description, type, appreciation]. */
    public JSONArray waypoints = new JSONArray();
    /** Saved routes by rand: name, description, evaluation, distance, ts, duration, track. */
    public final Map<String, JSONObject> routes = new LinkedHashMap<>();
    /** Tickets opened (support, theft, assistance) with their text. */
    public final Map<Long, String> tickets = new LinkedHashMap<>();
    /** What happened on the account: {ts, history type, ticket or 0}. */
    public final List<long[]> history = new ArrayList<>();

    public Account(String ulogin) {
        this.ulogin = ulogin;
    }
}

/*
 * Shows driving statistics for a time window, fetched from a web service and redrawn into the
 * layout's text views. The window lives in timestampInicio and timestampFin, in seconds:
 * setTimeStamps sets today's midnight to now, the filter menu pushes the start back by a fixed
 * amount, and the date pickers set both ends directly. sumAvlTracks posts the window with
 * credentials from prefs, then fills the views from the reply or clears them through resetValues.
 * The tracks button passes the same window and the received count to TracksHistoricActivity.
 * onAttach must set prefs before onResume runs the first query.
 */
package com.meldatra.movistarmoto.principalMenu;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldatra.movistarmoto.NavigationActivity;
import com.meldatra.movistarmoto.R;
import com.meldatra.movistarmoto.entity.GraphicsData;
import com.meldatra.movistarmoto.principalMenu.Telematics.TracksHistoricActivity;
import com.meldatra.movistarmoto.utils.Constants;
import com.meldatra.movistarmoto.utils.Logger;
import com.meldatra.movistarmoto.utils.Prefs;
import com.meldatra.movistarmoto.utils.Utils;
import com.meldatra.movistarmoto.ws.MySingleton;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;


/**
 * refresh from NavigationFragment does nothing here; the statistics are reloaded in onResume
 * instead.
 */
public class TelematicsFragment extends Fragment implements NavigationFragment{

    /**
     * Tag for the Log and Logger calls below.
     */
    public static final String TAG = "StadisticsFragment:";

    private TextView avgSpeed;
    private TextView maxSpeed;
    private TextView travelDist;
    private TextView travelTime;
    /**
     * Rebuilt on each reply that has tracks, holding the distance followed by " km".
     */
    private SpannableString text_km;
    private Button filter;
    private Button customFilter;
    private Button btnTracks;

    private EditText inicioDate;
    private EditText finDate;

    /**
     * Both bounds are seconds since the epoch, because every writer divides milliseconds by 1000.
     * The zero defaults are replaced in onCreateView before any query runs.
     */
    private long timestampInicio = 0;
    private long timestampFin = 0;
    /**
     * Count as text from the last reply with tracks; stays null until such a reply arrives, which
     * is why the tracks button checks no_tracks first.
     */
    private String numTracks;
    /**
     * True until a response reports a nonzero track count, and again once one reports none. While
     * it is true, the tracks button only shows an alert and never reads numTracks.
     */
    private Boolean no_tracks = true;

    private TextView hardBraking;
    private TextView fastTurn;
    private TextView fastAcel;
    /**
     * A new GraphicsData is made for each reply with tracks; a null field in the reply leaves its
     * setter uncalled, so the view shows whatever a fresh GraphicsData holds.
     */
    GraphicsData myGraphics;
    /**
     * Set in onAttach from the host activity; sumAvlTracks reads the app password and the mobile
     * number from it.
     */
    private Prefs prefs;

    /**
     * layoutA and layoutB are always switched as a pair, so only one shows: layoutA by default and
     * after each query, layoutB after the custom menu item.
     */
    private LinearLayout layoutA;
    private LinearLayout layoutB;

    /**
     * Built in setDateTimeField; the click listeners that show them are set first, but they only
     * read these fields when clicked.
     */
    private DatePickerDialog InicioDatePickerDialog;
    private DatePickerDialog FinDatePickerDialog;
    /**
     * Only formats the dates shown in the two fields; the timestamps come straight from Calendar,
     * so the pattern and locale do not affect the query.
     */
    private SimpleDateFormat dateFormatter;

    public TelematicsFragment() {
        // Required empty public constructor
    }


    /**
     * The host must be a NavigationActivity, or the cast throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i(TAG, "---------------------onAttach:");
        NavigationActivity activity = (NavigationActivity) getActivity();
        if (activity!=null){
            prefs = activity.getCache();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "-----------------onCreate:");
    }

    /**
     * Binds the views, registers all listeners, builds the date pickers and sets the default
     * window before onResume issues the first query.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        //indicamos fichero de xml que vamos a introducir
        View rootView = inflater.inflate(R.layout.telematics_navigation, container, false);

        //inicializamos elementos del layout
        layoutA = rootView.findViewById(R.id.layoutA);
        layoutB = rootView.findViewById(R.id.layoutB);
        // The statistics layout shows first; the custom date inputs stay hidden until chosen from
        // the menu.
        layoutA.setVisibility(View.VISIBLE);
        layoutB.setVisibility(View.GONE);

        //los botones para filtrar
        filter = rootView.findViewById(R.id.filter);
        customFilter = rootView.findViewById(R.id.filterB);

        //datos de estadistica
        dateFormatter = new SimpleDateFormat("dd  MMMM  yyyy", getResources().getConfiguration().locale);    // Setting date format
        avgSpeed = rootView.findViewById(R.id.velocidadMedia);
        maxSpeed = rootView.findViewById(R.id.velMax);
        travelDist = rootView.findViewById(R.id.kilometrosMedio);
        travelTime = rootView.findViewById(R.id.tiempoMedio);
        hardBraking=rootView.findViewById(R.id.hard_braking);
        fastTurn=rootView.findViewById(R.id.fast_turns);
        fastAcel=rootView.findViewById(R.id.fast_acelerations);

        inicioDate = rootView.findViewById(R.id.inicio);
        // TYPE_NULL keeps the soft keyboard away, so these fields get text only from the picker
        // callbacks.
        inicioDate.setInputType(InputType.TYPE_NULL);
        inicioDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                InicioDatePickerDialog.show();
            }
        });

        finDate = rootView.findViewById(R.id.fin);
        finDate.setInputType(InputType.TYPE_NULL);
        finDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FinDatePickerDialog.show();
            }
        });

        // Both fields must hold text, which only the picker callbacks write while also setting the
        // matching timestamp. After the query the fields are cleared, so a new custom search needs
        // two fresh picks, though the timestamps keep their values.
        customFilter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(!(inicioDate.getText().toString().equals("")) &&
                        !(finDate.getText().toString().equals(""))){
                    sumAvlTracks();
                    inicioDate.setText("");
                    finDate.setText("");
                }else{
                    Utils.showAlert(getActivity(), getString(R.string.camp));
                }

            }
        });
        btnTracks = rootView.findViewById(R.id.tracks);
        prepareOnCLickListeners();
        // The pickers are built before setTimeStamps, and setTimeStamps must run before the
        // six-day shift below, which works on the midnight it sets.
        setDateTimeField();
        setTimeStamps();
        // minus 6 days
        timestampInicio = timestampInicio - 6 * 24 * 3600;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        NavigationActivity activity = (NavigationActivity) getActivity();
        // Runs on every resume, including a return from TracksHistoricActivity, and reuses
        // whatever window is set at that moment.
        sumAvlTracks();
        refresh();
    }

    /**
     * Filter button opens a popup of period presets; tracks button opens the track list for the
     * current window.
     */
    private void prepareOnCLickListeners() {
        filter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(getContext(), filter);

                //Inflating the Popup using xml file
                popup.getMenuInflater()
                        .inflate(R.menu.stadistics_menu, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    public boolean onMenuItemClick(MenuItem item) {
                        int itemId = item.getItemId();
                        // Resetting first makes each preset count back from today's midnight, not
                        // from the previous start; the end is always now. The custom item resets
                        // too, before it only switches layouts.
                        setTimeStamps();

                        switch(itemId) {
                            case R.id.day:
                                filter.setText(String.format(" " + getString(R.string.day) + " "));
                                // Day keeps the window from today's midnight to now.
                                sumAvlTracks();
                                return true;
                            case R.id.week:
                                filter.setText(String.format(" " + getString(R.string.week) + " "));
                                // Same shift as the default window set in onCreateView.
                                timestampInicio = timestampInicio - 6 * 24 * 3600;
                                sumAvlTracks();
                                return true;
                            case R.id.month:
                                filter.setText(String.format(" " + getString(R.string.month) + " "));
                                // Each longer preset subtracts its own fixed number of seconds
                                // from today's midnight.
                                timestampInicio = timestampInicio - 2543400L;
                                sumAvlTracks();
                                return true;
                            case R.id.trimester:
                                filter.setText(String.format(" " + getString(R.string.trimester) + " "));
                                timestampInicio = timestampInicio - 7803000L;
                                sumAvlTracks();
                                return true;
                            case R.id.anno:
                                filter.setText(String.format(" " + getString(R.string.year) + " "));
                                timestampInicio = timestampInicio - 31540000L;
                                sumAvlTracks();
                                return true;
                            case R.id.custom:
                                //si filtro personalizado se cogen las dos fechas del filtro personalizado
                                filter.setText(String.format(" " + getString(R.string.customSearch) + " "));
                                // No query runs here; the custom button in the shown layout sends
                                // it, and sumAvlTracks then switches back to layoutA.
                                layoutA.setVisibility(View.GONE);
                                layoutB.setVisibility(View.VISIBLE);
                                return true;
                            default:
                                // Any other item is still reported as handled, with the window
                                // already reset to today.
                                return true;
                        }

                    }
                });

                popup.show();


        }
        });


        //lista de tracks
        btnTracks.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // no_tracks is tested first, so numTracks, which may still be null, is read only
                // after a reply with tracks has set it.
                if(no_tracks || numTracks.equalsIgnoreCase("0")){
                    Utils.showAlert(getActivity(), getString(R.string.NO_TRACKS_EXCEPTION));
                }else {
                    Intent trackStadistic = new Intent(getActivity(), TracksHistoricActivity.class);
                    // Both bounds are sent as long seconds.
                    trackStadistic.putExtra("tsinit", timestampInicio);
                    trackStadistic.putExtra("tsend", timestampFin);
                    trackStadistic.putExtra("numTracks", numTracks);
                    // "period" carries the filter button's label, which names the chosen period.
                    trackStadistic.putExtra("period", filter.getText().toString());
                    startActivity(trackStadistic);
                }
            }
        });
    }

    /**
     * Both pickers open on the date of the moment they are built and write their own bound when a
     * date is set.
     */
    private void setDateTimeField()
    {

        final Calendar newCalendar = Calendar.getInstance();
        InicioDatePickerDialog = new DatePickerDialog(getContext(),
                new DatePickerDialog.OnDateSetListener()
                {
                    public void onDateSet(DatePicker view,
                                          int year,
                                          int monthOfYear,
                                          int dayOfMonth)
                    {
                        Calendar newDate = Calendar.getInstance();
                        // The start is the picked day's midnight (the milliseconds go below).
                        newDate.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                        inicioDate.setText(dateFormatter.format(newDate.getTime()));
                        // The Timestamp wrap gives back the same milliseconds; dividing by 1000
                        // gives seconds and drops the leftover milliseconds.
                        timestampInicio=(new Timestamp(newDate.getTimeInMillis())).getTime()/1000;
                        Logger.v(getContext(), TAG, "timestampinicio: " + timestampInicio);

                    }
                },

                newCalendar.get(Calendar.YEAR),
                newCalendar.get(Calendar.MONTH),
                newCalendar.get(Calendar.DAY_OF_MONTH));

        FinDatePickerDialog = new DatePickerDialog(getContext(),
                new DatePickerDialog.OnDateSetListener()
                {
                    public void onDateSet(DatePicker view,
                                          int year,
                                          int monthOfYear,
                                          int dayOfMonth)
                    {
                        Calendar newDate = Calendar.getInstance();
                        // The end is the picked day's last second.
                        newDate.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
                        finDate.setText(dateFormatter.format(newDate.getTime()));
                        // Same conversion as the start: the truncation drops the milliseconds that
                        // Calendar.set kept, so the bound lands exactly on the 59th second.
                        timestampFin=(new Timestamp(newDate.getTimeInMillis())).getTime()/1000;

                        Logger.v(getContext(), TAG, "timestampfin: " + timestampFin);

                    }
                },

                newCalendar.get(Calendar.YEAR),
                newCalendar.get(Calendar.MONTH),
                newCalendar.get(Calendar.DAY_OF_MONTH));
    }


    /**
     * Sets the end to now and the start to today's local midnight. For example, at 14:30:15 the
     * start is 14 × 3600 + 30 × 60 + 15 = 52215 seconds before the end.
     */
    public void setTimeStamps(){
        Timestamp timestamp;
        Calendar c;

        c = Calendar.getInstance();

        timestamp = new Timestamp(c.getTimeInMillis());
        // The end is read before the calendar's time fields are zeroed, because the same Calendar
        // is reused for the midnight.
        timestampFin = timestamp.getTime()/1000;
        //medianoche de hoy como fecha inicio y fecha hoy como fecha fin
        c.set(Calendar.HOUR_OF_DAY, 00);
        c.set(Calendar.MINUTE, 00);
        c.set(Calendar.SECOND, 00);
        c.set(Calendar.MILLISECOND,00);
        timestamp = new Timestamp(c.getTimeInMillis());
        timestampInicio = timestamp.getTime()/1000;
    }

    /**
     * Posts the window and credentials as JSON to Constants.WS_IP through the Volley queue; the
     * listeners below handle the reply after this method has returned.
     */
    public void sumAvlTracks() {
        // The statistics layout is shown again, which also closes the custom date inputs after a
        // custom search.
        layoutA.setVisibility(View.VISIBLE);
        layoutB.setVisibility(View.GONE);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("op", "sumAvlTracks");
        params.put("password", prefs.getPwdApp());
        params.put("ulogin", prefs.getNumberMobile());
        // The window goes out as the two numeric fields start_ts and end_ts, in seconds.
        params.put("start_ts", timestampInicio);
        params.put("end_ts", timestampFin);
        Log.v(TAG, "parametros: start_ts=" + timestampInicio + ", end_ts=" + timestampFin);

        final ProgressDialog pDialog = new ProgressDialog(getActivity().getApplication());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP,
                new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.hide();
                        try {
                            Log.v(TAG, "response:" + response);
                            // A missing or null code is ignored, and the views keep their previous
                            // values.
                            if (response.has("code")) {
                                if (!response.isNull("code")) {
                                    switch (response.getInt("code")) {
                                        case 0:
                                            // Code 0 with a null sumtracks resets the views and
                                            // shows the no-tracks alert. Any other code is ignored
                                            // and leaves the views unchanged.
                                            if (!(response.isNull("sumtracks"))) {
                                                // Parsing the text form accepts sumtracks whether it
                                                // comes as a nested object or as a JSON string.
                                                JSONObject myResponse = new JSONObject(response.get("sumtracks").toString());
                                                // Statistics are drawn only when num_tracks is
                                                // present and not "0"; otherwise the views are
                                                // cleared with no alert. A missing num_tracks makes
                                                // getString throw, which ends in the catch below.
                                                if(!myResponse.getString("num_tracks").equals("0") && !(myResponse.isNull("num_tracks"))) {
                                                    no_tracks = false;
                                                    myGraphics = new GraphicsData();
                                                    if (!(myResponse.isNull("travel_dist"))){
                                                        // Each numeric field is read only when present and
                                                        // not null, since isNull is also true for an absent
                                                        // key.
                                                        myGraphics.setTravelDist(myResponse.getLong("travel_dist"));
                                                    }
                                                    if (!(myResponse.isNull("travel_time"))){
                                                        myGraphics.setTime(myResponse.getLong("travel_time"));
                                                    }
                                                    if (!(myResponse.isNull("avg_spd"))){
                                                        myGraphics.setAvgSpeed(myResponse.getInt("avg_spd"));
                                                    }
                                                    if (!(myResponse.isNull("max_spd"))){
                                                        myGraphics.setMaxSpeed(myResponse.getInt("max_spd"));
                                                    }
                                                    avgSpeed.setText(String.valueOf(myGraphics.getAvgSpeed()));
                                                    maxSpeed.setText(String.valueOf(myGraphics.getMaxSpeed()));
                                                    // The distance is divided by 1000 before " km" is
                                                    // appended.
                                                    text_km = new SpannableString(String.valueOf(myGraphics.getTravelDist() / 1000)+ " km");
                                                    // The last two characters, the "km" suffix, are
                                                    // drawn at 80% of the text size.
                                                    text_km.setSpan(new RelativeSizeSpan(0.8f), text_km.length()-2, text_km.length(), 0);
                                                    travelDist.setText(text_km);
                                                    travelTime.setText(Utils.secondsToHoursLess(myGraphics.getTime()));
                                                    // The three event counters show "0" when null or
                                                    // absent, and show the reply's text otherwise.
                                                    if(!(myResponse.isNull("hard_braking"))){
                                                        hardBraking.setText(myResponse.getString("hard_braking"));
                                                    }else{
                                                        hardBraking.setText("0");
                                                    }
                                                    if(!(myResponse.isNull("fast_sharp_turn"))){
                                                        fastTurn.setText(myResponse.getString("fast_sharp_turn"));
                                                    }else{
                                                        fastTurn.setText("0");
                                                    }
                                                    if(!(myResponse.isNull("fast_acceleration"))){
                                                        fastAcel.setText(myResponse.getString("fast_acceleration"));
                                                    }else{
                                                        fastAcel.setText("0");
                                                    }

                                                    // This is the only place numTracks is set, just
                                                    // after no_tracks was cleared above, so the tracks
                                                    // button can read it.
                                                    numTracks = myResponse.getString("num_tracks");
                                                    btnTracks.setText(getResources().getString(R.string.numTracks) + "  " + numTracks);
                                                }else {
                                                    // no tracks
                                                    resetValues();
                                                }

                                            }else{
                                                // isNull is also true when sumtracks is absent, so a
                                                // code-0 reply without it lands here as well.
                                                resetValues();
                                                Utils.showAlert(getActivity(), getString(R.string.NO_TRACKS_EXCEPTION));
                                            }
                                            break;
                                        default:
                                            break;

                                    }
                                }

                            }

                        } catch (Exception exc) {
                            // Any JSON error in the reply lands here. The alert is shown only
                            // while the fragment still has an activity that is not finishing.
                            Log.v(TAG, "Exception:" + exc.getMessage());
                            if (TelematicsFragment.this != null && TelematicsFragment.this.getActivity() != null && !TelematicsFragment.this.getActivity().isFinishing()){
                                Utils.showAlert(getActivity(), getString(R.string.WS_CONNECT_EXCEPTION));
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP error the statistics keep their previous values;
                        // the alert has the same activity check as above.
                        pDialog.hide();
                        Log.v(TAG, "VolleyError:" + error.getMessage());
                        if (TelematicsFragment.this!=null && TelematicsFragment.this.getActivity() != null && !TelematicsFragment.this.getActivity().isFinishing()){
                            Utils.showAlert(getActivity(), getString(R.string.volley_error));
                        }

                    }
                });

        // The request is queued through MySingleton with the activity as its context.
        MySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }
    /**
     * Sets no_tracks so the tracks button shows the alert again. numTracks keeps its old value but
     * is not read while no_tracks is true.
     */
    public void resetValues(){
        no_tracks = true;
        avgSpeed.setText("0");
        maxSpeed.setText("0");
        travelDist.setText("0");
        travelTime.setText("hh/mm");
        btnTracks.setText(getResources().getString(R.string.numTracks) + "  0");
        hardBraking.setText("0");
        fastAcel.setText("0");
        fastTurn.setText("0");
    }

    /**
     * Intentionally empty; statistics reload only through onResume and the filter controls.
     */
    @Override
    public void refresh() {

    }
}

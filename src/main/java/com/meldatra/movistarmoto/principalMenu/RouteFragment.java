/*
 * Drives the route screen: a new-route entry, a saved-tracks entry, and a recording entry that is
 * visible only while the stored route state is 1. onCreateView binds the widgets and takes the
 * Prefs cache from NavigationActivity. onResume redraws through refresh and installs the tap
 * handlers. The new-route and saved-tracks entries need a network and otherwise show a no-internet
 * dialog, while the recording entry opens RouteMapActivity directly. The static recording flag
 * records which of the two map entries was used.
 */
package com.meldatra.movistarmoto.principalMenu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.meldatra.movistarmoto.NavigationActivity;
import com.meldatra.movistarmoto.R;
import com.meldatra.movistarmoto.principalMenu.route.RouteMapActivity;
import com.meldatra.movistarmoto.utils.Prefs;
import com.meldatra.movistarmoto.utils.Utils;

public class RouteFragment extends Fragment implements  NavigationFragment {
    public static final String TAG = "RouteFragment";
    /**
     * Static, so it is readable without a fragment instance; the new-route entry sets it false and
     * the recording entry sets it true just before RouteMapActivity starts.
     */
    public static boolean recording;

    private LinearLayout layoutMR;
    private LinearLayout layoutNew;
    private LinearLayout layoutRec;
    private TextView nr;
    private TextView recNR;
    private TextView date;
    private TextView time;

    private Prefs prefs;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       View view = inflater.inflate(R.layout.route_navigation, container, false);
        // prefs is set here rather than in onResume, so refresh can use it from view creation on.
        prefs = ((NavigationActivity)getActivity()).getCache();
        layoutMR = view.findViewById(R.id.layoutMisRutas);
        layoutNew = view.findViewById(R.id.layoutNewRoute);
        layoutRec = view.findViewById(R.id.layoutRec);
        nr = view.findViewById(R.id.textViewNw);
        recNR = view.findViewById(R.id.textViewRecNR);
        date = view.findViewById(R.id.textDate);
        time = view.findViewById(R.id.textTime);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        final NavigationActivity navigationActivity = (NavigationActivity)getActivity();
        // The elapsed-time text is computed only here and in other refresh calls; it does not tick
        // between them.
        refresh();
        layoutNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Para indicar al usuario que necesita cobertura
                if (Utils.isNetworkAvailable(navigationActivity)) {
                    recording = false;
                    Intent intent = new Intent(getActivity(),RouteMapActivity.class);
                    startActivity(intent);

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(navigationActivity);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                        }
                    });
                    builder.setMessage(R.string.no_internet);
                    builder.create().show();
                }
            }

        });

        layoutMR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Para indicar al usuario que necesita cobertura
                if (Utils.isNetworkAvailable(navigationActivity)) {
                    // Only the network check happens here; listing the saved tracks is left to the
                    // activity.
                    navigationActivity.listSavedTracks();

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(navigationActivity);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                        }
                    });
                    builder.setMessage(R.string.no_internet);
                    builder.create().show();
                }
            }

        });

        // This entry has no network check, unlike the other two.
        layoutRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               recording = true;
                Intent intent = new Intent(getActivity(),RouteMapActivity.class);
                startActivity(intent);
            }

        });
    }

    /**
     * now is in milliseconds and ts in seconds: now 1,000,000,000 ms becomes 1,000,000 s, and with
     * ts 996,100 the gap is 3,900 s, formatted as "1 h 5 min".
     */
    public String timeStart (long now, long ts){
        long nowSec =now/1000;
        long time = nowSec - ts;
        String timeStart= secondsToHours(time);
        return timeStart;
    }

    /**
     * Integer division drops leftover seconds, so 59 gives "0 h 0 min" and 3,599 gives "0 h 59
     * min"; a negative input such as -61 gives "0 h -1 min".
     */
    public String secondsToHours(long time){

        long hours = time / 3600;
        long minutes = (time % 3600) / 60;

        return hours + " h " + minutes +" min";
    }



    @Override
    public void refresh(){
        // Route state 1 shows the recording entry, turns the new-route texts light grey and
        // disables layoutNew, so its tap handler does not fire while a route is recorded.
        if(prefs.getStateRoute() == 1){
            layoutRec.setVisibility(View.VISIBLE);
            nr.setTextColor(getResources().getColor(R.color.colorGreyLight));
            recNR.setTextColor(getResources().getColor(R.color.colorGreyLight));
            // With an empty stored date, the date and elapsed-time texts keep their previous
            // contents.
            if (!prefs.getDate().equals("")){
                date.setText(prefs.getDate());
                // The elapsed time runs from getStateRouteTs, a seconds value, to the current
                // clock.
                time.setText(String.format("%s %s",getString(R.string.recordingSince), timeStart (System.currentTimeMillis(), prefs.getStateRouteTs())));
            }
            layoutNew.setEnabled(false);
        }else{
            // Any state other than 1 hides the recording entry, restores the dark text and enables
            // layoutNew again.
            layoutRec.setVisibility(View.INVISIBLE);
            nr.setTextColor(getResources().getColor(R.color.colorGreyDark));
            recNR.setTextColor(getResources().getColor(R.color.colorGreyDark));
            layoutNew.setEnabled(true);

        }
    }

}

/*
 * Shows a warning banner whose content follows a state number, a ticket and a state timestamp, all
 * read from Prefs. onCreateView takes prefs from the host activity and hides the banner and
 * ticket. Each onResume and each refresh call showRobo to redraw them. Tapping layRobo opens
 * ConfirmationActivity.
 */
package com.meldatra.movistarmoto.principalMenu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.meldatra.movistarmoto.NavigationActivity;
import com.meldatra.movistarmoto.R;
import com.meldatra.movistarmoto.principalMenu.zentinell.ConfirmationActivity;
import com.meldatra.movistarmoto.utils.Prefs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * refresh redraws from the values in Prefs; it issues no request of its own.
 */
public class ZentinellFragment extends Fragment implements NavigationFragment {


    private TextView aviso;
    private TextView ticket;
    private TextView date;
    private ImageView zen;
    private Prefs prefs;
    private  LinearLayout warningLayout;
    private  LinearLayout layRobo;

    public static long tick = 0;
    private Toolbar tool;


    public ZentinellFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.zentinell_navigation,container,false);
        // The host must be a NavigationActivity; prefs is set here, before onResume or refresh
        // read it.
        prefs= ((NavigationActivity) this.getActivity()).getCache();

        layRobo = view.findViewById(R.id.layoutAc);

        warningLayout = view.findViewById(R.id.warningRobo);
        // The banner and ticket start hidden; showRobo decides whether they appear.
        warningLayout.setVisibility(View.INVISIBLE);
        date = view.findViewById(R.id.date1);
        ticket = view.findViewById(R.id.movimiento);
        ticket.setVisibility(View.INVISIBLE);
        aviso = view.findViewById(R.id.textView12);
        zen = view.findViewById(R.id.imageZentinell);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showRobo();
        // The listener is set again on every resume and replaces the previous one.
        layRobo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //función desactivar robo
                Intent robo = new Intent(getActivity(), ConfirmationActivity.class);
                startActivity(robo);
            }
        });
        Log.i("information",getDateCurrentTimeZone(prefs.getStateZentinellTs()));
    }

    @Override
    public void refresh() {
        showRobo();
    }

    public void showRobo(){//estado
        // States 2 and 3 show the warning; any other state hides it, as inflated.
        if(prefs.getStateZentinell()==2){//estado ROBO
            warningLayout.setVisibility(View.VISIBLE);
            aviso.setText(getString(R.string.Aviso));
            // The ticket is shown only in state 2; state 3 hides it again.
            ticket.setText("Ticket: " + String.valueOf(prefs.getTicket()));
            ticket.setVisibility(View.VISIBLE);
            aviso.setTextColor(date.getTextColors());
            date.setText(getDateCurrentTimeZone(prefs.getStateZentinellTs()));
        }else{
            if(prefs.getStateZentinell()==3){
                warningLayout.setVisibility(View.VISIBLE);
                aviso.setText(getString(R.string.Aviso1));
                // The red colour is set only in state 3; state 2 sets back the default of date.
                aviso.setTextColor(Color.parseColor("#FF0000"));
                ticket.setVisibility(View.INVISIBLE);
                date.setText(getDateCurrentTimeZone(prefs.getStateZentinellTs()));
            }else{
                // Only the banner is hidden here; the texts keep whatever the last state 2 or 3
                // wrote.
                warningLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The timestamp is taken in seconds and multiplied by 1000 before use, so 1500 becomes
     * 1,500,000 ms. The date is formatted in the device's default time zone, and an empty string
     * is returned if formatting throws.
     */
    public String getDateCurrentTimeZone(long  timestamp) {
        String date = "";
        try{
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = TimeZone.getDefault();
            calendar.setTimeInMillis(timestamp * 1000);
            Date dateTime = calendar.getTime();
            SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = formato.format(dateTime);


        }catch (Exception e) {
        }
        return date;
    }

}

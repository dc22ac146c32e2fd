/*
 * Shows the motorcycle's name, avatar and status icons for GPS coverage, battery voltage and tilt
 * angle, all read from the Prefs cache that onAttach takes from NavigationActivity. onCreateView
 * binds the views and starts on the summary panel (layoutA). onResume redraws through refresh()
 * and wires layoutButton to fill the detail panel (layoutB) and show it, while a click on layoutB
 * goes back. Prefs uses -1 for a missing GPS, battery, odometer or angle reading and 0 for a
 * missing timestamp, and each display path checks for those values before formatting. onAttach
 * must have set prefs before onCreateView and onResume, which use it without a null check.
 */
package com.meldatra.movistarmoto.principalMenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.meldatra.movistarmoto.NavigationActivity;
import com.meldatra.movistarmoto.R;
import com.meldatra.movistarmoto.entity.BrandBiker;
import com.meldatra.movistarmoto.utils.JsonHelper;
import com.meldatra.movistarmoto.utils.Logger;
import com.meldatra.movistarmoto.utils.Prefs;
import com.meldatra.movistarmoto.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * refresh() is the NavigationFragment hook here; it redraws only the icons, avatar and name, while
 * the detail texts are filled solely by the layoutButton click handler.
 */
public class MainFragment extends Fragment implements NavigationFragment{
    public static final String TAG = "MainFragment";
    /**
     * Stays null if getActivity() returned null in onAttach; setUserVisibleHint treats a non-null
     * value as the sign that the fragment was attached.
     */
    private Prefs prefs;
    private TextView name,ts,gps,brand,kilometraje,bateriaE,inclinacion;
    private LinearLayout layout;
    private RelativeLayout layoutB;
    private FrameLayout layoutA;
    private CircleImageView avatar;
    /**
     * getMotoBrand appends to this list on every call without clearing it; its lookup loop takes
     * the last entry whose code matches, so repeated entries give the same name.
     */
    private ArrayList<BrandBiker> arrBrands = new ArrayList<>();
    /**
     * Each status has two image views, one without and one with the 1 suffix, and refresh() always
     * gives both the same drawable.
     */
    private ImageView gpsIm,bateriaEIm,angleIm,gpsIm1,bateriaEIm1,angleIm1;

    public MainFragment() {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        NavigationActivity activity = ((NavigationActivity) getActivity());
        if(activity!= null){
            prefs = activity.getCache();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate:");

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView:");
        View rootView = inflater.inflate(R.layout.main_activity_navigation, container, false);
        //avatar
        avatar = rootView.findViewById(R.id.avatar);
        name = rootView.findViewById(R.id.nameMain);
        // Marks the installed flag in the cache each time the view is built; this dereferences
        // prefs, so onAttach must already have set it.
        prefs.setInstallated(true);
        //information
        layout = rootView.findViewById(R.id.layoutButton);
        layoutA = rootView.findViewById(R.id.layoutA);
        layoutB = rootView.findViewById(R.id.layoutB);

        // Needs layoutA and layoutB to be found first; every new view starts with the summary
        // panel visible and the details hidden.
        showStates(false);
        brand=rootView.findViewById(R.id.brand);
        ts=rootView.findViewById(R.id.timeTs);
        gps=rootView.findViewById(R.id.gps);
        kilometraje =rootView.findViewById(R.id.kilometros);
        bateriaE = rootView.findViewById(R.id.bateryE);
        inclinacion = rootView.findViewById(R.id.angulo);

        gpsIm=rootView.findViewById(R.id.coberGPS);
        bateriaEIm = rootView.findViewById(R.id.bateriaE);
        angleIm = rootView.findViewById(R.id.angle);

        gpsIm1=rootView.findViewById(R.id.coberrGPS);
        bateriaEIm1 = rootView.findViewById(R.id.bateriaaE);
        angleIm1 = rootView.findViewById(R.id.anglee);
        return rootView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.v(getActivity(), TAG, "onActivityCreated:");
    }


    @Override
    public void onResume() {
        Log.v(TAG,"onResume:");
        super.onResume();
        // Runs before the listeners are set and relies on the views bound in onCreateView; the
        // listeners are set again on each resume, replacing the earlier ones.
        this.refresh();
        // on click show the information states
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStates(true);
                //brand
                if(prefs.getMotoModel() == null || prefs.getMotoBrand() == null) {
                    brand.setText(getString(R.string.noInformation));
                }else {
                    brand.setText(String.format("%s %s", getMotoBrand(), prefs.getMotoModel()));
                    // The primary color is set only here, so the no-information text keeps
                    // whatever color the view already had.
                    brand.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
                //Time since
                if(prefs.getDataTs()!=0){
                    ts.setText(timeTs());
                }
                //GPS
                gps.setText(String.format("%s %s", getString(R.string.CoberturaGPS), GPSstate()));
                //Bateria
                if(prefs.getDataEbat()!= -1)
                    bateriaE.setText(String.format("%s %s V", getString(R.string.bateriaE), prefs.getDataEbat()));
                else
                    bateriaE.setText(getString(R.string.noInformation));

                if(prefs.getOdometer()!= -1){
                    // String.valueOf makes MessageFormat insert the odometer as plain text, so a
                    // value such as 12345 is not shown with locale grouping like "12,345".
                    kilometraje.setText(MessageFormat.format("{0} {1}", getString(R.string.moto_km), String.valueOf(prefs.getOdometer())));
                }else{
                    kilometraje.setText(getString(R.string.noInformation));
                }
                // Unlike the odometer, the angle reaches MessageFormat as a number, so it is
                // formatted with the default locale's number format before the degree sign.
                if(prefs.getDataAngle()!= -1)
                    inclinacion.setText(MessageFormat.format("{0} {1}º", getString(R.string.inclination), prefs.getDataAngle()));
                else
                    inclinacion.setText(getString(R.string.noInformation));
            }
        });

        layoutB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStates(false);
            }
        });

    }

    //Cuando usamos el view pager para asegurarnos que el fragmento se encuentre en pantalla
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A non-null prefs shows that onAttach already ran with an activity, so the cast to
        // NavigationActivity and its getState() call happen only when the page becomes visible
        // after attachment.
        if (prefs != null) {
            if (isVisibleToUser) {
                ((NavigationActivity) getActivity()).getState();
            }
        }
    }
    /**
     * This method show or hide information states of the MOTO
     * @param showDetails it is a boolean
     */
    public void showStates(boolean showDetails){
        // INVISIBLE rather than GONE keeps both panels' space in the layout; true shows the
        // details in layoutB, false the summary in layoutA.
        if(showDetails){
            layoutA.setVisibility(View.INVISIBLE);
            layoutB.setVisibility(View.VISIBLE);
        }else {
            layoutA.setVisibility(View.VISIBLE);
            layoutB.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Parses the cached brand JSON object, turning each key and its value into a BrandBiker. It
     * then returns the name of the entry whose code equals the manufacturer code as text, or an
     * empty string when nothing matches or no brand list is cached.
     */
    public String getMotoBrand(){
        String brand = "";
        //Inicialization of brands
        String brandBikers = prefs.getBrandBikers();
        if (brandBikers != null) {
            try {
                JSONObject jsonobj = new JSONObject(brandBikers);
                Map<String, Object> map = JsonHelper.toMap(jsonobj);
                if (map.size() > 0) {
                    for (String key : map.keySet()) {
                        Object value = map.get(key);
                        // A value that is not a String throws ClassCastException here; the catch
                        // below logs it and skips the remaining keys, but entries already added
                        // stay in the list.
                        BrandBiker bk = new BrandBiker((String) value,key);
                        arrBrands.add(bk);
                    }
                }
            } catch (Exception e) {
                Log.i(TAG,"Exception:"+e.getMessage());
            }
        }
        //I search the name of brand with the active code in prefs
        for(int i=0;i<arrBrands.size();i++) {
            if(arrBrands.get(i).getCode()!=null)
                if(arrBrands.get(i).getCode().equals(String.valueOf(prefs.getMotoManufact()))) {
                    brand = arrBrands.get(i).getName();
                }
        }
        return brand;
    }

    /**
     * -1 gives the no-information text, 1 gives good, and every other value, including 0, gives
     * bad.
     */
    public String GPSstate(){
        String state= getString(R.string.noInformation);
        if(prefs.getDataGps()!= -1){
            if(prefs.getDataGps() == 1){
                state = getString(R.string.good);
            }else{
                state = getString(R.string.bad);
            }
        }
        return state;
    }

    public String timeTs(){
        // The current time in milliseconds is divided by 1000 and the cached timestamp is treated
        // as seconds, so a current time of 1000 and a cached 940 pass 60 to Utils.timeInfo.
        long currenTS= System.currentTimeMillis() / 1000;
        String time = Utils.timeInfo(currenTS-prefs.getDataTs());
        return getString(R.string.Since)+" "+time;
    }

    //Select avatar
    private String getAvatar(String avatar){
        //get the avatar name
        int index = avatar.lastIndexOf(',');
        //check if the string is encoded
        if(index == -1)
            return "";
        // Keeps only the text after the last comma, so "header,PAYLOAD" yields "PAYLOAD"; with no
        // comma the result is empty and refresh leaves the avatar image unchanged.
        return avatar.substring(index +1);
    }

    @Override
    public void refresh(){
        //Coverage GPS
        if(prefs.getDataGps()!= -1){
            // 0 shows the red GPS icon and 1 the white one; any other value leaves the icons as
            // they were.
            if(prefs.getDataGps()==0 ) {
                gpsIm.setImageResource(R.drawable.gpsred);
                gpsIm1.setImageResource(R.drawable.gpsred);
            }else if(prefs.getDataGps()==1) {
                gpsIm.setImageResource(R.drawable.gpwhite);
                gpsIm1.setImageResource(R.drawable.gpwhite);
            }
        }
        //Bateria
        if(prefs.getDataEbat()!= -1){
            // A value below 12 shows the red battery icon and 12 or above the white one, so 11.9
            // is red and 12 is white.
            if(prefs.getDataEbat()< 12 ) {
                bateriaEIm.setImageResource(R.drawable.bateryered);
                bateriaEIm1.setImageResource(R.drawable.bateryered);
            }else  {
                bateriaEIm.setImageResource(R.drawable.bateriewhite);
                bateriaEIm1.setImageResource(R.drawable.bateriewhite);
            }
        }
        //Angle
        if(prefs.getDataAngle()== -1){
            // -1 means no reading and shows grey. Otherwise a value under 15 is white (other
            // negative values too), 15 up to but not including 60 is yellow, and 60 or more is
            // red, so 30 gives yellow.
            angleIm.setImageResource(R.drawable.moto2grey);
            angleIm1.setImageResource(R.drawable.moto2grey);
        }else if(prefs.getDataAngle()<15){
            angleIm.setImageResource(R.drawable.moto2white);
            angleIm1.setImageResource(R.drawable.moto2white);
        }else if(prefs.getDataAngle()>=15 && prefs.getDataAngle()<60){
            angleIm.setImageResource(R.drawable.moto2yellow);
            angleIm1.setImageResource(R.drawable.moto2yellow);
        }else{
            angleIm.setImageResource(R.drawable.moto2red);
            angleIm1.setImageResource(R.drawable.moto2red);
        }
        // Decoding happens only when getAvatar found text after a comma; if Utils.stringToBitmap
        // throws IOException, the error is logged and the previous avatar stays.
        String avatarb64 = getAvatar(prefs.getAvatar());
        if(!avatarb64.equals("")) {
            try {
                //I assign the decoded avatar to the avatar view
                Bitmap bitmap = Utils.stringToBitmap(avatarb64);
                Drawable d = new BitmapDrawable(getResources(), bitmap);
                avatar.setImageDrawable(d);
            } catch (IOException e) {
                Logger.v(getActivity(), TAG, "bitmapToString: IOException: " + e.getMessage());
            }
        }
        // The name is written on every refresh, not only when the avatar changes.
        name.setText(prefs.getMotoName());
    }
    // end class MainFragment
}

/*
 * Shows a read-only list of history events, each row with an icon, a text and a time. onCreate
 * attaches a support toolbar to this ListActivity through an AppCompatDelegate and binds an
 * ItemAdapter over the static myHist list. It then builds iconIds so that iconIds.get(i) is the
 * icon for myHist.get(i). getView reads the text and timestamp from each entry and the icon from
 * iconIds at the same position, so the two lists must keep the same length and order. The
 * on-screen arrow and the hardware back key both leave with the same up/down transition.
 */
package com.meldatra.movistarmoto;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;

import com.meldatra.movistarmoto.entity.HistoricInfo;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HistoricActivity extends ListActivity {

    public static final String TAG = "HistoricActivity";

    //LISTA INFO HISTORICO: TEXTO, TIPO Y TIMESTAMP
    public static ArrayList<HistoricInfo> myHist=new ArrayList<HistoricInfo>();


    /**
     * Holds one icon resource id per myHist entry, at the same index. Only images() fills it and
     * getView reads it. Because it is an instance field, each new activity starts it empty and
     * rebuilds it from myHist, while myHist itself is static and outlives the activity.
     */
    private ArrayList<Integer> iconIds = new ArrayList<Integer>();
    /**
     * Looked up in onCreate; its click listener is attached in onResume.
     */
    private ImageButton arrow;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historic);

        // A ListActivity is not an AppCompatActivity, so a delegate is needed to use a support
        // Toolbar as its action bar. The callbacks do nothing, and returning null from
        // onWindowStartingSupportActionMode leaves the system to present any action mode.
        final AppCompatDelegate delegate = AppCompatDelegate.create(this,new AppCompatCallback() {
            @Override
            public void onSupportActionModeStarted(ActionMode mode) {

            }

            @Override
            public void onSupportActionModeFinished(ActionMode mode) {

            }

            @Override
            public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
                return null;
            }
        });

        Toolbar toolbar=findViewById(R.id.toolbarHistoric);
        delegate.setSupportActionBar(toolbar);
        // getSupportActionBar is not null here only because the line above has just set the
        // toolbar as the action bar.
        delegate.getSupportActionBar().setTitle(getString(R.string.Historic));
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimary));

        arrow=findViewById(R.id.returnPrinc);

        // ListActivity needs the activity_historic layout to contain a ListView with the id
        // android:id/list, or getListView throws.
        final ListView listView = getListView();
        // The adapter keeps the myHist reference itself, so the row count follows whatever that
        // shared list holds when the list asks. Entries must be in place before this onCreate,
        // since iconIds is built only once, below.
        final ItemAdapter adapter = new ItemAdapter(this, myHist);
        listView.setAdapter(adapter);
        // Rows do not pass focus to child views, so a tap reaches the row as a whole.
        listView.setItemsCanFocus(false);
        // No row has been drawn yet, so this only makes the ListView read the count again before
        // its first layout.
        adapter.notifyDataSetChanged();

        // This runs before the first getView, which only happens when the list is laid out after
        // onCreate returns. So iconIds is complete before any row reads it.
        images();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Setting the listener on every resume replaces the earlier one, so there is never more
        // than one handler on the arrow.
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                // Called right after onBackPressed so that the finishing activity leaves with
                // these animations instead of the default ones.
                overridePendingTransition(R.animator.up_, R.animator.down_);
            }
        });

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    //---------------------------------------------------------------------------------------------
    // function onKeyDown
    //---------------------------------------------------------------------------------------------
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back is consumed here; every other key keeps its default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            overridePendingTransition(R.animator.up_, R.animator.down_);
        }
        // For back this returns true, so the key is reported as handled. For any other key the
        // result is whatever the superclass returns, for example false for a key it does not
        // handle.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Maps each myHist type to its icon and appends it to iconIds, keeping the same index order. Every
     * type must be in 1–22, because an unmatched type adds nothing and leaves later rows out of
     * step with iconIds. An empty list leaves iconIds empty.
     */
    public void images(){
        if(myHist.size()!=0){
            // Each entry goes through the chain once and appends at most one icon. Types 12 and 14
            // share the discardroute icon, 19 and 20 share combustible_off, and 21 and 22 share
            // combustible_on. Example: types [1, 8, 21] give iconIds [movon, unlockgreens,
            // combustible_on].
            for(int i=0; i < myHist.size(); i++){

                // MOTOR ON
                if(myHist.get(i).getType() == 1){
                    iconIds.add(R.drawable.movon);
                }else
                    // MOTOR OFF
                    if(myHist.get(i).getType() == 2){
                        iconIds.add(R.drawable.movoff);
                    }else
                        // ALIM ON
                        if(myHist.get(i).getType() == 3){
                            iconIds.add(R.drawable.poweron);
                        }else
                            // ALIM OFF
                            if(myHist.get(i).getType() == 4){
                                iconIds.add(R.drawable.poweroff);
                            }else
                                // FALL
                                if(myHist.get(i).getType() == 5){
                                    iconIds.add(R.drawable.fall);
                                }else
                                    // RAISED
                                    if(myHist.get(i).getType() == 6){
                                        iconIds.add(R.drawable.raised);
                                    }else
                                        // BLOQ1 (ON)
                                        if(myHist.get(i).getType() == 7){
                                            iconIds.add(R.drawable.lockreds);
                                        }else
                                            // BLOQ2 (OFF)
                                            if(myHist.get(i).getType() == 8){
                                                iconIds.add(R.drawable.unlockgreens);
                                            }else
                                                // SHARE ROUTE
                                                if(myHist.get(i).getType() == 9){
                                                    iconIds.add(R.drawable.shareroute);
                                                }else
                                                    // STOP SHARE ROUTE
                                                    if(myHist.get(i).getType() == 10){
                                                        iconIds.add(R.drawable.stopsharer);
                                                    }else
                                                        // INITIALICE ROUTE
                                                        if(myHist.get(i).getType() == 11) {
                                                            iconIds.add(R.drawable.initroute);
                                                        }else
                                                            // DISCARD ROUTE
                                                            if(myHist.get(i).getType() == 12) {
                                                                iconIds.add(R.drawable.discardroute);
                                                            }else
                                                                // SAVE ROUTE
                                                                if(myHist.get(i).getType() == 13) {
                                                                    iconIds.add(R.drawable.saveroute);
                                                                }else
                                                                    // DISCARD ROUTE
                                                                    if(myHist.get(i).getType() == 14) {
                                                                        iconIds.add(R.drawable.discardroute);
                                                                    }else
                                                                        // SET VERTICAL
                                                                        if(myHist.get(i).getType() == 15) {
                                                                            iconIds.add(R.drawable.setvertical);
                                                                        }else
                                                                            if(myHist.get(i).getType() == 16) {
                                                                                iconIds.add(R.drawable.openticket);
                                                                            }else
                                                                                if(myHist.get(i).getType() == 17) {
                                                                                    iconIds.add(R.drawable.theft);
                                                                                }else
                                                                                    if(myHist.get(i).getType() == 18) {
                                                                                        iconIds.add(R.drawable.accident);
                                                                                    }else
                                                                                        if(myHist.get(i).getType() == 19) {
                                                                                            iconIds.add(R.drawable.combustible_off);
                                                                                        }else
                                                                                            if(myHist.get(i).getType() == 20) {
                                                                                                iconIds.add(R.drawable.combustible_off);
                                                                                            }else
                                                                                                // COMBUSTIBLE ON
                                                                                                if(myHist.get(i).getType() == 21){
                                                                                                    iconIds.add(R.drawable.combustible_on);
                                                                                                }else
                                                                                                    // COMBUSTIBLE ON
                                                                                                    if(myHist.get(i).getType() == 22){
                                                                                                        iconIds.add(R.drawable.combustible_on);
                                                                                                    }
            }
        }
    }


    /**
     * Treats the timestamp as seconds and multiplies it by 1000 to get the milliseconds Calendar
     * expects. Calendar.getInstance and SimpleDateFormat both use the device's default time zone.
     * Example: 90 becomes 90000 ms, which is shown as 1 minute 30 seconds after the epoch in local
     * time. Locale.ROOT keeps the digits and the layout the same on any device language, with a
     * 24-hour clock.
     */
    public String getDateCurrentTimeZone(long timestamp) {
        try{
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp * 1000);
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
            return sdf.format(calendar.getTime());
        } catch (Exception e) {
        }
        // Reached only when formatting threw, so that row shows an empty time.
        return "";
    }


    //---------------------------------------------------------------------------------------------
    // class Item Adapter
    //---------------------------------------------------------------------------------------------
    public class ItemAdapter extends BaseAdapter {
        /**
         * This is the same list object the activity passed in (myHist), not a snapshot.
         */
        private List<HistoricInfo> items;
        private Context context;

        public ItemAdapter(final Context context, final List<HistoricInfo> items) {
            this.context = context;
            this.items = items;
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(final int position) {
            return items.get(position);
        }

        public long getItemId(final int position) {
            // The id is simply the position, so it does not stay with an entry if the list
            // changes.
            return position;
        }

        public View getView(final int position, View convertView, final ViewGroup parent) {
            // A recycled row keeps its inflated views. The text, time and icon are all set again
            // below, so nothing from the row's previous entry stays visible.
            if (convertView == null) {
                final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Passing the parent with attachToRoot false gives the row the ListView's layout
                // params without adding it, because the ListView adds the row itself.
                convertView = inflater.inflate(R.layout.historic_item, parent, false);
            }

            convertView.setBackgroundColor(0x000F0000);

            final TextView txtText = convertView.findViewById(R.id.txtHistoric);
            final TextView txtTime = convertView.findViewById(R.id.txtTime);
            final ImageView historicImg = convertView.findViewById(R.id.historicImg);

            //evita que la imagen entre en el onfocus del listview
            historicImg.setFocusable(false);

            // Logs the position at verbose level on every bind, including each scroll.
            final String text = items.get(position).getText();
            Log.v(TAG, "position:" + position);

            final long timestamp = items.get(position).getTs();
            historicImg.setImageResource(R.drawable.lockred);

            // Calls the outer activity's formatter, which an inner non-static class can reach
            // directly.
            txtTime.setText(getDateCurrentTimeZone(timestamp));
            txtText.setText(text);

            // This depends on iconIds having an entry at this position, in step with items.
            historicImg.setImageResource(iconIds.get(position));

            return convertView;
        }
    }

}

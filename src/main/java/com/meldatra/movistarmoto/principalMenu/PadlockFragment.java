/*
 * Shows and changes the padlock (open/closed) state kept in the activity's Prefs cache.
 * onCreateView binds the widgets. onResume fetches the Prefs from NavigationActivity, draws the
 * stored state through showStates and installs tap handlers. When a network is available, those
 * handlers write state 1 or 2 and call the activity's putState. showStates picks which option is
 * highlighted for states 0–2, and for state 3 shows the warning panel that warninSubStates fills
 * from the stored alert type and timestamp.
 */
package com.meldatra.movistarmoto.principalMenu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.meldatra.movistarmoto.NavigationActivity;
import com.meldatra.movistarmoto.R;
import com.meldatra.movistarmoto.utils.Prefs;
import com.meldatra.movistarmoto.utils.Utils;

public class PadlockFragment extends Fragment implements NavigationFragment {
    public static final String TAG = "PadlockFragment";

    //Widgets
    private LinearLayout layoutAc;
    private LinearLayout layoutDesc;
    private LinearLayout layoutWar;
    private ImageView lock;
    private ImageView unlock;
    private FrameLayout warInfo;
    private TextView ac;
    private TextView desc;
    private TextView textViewAcIn;
    private TextView textViewDesIn;
    private TextView warTitle;
    private TextView warText;

    /**
     * Set only in onResume from NavigationActivity.getCache(); showStates, warninSubStates and
     * refresh all read it, so they must not run before the fragment has resumed.
     */
    private Prefs prefs;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.v(TAG,"onAttach:");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG,"oncreate:");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.v(TAG,"oncreateView:");
        View view = inflater.inflate(R.layout.padlock_navigation, container, false);
        layoutAc = view.findViewById(R.id.layoutAc);
        layoutDesc = view.findViewById(R.id.layoutDes);
        layoutWar = view.findViewById(R.id.layoutWar);
        warInfo = view.findViewById(R.id.warInfo);
        warTitle = view.findViewById(R.id.warTitle);
        warText = view.findViewById(R.id.warText);
        ac = view.findViewById(R.id.textViewAc);
        desc = view.findViewById(R.id.textViewDes);
        textViewAcIn = view.findViewById(R.id.textViewAcIn);
        textViewDesIn = view.findViewById(R.id.textViewDesIn);
        lock = view.findViewById(R.id.imageButtonAc);
        unlock = view.findViewById(R.id.imageButtonDes);

        return view;
    }



    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host to be NavigationActivity; act is captured by both tap
        // handlers below.
        final NavigationActivity act = (NavigationActivity)getActivity();
        prefs = act.getCache();
        // The layout is redrawn from storage on every resume, so a state stored while the fragment
        // was paused shows up here.
        this.showStates(prefs.getStatepadLock());

        // setOnClickListener replaces any earlier listener, so registering again on each resume
        // does not stack handlers.
        layoutDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Para indicar al usuario que necesita cobertura
                if (Utils.isNetworkAvailable(act)) {
                    // State 1 is the open branch of showStates; this handler only stores the value
                    // and calls putState, it does not call showStates itself.
                    prefs.setStatePadLock(1);
                    Log.v(TAG,"candado abierto");
                    ((NavigationActivity) getActivity()).putState();
                } else {
                    // Without a network the stored state is left unchanged and a dialog reports
                    // it; its single OK button's handler is empty, so pressing it just closes the
                    // dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(act);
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

        layoutAc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //Para indicar al usuario que necesita cobertura
                if (Utils.isNetworkAvailable(act)) {
                    // State 2 is the closed branch of showStates; apart from the value, this
                    // handler mirrors the unlock one.
                    prefs.setStatePadLock(2);
                    Log.v(TAG,"candado cerrado");
                    ((NavigationActivity) getActivity()).putState();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(act);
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
    }


   //recibe el estado del candado y muestra el candado cerrado o abierto activado
    public void showStates(int state){
        // Handler() binds to the calling thread's looper, so when called from onResume the delayed
        // padlockStates call runs on the main thread.
        final Handler handler = new Handler();
        final NavigationActivity act = (NavigationActivity) getActivity();
        // A value outside 0–3 matches no case and leaves every view as it was.
        switch (state){
            // State 0 is drawn exactly like 1: the unlock side gets dark text and unlockgreen, the
            // lock side light grey text and lockred50, and the warning layout is hidden.
            case 0:
            case 1:
                //candado abierto
                ac.setTextColor(getResources().getColor(R.color.colorGreyLight));
                textViewAcIn.setTextColor(getResources().getColor(R.color.colorGreyLight));
                lock.setImageResource(R.drawable.lockred50);
                desc.setTextColor(getResources().getColor(R.color.colorGreyDark));
                textViewDesIn.setTextColor(getResources().getColor(R.color.colorGreyDark));
                unlock.setImageResource(R.drawable.unlockgreen);
                layoutWar.setVisibility(View.INVISIBLE);
                // padlockStates runs 5000 ms later and reads prefs.getMov() when it fires, not
                // now; act was captured when showStates ran.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        act.padlockStates(prefs.getMov());
                    }
                },5000);
                // alarmStates receives 1 here even when the stored state is 0.
                act.alarmStates(1);
                break;
            // Closed padlock: the mirror of the open case, with lockred and dark text on the lock
            // side, unlockgreen50 and light text on the unlock side, and alarmStates(2).
            case 2:

                ac.setTextColor(getResources().getColor(R.color.colorGreyDark));
                textViewAcIn.setTextColor(getResources().getColor(R.color.colorGreyDark));
                lock.setImageResource(R.drawable.lockred);
                desc.setTextColor(getResources().getColor(R.color.colorGreyLight));
                textViewDesIn.setTextColor(getResources().getColor(R.color.colorGreyLight));
                unlock.setImageResource(R.drawable.unlockgreen50);
                layoutWar.setVisibility(View.INVISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        act.padlockStates(prefs.getMov());
                    }
                },5000);
                act.alarmStates(2);
                 break;
            // State 3 gives both options light grey text and the 50 images, shows the warning
            // layout and calls padlockStates at once rather than after a delay; alarmStates is not
            // called in this branch.
            case 3:
                ac.setTextColor(getResources().getColor(R.color.colorGreyLight));
                textViewAcIn.setTextColor(getResources().getColor(R.color.colorGreyLight));
                lock.setImageResource(R.drawable.lockred50);
                desc.setTextColor(getResources().getColor(R.color.colorGreyLight));
                textViewDesIn.setTextColor(getResources().getColor(R.color.colorGreyLight));
                unlock.setImageResource(R.drawable.unlockgreen50);
                layoutWar.setVisibility(View.VISIBLE);
                act.padlockStates(prefs.getMov());
                // The alert type and its timestamp both come from Prefs, so the panel reflects the
                // last stored alert.
                warninSubStates(prefs.getPadlockAlert());


                break;

        }

    }

    /**
     * warInfo is made visible before the switch, so an alert type outside 1–5 shows the panel with
     * whatever title and text it held before.
     */
    public void warninSubStates(int alertType){
        warInfo.setVisibility(View.VISIBLE);
        NavigationActivity act = (NavigationActivity) getActivity();
        switch (alertType){
            case 1:
                warTitle.setText(R.string.Move);
                // Each case joins its info string and the activity's timeMove result for the
                // stored alert timestamp with one space; an info "A" and time "B" give "A B".
                warText.setText(String.format("%s %s",getString(R.string.MoveInfo),act.timeMove(prefs.getPadlockAlertTs())));
                break;
            case 2:
                warTitle.setText(R.string.CorteBateria);
                warText.setText(String.format("%s %s", getString(R.string.CorteBateriaInfo),act.timeMove(prefs.getPadlockAlertTs())));
                break;
            case 3:
                warTitle.setText(R.string.VueltaBateria);
                warText.setText(String.format("%s %s", getString(R.string.VueltaBaterianfo),act.timeMove(prefs.getPadlockAlertTs())));
                break;
            case 4:
                warTitle.setText(R.string.Vuelco);
                warText.setText(String.format("%s %s", getString(R.string.VuelcoInfo),act.timeMove(prefs.getPadlockAlertTs())));
                break;
            case 5:
                warTitle.setText(R.string.MotoArriba);
                warText.setText(String.format("%s %s", getString(R.string.MotoArribaInfo),act.timeMove(prefs.getPadlockAlertTs())));
                break;
        }

    }

    @Override
    public void refresh(){
       // Redraws from the stored state; each call also posts another delayed padlockStates call
       // (states 0–2) and calls alarmStates again.
       showStates(prefs.getStatepadLock());
    }
}

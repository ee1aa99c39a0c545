/*
 * Shows a six-entry side menu on a tablet layout and swaps the matching fragment into R.id.content
 * when an entry is clicked, starting on the audio effects fragment. Three toggles in the menu
 * mirror the audio effects, mixer and equalizer switches: updateData copies their state from
 * ZikmuOptions when the service connects or an ACTION_UPDATE_UI broadcast arrives, and
 * toggleClicker sends user changes to ParrotService. The service binding and the broadcast
 * receiver are both set up in onResume and released in onPause. The select methods and
 * clearSelection keep the highlighted entry, held in selectedItemMenu, unclickable until the
 * selection is cleared.
 */
package com.rennobex.parrotaudiosuite.activity.zikmu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.aidl.IParrotRemoteService;
import com.rennobex.parrotaudiosuite.dialogs.UpdatingFirmwareZikMuDialog;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;
import com.rennobex.parrotaudiosuite.fragments.FragmentHelpDesk;
import com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentAudioEffects;
import com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentEQ;
import com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentMixer;
import com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentPlayer;
import com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentSystem;
import com.rennobex.parrotaudiosuite.service.ParrotService;
import com.rennobex.parrotaudiosuite.ui.ParrotTextView;
import com.rennobex.parrotaudiosuite.ui.ParrotToggleButton;

import java.util.Locale;

public class TabletActivity extends ZikmuBaseActivity implements View.OnClickListener {

    /**
     * Minimum gap in milliseconds between handled menu clicks; a click 300 ms after the last
     * handled one is dropped because 300 is not greater than 500.
     */
    public static final long MENU_DELAY = 500;
    /**
     * Action the receiver listens for while resumed; any broadcast with exactly this string
     * triggers updateData.
     */
    public static final String ACTION_UPDATE_UI = "com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentMenu.ACTION_UPDATE_UI";

    private static final boolean DEBUG = false;
    private static final String TAG = "TabletActivity";
    public static final int DIALOG_PLEASE_RECONNECT = 1;
    /**
     * Id built by onCreateDialog below once the base class returns no dialog; any other id not
     * known to the base class gives null.
     */
    public static final int DIALOG_SUCCESSFUL = 2;

    /**
     * Clickable menu rows; a click on any of them goes to onClick, which branches on the row's
     * view id.
     */
    private LinearLayout lineEffects;
    private LinearLayout lineMixer;
    private LinearLayout lineEqualizer;
    private LinearLayout lineSystem;
    private LinearLayout linePlayer;
    private LinearLayout lineHelpdesk;

    /**
     * Switches inside the first three rows; their clicks go to toggleClicker, not to onClick.
     */
    private ParrotToggleButton toggleEffects;
    private ParrotToggleButton toggleMixer;
    private ParrotToggleButton toggleEqualizer;

    /**
     * Views marked selected for the first three entries; the System, Player and Help desk rows are
     * marked selected themselves.
     */
    private View itemEffects;
    private View itemMixer;
    private View itemEqualizer;

    private ParrotTextView tvEffects;
    private ParrotTextView tvMixer;
    private ParrotTextView tvEqualizer;
    private ParrotTextView tvSystem;
    private ParrotTextView tvPlayer;
    private ParrotTextView tvHelpdesk;

    private ZikmuOptions zikmuOptions;

    private FragmentManager fragmentManager;
    /**
     * Apart from effectsFragment, which onCreate creates, each fragment is made on the first click
     * of its row and reused afterwards, so each entry keeps one instance for the activity's
     * lifetime.
     */
    private FragmentAudioEffects effectsFragment;
    private FragmentMixer mixerFragment;
    private FragmentEQ eqFragment;
    private FragmentSystem systemFragment;
    private FragmentPlayer playerFragment;
    private FragmentHelpDesk helpDeskFragment;

    /**
     * Built once and reused on every registration in onResume.
     */
    private IntentFilter filter = new IntentFilter(ACTION_UPDATE_UI);

    /**
     * The single view currently marked selected, or null; clearSelection unmarks it.
     */
    private View selectedItemMenu;
    /**
     * Time of the last handled click from System.currentTimeMillis; starting at 0 lets the first
     * click through.
     */
    private long lastClicked = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zikmu_main);

        // Each label is the localized string upper-cased with the default locale; the rows that
        // have a toggle also get toggleClicker on that toggle.
        tvEffects = (ParrotTextView) findViewById(R.id.tvEffects);
        tvEffects.setText(getString(R.string.audio_effects).toUpperCase(
                Locale.getDefault()));
        lineEffects = (LinearLayout) findViewById(R.id.lineEffects);
        lineEffects.setOnClickListener(this);
        itemEffects = findViewById(R.id.itemEffects);
        toggleEffects = (ParrotToggleButton) findViewById(R.id.toggleEffects);
        toggleEffects.setOnClickListener(toggleClicker);

        tvMixer = (ParrotTextView) findViewById(R.id.tvMixer);
        tvMixer.setText(getString(R.string.mixer)
                .toUpperCase(Locale.getDefault()));
        lineMixer = (LinearLayout) findViewById(R.id.lineMixer);
        lineMixer.setOnClickListener(this);
        itemMixer = findViewById(R.id.itemMixer);
        toggleMixer = (ParrotToggleButton) findViewById(R.id.toggleMixer);
        toggleMixer.setOnClickListener(toggleClicker);

        tvEqualizer = (ParrotTextView) findViewById(R.id.tvEqualizer);
        tvEqualizer.setText(getString(R.string.equalizer).toUpperCase(Locale.getDefault()));
        lineEqualizer = (LinearLayout) findViewById(R.id.lineEqualizer);
        lineEqualizer.setOnClickListener(this);
        itemEqualizer = findViewById(R.id.itemEqualizer);
        toggleEqualizer = (ParrotToggleButton) findViewById(R.id.toggleEqualizer);
        toggleEqualizer.setOnClickListener(toggleClicker);

        tvSystem = (ParrotTextView) findViewById(R.id.tvSystem);
        tvSystem.setText(getString(R.string.system).toUpperCase(
                Locale.getDefault()));
        lineSystem = (LinearLayout) findViewById(R.id.lineSystem);
        lineSystem.setOnClickListener(this);

        tvPlayer = (ParrotTextView) findViewById(R.id.tvPlayer);
        tvPlayer.setText(getString(R.string.player).toUpperCase(
                Locale.getDefault()));
        linePlayer = (LinearLayout) findViewById(R.id.linePlayer);
        linePlayer.setOnClickListener(this);

        tvHelpdesk = (ParrotTextView) findViewById(R.id.tvHelpdesk);
        tvHelpdesk.setText(getString(R.string.helpdesk).toUpperCase(
                Locale.getDefault()));
        lineHelpdesk = (LinearLayout) findViewById(R.id.lineHelpdesk);
        lineHelpdesk.setOnClickListener(this);

        // Read by updateData whenever the toggles are refreshed.
        zikmuOptions = ZikmuOptions.getInstance(this);

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fr = fragmentManager.beginTransaction();

        effectsFragment = new FragmentAudioEffects();
        // replace runs on every creation, including recreation, so whatever fragment sits in
        // R.id.content is swapped for a new audio effects fragment.
        fr.replace(R.id.content, effectsFragment);
        fr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fr.commit();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause means service callbacks and UI broadcasts
        // are handled only while the activity is in the foreground; unregisterReceiver needs the
        // same mReceiver object that was registered.
        bindService(new Intent(this, ParrotService.class), mParrotConnection,
                Context.BIND_AUTO_CREATE);
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unbindService(mParrotConnection);
        unregisterReceiver(mReceiver);
    }

    /**
     * Acts only when something is selected: it unmarks that view and makes all six rows clickable
     * again, since each select method disables just one row. A select method called without this
     * first leaves the previous view still marked selected.
     */
    public void clearSelection() {
        if (selectedItemMenu != null) {
            selectedItemMenu.setSelected(false);

            lineEffects.setClickable(true);
            lineEqualizer.setClickable(true);
            lineMixer.setClickable(true);
            linePlayer.setClickable(true);
            lineSystem.setClickable(true);
            lineHelpdesk.setClickable(true);

        }
    }

    /**
     * Marks the effects item selected and disables its row so it ignores further clicks; selectAE,
     * selectMIX and selectEQ mark the inner item view rather than the row.
     */
    public void selectAE() {
        itemEffects.setSelected(true);
        lineEffects.setClickable(false);
        selectedItemMenu = itemEffects;
    }

    public void selectMIX() {
        itemMixer.setSelected(true);
        lineMixer.setClickable(false);
        selectedItemMenu = itemMixer;
    }

    public void selectEQ() {
        itemEqualizer.setSelected(true);
        lineEqualizer.setClickable(false);
        selectedItemMenu = itemEqualizer;
    }

    /**
     * System, Player and Help desk have no separate item view, so the row itself is both
     * highlighted and disabled.
     */
    public void selectSystem() {
        lineSystem.setSelected(true);
        lineSystem.setClickable(false);
        selectedItemMenu = lineSystem;
    }

    public void selectPlayer() {
        linePlayer.setSelected(true);
        linePlayer.setClickable(false);
        selectedItemMenu = linePlayer;
    }

    public void selectHelpDesk() {
        lineHelpdesk.setSelected(true);
        lineHelpdesk.setClickable(false);
        selectedItemMenu = lineHelpdesk;
    }

    @Override
    public void onClick(View v) {
        // Ignore clicks that follow each other too quickly
        if (System.currentTimeMillis() - lastClicked > MENU_DELAY) {
            
            int id = v.getId();
            // Skip while fragment transactions were still pending
            if (fragmentManager.executePendingTransactions()) {
                // lastClicked is not updated on this path, so this click does not hold back the
                // next one.
                return;
            }
            // Once a help desk fragment exists, its onDestroyView is called on every handled
            // click, before the new transaction is built and whichever row was clicked.
            if(helpDeskFragment != null)
            {
            	helpDeskFragment.onDestroyView();
            }
            // Set only after both early exits, so only clicks that go on to change the screen
            // start a new 500 ms window.
            lastClicked = System.currentTimeMillis();

            FragmentTransaction fr = fragmentManager.beginTransaction();

            if (fragmentManager.getBackStackEntryCount() > 0) {
                // popBackStack only queues the pop, so the entry count read in the loop does not
                // drop; with 2 entries the loop runs twice and queues two pops.
                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                    Log.e(TAG, "popBackStack !!!!!!!!!!!!!!!!!!");
                    fragmentManager.popBackStack();
                }
            }

            // Each case creates its fragment on first use and replaces the content only if that
            // fragment is not already visible; when it is visible the transaction is never
            // committed and is dropped.
            switch (id) {
                case R.id.lineEffects:
                    // The fade animations and the OPEN transition are both set on the same
                    // transaction.
                    fr.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    if(effectsFragment == null)effectsFragment = new FragmentAudioEffects();
                    
                    if (!effectsFragment.isVisible()) {
                        fr.replace(R.id.content, effectsFragment);
                        fr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        fr.commit();
                    }
                    break;
                case R.id.lineMixer:
                    fr.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    if(mixerFragment == null)mixerFragment = new FragmentMixer();
                    if (!mixerFragment.isVisible()) {
                        fr.replace(R.id.content, mixerFragment);
                        fr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        fr.commit();
                    }

                    break;
                case R.id.lineEqualizer:
                    fr.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    if(eqFragment == null)eqFragment = new FragmentEQ();
                    if (!eqFragment.isVisible()) {
                        fr.replace(R.id.content, eqFragment);
                        fr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        fr.commit();
                    }
                    break;
                case R.id.linePlayer:
                    fr.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    if(playerFragment == null)playerFragment = new FragmentPlayer();
                    if (!playerFragment.isVisible()) {
                        fr.replace(R.id.content, playerFragment);
                        fr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        fr.commit();
                    }

                    break;
                case R.id.lineSystem:
                    fr.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    
                    if(systemFragment == null)systemFragment = new FragmentSystem();
                    if (!systemFragment.isVisible()) {
                        fr.replace(R.id.content, systemFragment);

                        fr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        fr.commit();
                    }
                    break;

                case R.id.lineHelpdesk:
                    fr.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    // is_safir true is set once, when the fragment is created, the same flag
                    // PhoneActivity passes as an extra to HelpDeskActivity.
                    if(helpDeskFragment == null){
                    	helpDeskFragment = new FragmentHelpDesk();
                        Bundle args = new Bundle();
                        args.putBoolean("is_safir", true);
                        helpDeskFragment.setArguments(args);
                    }
                    if (!helpDeskFragment.isVisible()) {
                        fr.replace(R.id.content, helpDeskFragment);
                        fr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        fr.commit();
                    }
                    break;

                // For any other id nothing is committed, although the back stack pops and the new
                // lastClicked above still take effect.
                default:
                    break;
            }
        }
    }

    /**
     * Runs when the service connects and on each ACTION_UPDATE_UI broadcast; it reads the three
     * flags from ZikmuOptions, not from the service.
     */
    public void updateData() {
        setAudioEffects(zikmuOptions.isAudioEffectsEnabled());
        setMixer(zikmuOptions.isMixerEnabled());
        setEqualizer(zikmuOptions.isEqualizerEnabled());
    }

    private void setAudioEffects(boolean isChecked) {
        toggleEffects.setChecked(isChecked);
    }

    private void setMixer(boolean isChecked) {
        toggleMixer.setChecked(isChecked);
    }

    private void setEqualizer(boolean isChecked) {
        toggleEqualizer.setChecked(isChecked);
    }

    /**
     * Ignores the intent's contents; receiving the action alone triggers a refresh.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateData();
        }
    };

    /**
     * On each connection the toggles are refreshed first, then the status and device type are
     * fetched from the service and passed to setDeviceState; a RemoteException skips only that
     * second step and is ignored.
     */
    private ServiceConnection mParrotConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            mParrotService = IParrotRemoteService.Stub.asInterface(service);

            updateData();

            try {
                setDeviceState(mParrotService.getStatus(), mParrotService.getDeviceType());
            } catch (RemoteException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

            mParrotService = null;
        }
    };

    /**
     * Null before the first connection and after a disconnect; toggleClicker checks it before each
     * call.
     */
    private IParrotRemoteService mParrotService;

    /**
     * Sends the clicked toggle's checked state to the matching service setter; with no service
     * connected the click changes only the toggle, and a RemoteException is printed and nothing
     * else happens.
     */
    View.OnClickListener toggleClicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toggleEffects:
                    if (mParrotService != null) {
                        try {
                            mParrotService.setAudioEffects(toggleEffects.isChecked());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.toggleMixer:
                    if (mParrotService != null)
                        try {
                            mParrotService.setMixer(toggleMixer.isChecked());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                    break;
                case R.id.toggleEqualizer:
                    if (mParrotService != null)
                        try {
                            mParrotService.setEqualizerZM(toggleEqualizer.isChecked());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Every touch reaching the activity is logged and offered to checkSmoothToggle on all three
     * toggles and, while the effects fragment is visible, to its sweepToggle; returning true marks
     * the event handled whatever super returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        Log.v(TAG, "onTouchEvent");

        toggleEffects.checkSmoothToggle(event);
        toggleMixer.checkSmoothToggle(event);
        toggleEqualizer.checkSmoothToggle(event);

        // Swipe event.
        if (effectsFragment != null && effectsFragment.isVisible()) {
            effectsFragment.sweepToggle(event);
        }
        return true;
    }

    /**
     * Shows a new firmware update DialogFragment under the tag fragment_edit_name on each call.
     */
    public void showUpdateDialog() {
        FragmentManager fm = getSupportFragmentManager();
        UpdatingFirmwareZikMuDialog updateDialog = new UpdatingFirmwareZikMuDialog();
        updateDialog.show(fm, "fragment_edit_name");
    };

    /**
     * The base class gets the first try at the id; if it returns null, DIALOG_SUCCESSFUL builds an
     * up-to-date alert whose OK button only closes it, and any other id yields null.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);
        if (dialog == null) {
            switch (id) {
                case DIALOG_SUCCESSFUL:
                    dialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.firmware_is_up_to_date)
                            .setPositiveButton(R.string.alert_dialog_ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        };
                                    }).create();
                    break;
                default:
                    dialog = null;
                    break;
            }
        }
        return dialog;
    }

}

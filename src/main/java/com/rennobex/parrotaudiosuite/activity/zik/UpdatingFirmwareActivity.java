/*
 * Tracks a firmware update run by ParrotService and turns the service's broadcasts into progress
 * bars and result screens. onCreate registers two receivers and binds the service, and startUpdate
 * is called only once binding completes; onDestroy undoes both. Progress broadcasts drive three
 * bars in sequence: the first report of each later stage sets the previous bar to 100 and reveals
 * its own row. Message broadcasts carry a state code that either opens a result dialog whose OK
 * button leads to SystemActivity, or jumps straight to RemoveBatteryActivity.
 */
package com.rennobex.parrotaudiosuite.activity.zik;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.aidl.IParrotRemoteService;
import com.rennobex.parrotaudiosuite.bluetooth.Connector;
import com.rennobex.parrotaudiosuite.entity.ZikOptions;
import com.rennobex.parrotaudiosuite.service.ParrotService;
import com.rennobex.parrotaudiosuite.ui.ParrotTextView;

public class UpdatingFirmwareActivity extends ZikBaseActivity {

    /**
     * State codes read from the "state" extra of the message broadcast; the first three also serve
     * as dialog ids for showMyDialog and onCreateDialog.
     */
    public static final int DIALOG_ERROR = 1;
    public static final int DIALOG_SUCCESSFUL = 2;
    public static final int DIALOG_SUCCESSFUL_RECONNECT = 3;
    /**
     * No dialog is built for this code; it sends the user straight to RemoveBatteryActivity.
     */
    public static final int ACTION_FREEZEN = 4;

    private ParrotTextView textStep, textPercentDownload, textPercentTransfer, textPercentInstallation;
    private ProgressBar progressBarDownload, progressBarTransfer, progressBarInstallation;
    private LinearLayout linearPercentTransfer, linearPercentInstallation;
    /**
     * Holds the last dialog shown, so showMyDialog can refuse to open a second one while it is
     * still visible.
     */
    private Dialog mDialog;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected.
     */
    private IParrotRemoteService mParrotService;


    /**
     * One filter per service action; the three progress filters all feed mReceiver, which tells
     * them apart by the intent action.
     */
    private IntentFilter filterDownloadProgress = new IntentFilter(
            "com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_DOWNLOAD_PROGRESS");
    private IntentFilter filterTransferProgress = new IntentFilter(
            "com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_TRANSFER_PROGRESS");
    private IntentFilter filterInstallationProgress = new IntentFilter(
            "com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_INSTALLATION_PROGRESS");
    private IntentFilter filterMessage = new IntentFilter(
            "com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_MES");

    private ServiceConnection mParrotConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The update starts only after binding succeeds. Any exception from startUpdate is
            // swallowed, and the screen then just waits for broadcasts that may never come.
            mParrotService = IParrotRemoteService.Stub.asInterface(service);
            try {
                mParrotService.startUpdate();
            } catch (Exception e) {
                // doesn't matter
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mParrotService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zik_updating_firmware);
        setTitle(getResources().getString(R.string.system));
        textStep = (ParrotTextView) findViewById(R.id.textStep);
        // Heading is the updating text, a space, the available version from ZikOptions, then " :".
        // For example, version 2.05 gives "<updating text> 2.05 :".
        StringBuilder strBldr = new StringBuilder();
        strBldr.append(getResources().getText(R.string.updating_firmware));
        strBldr.append(" ");
        strBldr.append(ZikOptions.getInstance(this).getAvailableUpdate());
        strBldr.append(" :");
        textStep.setText(strBldr.toString());

        textPercentDownload = (ParrotTextView) findViewById(R.id.textPercentDownload);
        progressBarDownload = (ProgressBar) findViewById(R.id.progressBarDownload);

        // mReceiver reveals these rows the first time their stage reports, and only if they are
        // INVISIBLE at that point. If the layout started them visible, the earlier bar would never
        // be set to 100.
        linearPercentTransfer = (LinearLayout) findViewById(R.id.linearUpdateTransfer);
        textPercentTransfer = (ParrotTextView) findViewById(R.id.textPercentTransfer);
        progressBarTransfer = (ProgressBar) findViewById(R.id.progressBarTransfer);

        linearPercentInstallation = (LinearLayout) findViewById(R.id.linearUpdateInstallation);
        textPercentInstallation = (ParrotTextView) findViewById(R.id.textPercentInstallation);
        progressBarInstallation = (ProgressBar) findViewById(R.id.progressBarInstallation);

        setSwip(false);
        // Registered here and released in onDestroy, not in onResume/onPause, so progress keeps
        // updating while the activity is paused.
        registerReceiver(mReceiver, filterDownloadProgress);
        registerReceiver(mReceiver, filterTransferProgress);
        registerReceiver(mReceiver, filterInstallationProgress);
        registerReceiver(mMessageReceiver, filterMessage);
        // BIND_AUTO_CREATE creates ParrotService if needed; the update itself begins in
        // onServiceConnected.
        bindService(new Intent(this, ParrotService.class), mParrotConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Each receiver and the binding were made once in onCreate, so each is released once here.
        unregisterReceiver(mReceiver);
        unregisterReceiver(mMessageReceiver);
        unbindService(mParrotConnection);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Updates the download, transfer and installation progress of the firmware update
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The "size" extra is used as a percent; if it is missing, the bar shows 0 %.
            if (action.equals("com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_DOWNLOAD_PROGRESS")) {

                int size = intent.getIntExtra("size", 0);
                setProgresBarDownload(size);

            } else if (action.equals("com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_TRANSFER_PROGRESS")) {

                // The first transfer report means the download is done. The download bar is set to
                // 100 and the transfer row appears, so a download whose last report was 97 still
                // ends at 100 %.
                if (linearPercentTransfer.getVisibility() == View.INVISIBLE) {
                    setProgresBarDownload(100);
                    linearPercentTransfer.setVisibility(View.VISIBLE);
                }
                int size = intent.getIntExtra("size", 0);
                setProgresBarTransfer(size);

            } else if (action.equals("com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_INSTALLATION_PROGRESS")) {

                // Same step for the next stage: the first installation report sets the transfer
                // bar to 100 and shows the installation row.
                if (linearPercentInstallation.getVisibility() == View.INVISIBLE) {
                    setProgresBarTransfer(100);
                    linearPercentInstallation.setVisibility(View.VISIBLE);
                }
                int size = intent.getIntExtra("size", 0);
                setProgresBarInstallation(size);
            }
        }
    };


    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_MES")) {
                // 250 is the fallback for a missing extra; it matches no case, so the default
                // branch ignores it.
                final int state = intent.getIntExtra("state", 250);
                switch (state) {
                    case DIALOG_ERROR:
                        showMyDialog(DIALOG_ERROR);
                        break;
                    case DIALOG_SUCCESSFUL:
                        showMyDialog(DIALOG_SUCCESSFUL);
                        break;
                    case DIALOG_SUCCESSFUL_RECONNECT:
                        showMyDialog(DIALOG_SUCCESSFUL_RECONNECT);
                        break;
                    case ACTION_FREEZEN:
                        startInformActivity();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Writes the same integer to the label and the bar; for example, 42 gives "42 %" and progress
     * 42. The label shows the raw number, while ProgressBar clamps it to its own range.
     */
    private void setProgresBarDownload(int percent) {
        textPercentDownload.setText(String.valueOf(percent) + " %");
        progressBarDownload.setProgress(percent);
    }

    private void setProgresBarTransfer(int percent) {
        textPercentTransfer.setText(String.valueOf(percent) + " %");
        progressBarTransfer.setProgress(percent);
    }

    private void setProgresBarInstallation(int percent) {
        textPercentInstallation.setText(String.valueOf(percent) + " %");
        progressBarInstallation.setProgress(percent);
    }

    /**
     * Builds and shows a new dialog only when none exists or the last one is closed. Result
     * broadcasts that arrive while a dialog is up are therefore ignored.
     */
    private void showMyDialog(int id) {
        if (mDialog == null || !mDialog.isShowing()) {
            mDialog = onCreateDialog(id);
            mDialog.show();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ERROR:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.the_installation_failed)
                        .setPositiveButton(R.string.alert_dialog_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // After a failure with no active network,
                                        // Connector.disconnect is called before leaving; any error
                                        // from it is ignored. SystemActivity opens either way.
                                        if (!isNetworkConnected()) {
                                            try {
                                                Connector.getInstance().disconnect();
                                            } catch (Exception e) {
                                                // doesn't matter
                                            }
                                        }
                                        startSystemActivity();
                                    }
                                }).create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                break;
            case DIALOG_SUCCESSFUL:
                // A success code means installation has finished, so the bar is set to 100 before
                // the dialog appears.
                setProgresBarInstallation(100);
                // This branch also stores the dialog in mDialog here; showMyDialog then assigns
                // the same object again.
                mDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.the_installation_was_successful)
                        .setPositiveButton(R.string.alert_dialog_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        startSystemActivity();
                                    }
                                })
                        .create();
                mDialog.setCancelable(false);
                mDialog.setCanceledOnTouchOutside(false);
                dialog = mDialog;
                break;
            case DIALOG_SUCCESSFUL_RECONNECT:
                // Same as plain success, but the dialog shows a message body rather than a title.
                setProgresBarInstallation(100);
                dialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.the_installation_was_successful_reconnect_it)
                        .setPositiveButton(R.string.alert_dialog_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        startSystemActivity();
                                    }
                                })
                        .create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    /**
     * Finishing triggers onDestroy, which unregisters both receivers and unbinds the service once
     * the user moves on.
     */
    private void startSystemActivity() {
        Intent intent = new Intent();
        intent.setClass(this, SystemActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Same as startSystemActivity, but it opens RemoveBatteryActivity.
     */
    private void startInformActivity() {
        Intent intent = new Intent();
        intent.setClass(this, RemoveBatteryActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Back never closes this screen; it ends only through startSystemActivity or
     * startInformActivity.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    /**
     * Returns true whenever getActiveNetworkInfo reports any active network, and false when it
     * returns null.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null;
    }

}

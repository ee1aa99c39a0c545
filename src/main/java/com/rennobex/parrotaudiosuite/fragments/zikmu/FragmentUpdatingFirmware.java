/*
 * Shows the progress of a firmware update to the Zikmu device and, when it ends, a dialog that
 * sends the user back. onResume locks the back key, registers one receiver for the progress and
 * message broadcasts, and binds ParrotService; onPause undoes all three and closes any open
 * dialog. A progress broadcast carries the percentage in the "size" extra, and reaching 100 or
 * getting the message broadcast opens the success dialog. On each bind, a service that reports no
 * update running also jumps the bar to 100 and opens the dialog. Both paths write to views built
 * in onCreateView, so that must run first.
 */
package com.rennobex.parrotaudiosuite.fragments.zikmu;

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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.rennobex.parrotaudiosuite.activity.BaseActivity;
import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.aidl.IParrotRemoteService;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;
import com.rennobex.parrotaudiosuite.service.ParrotService;
import com.rennobex.parrotaudiosuite.ui.ParrotTextView;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;

public class FragmentUpdatingFirmware extends Fragment {

  /**
   * Id accepted by showDialog; it is the only case handled there, so any other id shows nothing
   * and returns null.
   */
  public static final int DIALOG_SUCCESSFUL  = 222;

  /**
   * Action whose "size" extra is the current percentage.
   */
  private IntentFilter    filter2            = new IntentFilter(
      "com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_UPDATE_PROGRESS");
  /**
   * Action that means the update has finished, with no payload read.
   */
  private IntentFilter    filter3            = new IntentFilter("com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_MES");

  private ParrotTextView textStep, textPercent;
  private IParrotRemoteService mParrotService;
  private ZikmuOptions zikMuOprions;
  private ProgressBar progressBar;
  private Dialog mDialog;

  /**
   * One receiver serves both filters and tells them apart by action string; it runs on the main
   * thread, so it may touch the views directly.
   */
  private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
                                              @Override
                                              public void onReceive(Context context, Intent intent) {
                                                final String action = intent
                                                    .getAction();
                                                if (action
                                                    .equals("com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_UPDATE_PROGRESS")) {
                                                  // A missing extra reads as 0, which only resets the
                                                  // bar.
                                                  int size = intent
                                                      .getIntExtra(
                                                          "size",
                                                          0);
                                                  // At 100 the dialog opens first and the bar is then
                                                  // set to "100%" behind it.
                                                  if (size == 100)
                                                    showDialog(DIALOG_SUCCESSFUL);
                                                  setProgresBar(size);
                                                } else if (action
                                                    .equals("com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_MES"))
                                                  showDialog(DIALOG_SUCCESSFUL);
                                              }
                                            };
                                            
  /**
   * Catches an update that ended while the fragment was paused, when no final broadcast would
   * reach it.
   */
  private ServiceConnection mParrotConnection = new ServiceConnection() {
                                                public void onServiceConnected(ComponentName className, IBinder service) {
                                                  mParrotService = IParrotRemoteService.Stub.asInterface(service);
                                                  try {
                                                    // If the remote call fails, the exception is dropped
                                                    // and the screen stays as it was.
                                                    if (!mParrotService.isSafirUpdating()){
                                                      setProgresBar(100);
                                                      showDialog(DIALOG_SUCCESSFUL);
                                                    }
                                                  } catch (RemoteException e) {
                                                  }
                                                }

                                                public void onServiceDisconnected(ComponentName className) {
                                                  mParrotService = null;
                                                }
                                              };                                              

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_zikmu_updating_firmware,
        container, false);
    
    // Shared options object; its getShowAvvVers value is appended to the heading.
    zikMuOprions = ZikmuOptions.getInstance(getActivity());

    textStep = (ParrotTextView) v
        .findViewById(R.id.textStep);
    String version = getActivity().getString(R.string.updating_firmware);
    // The heading is the updating_firmware text, one space, then that version value.
    version += " "+zikMuOprions.getShowAvvVers();
    textStep.setText(version);

    textPercent = (ParrotTextView) v.findViewById(R.id.textPercent);

    progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
    return v;
  }

  @Override
  public void onResume() {
    super.onResume();
    
    // Reports this screen to analytics on every resume, not only the first.
    GoogleAnaliticsUtil.sendView(getString(R.string.track_zikmu_firmware_update));
    
    ((BaseActivity) getActivity()).setLockBackPressed(true);

    // The same receiver is registered twice, once per filter; the single unregisterReceiver in
    // onPause removes both.
    getActivity().registerReceiver(mReceiver, filter2);
    getActivity().registerReceiver(mReceiver, filter3);
    
    // BIND_AUTO_CREATE starts the service if needed; onServiceConnected arrives later, on the main
    // thread.
    getActivity().bindService(new Intent(getActivity(), ParrotService.class),
        mParrotConnection, Context.BIND_AUTO_CREATE);
  }

  @Override
  public void onPause() {
    ((BaseActivity) getActivity()).setLockBackPressed(false);
    getActivity().unregisterReceiver(mReceiver);
    getActivity().unbindService(mParrotConnection);
    // The next resume's bind shows the dialog again once the update has ended.
    if (mDialog != null)
      mDialog.dismiss();
    super.onPause();
  }  
  
  /**
   * Writes the same value to the label and the bar, e.g. 42 gives "42%" and progress 42.
   */
  private void setProgresBar(int percent) {
    textPercent.setText(String.valueOf(percent) + "%");
    progressBar.setProgress(percent);
  }  
  
  /**
   * A local variable shadows the field here; it only carries the new dialog out as the return
   * value.
   */
  protected Dialog showDialog(int id) {
    Dialog mDialog = null;
    switch (id) {
      case DIALOG_SUCCESSFUL:
        // Closing the previous dialog keeps repeated triggers (progress 100, then the message,
        // then a re-bind) from stacking dialogs.
        if (this.mDialog != null)
          this.mDialog.dismiss();
        this.mDialog = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.firmware_is_up_to_date)
            .setPositiveButton(R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                  // Unlocks the back key first, so the following onBackPressed leaves the screen
                  // instead of being held.
                  public void onClick(DialogInterface dialog, int whichButton) {
                    // must be locked to false
                    ((BaseActivity) getActivity()).setLockBackPressed(false);
                    ((BaseActivity) getActivity()).onBackPressed();
                  }
                }).create();
        mDialog = this.mDialog;
        this.mDialog.show();
        break;
    }
    return mDialog;
  }  

}

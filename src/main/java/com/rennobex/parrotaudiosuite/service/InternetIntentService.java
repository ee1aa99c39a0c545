/*
 * Runs firmware-availability checks one Intent at a time on the IntentService worker thread,
 * choosing the job from the int extra EXTRA_EVENT_NAME. The Zik check picks a debug or release
 * URL, downloads an XML document with HttpManager, and parses a version and a file URL from it. It
 * also asks for the file's length, then broadcasts ACTION_ZIK_AVAILABLE_FIRMWARE with version, URL
 * and size, or broadcasts NETWORK_ERROR. The Zikmu check does the same without the size, and on
 * failure it only logs. Results travel only as broadcasts, so callers must have a receiver
 * registered for these actions to see any outcome.
 */
package com.rennobex.parrotaudiosuite.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.util.AppConfig;
import com.rennobex.parrotaudiosuite.util.HttpManager;
import com.rennobex.parrotaudiosuite.xmlparser.ZikXmlParser;

import java.io.InputStream;

public class InternetIntentService extends IntentService {

  private static final String TAG                                        = "InternetIntentService";

  public static final int     RESULT_OK                                  = 200;

  /**
   * Used as an action string, not an extra: the failure broadcast has this as its action and
   * carries no data.
   */
  public static final String  NETWORK_ERROR                              = "NETWORK_ERROR";

  public static final String  ACTION_ZIK_FIRMWARE_DOWNLOADED             = "com.rennobex.parrotaudiosuite.service.InternetIntentService.ACTION_ZIK_FIRMWARE_DOWNLOADED";

  public static final String  ACTION_ZIKMU_AVAILABLE_FIRMWARE            = "com.rennobex.parrotaudiosuite.service.InternetIntentService.ACTION_ZIKMU_AVAILABLE_FIRMWARE";

  public static final String  ACTION_ZIK_AVAILABLE_FIRMWARE              = "com.rennobex.parrotaudiosuite.service.InternetIntentService.ACTION_ZIK_AVAILABLE_FIRMWARE";

  /**
   * Extra keys shared by the request Intent and the result broadcasts.
   */
  public static final String  EXTRA_VERSION                              = "extra_version";

  public static final String  EXTRA_URL                                  = "extra_url";

  public static final String  EXTRA_EVENT_NAME                           = "extra_name_action";

  public static final String  EXTRA_SIZE                                 = "extra_size";

  /**
   * Values for EXTRA_EVENT_NAME; any other value, or none, falls to the default branch.
   */
  public static final int     EVENT_CHECK_ZIK_AVAILALE_FIMRWARE          = 101;

  public static final int     EVENT_CHECK_ZIKMU_AVAILALE_FIMRWARE        = 102;

  public static final int     EVENT_ZIK_DOWNLOAD_FIMRWARE                = 103;

  public InternetIntentService() {
    // Name given to the worker thread.
    super("com.rennobex.parrotaudiosuite.service.InternetIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // -1 is the value used when the extra is absent; it matches no case, so it is logged as an
    // incorrect action.
    int event = intent.getIntExtra(EXTRA_EVENT_NAME, -1);
    switch (event) {
      case EVENT_CHECK_ZIK_AVAILALE_FIMRWARE:
        zikAvailableVersion();
        break;
      case EVENT_CHECK_ZIKMU_AVAILALE_FIMRWARE:
        zikMuAvailableVersion();
        break;
      case EVENT_ZIK_DOWNLOAD_FIMRWARE:
        String url = intent.getStringExtra(EXTRA_URL);
        String version = intent.getStringExtra(EXTRA_VERSION);
        int size = intent.getIntExtra(EXTRA_SIZE, 0);
        if (url == null || version == null || size <= 0) {
          Log.d(TAG, "Incorrect incomming data");
        }
        break;
      default:
        Log.d(TAG, "Incorrect action");
        break;
    }
  }

  private void zikAvailableVersion() {
    String zikCheckAvailableUpdateUrl;
    // AppConfig.isDebug decides between the debug and the release check address.
    if (AppConfig.isDebug(this)) {
      zikCheckAvailableUpdateUrl = (String) getResources().getText(
          R.string.url_check_available_update_dbg);
    } else {
      zikCheckAvailableUpdateUrl = (String) getResources().getText(
          R.string.url_check_available_update);
    }

    Log.d(TAG, "check Zik available firmware url = "
        + zikCheckAvailableUpdateUrl);
    // A null stream is taken to mean the request failed.
    InputStream in = HttpManager.getData(zikCheckAvailableUpdateUrl);

    if (in == null) {
      Log.d(TAG, "error cheking Zik availabele frimware");
      sendBroadcast(new Intent(NETWORK_ERROR));
    } else {
      ZikXmlParser zikXmlParser = new ZikXmlParser();
      // The parser's result is read by position: element 0 is the version and element 1 the
      // download URL, and either may be null.
      String[] temp = zikXmlParser.loadAvailableVersion(in);
      String updateVersion = temp[0];
      String updateUrl = temp[1];
      // The size comes from a second request for the firmware file's length; zero or less counts
      // as failure below.
      int size = HttpManager.getLength(updateUrl);
      Log.d(TAG, "zik update version - " + updateVersion + " update url - "
          + updateUrl + " size " + size);
      // Any missing piece sends the same NETWORK_ERROR broadcast as a failed download, so
      // receivers cannot tell the two apart.
      if (updateVersion == null || updateUrl == null || size <= 0) {
        Log.d(TAG, "error pars xml");
        sendBroadcast(new Intent(NETWORK_ERROR));
      } else {
        Intent res = new Intent();
        res.setAction(ACTION_ZIK_AVAILABLE_FIRMWARE);
        res.putExtra(EXTRA_VERSION, updateVersion);
        res.putExtra(EXTRA_URL, updateUrl);
        res.putExtra(EXTRA_SIZE, size);
        sendBroadcast(res);
      }
    }
  }

  private void zikMuAvailableVersion() {
    String zikmuCheckAvailableUpdateUrl = (String) getResources().getText(
        R.string.url_check_available_update_zikmu);

    Log.d(TAG, "check ZIKMU available firmware url = "
        + zikmuCheckAvailableUpdateUrl);
    InputStream in = HttpManager.getData(zikmuCheckAvailableUpdateUrl);

    // Unlike the Zik path, a failure here sends no broadcast, so a caller waiting for a Zikmu
    // result gets nothing back.
    if (in == null) {
      Log.d(TAG, "error cheking Zik availabele frimware");
    } else {
      ZikXmlParser zikXmlParser = new ZikXmlParser();
      String[] temp = zikXmlParser.loadAvailableVersion(in);
      String updateVersion = temp[0];
      String updateUrl = temp[1];
      Log.d(TAG, "zikmu update version - " + updateVersion + " update url - "
          + updateUrl);
      // The result holds no size extra; only the version and URL are required.
      if (updateVersion == null || updateUrl == null) {
        Log.d(TAG, "error pars xml");
      } else {
        Intent res = new Intent();
        res.setAction(ACTION_ZIKMU_AVAILABLE_FIRMWARE);
        res.putExtra(EXTRA_VERSION, updateVersion);
        res.putExtra(EXTRA_URL, updateUrl);
        sendBroadcast(res);
      }
    }
  }
}

/*
 * Application class that, when the process starts, loads app configuration, turns on ACRA crash
 * reporting only if the config allows it, initializes analytics and starts ParrotService. It also
 * keeps one process-wide flag for whether the user has left the app, which activities set and
 * read.
 */
package com.rennobex.parrotaudiosuite;

import android.app.Application;
import android.content.Intent;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.service.ParrotService;
import com.rennobex.parrotaudiosuite.util.AppConfig;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY",
mode = ReportingInteractionMode.DIALOG,
resDialogText = R.string.crash_dialog_text, resDialogIcon = android.R.drawable.ic_dialog_info,
resDialogTitle = R.string.app_name,
resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
resDialogOkToast = R.string.crash_dialog_ok_toast
)
public class ParrotAudioSuite extends Application {

	/**
	 * Static, so every activity in the process shares it; it starts false and is only changed
	 * through setBG.
	 */
	private static boolean appInBG = false;

	public static void setBG(boolean appIsBG) {
		ParrotAudioSuite.appInBG = appIsBG;
	}

	public static boolean isAppInBG() {
		return appInBG;
	}

	@Override
	public void onCreate() {
		AppConfig.initConstants(this);
		if (AppConfig.isEnableReport(this)) {
		    ACRA.init(this);
		}
		GoogleAnaliticsUtil.init(this);
		startService(new Intent(this, ParrotService.class));
		super.onCreate();
	}
}

/*
 * Shows a help web page in a WebView, choosing one of two URL resources from the is_safir flag,
 * which is read from the activity intent's extras or, failing those, from the fragment arguments.
 * onCreateView reads the flags and configures the WebView, and onActivityCreated installs the
 * client that handles anchor jumps and load errors. onResume hides the error panel and, when a
 * connection exists, posts the URL to DelayHandler, which loads it 400 ms later. onPause hides the
 * view, stops loading and removes any pending load message. usb can come from setUsb or from an
 * intent extra.
 */
package com.rennobex.parrotaudiosuite.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.activity.zikmu.TabletActivity;
import com.rennobex.parrotaudiosuite.ui.ParrotTextView;
import com.rennobex.parrotaudiosuite.util.AppConfig;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;
import com.rennobex.parrotaudiosuite.util.HttpManager;

public class FragmentHelpDesk extends Fragment {
    private static final boolean DEBUG = false;
    private static final String TAG = "FragmentHelpDesk";
    private WebView webView;
    private DelayHandler mHandler;
    private RelativeLayout mProgress;

    private ParrotTextView textError;

    private LinearLayout linearError;

    /**
     * Holds helpdesk_option from the extras, or -1 when it is absent; only the value 1 causes the
     * anchor jump, and only when usb is false.
     */
    int option;

    /**
     * When true, it takes precedence over option, and the first finished page jumps to the USB
     * anchor instead.
     */
    boolean usb;

    boolean firstPage = true;

    boolean isZikMu = false;

    private String url;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_helpdesk,
				container, false);

		// Fragment arguments are used only when the intent carries no extras at all, so an intent
		// with unrelated extras hides the arguments.
		final Intent intent = getActivity().getIntent();
		Bundle bundle = intent.getExtras();
		// The no-argument Handler constructor binds to the looper of the calling thread, which
		// here is the UI thread running onCreateView.
		mHandler = new DelayHandler();
		
		if (bundle == null) {
			bundle = getArguments();
		}

		if (bundle != null) {
			isZikMu = bundle.getBoolean("is_safir", false);
			option = bundle.getInt("helpdesk_option", -1);
		}

		// A true value from setUsb is kept, so the intent extra can only turn usb on, never off.
		if (!usb) {
			usb = intent.getBooleanExtra("usb", false);
		}

		// The cast assumes a tablet host running with is_safir set is a TabletActivity. textError
		// is looked up in the activity layout rather than the fragment view, so it stays null on
		// phones.
		if (AppConfig.isTablet(getActivity())) {
			if (isZikMu) {
				TabletActivity ta = (TabletActivity) getActivity();
				ta.clearSelection();
				ta.selectHelpDesk();
			}
			textError = (ParrotTextView) getActivity().findViewById(R.id.textError);
		}
		

		if (isZikMu) {
			// getText returns a CharSequence, and the cast relies on the resource being a plain,
			// unstyled string.
			url = (String) getResources().getText(R.string.url_helpdesk_zikmu);
		} else {
			url = (String) getResources().getText(R.string.url_helpdesk);
		}
		Log.e("com.rennobex.parrotaudiosuite.fragments_FragmentHelpDesk.java", "onCreateView url" + url);

		
		webView = (WebView) v.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        if (!AppConfig.isTablet(getActivity())) {
        	// Phones start at an initial scale of 1 percent, while tablets keep the WebView
        	// default scale.
        	webView.setInitialScale(1);
        }
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        
        mProgress = (RelativeLayout) v.findViewById(R.id.progressHelpDesk);
        
        // The spinner is hidden only when progress reaches 100; each onResume shows it again.
        webView.setWebChromeClient(new WebChromeClient() { 
        	   public void onProgressChanged(WebView view, int progress) { 
        	     if(progress == 100) mProgress.setVisibility(View.GONE);
        	   } 
        	 });
        
        linearError = (LinearLayout) v.findViewById(R.id.linearError);
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (isZikMu) {
			GoogleAnaliticsUtil.sendView(getString(R.string.track_zikmu_helpdesk));
		} else {
			GoogleAnaliticsUtil.sendView(getString(R.string.track_zik_helpdesk));
		}
		
		// The view may have been hidden by onPause or by showError.
		webView.setVisibility(View.VISIBLE);
		
		mProgress.setVisibility(View.VISIBLE);
		// The error panel of an earlier resume without a connection goes; showError brings it back.
		linearError.setVisibility(View.GONE);
		
		// Without a connection, no load is attempted and the error panel is shown at once.
		if(HttpManager.isInternet(getActivity())) {
	        Message msg = new Message();
	        msg.what = 0;
	        msg.obj = url;
	        
	        // The message uses what 0, so onPause's removeMessages(0) cancels the load if the
	        // fragment pauses within the 400 ms delay.
	        mHandler.sendMessageDelayed(msg, 400);
		} else {
			showError();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();

		if (webView != null) {
			webView.setVisibility(View.GONE);
			webView.stopLoading();
			mHandler.removeMessages(0);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs after onCreateView, so webView already exists here.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The anchor jump happens only on the first finished page. `firstPage` is cleared on
				// every finish and never set back, so later resumes and reloads stay at the top.
				if (usb) {
					if (firstPage) {
						// The javascript: URL assigns the anchor to location.href, which makes the
						// loaded page scroll to that section.
						view.loadUrl("javascript:location.href=\"#maj_usb\"");
					}
				} else {
					if (option == 1 && firstPage) {
						view.loadUrl("javascript:location.href=\"#maj_ancre\"");
					}
				}
				firstPage = false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.i("WEB_VIEW_TEST", "error code:" + errorCode);
				// textError is non-null only on tablets, so on phones a load error leaves the
				// WebView visible and the error panel hidden.
				if (textError != null) {
					textError
							.setText(R.string.server_is_not_available);
					showError();
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}

	/**
	 * Replaces both the spinner and the page with the error panel; the next onResume reverses
	 * this.
	 */
	private void showError() {
		mProgress.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);

		linearError.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Has an effect only before the first page finishes, because onPageFinished reads usb just
	 * once while firstPage is still true.
	 */
	public void setUsb(boolean usb) {
		this.usb = usb;
	}
	
	/**
	 * Treats every message's obj as a URL string, whatever its what value.
	 */
	private class DelayHandler extends Handler {
		public void handleMessage(Message msg)
		{
			webView.loadUrl((String) msg.obj);
		}
	}
}

/*
 * Shows an HTML challenge in a WebView inside a window marked secure. onCreate loads the initial
 * HTML from the shared session's engine properties. onStop sets stopped. The next onResume then
 * loads the refresh HTML and clears stopped, but only when that HTML is non-empty. Otherwise
 * stopped stays true and later resumes try again. loadHtml does every load: it sets up the toolbar
 * and cancel button, turns off file access and JavaScript, and installs a ChallengeWebViewClient.
 * submitResult forwards a status string to startAuthentication.
 */
package com.alrovan.ipworks3ds.sdk.core;

import app.StringDecoder;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.challenge.ui.ChallengeActivity;
import app.challenge.ui.ChallengeWebViewClient;
import app.challenge.ui.ChallengeRegistry;

import com.talvarex.R;

import app.license.SslConnection;

/**
 * A ChallengeUI for Web type challenges
 **/
public class ClientWebChallengeListener extends ChallengeActivity {
	public boolean stopped=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_nsoftwaresdk_html);

		SslConnection connection = ChallengeRegistry.instance.getSession().engine;
		// A null engine yields an empty page rather than an exception.
		String html = connection == null ? "" : connection.properties.initialHtml.getValue();
		loadHtml(html);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (this.stopped) {
			SslConnection connection = ChallengeRegistry.instance.getSession().engine;
			String html = connection == null ? "" : connection.properties.refreshHtml.getValue();
			if (html != null && html.length() > 0) {
				WebView webView = (MyWebView) findViewById(R.id.htmlWebView);
				// Stops any load still in progress before the refresh content replaces it.
				webView.stopLoading();
				loadHtml(html);
				// Cleared only after a successful refresh load, so an empty refreshHtml leaves the
				// screen marked stopped.
				this.stopped = false;
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		this.stopped = true;
	}

	/**
	 * Submits the given result for this challenge
	 * @param transStatus the result to submit
	 */
	public void submitResult(String transStatus) {
		onFormSubmit(transStatus, this);
	}

	@Override
	public void onResendClicked(AppCompatActivity activity) {
		startAuthentication(null, activity, true);
	}

	public void onFormSubmit(String formData, AppCompatActivity activity) {
		startAuthentication(formData, activity, false);
	}

	public final void loadHtml(String html) {
		StringDecoder.decode("", 63);
		StringDecoder.decode("", 90);
		// Toolbar and cancel-button setup runs on each load, including refreshes.
		StringDecoder.applyToolbar(getWindow(), getIntent());
		bindCancelButton(this);
		MyWebView webView = (MyWebView) findViewById(R.id.htmlWebView);
		WebSettings settings = webView.getSettings();
		// File access, file-URL cross access and JavaScript are all disabled before any content
		// loads.
		settings.setAllowFileAccess(false);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setJavaScriptEnabled(false);
		// The three interface removals apply only on API levels 11 through 18.
		if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 19) {
			webView.removeJavascriptInterface(StringDecoder.decode("", 5));
			webView.removeJavascriptInterface(StringDecoder.decode("", 3));
			webView.removeJavascriptInterface(StringDecoder.decode("", 171));
		}
		webView.setWebViewClient(new ChallengeWebViewClient(this));
		// Loads with an empty base URL and a null history URL.
		webView.loadDataWithBaseURL("", html, StringDecoder.decode("", 98), StringDecoder.decode("", 495), null);
	}
}

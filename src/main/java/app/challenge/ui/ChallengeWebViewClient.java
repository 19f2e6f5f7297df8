/*
 * Routes a challenge WebView's traffic. Page navigations go to handleUrl, and resource requests
 * from both interception overloads go to interceptUri. A navigation whose scheme, host and path
 * all match fixed values has its query passed to the listener as the result, and other navigations
 * are only logged. Every intercepted request gets an empty response, so the page loads no outside
 * resources.
 */
package app.challenge.ui;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrovan.ipworks3ds.sdk.core.ClientWebChallengeListener;

import java.io.ByteArrayInputStream;

import app.StringDecoder;

public class ChallengeWebViewClient extends WebViewClient {

	/**
	 * Must be non-null when a matching URL arrives, since handleUrl calls it without a check.
	 */
	public ClientWebChallengeListener listener;

	public ChallengeWebViewClient(ClientWebChallengeListener listener)
	{
		this.listener = listener;
	}

	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		return interceptUri(request.getUrl());
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}

	/**
	 * A null path counts as a match, so interceptUri skips its log line for such URIs.
	 */
	public final boolean hasChallengePath(Uri uri) {
		if(uri.getPath() != null)
		{
			if(!uri.getPath().equals(
					StringDecoder.decodeString("", 94+28))
			) { return false; }
		}
		return true;
	}

	public boolean handleUrl(String url) {
		// Always true, so the WebView never loads any navigation itself, whether it matches or
		// not.
		boolean override = true;
		if(url != null && url.length() != 0)
		{
			Uri uri = Uri.parse(url);
			if(isChallengeUri(uri))
			{
				String result = uri.getQuery();
				// An empty or absent query is dropped without notifying the listener.
				if(result != null && result.length() > 0)
				{
					listener.submitResult(result);
				}
			}
			else
			{
				ChallengeRegistry.instance.logMessage(
						StringDecoder.decode(3339, "") + url
				);
			}
		}
		return override;
	}

	@SuppressWarnings("deprecation")
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		WebResourceResponse response = null;
		if(url != null)
		{
			response = interceptUri(Uri.parse(url));
		}
		return response;
	}

	public boolean isChallengeUri(Uri uri) {
		// All three parts compare case-insensitively, and a null host, scheme or path fails the
		// check.
		return StringDecoder.decode(120, "").equalsIgnoreCase(uri.getHost())
				&& StringDecoder.decode(15+80, "").equalsIgnoreCase(uri.getScheme())
				&& StringDecoder.decode(-8-30, "").equalsIgnoreCase(uri.getPath());
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return handleUrl(url);
	}

	/**
	 * Logs only URIs that fail both the full match and the path check, then answers any URI with a
	 * zero-length body.
	 */
	public final WebResourceResponse interceptUri(Uri uri) {
		if(!isChallengeUri(uri))
		{
			if(!hasChallengePath(uri))
			{
				ChallengeRegistry.instance.logMessage(
						StringDecoder.decodeString("", 48 + 41) + uri.toString()
				);
			}
		}
		return new WebResourceResponse(
				StringDecoder.decodeString("", -7-4),
				ChallengeRegistry.charset.toString(),
				new ByteArrayInputStream(new byte[0])
		);
	}
}

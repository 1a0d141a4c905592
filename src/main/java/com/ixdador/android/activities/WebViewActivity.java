/*
 * Opens a URL either through an implicit ACTION_VIEW intent or inside this activity's WebView with
 * extra HTTP headers. The static launchWebView overloads build the intent. Only when a header map
 * is given do they copy the headers into a Bundle extra and pin the intent to a concrete
 * WebViewActivity class. onCreate treats that Bundle's presence as the signal to render the page
 * rather than finish at once. Once the page is shown, a WebViewClient toggles the progress view
 * and reports start, success and failure to Analytics, a WebChromeClient keeps the toolbar title
 * in step with the page, and onStart/onStop bracket screen-time tracking.
 */
package com.ixdador.android.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.analytics.AnalyticsTimeTracker;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.utils.ApplicationUtils;
import com.ixdador.android.utils.DroidUtils;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class WebViewActivity extends BaseActivity {
	/**
	 * Intent extra keys; HEADERS holds a Bundle mapping header name to value, which onCreate reads
	 * back.
	 */
	private static final String URL = "_EXTRA_URL_";
	private static final String HEADERS = "_EXTRA_HEADERS_";
	protected Toolbar toolbar;

	public static void launchWebView(Context context, String url) {
		launchWebView(context, url, null);
	}

	public static void launchWebView(Context context, String url,
									 Map<String, String> headers) {
		launchWebView(context, url, headers, WebViewActivity.class);
	}

	/**
	 * The class parameter lets a subclass be launched with the same intent layout.
	 * FLAG_ACTIVITY_NEW_TASK is set so the call also works from a Context that is not an activity.
	 */
	protected static void launchWebView(Context context, String url,
									 Map<String, String> headers, Class<? extends WebViewActivity> activity) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri data = Uri.parse(url);
		intent.setData(data);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Without headers no component is set, so the system resolves the ACTION_VIEW intent to
		// whatever handles the URL. An empty map still counts as headers and targets this
		// activity.
		if (headers != null) {
			Bundle extras = new Bundle();
			for (Map.Entry<String, String> header : headers.entrySet()) {
				extras.putString(header.getKey(), header.getValue());
				}
			intent.putExtra(HEADERS, extras);
			ComponentName componentName = new ComponentName(context, activity);
			intent.setComponent(componentName);
			}

		context.startActivity(intent);
	}

	private View loadingProgressView;
	private WebView webView;

	@Override
	protected void onStart() {
		super.onStart();			
		AnalyticsTimeTracker.getInstance().startTrackingScreen(
				"Embedded Web");
	};

	@Override
	protected void onStop() {
		super.onStop();			
		AnalyticsTimeTracker.getInstance().stopTrackingScreen(
				"Embedded Web");
	};
	
	@Override
	public void onBackPressed() {
		// Back steps through the WebView's history first and only leaves the activity when there
		// is no history left.
		if (webView.canGoBack()) {
			Analytics.getInstance().logButtonPress("back");
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle headers = getIntent().getBundleExtra(HEADERS);
		// A missing headers Bundle means the activity was not started by a headers-carrying
		// launchWebView call, so it finishes without inflating any layout.
		boolean launchExternal = headers == null;

		if (launchExternal) {
			finish();
		} else {
			setContentView(R.layout.activity_web_view);
			setTitle(R.string.loading);
			toolbar = (Toolbar) findViewById(R.id.action_bar);
			setSupportActionBar(toolbar);
			DroidUtils.setNavigationIcon(this, toolbar,
					R.drawable.ic_back, 0);
			toolbar.setTitle(getTitle());
			FontChanger.changeTypeface(this, toolbar, "Roboto-Regular.ttf");
			webView = (WebView) findViewById(R.id.web_view);
			loadingProgressView = findViewById(android.R.id.progress);
			
			WebSettings webSettings = webView.getSettings();
			webSettings.setUserAgentString(ApplicationUtils.getWebViewUserAgent());
			webSettings.setJavaScriptEnabled(true);

			webView.setWebViewClient(new WebViewClient() {

				// Returning false lets the WebView load the new URL itself, keeping in-page
				// navigation inside this activity; the spinner is shown right away.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					loadingProgressView.setVisibility(View.VISIBLE);
					return false;
				}

				@Override
				public void onPageStarted(WebView view, String url,
										  Bitmap favicon) {
					loadingProgressView.setVisibility(View.VISIBLE);
					Analytics.getInstance().logWebRequest(Uri.parse(url));
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					loadingProgressView.setVisibility(View.GONE);
					Analytics.getInstance().logWebRequestSuccess(Uri.parse(url));
					super.onPageFinished(view, url);
				}

				@Override
				public void onReceivedSslError(WebView view,
											   SslErrorHandler handler, SslError error) {
					// Certificate errors are never accepted; the load does not proceed.
					handler.cancel();
					loadingProgressView.setVisibility(View.GONE);
				}

				@Override
				public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
					loadingProgressView.setVisibility(View.GONE);
					Analytics.getInstance().logWebRequestFailure(Uri.parse(failingUrl));
				}
			});

			webView.setWebChromeClient(new WebChromeClient() {

				@Override
				public void onReceivedTitle(WebView view, String title) {
					// An empty page title falls back to the authority (host and optional port) of
					// the URL the WebView originally requested.
					if(!TextUtils.isEmpty(title))
						toolbar.setTitle(title);
					else{
						Uri uri = Uri.parse(view.getOriginalUrl());
						toolbar.setTitle(uri.getAuthority());
					}
				}

			});

			Intent intent = getIntent();
			String url = intent.getData().toString();

			// The Bundle entries are copied back into a map because loadUrl takes headers as a
			// Map; WebView sends these extra headers with this initial request only.
			final Map<String, String> headersMap = new HashMap<String, String>(
					headers.size());
			for (String headerName : headers.keySet()) {
				headersMap.put(headerName, headers.getString(headerName));
				}

			// The spinner is shown before loading so it covers the gap until onPageStarted fires.
			loadingProgressView.setVisibility(View.VISIBLE);
			webView.loadUrl(url, headersMap);
			}
		}
	}

package com.ixdador.android.fragments.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.component.ClientProgressStub;
import com.ixdador.android.component.IxdadorChromeViewClient;
import com.ixdador.android.component.IxdadorUberWebViewClient;
import com.ixdador.android.component.IxdadorWebViewClient;
import com.ixdador.android.events.UberLinkFinishedEvent;
import com.ixdador.android.net.utils.WebUtils;
import com.ixdador.android.utils.ApplicationUtils;
import com.ixdador.android.utils.CookieSharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one page in a WebView that sends the app's cookies and user agent, with a progress bar
 * along the top. In Uber-linking mode it watches for the flow's return address: once a page
 * there starts, it posts UberLinkFinishedEvent and pops itself off its host's back stack.
 */
public class WebFragment extends Fragment implements ClientProgressStub {
    private static final String URL_KEY = "url";
    private static final String UBER_LINKING_KEY = "uber_linking";

    private WebView webView;
    private ProgressBar progressBar;

    public static WebFragment newInstance(String url, Context context) {
        return newInstance(url, false);
    }

    public static WebFragment newUberLinkingInstance(String url) {
        return newInstance(url, true);
    }

    private static WebFragment newInstance(String url, boolean uberLinking) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(URL_KEY, url);
        args.putBoolean(UBER_LINKING_KEY, uberLinking);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_web, container, false);
        progressBar = (ProgressBar) v.findViewById(android.R.id.progress);
        webView = (WebView) v.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(ApplicationUtils.getWebViewUserAgent());
        webView.setWebChromeClient(new IxdadorChromeViewClient(this));
        webView.setWebViewClient(getArguments().getBoolean(UBER_LINKING_KEY)
                ? new UberLinkingClient() : new IxdadorWebViewClient(this));
        loadUrl(getArguments().getString(URL_KEY));
        return v;
    }

    @Override
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads url with the cookies stored for it and the WebView user agent, as the web view clients
     * do for each link followed.
     */
    @Override
    public void loadUrl(String url) {
        WebUtils.processCookies(url);
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", CookieSharedPreferences.readCookie(url, IxdadorApplication.getAppContext()));
        headers.put("User-Agent", ApplicationUtils.getWebViewUserAgent());
        webView.loadUrl(url, headers);
    }

    private class UberLinkingClient extends IxdadorUberWebViewClient {
        private boolean finished;

        UberLinkingClient() {
            super(WebFragment.this);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The end of the flow is reported once.
            if (!finished && url.startsWith(getUberInterceptPrefix())) {
                finished = true;
                IxdadorApplication.getBus().post(new UberLinkFinishedEvent(url));
                getFragmentManager().popBackStack();
            }
        }
    }
}

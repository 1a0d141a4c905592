/*
 * Drives an OAuth login inside a WebView and reports the outcome to a LoginResultListener.
 * createLoginView inflates the layout and wires a WebViewClient, and it must run before
 * startLogin, which loads the authorization URL. Redirects with the ixdador scheme go to
 * onWebViewPageFinished, which takes the first token, hides the page and exchanges the token for
 * an OAuth2Token in readyForNormalFlow. SSL errors and most load errors report a failed login
 * instead. Every result goes through getListener, so nothing reaches the listener after destroy,
 * and the web view is torn down on the handler's thread.
 */
package com.ixdador.android.accounts;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.eventtracking.ApplicationEvents;
import com.ixdador.android.logging.Log;
import com.ixdador.android.net.oauth.OAuth2Handler;
import com.ixdador.android.net.oauth.OAuth2Token;
import com.ixdador.android.net.service.Callback;
import com.urbanairship.UAirship;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginViewHandler
{
    /**
     * Bound to the Looper of the thread that builds this object, so the teardown posted by destroy
     * runs on that thread.
     */
    private final Handler handler;
    private final LoginResultListener listener;
    private View progressView;
    private WebView webView;
    /**
     * Guarded by this object's monitor. Once it is set, getListener returns null, so late web and
     * network callbacks no longer reach the listener.
     */
    private boolean isDestroyed;
    private View view;
    /**
     * Set when the first token is taken, so later ixdador URLs that carry a token are ignored
     * until createLoginView resets it.
     */
    private boolean oneShotGone;

    public LoginViewHandler(Context context, LoginResultListener listener)
    {
        assert listener != null;
        handler = new Handler();
        this.listener = listener;
    }

    public View createLoginView(ViewGroup parent, boolean container)
    {
        // The listener's context does the inflating. With container true, inflate attaches the
        // layout to parent and returns parent itself, so the lookups below search the parent.
        view = LayoutInflater.from(listener.getContext()).inflate(R.layout.activity_login_create, parent, container);
        webView = (WebView) view.findViewById(R.id.oauthWebView);
        progressView = view.findViewById(android.R.id.progress);
        // enable Javascript for this web-view, and fit the content to the web-view
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // add a web-view listener to detect URL changes
        webView.setWebViewClient(new WebViewClient()
        {
            // True while a page loads. progressViewMgr reads it when it runs, not when it is
            // posted.
            boolean isBusy;

            // Deferred hide. If a new page starts within 500 ms of a finish, isBusy is true again
            // when this runs, so the spinner stays visible instead of flickering.
            final Runnable progressViewMgr = new Runnable()
            {
                @Override
                public void run()
                {
                    progressView.setVisibility(isBusy ? View.VISIBLE : View.GONE);
                }
            };

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                isBusy = true;
                progressView.setVisibility(View.VISIBLE);
                LoginViewHandler.this.onWebViewPageStarted(view, url, favicon);
                Analytics.getInstance().logWebRequest(Uri.parse(url));
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                isBusy = false;
                // Dropping any pending run first means only the latest finish schedules the check,
                // 500 ms after it.
                view.removeCallbacks(progressViewMgr);
                view.postDelayed(progressViewMgr, 500);

                Analytics.getInstance().logWebRequestSuccess(Uri.parse(url));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // getScheme gives null for a URL with no scheme, and equals on the literal then
                // yields false, so such URLs take the else branch.
                final Uri uri = Uri.parse(url);
                final String scheme = uri.getScheme();
                boolean result = false;
                // URLs with the ixdador scheme carry the authorization result and are handed to
                // onWebViewPageFinished. Returning true stops the web view from loading them
                // itself.
                if("ixdador".equals(scheme))
                {
                    LoginViewHandler.this.onWebViewPageFinished(view, url);
                    result = true;
                }
                else
                {
                    // Every other URL, whatever its scheme, is loaded in this same web view rather
                    // than left to the default handling.
                    view.loadUrl(url);
                    result = true;
                }
                return result;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // Any certificate error cancels the load. The listener then gets a null token and
                // a null OAuth token, and onLoginFinish follows only if onLoginResult returns
                // true.
                handler.cancel();
                isBusy = false;
                view.removeCallbacks(progressViewMgr);
                progressView.setVisibility(View.GONE);
                final LoginViewHandler.LoginResultListener listener = getListener();
                if (listener != null && listener.onLoginResult(null, null))
                {
                    listener.onLoginFinish(null, null);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                Analytics.getInstance().logWebRequestFailure(Uri.parse(failingUrl));
                isBusy = false;
                view.removeCallbacks(progressViewMgr);
                progressView.setVisibility(View.GONE);
                final LoginViewHandler.LoginResultListener listener = getListener();
                if(listener != null)
                {
                	// The description and failing URL are joined with " => ", and Crashlytics
                	// records the result as a non-fatal exception whatever the error code.
                	String error = description + " => " + failingUrl;
                	Crashlytics.logException(new RuntimeException(error));
                	
                    switch (errorCode)
                    {
                        // Bad-URL and unsupported-scheme errors are only logged as warnings; the
                        // listener is not told, and the login page stays open.
                        case ERROR_BAD_URL:
                        case ERROR_UNSUPPORTED_SCHEME:
                        	Log.w(getClass().getName(), error);
                            break;

                        // Any other code shows a short toast, logs an error and reports a failed
                        // login the same way as an SSL error.
                        default:
                            Toast.makeText(listener.getContext(), R.string.network_web_other, Toast.LENGTH_SHORT).show();
                            Log.e(getClass().getName(), error);
                            if (listener.onLoginResult(null, null))
                            {
                                listener.onLoginFinish(null, null);
                            }
                    }
                }
            }
        });
        // Reset on each new view, so a handler reused after destroy delivers results again and can
        // take a fresh token.
        isDestroyed = false;
        oneShotGone = false;
        // Publishes a login-view event with fixed application version, platform and package values
        // each time a view is built.
        ApplicationEvents.APP_LOGIN_VIEW appLoginViewEvent = new ApplicationEvents.APP_LOGIN_VIEW(getClass().getSimpleName());
        appLoginViewEvent.addEventValue(ApplicationEvents.APP_LOGIN_VIEW.key_application_version, "1.03.06");
        appLoginViewEvent.addEventValue(ApplicationEvents.APP_LOGIN_VIEW.key_application_platform, "Android");
        appLoginViewEvent.addEventValue(ApplicationEvents.APP_LOGIN_VIEW.key_application_package, "com.ixdador.Ixdador1");
        appLoginViewEvent.publishEvent();
        return view;
    }

    /**
     * Requires createLoginView first. The authorization URL embeds the push channel id, and the
     * progress view is shown at once, before onPageStarted fires.
     */
    public void startLogin()
    {
        progressView.setVisibility(View.VISIBLE);
        webView.loadUrl(OAuth2Handler.authorizationUrl(UAirship.shared().getPushManager().getChannelId()));
    }
    
    /**
     * Both delegate to the web view, so they are valid only after createLoginView and before the
     * posted teardown runs.
     */
    public boolean canGoBack(){
    	return webView.canGoBack();
    }
    
    public void goBack(){
    	webView.goBack();
    }

    /**
     * The flag is set under the lock first, so callbacks that arrive in the meantime find no
     * listener. The web view teardown is deferred to the handler's thread.
     */
    public void destroy()
    {
        synchronized (this)
        {
            isDestroyed = true;
        }
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                doDestroy();
            }
        });
    }

    /**
     * Loading about:blank before destroy stops the current page. Clearing the references
     * afterwards means startLogin, canGoBack and goBack must not be called after it.
     */
    private void doDestroy()
    {
        webView.loadUrl("about:blank");
        webView.destroy();
        webView = null;
        view = null;
    }

    /**
     * Returns null after destroy, and the constructor's listener otherwise. It is synchronized to
     * pair with the write in destroy.
     */
    private synchronized LoginResultListener getListener()
    {
        return isDestroyed ? null : listener;
    }

    /**
     * Reached for ixdador-scheme URLs. A URL with no token is ignored.
     */
    public void onWebViewPageFinished(WebView view, String url)
    {
        final LoginResultListener listener = getListener();
        if (listener != null)
        {
            final String token = OAuth2Handler.parseOutAuthorizationToken(url);
            if(token != null)
            {
                if(!oneShotGone)
                {
                    oneShotGone = true;
                    // The web view is hidden as soon as a token arrives, so the page cannot be
                    // used while the exchange runs.
                    webView.setVisibility(View.GONE);
                    readyForNormalFlow(token);
                }
            }
        }
    }

    /**
     * Called from onPageStarted but has no body, so a page start only toggles the progress view
     * and logs analytics.
     */
    private void onWebViewPageStarted(WebView view, String url, Bitmap favicon)
    {
    }

    /**
     * Exchanges the authorization code for an OAuth2Token. Success passes both values to the
     * listener, and failure passes the code with a null OAuth token. In both cases onLoginFinish
     * follows only when onLoginResult returns true.
     */
    private void readyForNormalFlow(final String token)
    {
        OAuth2Handler.requestToken(token,new Callback<OAuth2Token>()
        {
            @Override
            public void preExecute()
            {
                Log.d("requestToken", "preExecute");
            }

            @Override
            public void success(OAuth2Token oAuthToken, Response response)
            {
                Log.d("requestToken", "response => " + response);
                // Read again here because destroy may run while the request is in flight; in that
                // case neither outcome is delivered.
                final LoginResultListener listener = getListener();
                if (listener != null)
                {
                    if (listener.onLoginResult(token, oAuthToken))
                    {
                        listener.onLoginFinish(token, oAuthToken);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error)
            {
                Log.d("requestToken", "error => " + error.toString());
                final LoginResultListener listener = getListener();
                if (listener != null)
                {
                    if (listener.onLoginResult(token, null))
                    {
                        listener.onLoginFinish(token, null);
                    }
                }
            }
        });
    }

    /**
     * getContext supplies the context for inflating and for toasts. The return value of
     * onLoginResult decides whether onLoginFinish is then called with the same arguments. A null
     * token together with a null OAuth token means the page failed to load.
     */
    public static interface LoginResultListener
    {
        public Context getContext();

        public boolean onLoginResult(String token, OAuth2Token authToken);

        public void onLoginFinish(String token, OAuth2Token authToken);
    }
}

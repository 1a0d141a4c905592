/*
 * Connects a WebView to a ClientProgressStub and to the app's cookie store. Progress goes to 0
 * when a page starts or a link is followed, and to 100 when a page finishes, after
 * WebUtils.processCookies runs for its URL. Each followed link is reloaded by this client with
 * headers carrying the cookie from CookieSharedPreferences and the WebView user agent. Each
 * resource request either gets default WebView handling or is fetched through OkHttp with the same
 * two headers, as urlShouldBeHandledByWebView decides.
 */
package com.ixdador.android.component;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.net.utils.WebUtils;
import com.ixdador.android.utils.ApplicationUtils;
import com.ixdador.android.utils.CookieSharedPreferences;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class IxdadorWebViewClient extends WebViewClient {

    /**
     * Receives progress updates; it must be non-null, since every page callback calls it without a
     * check.
     */
    ClientProgressStub callbackProgress;

    public IxdadorWebViewClient(ClientProgressStub callback) {
        callbackProgress = callback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        callbackProgress.setProgress(0);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        WebUtils.processCookies(url);
        callbackProgress.setProgress(100);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Log.d("INTERCEPT",url.substring(0, Math.min(url.length(), 400)));
        return urlShouldBeHandledByWebView(url)? super.shouldInterceptRequest(view, url) : handleRequestViaOkHttp(view, url);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(@NonNull WebView view, @NonNull WebResourceRequest request) {
        Log.d("INTERCEPT", request.getUrl().toString().substring(0, Math.min(request.getUrl().toString().length(), 400)));
        // Lollipop and later pass a WebResourceRequest; its URL string is used for both logging
        // and the routing test, so behavior matches the String overload.
        return urlShouldBeHandledByWebView(request.getUrl().toString())? super.shouldInterceptRequest(view, request) : handleRequestViaOkHttp(view, request.getUrl().toString());
    }

    // Reload the URL with the stored cookies and the WebView user agent
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("cookie for URL LOADED", url);
        callbackProgress.setProgress(0);

        WebUtils.processCookies(url);
        Map<String, String> nuHeaders;
        nuHeaders = new HashMap<String, String>();
        nuHeaders.put("Cookie", CookieSharedPreferences.readCookie(url, IxdadorApplication.getAppContext()));

        nuHeaders.put("User-Agent", ApplicationUtils.getWebViewUserAgent());
        view.loadUrl(url, nuHeaders);
        // True means the WebView does not load the URL itself; the load with custom headers above
        // replaces it.
        return true;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any certificate error cancels the load, so the page never proceeds past it.
        handler.cancel();
    }

    /**
     * Reads the stream line by line and appends '\n' after each, so "a\r\nb" becomes "a\nb\n"; an
     * IOException stops reading and returns what was read so far.
     */
    public String convertToString(InputStream inputStream){
        StringBuffer string = new StringBuffer();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        try {
            String line = reader.readLine();
            while (line != null) {
                string.append(line + '\n');
                line = reader.readLine();
            }
        } catch (IOException e)  {
        }
        return string.toString();
    }

    @NonNull
    protected WebResourceResponse handleRequestViaOkHttp(@NonNull final WebView view, @NonNull  String url) {
        WebUtils.processCookies(url);
        try {
            Log.i("OKHTTP: ",url);

            OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(url)
                        .header("User-Agent", ApplicationUtils.getWebViewUserAgent())
                        .header("Cookie", CookieSharedPreferences.readCookie(url, IxdadorApplication.getAppContext()))
                        .build();
            Response response = client.newCall(request).execute();
                Headers responseHeaders = response.headers();
                // Log headers only for responses that are not static resources
                if(responseHeaders.get("Content-Type") != null && ( responseHeaders.get("Content-Type").contains("js") || responseHeaders.get("Content-Type").contains("css") || responseHeaders.get("Content-Type").contains("ttf") || responseHeaders.get("Content-Type").contains("png") || responseHeaders.get("Content-Type").contains("gif") || responseHeaders.get("Content-Type").contains("jpeg"))){
                }else{
                    // Set-Cookie values are left out of the header log; every other header name is
                    // logged.
                    for (String key: responseHeaders.names()){
                        if (!"Set-Cookie".equalsIgnoreCase(key)) {
                            Log.d("responseHeader-web:"+key, responseHeaders.get(key));
                        }
                    }
                }

              // The body stream is handed to the WebView unread and always labeled text/html in
              // UTF-8, whatever Content-Type the server sent.
              final  WebResourceResponse webResourceResponse = new WebResourceResponse("text/html", "UTF-8", response.body().byteStream());

                return webResourceResponse;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception during the fetch ends here; a null result lets the WebView load the
        // resource itself.
        return null;
    }



    boolean urlShouldBeHandledByWebView(@NonNull String url) {
        // Returns true for every URL, so both shouldInterceptRequest overloads take the default
        // WebView branch.
        return true;

    }
}

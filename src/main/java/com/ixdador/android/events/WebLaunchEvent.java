package com.ixdador.android.events;

/**
 * Asks the started activity to open a web page: in a custom tab when enabled, otherwise in the
 * app's web screen or a browser.
 */
public class WebLaunchEvent {

    private final String url;
    private final String title;

    public WebLaunchEvent(String url, String title) {
        this.url = url;
        this.title = title;
    }

    /**
     * Posters pass true here (location pages, images in comments); no handler reads the flag.
     */
    public WebLaunchEvent(String url, boolean flag, String title) {
        this(url, title);
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}

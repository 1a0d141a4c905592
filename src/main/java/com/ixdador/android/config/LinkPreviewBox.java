package com.ixdador.android.config;

/**
 * Configuration for the link preview box.
 */
public class LinkPreviewBox {
    public static final boolean PREVIEW_RENDER_ERROR_STATE = false;
    public static final int PREVEIW_BOX_CACHE_SIZE = 50;
}

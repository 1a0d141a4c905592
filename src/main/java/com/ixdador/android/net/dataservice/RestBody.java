/*
 * Holds a response body's message text and numeric status, keyed by JSON name.
 */
package com.ixdador.android.net.dataservice;

import com.google.gson.annotations.SerializedName;

public class RestBody {
    @SerializedName("message")
    public String message;
    @SerializedName("status")
    public int status;
}

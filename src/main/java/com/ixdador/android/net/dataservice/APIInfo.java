/*
 * Stores the API endpoint from a string resource; ENDPOINT is null until init runs.
 */
package com.ixdador.android.net.dataservice;

import android.content.Context;

import com.ixdador.Ixdador1.R;

public class APIInfo {
    public static String ENDPOINT;

    public static void init(Context ctx){
       ENDPOINT = ctx.getString(R.string.api_end_point);
    }
}

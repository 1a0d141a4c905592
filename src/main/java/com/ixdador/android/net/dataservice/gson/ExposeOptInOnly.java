package com.ixdador.android.net.dataservice.gson;

/**
 * Use this in conjunction with {@link OptIn}
 * Implies that this object is included for the Opt In annotation
 */
public interface ExposeOptInOnly {}

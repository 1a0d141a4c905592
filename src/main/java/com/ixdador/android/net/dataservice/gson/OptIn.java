package com.ixdador.android.net.dataservice.gson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This is used on {@link ExposeOptInOnly}
 * That says to serialize only the named elements
 *
 * {@link com.ixdador.android.net.dataservice.IxdadorGsonFactory#createGson()}
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface OptIn {
    // Matched against JSON names, meaning the @SerializedName value or the field name. Order does
    // not matter.
    String[] value();
}

/*
 * Declares two review type constants, WEB and MOBILE, carrying no data.
 */
package com.ixdador.android.data.models.review.enums;

public enum ReviewType {
    WEB, MOBILE
}

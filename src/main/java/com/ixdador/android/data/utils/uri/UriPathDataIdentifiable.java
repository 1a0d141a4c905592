/*
 * Gives uniform access to the first identifier of identifier-carrying path items.
 */
package com.ixdador.android.data.utils.uri;

public interface UriPathDataIdentifiable {
    String getFirstIdentifier();
}

/*
 * Public location listener whose callback returns nothing (Void).
 */
package com.ixdador.android.location;

public interface IxdadorLocationManagerListener extends IxdadorLocationManagerListenerInternal<Void> {
}

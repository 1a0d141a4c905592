/*
 * Carries the token from a successful code exchange; only this package constructs it.
 */
package com.ixdador.android.net.oauth;

public final class OAuth2AccessGrantedEvent {
    private final OAuth2Token token;

    OAuth2AccessGrantedEvent(OAuth2Token token) {
        this.token = token;
    }

    public OAuth2Token getToken() { return token; }
}

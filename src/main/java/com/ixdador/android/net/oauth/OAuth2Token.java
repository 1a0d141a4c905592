package com.ixdador.android.net.oauth;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** 
 * Should only include the required fields that a client needs to store.
 */
public final class OAuth2Token {
	@SerializedName("access_token") private String accessToken;
	/**
	 * Seconds until expiry. When absent, zero or negative, getCalculatedExpiry reports no expiry.
	 */
	@SerializedName("expires_in") private int expires;
	@SerializedName("refresh_token") private String refreshToken;

	@SerializedName("token_type") private String type;

	/**
	 * Time this token object was created.
	 */
	private Calendar created = new GregorianCalendar();

	/* Base for the expiry calculation */
	private Calendar lastUpdate = (Calendar) created.clone();

	/**
	 * @return Returns a correct value as to determine when this token is supposed to expire
	 * Returns null if this does not expire at all
	 */
	public Calendar getCalculatedExpiry() {
		// lastUpdate starts as a separate copy of created, the time this object was constructed,
		// which for a parsed token is when it was read.
		Calendar cal;
		if(expires <= 0) { // A non-positive value means it never expires
			cal = null;
		} else {
			/* (last update) + {@link #expires} * 1000 (milli) */
			cal = (Calendar) lastUpdate.clone();
			// Multiplied as int: 3600 gives 3,600,000 ms. Values above 2,147,483 seconds overflow
			// the product.
			cal.add(Calendar.MILLISECOND, expires * 1000);
		}
		return cal;
	}

	/**
	 * Returns the internal Calendar, so changing it moves the calculated expiry.
	 */
	public Calendar getLastUpdate() {
		return lastUpdate;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getType() {
		return type;
	}

	public int getExpires() {
		return expires;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public Calendar getCreated() {
		return created;
	}

	/**
	 * @return returns the string that represents the <b>header value</b> part
	 * to be used in an HTTP request.
	 */
	public String getAuthorizationHeaderValue() {
		// type must be non-null and non-empty. For example "bearer" with token "abc" gives "Bearer
		// abc".
		return String.format("%s %s",
				/* Capitalize the first letter */
				type.substring(0, 1).toUpperCase() + type.substring(1),
				accessToken);
	}
}

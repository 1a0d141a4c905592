/*
 * Marks whether the previewed review is new or already exists.
 */
package com.ixdador.android.fragments.review;

public enum ReviewState {
	NEW, EXISTING
}

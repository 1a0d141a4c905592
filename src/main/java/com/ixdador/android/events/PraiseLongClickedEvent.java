/*
 * Pairs a long-pressed praise id with its list item view, which BaseClickEvent holds weakly.
 */
package com.ixdador.android.events;

import android.view.View;

public class PraiseLongClickedEvent extends BaseClickEvent {

	private String praiseId;

	public PraiseLongClickedEvent(String adapterId, View listItemView) {
		super(listItemView);
		this.praiseId = adapterId;
	}

	public String getPraiseId() {
		return praiseId;
	}

}

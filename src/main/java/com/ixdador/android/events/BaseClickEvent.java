/*
 * Holds the clicked list item view through a weak reference, so getItemView returns null once that
 * view has been garbage collected.
 */
package com.ixdador.android.events;

import android.view.View;

import java.lang.ref.WeakReference;

abstract class BaseClickEvent {
	private final WeakReference<View> itemViewRef;
	
	BaseClickEvent(View listItemView) {
		this.itemViewRef = new WeakReference<View>(listItemView);
	}
	
	public View getItemView() {
		final View view = itemViewRef.get();
		return view;
	}
}

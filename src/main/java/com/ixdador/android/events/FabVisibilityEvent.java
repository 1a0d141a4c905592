/*
 * Carries the showFab flag, which stays false until setShowFab is called.
 */
package com.ixdador.android.events;

public class FabVisibilityEvent {
	private boolean showFab;

	public FabVisibilityEvent() {

	}

	public boolean isShowFab() {
		return showFab;
	}

	public void setShowFab(boolean showFab) {
		this.showFab = showFab;
	}

}

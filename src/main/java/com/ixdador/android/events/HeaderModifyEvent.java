/*
 * Carries two header flags, enableSearch and enableProfileAvatar. Both start false and change only
 * through their setters.
 */
package com.ixdador.android.events;

public class HeaderModifyEvent {

	private boolean enableSearch;
	private boolean enableProfileAvatar;

	public HeaderModifyEvent() {

	}

	public boolean isEnableSearch() {
		return enableSearch;
	}

	public void setEnableSearch(boolean enableSearch) {
		this.enableSearch = enableSearch;
	}

	public boolean isEnableProfileAvatar() {
		return enableProfileAvatar;
	}

	public void setEnableProfileAvatar(boolean enableProfileAvatar) {
		this.enableProfileAvatar = enableProfileAvatar;
	}

}

package com.ixdador.android.fragments.fab;

/**
 * Model intended for posting to Bus in order to represent an action taken from the Floating Action
 * Dialog Fragment's popup.
 */
public class FabEvent {
	
	private FabEventType eventType;
	
	/**
	 * The type is fixed at construction and is not null-checked here.
	 */
	public FabEvent(FabEventType eventType) {
		this.eventType = eventType;
	}

	public FabEventType getEventType() {
		return eventType;
	}
}

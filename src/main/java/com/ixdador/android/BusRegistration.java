package com.ixdador.android;

/**
 * BusRegistration should be implemented by classes that register and unregister themselves
 * with an EventBus.
 */
public interface BusRegistration {

	/**
	 * Typically this is implemented to call bus.register
	 */
	void registerForEventBus();
	/**
	 * Typically this is implemented to call bus.unregister
	 */
	void unregisterForEventBus();
}

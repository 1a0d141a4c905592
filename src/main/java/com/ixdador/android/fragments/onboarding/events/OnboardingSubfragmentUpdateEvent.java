package com.ixdador.android.fragments.onboarding.events;

/**
 * Fired for the onboarding stuff so we know to refresh fragments.
 */
public class OnboardingSubfragmentUpdateEvent {

    public final String senderInfo;

    public OnboardingSubfragmentUpdateEvent(Object sender)
    {
        // Only the sender's toString is kept, taken at construction; a null sender throws
        // NullPointerException here.
        this.senderInfo = sender.toString();
    }

    /**
     * The sender information
     */
    public String getSenderInfo()
    {
        return this.senderInfo;
    }
}

/*
 * Carries a tap on an onboarding item: the type tells the receiver how to cast the untyped item,
 * and an optional Bundle rides along with it.
 */
package com.ixdador.android.fragments.onboarding.events;

import android.os.Bundle;

/**
 * Event fired for when an item is tapped.
 */
public class OnboardingItemTappedEvent {

    public enum ItemType {
        ITEM_TYPE_FRAGMENT,
        ITEM_TYPE_EXPERIENCE_ITEM
    }

    private final ItemType type;
    private final Object item;
    private Bundle bundle;


    public OnboardingItemTappedEvent(ItemType type, Object item, Bundle bundle)
    {
        this.type = type;
        this.item = item;
        this.bundle = bundle;
    }

    /**
     * Leaves the bundle null, so getBundle callers must handle null.
     */
    public OnboardingItemTappedEvent(ItemType type, Object item)
    {
        this.type = type;
        this.item = item;
    }

    public Object getItem()
    {
        return item;
    }

    public ItemType getType()
    {
        return type;
    }

    public Bundle getBundle() { return this.bundle; }
}

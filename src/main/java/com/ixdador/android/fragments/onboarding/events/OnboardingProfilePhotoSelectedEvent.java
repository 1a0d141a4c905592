package com.ixdador.android.fragments.onboarding.events;

import android.content.Intent;

/**
 * Simple event for when an intent has fired for a profile photo needing to be updated.
 */
public class OnboardingProfilePhotoSelectedEvent {

    private Intent intent;

    /**
     * The intent is stored as given; a null intent is accepted and returned unchanged.
     */
    public OnboardingProfilePhotoSelectedEvent(Intent intent)
    {
        this.intent = intent;
    }

    public Intent getIntent()
    {
        return this.intent;
    }
}

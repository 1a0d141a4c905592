/*
 * Base for onboarding form fragments. It holds a ProfileChangeManager built from whatever profile
 * is passed to setProfile, and it points bus registration at the wizard's shared internal bus. Its
 * default save and skip handlers simply accept by returning true; subclasses override them and
 * fall back to these.
 */
package com.ixdador.android.fragments.onboarding.subfragments.forms;

import android.app.Activity;

import com.ixdador.android.AbstractBusRegistration;
import com.ixdador.android.bus.EventBus;
import com.ixdador.android.data.models.changemanagers.ProfileChangeManager;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.fragments.onboarding.ProfileOnboardingWizardFragment;
import com.ixdador.android.fragments.onboarding.subfragments.BaseOnboardingFragment;

public abstract class BaseOnboardingForm extends BaseOnboardingFragment implements AbstractBusRegistration {

    protected static final String PROFILE_KEY = "profile";

    protected ProfileChangeManager profileManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public EventBus getPlannedBus() {
        // The planned bus is the wizard's static internalBus, so every form keeping this default
        // registers on that same bus.
        return ProfileOnboardingWizardFragment.internalBus;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public ProfileChangeManager getProfileManager() {
        return profileManager;
    }

    public boolean handleSave(ProfileOnboardingWizardFragment wizard) {
        return true;
    }

    public boolean handleSkip(ProfileOnboardingWizardFragment wizard) {
        return true;
    }

    public void setProfile(Profile profile) {
        // Each call wraps the profile in a fresh manager and drops the one held before.
        this.profileManager = new ProfileChangeManager(profile);
    }
}

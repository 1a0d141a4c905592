/*
 * Tracks edits to a Profile, copying it through POJOUtils as the parent does; the deprecated
 * methods only forward to the generic ones.
 */
package com.ixdador.android.data.models.changemanagers;

import com.ixdador.android.data.models.generated.Profile;

public class ProfileChangeManager extends BaseNetObjectChangeManager<Profile> {
    public ProfileChangeManager(Profile object) {
        super(object);
    }

    /**
     * @deprecated Use {@link #getCurrent()}
     */
    @Deprecated
    public Profile getCurrentProfile() {
        return getCurrent();
    }

    /**
     * @deprecated Use {@link #hasChanged()}
     */
    @Deprecated
    public boolean hasProfileChanged() {
        return hasChanged();
    }

    /**
     * @deprecated Use {@link #revert()}
     */
    @Deprecated
    public void revertProfile() {
        revert();
    }

    /**
     * @deprecated Use {@link #generateManagerWithCurrentData()}
     */
    @Deprecated
    public ProfileChangeManager generateManagerWithCurrentProfile() {
        // The cast holds because the override below always builds a ProfileChangeManager.
        return (ProfileChangeManager) generateManagerWithCurrentData();
    }

    @Override
    public ChangeManager generateManagerWithCurrentData() {
        // The new manager takes the current profile as its baseline, so later edits are measured
        // from this point.
        return new ProfileChangeManager(current);
    }
}

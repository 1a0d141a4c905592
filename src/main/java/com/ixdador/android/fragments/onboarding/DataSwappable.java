package com.ixdador.android.fragments.onboarding;

import com.ixdador.android.data.models.generated.ProfileItem;

/**
 * A fragment can implement this to indicate that its data can get/set/pulled while it's working.
 *
 * This is useful for sub fragments that maintain a form representation of a specific object, but are able to switch views.
 */
public interface DataSwappable {

    /**
     * Only the contract is declared here; null handling and validation rules are left to each
     * implementing fragment.
     */
    void fillData(ProfileItem item);
    ProfileItem extractProfileItem();
    boolean validateFields();

    void flushData();
}

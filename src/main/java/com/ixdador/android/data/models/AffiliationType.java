/*
 * Kinds of affiliation, each carrying a localized label read from string resources. It maps labels
 * back to constants and uses the constant name as its string value.
 */
package com.ixdador.android.data.models;

import android.support.annotation.StringRes;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.generated.enums.StringEnum;

public enum AffiliationType implements StringEnum {
    WORK_WITH (R.string.affiliated_worked_with),
    WORK_FOR (R.string.affiliated_worked_for),
    FRIEND_FAMILY (R.string.affiliated_friend),
    CUSTOMER_OF (R.string.affiliated_customer),
    JOBCASER (R.string.affiliated_jobcaser);

    private final String uiStringValue;

    /**
     * Runs once per constant when the enum is first loaded, so the application context must
     * already exist then.
     */
    AffiliationType(@StringRes int uiStringValueId) {
        this.uiStringValue = IxdadorApplication.getAppContext().getString(uiStringValueId);
    }

    /**
     * Linear search by exact label; returns null when nothing matches, including for a null
     * argument.
     */
    public static AffiliationType getAffiliate(String uiStringValue) {
        AffiliationType affiliationType = null;
        for(AffiliationType type:AffiliationType.values()){
            if(type.getUiStringValue().equals(uiStringValue)){
                affiliationType= type;
                break;
            }
        }
        return affiliationType;
    }


    @Override
    public String getStringValue() {
        // The constant name, not the localized label, is the string value, e.g. WORK_FOR.
        return name();
    }

    @Override
    public boolean stringValueEquals(String otherString, boolean ignoreCase) {
        return ignoreCase? name().equalsIgnoreCase(otherString) : name().equals(otherString);
    }

    public String getUiStringValue() {
        return uiStringValue;
    }
}

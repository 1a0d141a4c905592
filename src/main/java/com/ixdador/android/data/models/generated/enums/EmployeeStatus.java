/*
 * Maps three employment states to Android string resources, one for a display label and one for a
 * prefix, and resolves the text through the application context each time it is asked for. Lookup
 * by text compares against the label in the active resources, so results follow the current
 * locale.
 */
package com.ixdador.android.data.models.generated.enums;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;

public enum EmployeeStatus {
    FORMER_EMPLOYEE(R.string.employee_status_former, R.string.employee_status_former_prefix),
    NON_EMPLOYEE(R.string.employee_status_never, R.string.employee_status_never_prefix),
    CURRENT_EMPLOYEE(R.string.employee_status_current, R.string.employee_status_current_prefix);

    EmployeeStatus(int stringResId, int prefixResId) {
        this.stringResId = stringResId;
        this.prefixResId = prefixResId;
    }

    public final int stringResId;
    public final int prefixResId;

    /**
     * Returns null when no label matches. The comparison is exact and case-sensitive against each
     * resolved resource string, checked in declaration order.
     */
    public static EmployeeStatus fromStringValue(String lookupValue) {
        for (EmployeeStatus value: EmployeeStatus.values()) {
            if(value.getStringValue().equals(lookupValue)){
                return value;
            }
        }
        return null;
    }

    public String getStringValue() {
        return IxdadorApplication.getAppContext().getResources().getString(stringResId);
    }

    public String getStringPrefix() {
        return IxdadorApplication.getAppContext().getResources().getString(prefixResId);
    }
}

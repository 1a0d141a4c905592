/*
 * Accepts 0 to 10000000 or null; getConstrainedValue turns other values into 0.
 */
package com.ixdador.android.data.models.generated.constraint;

public class PreferredSalaryMin extends Constraint.IntegerConstraint {
    public PreferredSalaryMin() {
        super(0, 10000000, 0);
    }
}

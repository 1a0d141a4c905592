/*
 * Accepts 1900 to 2050 or null; getConstrainedValue turns other values into 0.
 */
package com.ixdador.android.data.models.generated.constraint;

public class Year extends Constraint.IntegerConstraint {
    public Year() {
        super(1900, 2050, 0);
    }
}

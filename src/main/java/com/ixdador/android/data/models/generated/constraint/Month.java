/*
 * Accepts 1 to 12 or null; getConstrainedValue turns other values into 0.
 */
package com.ixdador.android.data.models.generated.constraint;

public class Month extends Constraint.IntegerConstraint {
    public Month() {
        super(1, 12, 0);
    }
}
